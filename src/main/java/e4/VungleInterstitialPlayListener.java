/*
 * Vungle play callback for interstitials that reports the start and end of a play for one ad type
 * to the owning manager.
 */
package e4;

import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;
import com.brirelin.common.Constants;

public class VungleInterstitialPlayListener implements PlayAdCallback {
    public final ChartboostVungleInterstitialManager owner;
    public final Constants.AD_TYPE adType;

    public VungleInterstitialPlayListener(ChartboostVungleInterstitialManager owner, Constants.AD_TYPE adType) {
        this.owner = owner;
        this.adType = adType;
    }

    @Override
    public void onAdStart(String placementId) {
        owner.onInterstitialStarted(adType);
    }

    @Override
    public void onAdEnd(String placementId) {
        // When the play ends, the close is logged, the interstitial is stopped and the next one is
        // cached.
        owner.interstitialLogger.closed(adType, null, null);
        owner.onInterstitialStopped(adType);
        owner.cacheInterstitial(adType);
    }

    /**
     * Interstitials grant no reward, so this event is ignored.
     */
    @Override
    public void onAdRewarded(String placementId) {
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        // An error retries only if the owner counts the type as failed; no readiness flag is kept
        // in this class.
        if (owner.isFailedInterstitial(adType)) {
            owner.retryInterstitial(adType);
        }
    }
}
