// Stand-in for the Chartboost SDK's InterstitialCallback (errors only; no event objects).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;

public interface InterstitialCallback {
    void onAdLoaded(CacheError error);

    void onAdShown(ShowError error);

    void onAdDismiss();
}
