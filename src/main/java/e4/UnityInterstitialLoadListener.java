/*
 * Unity load callback for interstitials: a loaded placement sets the owner's
 * unityInterstitialReady flag and a failed load clears it, whatever the placement id.
 */
package e4;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.brirelin.common.Constants;

public class UnityInterstitialLoadListener implements IUnityAdsLoadListener {
    public final BaseAdController owner;

    public UnityInterstitialLoadListener(BaseAdController owner, Constants.AD_TYPE adType) {
        this.owner = owner;
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        owner.unityInterstitialReady = true;
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        // No retry starts here; the cleared flag is the only record of the failed load.
        owner.unityInterstitialReady = false;
    }
}
