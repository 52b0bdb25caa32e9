/*
 * Runnable that calls AdManagerBase.initAdmob for the ADMOB ad type, passing the owner's
 * interstitial and rewarded flags as they are when run executes; any exception is logged, not
 * thrown.
 */
package ads.manager;

import android.util.Log;

import com.brirelin.common.Constants;

public class AdmobInitTask implements Runnable {

    public final AdManagerBase owner;

    public AdmobInitTask(AdManagerBase adManagerBase) {
        owner = adManagerBase;
    }

    @Override
    public void run() {
        try {
            AdManagerBase.initAdmob(owner, Constants.AD_TYPE.ADMOB, owner.interstitialEnabled, owner.rewardedEnabled);
        } catch (Exception e) {
            Log.e("varrav_advar_old", "cannot init admob e:" + e, e);
        }
    }
}
