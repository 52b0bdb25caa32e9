/*
 * Consent manager, generic over the context type passed to callConsentForm, exposing GDPR scope,
 * current status, form display and listener-notified status refresh.
 */
package com.brirelin.common.consent;

public interface IConsentManager<SomeContext> {
    public enum ConsentStatus{UNKNOWN, OPT_IN, OPT_OUT}
    boolean isAffectedByGDPR();
    ConsentStatus getStatus();
    public void callConsentForm(IConsentFormListener formListener, SomeContext someContext);

    boolean needInitialConsent();

    boolean shouldBeAbleToChangeConsent();

    void updateStatus(IConsentUpdateStatusListener iConsentUpdateStatusListener);

    void setStatus(ConsentStatus consentStatus);
}
