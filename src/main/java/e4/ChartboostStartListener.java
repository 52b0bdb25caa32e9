/*
 * Handles the end of Chartboost SDK start-up for an owning ChartboostVungleInterstitialManager. On
 * failure it logs and, if the owner allows, asks the owner to retry with the same ad type and
 * enabled flags. On success it creates the interstitial and rewarded ad objects the flags ask for
 * and writes them into the owner's fields. The owner then marks each one inited and caches it.
 */
package e4;

import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.log.LogManager;

public class ChartboostStartListener implements StartCallback {
    public final ChartboostVungleInterstitialManager owner;
    public final Constants.AD_TYPE adType;
    public final boolean interstitialEnabled;
    public final boolean rewardedEnabled;

    public ChartboostStartListener(ChartboostVungleInterstitialManager owner, Constants.AD_TYPE adType,
                                   boolean interstitialEnabled, boolean rewardedEnabled) {
        this.owner = owner;
        this.adType = adType;
        this.interstitialEnabled = interstitialEnabled;
        this.rewardedEnabled = rewardedEnabled;
    }

    /**
     * The Chartboost location for a part is its id, or "Default" when the id is null or empty.
     */
    public static String location(AdPart part) {
        String id = part.getId();
        return id == null || id.isEmpty() ? "Default" : id;
    }

    @Override
    public void onStartCompleted(StartError error) {
        if (error != null) {
            LogManager.getInst().logE("ChartboostStartListener: start failed " + error);
            // Anything thrown while checking for or starting the retry is swallowed, and the
            // method returns without creating any ad.
            try {
                if (owner.canRetryChartboost()) {
                    owner.retryStartChartboost(adType, interstitialEnabled, rewardedEnabled);
                }
            } catch (Exception ignored) {
            }
            return;
        }
        // Each ad is created only when its flag is set and the owner holds a part for it.
        if (interstitialEnabled && owner.interstitialPart != null) {
            owner.chartboostInterstitial = new Interstitial(location(owner.interstitialPart),
                    new ChartboostInterstitialListener(owner, adType));
            owner.markInterstitialInited(adType);
            owner.cacheInterstitial(adType);
        }
        if (rewardedEnabled && owner.rewardedPart != null) {
            owner.chartboostRewarded = new Rewarded(location(owner.rewardedPart),
                    new ChartboostRewardedListener(owner, adType));
            owner.markRewardedInited(adType);
            owner.cacheRewarded(adType);
        }
    }
}
