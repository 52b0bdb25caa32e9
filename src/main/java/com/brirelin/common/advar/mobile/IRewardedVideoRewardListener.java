/*
 * Receives a rewarded-video outcome: placement, ad type, amount, a rewarded flag and the reward
 * index.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.Constants;

public interface IRewardedVideoRewardListener {
    void handleRewardedVideoReward(Constants.AD_WHERE adWhere, Constants.AD_TYPE adType, int amount, boolean rewarded, int rewardIndex);
}
