/*
 * Chartboost rewarded callback that forwards load, show, dismiss and reward events for one ad type
 * to its ChartboostVungleInterstitialManager.
 */
package e4;

import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;
import com.brirelin.common.Constants;

public class ChartboostRewardedListener implements RewardedCallback {
    public final ChartboostVungleInterstitialManager owner;
    public final Constants.AD_TYPE adType;

    public ChartboostRewardedListener(ChartboostVungleInterstitialManager owner, Constants.AD_TYPE adType) {
        this.owner = owner;
        this.adType = adType;
    }

    @Override
    public void onAdLoaded(CacheError error) {
        // Only a failed cache is handled, by passing the cache error to retryAfterSessionError; a
        // successful load needs no action.
        if (error != null) {
            ChartboostVungleInterstitialManager.retryAfterSessionError(owner, adType, owner.interstitialEnabled, owner.rewardedEnabled, error, null);
        }
    }

    @Override
    public void onAdShown(ShowError error) {
        if (error == null) {
            owner.onRewardedStarted(adType);
            return;
        }
        // The show error goes to retryAfterSessionError first, and the rewarded ad is then retried
        // only if the owner counts the type as failed.
        ChartboostVungleInterstitialManager.retryAfterSessionError(owner, adType, owner.interstitialEnabled, owner.rewardedEnabled, null, error);
        if (owner.isFailedRewarded(adType)) {
            owner.retryRewarded(adType);
        }
    }

    @Override
    public void onAdDismiss() {
        // Closing logs the close, ends the rewarded ad and starts caching the next one.
        owner.rewardedLogger.closed(adType, null, null);
        owner.onRewardedStopped(adType);
        owner.cacheRewarded(adType);
    }

    @Override
    public void onRewardEarned() {
        // The reward is reported from its own event, separately from dismissal.
        owner.notifyRewarded(adType, true);
    }
}
