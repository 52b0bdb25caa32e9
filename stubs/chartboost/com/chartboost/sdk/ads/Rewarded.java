// Stand-in for the Chartboost SDK's Rewarded (video): never cached; caching and showing fail through the callback.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;

public class Rewarded {
    public final RewardedCallback callback;

    public Rewarded(String location, RewardedCallback callback) {
        this.callback = callback;
    }

    public boolean isCached() {
        return false;
    }

    /**
     * Always fails; the real SDK reports a null error once a video is cached.
     */
    public void cache() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new CacheError(CacheError.Code.SESSION_NOT_STARTED)));
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdShown(new ShowError(ShowError.Code.SESSION_NOT_STARTED)));
    }
}
