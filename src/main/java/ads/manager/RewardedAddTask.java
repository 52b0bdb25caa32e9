/*
 * Runnable that checks whether the rewarded ad in rewardedPart can go ahead, and logs a close on
 * rewardedLogger with a reason code when it cannot. The checks run in order: a missing ad type
 * logs "er1"; an ad type that is not yet initialised calls retryRewarded instead of logging; a
 * false result from canShowRewardedAd logs "uat". Any Throwable logs "ex1", and each logged close
 * uses the SITE ad type.
 */
package ads.manager;

import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdRewardedVideoPart;

public class RewardedAddTask implements Runnable {
    public final AdManagerBase owner;
    public final AdRewardedVideoPart rewardedPart;

    public RewardedAddTask(AdManagerBase adManagerBase, AdRewardedVideoPart rewardedVideoAdData) {
        owner = adManagerBase;
        rewardedPart = rewardedVideoAdData;
    }

    @Override
    public void run() {
        try {
            final Constants.AD_TYPE adType = rewardedPart.getAdType();
            if (adType == null) {
                owner.rewardedLogger.closed(Constants.AD_TYPE.SITE, "er1", null);
                return;
            }
            if (!owner.isInitedRewarded(adType)) {
                owner.retryRewarded(adType);
                return;
            }
            if (!owner.canShowRewardedAd(adType, rewardedPart.getSubTypeId())) {
                owner.rewardedLogger.closed(Constants.AD_TYPE.SITE, "uat", null);
            }
        } catch (Throwable e) {
            owner.rewardedLogger.closed(Constants.AD_TYPE.SITE, "ex1", null);
        }
    }
}
