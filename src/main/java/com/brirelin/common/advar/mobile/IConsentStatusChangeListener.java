/*
 * Callback receiving the new GDPR-affected flag when consent status changes.
 */
package com.brirelin.common.advar.mobile;

public interface IConsentStatusChangeListener {
    void changeAffectedByGDPR(boolean gdpr);
}
