/*
 * Unity show callback for rewarded ads that reports the start, the end, any failure and the reward
 * result for one ad type to the owning BaseAdController.
 */
package e4;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.brirelin.common.Constants;

public class UnityRewardedShowListener implements IUnityAdsShowListener {
    public final BaseAdController owner;
    public final Constants.AD_TYPE adType;

    public UnityRewardedShowListener(BaseAdController owner, Constants.AD_TYPE adType) {
        this.owner = owner;
        this.adType = adType;
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        // A failed show clears readiness and retries only if the owner counts the type as failed.
        owner.unityRewardedReady = false;
        if (owner.isFailedRewarded(adType)) {
            owner.retryRewarded(adType);
        }
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
        // Readiness drops once the show starts, because the loaded ad is in use.
        owner.unityRewardedReady = false;
        owner.onRewardedStarted(adType);
    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        // The reward is granted only for COMPLETED. A SKIPPED show still calls notifyRewarded, but
        // with false, before the close is logged and the next ad is cached.
        owner.notifyRewarded(adType, state == UnityAds.UnityAdsShowCompletionState.COMPLETED);
        owner.rewardedLogger.closed(adType, null, null);
        owner.onRewardedStopped(adType);
        owner.cacheRewarded(adType);
    }
}
