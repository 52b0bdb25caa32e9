/*
 * Vungle load callback for interstitials that only logs a failed load, with the placement id and
 * the exception, through LogManager; a successful load does nothing.
 */
package e4;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;
import com.brirelin.common.log.LogManager;

public class VungleInterstitialLoadListener implements LoadAdCallback {
    public VungleInterstitialLoadListener(ChartboostVungleInterstitialManager owner) {
    }

    @Override
    public void onAdLoad(String placementId) {
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        LogManager.getInst().logE("VungleInterstitialLoadListener: cannot load " + placementId + " e:" + exception);
    }
}
