/*
 * Sets up myTarget and Unity Ads for interstitial and rewarded ads on top of the inherited ad
 * manager, and turns their SDK callbacks into the manager's started, stopped, failed and rewarded
 * hooks. Each start method keeps only the ad kinds that are enabled, not yet marked inited and
 * supported. It then finds an ad part for each kind, applies GDPR consent, marks the kind inited
 * and starts caching. The myTarget listeners keep the ad objects and readiness flags in public
 * fields. A failed Unity init runs startUnity again, limited by two timestamps.
 */
package e4;

import android.app.Activity;
import android.util.Pair;

import com.my.target.ads.InterstitialAd;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.MyTargetPrivacy;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdAppKey;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.advar.mobile.IAdManager;
import com.brirelin.common.advar.mobile.IAdStatisticHelper;
import com.brirelin.common.log.LogManager;

import ads.manager.AdManagerBase;

// The myTarget and Unity Ads parts of the ad manager; the concrete manager adds its own networks.
public abstract class BaseAdController extends AdManagerBase {
    /**
     * Current myTarget ad objects and the ad parts they were built from; each successful start
     * replaces them.
     */
    public InterstitialAd myTargetInterstitial;
    public RewardedAd myTargetRewarded;
    public AdPart myTargetInterstitialPart;
    public AdPart myTargetRewardedPart;
    /**
     * Ready is set true by onLoad and false by onNoAd or by a new start.
     */
    public boolean myTargetInterstitialReady;
    public boolean myTargetInterstitialShowing;
    public boolean myTargetRewardedReady;
    public boolean myTargetRewardedShowing;

    /**
     * Unity placement ids from the last ad parts found. They stay set across startUnity calls, so
     * an id from an earlier call still counts.
     */
    public String unityInterstitialId;
    public String unityRewardedId;
    /**
     * The Unity load and show listeners update these flags.
     */
    public boolean unityInterstitialReady;
    public boolean unityRewardedReady;
    /**
     * Millisecond timestamps of the last Unity init attempt and the last retry, -1 until first
     * set; canRetryUnity compares against them.
     */
    public long lastUnityInitTime = -1;
    public long lastUnityErrorTime = -1;

    static {
        // Adds myTarget and Unity, each paired with true, to the inherited defaultAdTypes once,
        // when this class is first loaded.
        defaultAdTypes.add(new Pair<>(Constants.AD_TYPE.MYTARGET, true));
        defaultAdTypes.add(new Pair<>(Constants.AD_TYPE.UNITY, true));
    }

    public BaseAdController(Activity activity, IAdManager adManager, IAdStatisticHelper statisticHelper) {
        super(activity, adManager, statisticHelper);
    }

    public final void startMyTarget(Constants.AD_TYPE type, boolean interstitialEnabled, boolean rewardedEnabled) {
        // A kind is requested only if it is enabled, not yet inited and supported by the manager.
        // If neither kind is requested, the method returns before touching consent.
        boolean interstitialRequested = interstitialEnabled && !isInited(type) && adManager.isAdTypeSupported(type);
        boolean rewardedRequested = rewardedEnabled && !isInitedRewarded(type) && adManager.isRewardedVideoAdTypeSupported(type);
        if (!interstitialRequested && !rewardedRequested) {
            return;
        }
        if (isAdSdksUseGdpr()) {
            try {
                // Consent is reported as given exactly when the user is not affected by GDPR.
                // Exceptions from the SDK are swallowed so that setup goes on.
                MyTargetPrivacy.setUserConsent(!isAffectedByGdpr());
            } catch (Exception ignored) {
            }
        }
        if (interstitialRequested) {
            // Without a matching ad part this kind stays uninited, and no ad object is made.
            myTargetInterstitialPart = findAdPart(interstitialWhere, type, null, 1, true, true, true);
            if (myTargetInterstitialPart != null) {
                // The flags are reset before the new ad object replaces the old one, so the
                // readiness of a previous ad does not carry over.
                myTargetInterstitialReady = false;
                myTargetInterstitialShowing = false;
                // The part id must be a decimal slot number; otherwise parseInt throws
                // NumberFormatException, which reaches the caller.
                myTargetInterstitial = new InterstitialAd(Integer.parseInt(myTargetInterstitialPart.getId()), activity);
                myTargetInterstitial.setListener(new MyTargetInterstitialListener(type));
                // The kind is marked inited before caching, so a second call for this type skips
                // it.
                markInterstitialInited(type);
                cacheInterstitial(type);
            }
        }
        if (rewardedRequested) {
            myTargetRewardedPart = findAdPart(rewardedWhere, type, null, 1, true, true, true);
            if (myTargetRewardedPart != null) {
                myTargetRewardedReady = false;
                myTargetRewardedShowing = false;
                myTargetRewarded = new RewardedAd(Integer.parseInt(myTargetRewardedPart.getId()), activity);
                myTargetRewarded.setListener(new MyTargetRewardedListener(type));
                markRewardedInited(type);
                cacheRewarded(type);
            }
        }
    }

