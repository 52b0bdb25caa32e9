/*
 * Chartboost interstitial callback that forwards load, show and dismiss events for one ad type to
 * its ChartboostVungleInterstitialManager.
 */
package e4;

import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;
import com.brirelin.common.Constants;

public class ChartboostInterstitialListener implements InterstitialCallback {
    public final ChartboostVungleInterstitialManager owner;
    public final Constants.AD_TYPE adType;

    public ChartboostInterstitialListener(ChartboostVungleInterstitialManager owner, Constants.AD_TYPE adType) {
        this.owner = owner;
        this.adType = adType;
    }

    @Override
    public void onAdLoaded(CacheError error) {
        // Only a failed cache is handled: it goes to retryAfterSessionError with the cache error
        // and no show error. A successful load does nothing here.
        if (error != null) {
            ChartboostVungleInterstitialManager.retryAfterSessionError(owner, adType, owner.interstitialEnabled, owner.rewardedEnabled, error, null);
        }
    }

    @Override
    public void onAdShown(ShowError error) {
        if (error == null) {
            owner.onInterstitialStarted(adType);
            return;
        }
        // A show error is first passed to retryAfterSessionError. The interstitial is then retried
        // only if the owner counts the type as failed.
        ChartboostVungleInterstitialManager.retryAfterSessionError(owner, adType, owner.interstitialEnabled, owner.rewardedEnabled, null, error);
        if (owner.isFailedInterstitial(adType)) {
            owner.retryInterstitial(adType);
        }
    }

    @Override
    public void onAdDismiss() {
        // Dismissal logs the close, ends the interstitial on the owner and starts caching the next
        // one.
        owner.interstitialLogger.closed(adType, null, null);
        owner.onInterstitialStopped(adType);
        owner.cacheInterstitial(adType);
    }
}
