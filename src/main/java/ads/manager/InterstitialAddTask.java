/*
 * Checks an ad part before an interstitial can be added, as a Runnable. A failed check ends the
 * run: a missing ad type, a refused show permission or a refused subtype reports a close reason to
 * the owner's interstitial logger, while an ad type that is not initialised goes to the owner's
 * retry instead. Any throwable is also reported as a close.
 */
package ads.manager;

import android.util.Log;

import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.advar.mobile.SomeStringReason;

public class InterstitialAddTask implements Runnable {

    public final AdPart adPart;
    public final AdManagerBase owner;

    public InterstitialAddTask(AdManagerBase adManagerBase, AdPart adData) {
        owner = adManagerBase;
        adPart = adData;
    }

    @Override
    public void run() {
        try {
            Constants.AD_TYPE adType = adPart.getAdType();
            if (adType == null) {
                Log.e("varrav_advar_old", "InterstitialManager cannot addInterstitialAd null interstitialAdData:" + adPart);
                owner.interstitialLogger.closed(Constants.AD_TYPE.SITE, "er1", null);
                return;
            }

            // Starts as "ncs" and is passed in, so the reason logged on refusal is whatever it
            // holds after the call.
            SomeStringReason canShowFail = new SomeStringReason("ncs");
            if (!owner.canShowInterstitial(canShowFail, false)) {
                owner.interstitialLogger.closed(Constants.AD_TYPE.SITE, canShowFail.getReason(), null);
                return;
            }

            // Not logged as closed; retryInterstitial takes over.
            if (!owner.isInited(adType)) {
                Log.e("varrav_advar_old", "InterstitialManager addInterstitialAd !isInited adType:" + adType);
                owner.retryInterstitial(adType);
                return;
            }

            if (!owner.canShowAd(adType, adPart.getSubTypeId())) {
                owner.interstitialLogger.closed(Constants.AD_TYPE.SITE, "uat", null);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps failures in the owner's calls from escaping run.
            owner.interstitialLogger.closed(Constants.AD_TYPE.SITE, "ex1", null);
            Log.e("varrav_advar_old", "InterstitialManager cannot addInterstitialAd:" + adPart + "e:" + e);
        }
    }

}
