/*
 * Vungle play callback for rewarded ads that reports the start, the end, the reward and any error
 * for one ad type to the owning manager.
 */
package e4;

import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;
import com.brirelin.common.Constants;

public class VungleRewardedPlayListener implements PlayAdCallback {
    public final ChartboostVungleInterstitialManager owner;
    public final Constants.AD_TYPE adType;

    public VungleRewardedPlayListener(ChartboostVungleInterstitialManager owner, Constants.AD_TYPE adType) {
        this.owner = owner;
        this.adType = adType;
    }

    @Override
    public void onAdStart(String placementId) {
        owner.onRewardedStarted(adType);
    }

    @Override
    public void onAdEnd(String placementId) {
        // When the play ends, the close is logged, the rewarded ad is stopped and caching of the
        // next one starts.
        owner.rewardedLogger.closed(adType, null, null);
        owner.onRewardedStopped(adType);
        owner.cacheRewarded(adType);
    }

    @Override
    public void onAdRewarded(String placementId) {
        // The reward comes only from this event, so an ad that ends without it reports no reward.
        owner.notifyRewarded(adType, true);
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        // An error retries only if the owner counts the type as failed.
        if (owner.isFailedRewarded(adType)) {
            owner.retryRewarded(adType);
        }
    }
}
