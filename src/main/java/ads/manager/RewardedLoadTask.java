/*
 * Runnable that asks the owner's rewardedVideoAd to load the ad whose id comes from
 * owner.rewardedVideoPart, using the captured AdRequest; both owner fields are read when run
 * executes, and exceptions are logged.
 */
package ads.manager;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedLoadTask implements Runnable {

    public final AdManagerBase owner;
    public final AdRequest request;

    public RewardedLoadTask(AdManagerBase adManagerBase, AdRequest adRequest) {
        owner = adManagerBase;
        request = adRequest;
    }

    @Override
    public void run() {
        try {
            owner.rewardedVideoAd.loadAd(owner.rewardedVideoPart.getId(), request);
        } catch (Exception e) {
            Log.e("varrav_advar_old", "cannot load rewarded video e:" + e, e);
        }
    }
}
