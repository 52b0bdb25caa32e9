/*
 * Unity show callback for interstitials that reports the start, the end and any failure of a show
 * for one ad type to the owning BaseAdController.
 */
package e4;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.brirelin.common.Constants;

public class UnityInterstitialShowListener implements IUnityAdsShowListener {
    public final BaseAdController owner;
    public final Constants.AD_TYPE adType;

    public UnityInterstitialShowListener(BaseAdController owner, Constants.AD_TYPE adType) {
        this.owner = owner;
        this.adType = adType;
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        // A failed show clears readiness and retries only if the owner counts the type as failed.
        owner.unityInterstitialReady = false;
        if (owner.isFailedInterstitial(adType)) {
            owner.retryInterstitial(adType);
        }
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
        // Readiness drops as soon as the show starts, because the loaded ad is now in use.
        owner.unityInterstitialReady = false;
        owner.onInterstitialStarted(adType);
    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        // Every completion state, skipped included, counts as a close and is followed by caching
        // the next ad.
        owner.interstitialLogger.closed(adType, null, null);
        owner.onInterstitialStopped(adType);
        owner.cacheInterstitial(adType);
    }
}
