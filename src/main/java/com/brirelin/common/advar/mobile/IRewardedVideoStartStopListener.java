/*
 * Callbacks marking the start and stop of a rewarded video, each tagged with its ad type.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.Constants;

public interface IRewardedVideoStartStopListener {
    void rewardedVideoStarted(Constants.AD_TYPE adType);
    void rewardedVideoStopped(Constants.AD_TYPE adType);
}
