// Stand-in for the Chartboost SDK's Interstitial: never cached; caching and showing fail through the callback.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;

public class Interstitial {
    public final InterstitialCallback callback;

    public Interstitial(String location, InterstitialCallback callback) {
        this.callback = callback;
    }

    public boolean isCached() {
        return false;
    }

    /**
     * Always fails with SESSION_NOT_STARTED; the real SDK reports a null error when loading
     * succeeds.
     */
    public void cache() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new CacheError(CacheError.Code.SESSION_NOT_STARTED)));
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdShown(new ShowError(ShowError.Code.SESSION_NOT_STARTED)));
    }
}
