// Stand-in for the Google Consent SDK's ConsentForm: the form cannot load here; loading reports an error to its listener.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    public final ConsentFormListener listener;

    public ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            // The error fires synchronously inside load, whereas the Consent SDK loads its form in
            // a WebView and reports later.
            listener.onConsentFormError("Consent form is not available");
        }
    }

    public void show() {
    }

    public static class Builder {
        public ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