    /**
     * Unlike myTarget, Unity marks a kind inited only after the SDK reports that init is complete.
     * It also needs an ad key whose SDK range passes isSupportedSdk.
     */
    public final void startUnity(final Constants.AD_TYPE type, final boolean interstitialEnabled, final boolean rewardedEnabled) {
        // The time is stamped before any early return, so every call, even one that does nothing,
        // restarts the 5-second window checked by canRetryUnity.
        lastUnityInitTime = System.currentTimeMillis();
        final boolean interstitialRequested = interstitialEnabled && !isInited(type) && adManager.isAdTypeSupported(type);
        final boolean rewardedRequested = rewardedEnabled && !isInitedRewarded(type) && adManager.isRewardedVideoAdTypeSupported(type);
        AdAppKey key = adManager.getAdKey(type);
        if (key == null || (!interstitialRequested && !rewardedRequested)
                || !adManager.isSupportedSdk(key.getMinSdk(), key.getMaxSdk(), true)) {
            return;
        }
        if (interstitialRequested) {
            AdPart adPart = findAdPart(interstitialWhere, type, null, 1, true, true, true);
            if (adPart != null) {
                unityInterstitialId = adPart.getId();
            }
        }
        if (rewardedRequested) {
            AdPart adPart = findAdPart(rewardedWhere, type, null, 1, true, true, true);
            if (adPart != null) {
                unityRewardedId = adPart.getId();
            }
        }
        // Stops when no placement id is known, either from this call or from an earlier one.
        if (unityInterstitialId == null && unityRewardedId == null) {
            return;
        }
        if (isAdSdksUseGdpr()) {
            setUnityGdpr(isAffectedByGdpr());
        }
        // The false argument turns off Unity test mode.
        UnityAds.initialize(activity.getApplicationContext(), key.getKey(), false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // Only the kinds requested by this call are marked and cached, even when an id
                // from an earlier call is also set.
                if (interstitialRequested && unityInterstitialId != null) {
                    markInterstitialInited(type);
                    cacheInterstitial(type);
                }
                if (rewardedRequested && unityRewardedId != null) {
                    markRewardedInited(type);
                    cacheRewarded(type);
                }
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                LogManager.getInst().logE("BaseAdController: Unity Ads init failed " + error + " " + message);
                try {
                    // Retries are limited by canRetryUnity, and any exception thrown while
                    // retrying is swallowed so that it does not leave the SDK callback.
                    if (canRetryUnity()) {
                        retryUnity(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * With no earlier retry, a retry is allowed only more than 5 s after the last init attempt;
     * after a retry, only more than 30 s after it. For example, an init at 0 s that fails at 2 s
     * gets no retry. If it fails at 6 s instead, it retries, which sets both times to 6 s. A
     * second failure at 10 s is then only 4 s after the retry, so it is not retried.
     */
    public final boolean canRetryUnity() {
        if (lastUnityErrorTime < 0) {
            return (System.currentTimeMillis() - lastUnityInitTime > 5000);
        }
        return (System.currentTimeMillis() - lastUnityErrorTime > 30000);
    }

    /**
     * Records the retry time and drops the type from the inherited inited sets, so that
     * startUnity's not-yet-inited check passes again. Which sets are cleared depends on the
     * inherited interstitialEnabled and rewardedEnabled fields; the two arguments are only passed
     * on to startUnity.
     */
    public final void retryUnity(Constants.AD_TYPE type, boolean interstitialRequested, boolean rewardedRequested) {
        lastUnityErrorTime = System.currentTimeMillis();
        if (interstitialEnabled) {
            interstitialInitedTypes.remove(type);
        }
        if (rewardedEnabled) {
            rewardedInitedTypes.remove(type);
        }
        startUnity(type, interstitialRequested, rewardedRequested);
    }

    /**
     * Writes the gdpr.consent metadata key, true when the user is not affected by GDPR, and
     * commits it; any exception is swallowed.
     */
    public void setUnityGdpr(boolean isAffectedByGDPR) {
        try {
            MetaData gdprMetaData = new MetaData(activity.getApplicationContext());
            gdprMetaData.set("gdpr.consent", !isAffectedByGDPR);
            gdprMetaData.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps myTarget interstitial callbacks onto the manager; each listener holds the ad type it
     * was created for.
     */
    public class MyTargetInterstitialListener implements InterstitialAd.InterstitialAdListener {
        public final Constants.AD_TYPE adType;

        public MyTargetInterstitialListener(Constants.AD_TYPE adType) {
            this.adType = adType;
        }

        @Override
        public void onLoad(InterstitialAd ad) {
            myTargetInterstitialReady = true;
        }

        @Override
        public void onNoAd(String reason, InterstitialAd ad) {
            myTargetInterstitialReady = false;
            // A retry is requested only when the manager counts this type as failed.
            if (isFailedInterstitial(adType)) {
                retryInterstitial(adType);
            }
        }

        @Override
        public void onDisplay(InterstitialAd ad) {
            onInterstitialStarted(adType);
        }

        @Override
        public void onDismiss(InterstitialAd ad) {
            // After a close, the close is logged, the manager is told, and caching of the next ad
            // starts right away.
            interstitialLogger.closed(adType, null, null);
            onInterstitialStopped(adType);
            cacheInterstitial(adType);
        }
    }

    /**
     * Does the same mapping for rewarded ads, and adds onReward, which reports the reward as
     * earned.
     */
    public class MyTargetRewardedListener implements RewardedAd.RewardedAdListener {
        public final Constants.AD_TYPE adType;

        public MyTargetRewardedListener(Constants.AD_TYPE adType) {
            this.adType = adType;
        }

        @Override
        public void onLoad(RewardedAd ad) {
            myTargetRewardedReady = true;
        }

        @Override
        public void onNoAd(String reason, RewardedAd ad) {
            myTargetRewardedReady = false;
            if (isFailedRewarded(adType)) {
                retryRewarded(adType);
            }
        }

        @Override
        public void onDisplay(RewardedAd ad) {
            onRewardedStarted(adType);
        }

        @Override
        public void onDismiss(RewardedAd ad) {
            rewardedLogger.closed(adType, null, null);
            onRewardedStopped(adType);
            cacheRewarded(adType);
        }

        @Override
        public void onReward(Reward reward, RewardedAd ad) {
            notifyRewarded(adType, true);
        }
    }
}
