/*
 * Single callback fired when a consent status update completes.
 */
package com.brirelin.common.consent;

public interface IConsentUpdateStatusListener {
    void consentStatusUpdated();
}
