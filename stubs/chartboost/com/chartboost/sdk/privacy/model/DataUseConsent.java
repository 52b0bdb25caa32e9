// Stand-in for the Chartboost SDK's DataUseConsent: a consent under a privacy standard.
package com.chartboost.sdk.privacy.model;

public class DataUseConsent {
    public final String privacyStandard;
    public final String consent;

    public DataUseConsent(String privacyStandard, String consent) {
        this.privacyStandard = privacyStandard;
        this.consent = consent;
    }

    public String getConsent() {
        return consent;
    }
}
