/*
 * Unity load callback for rewarded ads: a load sets the owner's unityRewardedReady flag and a
 * failed load clears it, whatever the placement id.
 */
package e4;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.brirelin.common.Constants;

public class UnityRewardedLoadListener implements IUnityAdsLoadListener {
    public final BaseAdController owner;

    public UnityRewardedLoadListener(BaseAdController owner, Constants.AD_TYPE adType) {
        this.owner = owner;
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        owner.unityRewardedReady = true;
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        // No retry starts here; the cleared flag is the only record of the failed load.
        owner.unityRewardedReady = false;
    }
}
