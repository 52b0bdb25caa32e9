// Stand-in for the Unity Ads SDK: it never initialises; initialise, load and show fail through their listeners.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { INITIALIZE_FAILED }

    public enum UnityAdsShowError { NOT_INITIALIZED }

    public enum UnityAdsShowCompletionState { COMPLETED }

    public static final String NOT_AVAILABLE = "Unity Ads is not available";

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        // Fails every time, delivered later on the main thread, so the callback arrives after
        // initialize returns, as with a real asynchronous init.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, NOT_AVAILABLE));
    }

    public static boolean isInitialized() {
        return false;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, NOT_AVAILABLE));
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, NOT_AVAILABLE));
    }
}
