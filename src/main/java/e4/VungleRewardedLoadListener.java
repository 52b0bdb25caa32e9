/*
 * Vungle load callback for rewarded ads that only logs a failed load, with the placement id and
 * the exception, through LogManager; a successful load does nothing.
 */
package e4;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;
import com.brirelin.common.log.LogManager;

public class VungleRewardedLoadListener implements LoadAdCallback {
    public VungleRewardedLoadListener(ChartboostVungleInterstitialManager owner) {
    }

    @Override
    public void onAdLoad(String placementId) {
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        LogManager.getInst().logE("VungleRewardedLoadListener: cannot load " + placementId + " e:" + exception);
    }
}
