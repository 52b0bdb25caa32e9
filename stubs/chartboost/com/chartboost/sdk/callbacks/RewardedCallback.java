// Stand-in for the Chartboost SDK's RewardedCallback.
package com.chartboost.sdk.callbacks;

public interface RewardedCallback extends InterstitialCallback {
    void onRewardEarned();
}
