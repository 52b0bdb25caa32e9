/*
 * Runnable that loads the owner's interstitialAd with the AdRequest captured at construction; the
 * ad object is read from the owner only when run executes, and any exception is logged rather than
 * thrown.
 */
package ads.manager;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class InterstitialLoadTask implements Runnable {

    public final AdRequest request;
    public final AdManagerBase owner;

    public InterstitialLoadTask(AdManagerBase adManagerBase, AdRequest adRequest) {
        owner = adManagerBase;
        request = adRequest;
    }

    @Override
    public void run() {
        try {
            owner.interstitialAd.loadAd(request);
        } catch (Exception e) {
            Log.e("varrav_advar_old", "InterstitialManager: cannot load interstitial e:" + e, e);
        }
    }
}
