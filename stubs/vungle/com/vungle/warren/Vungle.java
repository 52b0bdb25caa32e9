// Stand-in for the Vungle SDK: it never initialises and never has an ad; init, load and play fail through their callbacks.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    public static Consent consent;

    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(new VungleException("Vungle SDK is not available")));
    }

    public static boolean isInitialized() {
        return false;
    }

    public static boolean canPlayAd(String placementId) {
        return false;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(placementId, new VungleException("Vungle SDK is not initialized")));
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(placementId, new VungleException("Vungle SDK is not initialized")));
    }

    public static Consent getConsentStatus() {
        return consent;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        // Keeps only the status in a static field, so it is lost when the process ends and
        // consentMessageVersion is dropped.
        consent = status;
    }
}
