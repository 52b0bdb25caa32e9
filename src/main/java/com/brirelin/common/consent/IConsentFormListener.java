/*
 * Consent form lifecycle callbacks; close reports the status and a boxed, possibly null, ad-free
 * preference.
 */
package com.brirelin.common.consent;

public interface IConsentFormListener {

    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormClosed(IConsentManager.ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String errorDescription);
}
