/*
 * Drives interstitial and rewarded ads for one activity across Chartboost, Vungle, AdMob, myTarget
 * and Unity Ads. It builds on a base controller that holds the shared enabled flags, the inited
 * sets and the AdMob, myTarget and Unity state. init activates the default SDK types through the
 * ad manager and then starts every network. The Chartboost and Vungle starts pick ad parts and
 * sync GDPR consent; Vungle also marks the type inited and caches ads once its SDK reports
 * success. The show and cache methods switch on the network type, play a ready ad or queue a retry
 * and a new load, and restart an unstarted SDK under a throttle of 5 seconds after a start and 30
 * seconds after a recorded error. Timestamps, placement ids and ad objects live in public fields
 * shared by the start, retry, cache and show paths and by listener callbacks.
 */
package e4;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.privacy.model.GDPR;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.RewardedAd;
import com.my.target.common.MyTargetPrivacy;
import com.unity3d.ads.UnityAds;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdAppKey;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.advar.mobile.IAdManager;
import com.brirelin.common.advar.mobile.IAdStatisticHelper;
import com.brirelin.common.log.LogManager;
import ads.manager.AdmobInitTask;
import ads.manager.RewardedLoadTask;
import ads.manager.InterstitialLoadTask;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.HashSet;

/**
 * Reads and writes the base controller's fields directly: enabled flags, inited sets, failed
 * types, and the AdMob, myTarget and Unity ad state.
 */
public class ChartboostVungleInterstitialManager extends BaseAdController {
    /**
     * The show, cache and availability checks treat this as not ready while it is null; nothing in
     * this class assigns it.
     */
    public Interstitial chartboostInterstitial;
    public Rewarded chartboostRewarded;
    /**
     * Placement id taken from the interstitial ad part in startVungle; a non-null value is what
     * lets the Vungle show and cache paths act, and it keeps its value across later starts.
     */
    public String vungleInterstitialId;
    public String vungleRewardedId;
    /**
     * When true, cacheInterstitialAd skips loading the Vungle interstitial; it is parsed from the
     * ad part's first parameter, so only text equal to "true" ignoring case sets it.
     */
    @Deprecated
    public boolean vungleInterstitialDisabled;
    /**
     * Rewarded counterpart of the flag above; when true, cacheRewardedAd skips the Vungle load.
     */
    @Deprecated
    public boolean vungleRewardedDisabled;

    /**
     * Milliseconds of the last Chartboost start attempt; -1 means none yet, which makes the
     * 5-second check in canRetryChartboost pass at once because the difference is the current time
     * plus one.
     */
    public long lastChartboostStartTime = -1;
    /**
     * Set only by retryStartChartboost in this class; once non-negative it switches
     * canRetryChartboost to the 30-second rule, and nothing here sets it back to -1.
     */
    public long lastChartboostErrorTime = -1;
    /**
     * Vungle start stamp, used like the Chartboost one for the 5-second window.
     */
    public long lastVungleInitTime = -1;
    /**
     * Vungle error stamp written by retryStartVungle; once set, canRetryVungle measures its
     * 30-second wait from it.
     */
    public long lastVungleErrorTime = -1;

    /**
     * Ad parts chosen by startChartboost; they are kept from earlier calls, so a later call that
     * requests nothing new still sees them as non-null.
     */
    public AdPart interstitialPart;
    public AdPart rewardedPart;

    static {
        // Runs once when the class loads and adds Chartboost and Vungle, both with flag true, to
        // the shared default type list that init walks; Vungle also gets an entry in the size map
        // passed to the ad manager.
        defaultAdTypes.add(new Pair<>(Constants.AD_TYPE.CHARTBOOST, true));
        defaultAdTypes.add(new Pair<>(Constants.AD_TYPE.VUNGLE, true));
        adTypeSizes.put(Constants.AD_TYPE.VUNGLE, new Pair<>(21, 0));
    }

    public ChartboostVungleInterstitialManager(Activity activity,
                                               IAdManager iAdManager, IAdStatisticHelper helper) {
        super(activity, iAdManager, helper);
    }

    /**
     * Static hook for Chartboost error callbacks. Only a session-not-started cache or show error
     * leads anywhere, and then a restart is issued if the SDK is not started and
     * canRetryChartboost allows it. Returns true only when that restart was issued. Any other
     * error, an already started SDK, a closed throttle window or an exception during the attempt
     * gives false. Either error argument may be null.
     */
    public static boolean retryAfterSessionError(ChartboostVungleInterstitialManager m, Constants.AD_TYPE type, boolean interstitialRequested, boolean rewardedRequested,
                                                 CacheError cacheError, ShowError showError) {
        if ((cacheError != null && cacheError.getCode() == CacheError.Code.SESSION_NOT_STARTED)
                || (showError != null && showError.getCode() == ShowError.Code.SESSION_NOT_STARTED)) {
            try {
                if (!Chartboost.isSdkStarted() && m.canRetryChartboost()) {
                    m.retryStartChartboost(type, interstitialRequested, rewardedRequested);
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Before any recorded error, a retry needs more than 5000 ms since the last start; after one,
     * more than 30000 ms since the last error. Example: a start at 10000 with no error, then a
     * call at 14000, gives 4000, which is not above 5000, so false; a call at 15001 gives true.
     */
    public final boolean canRetryChartboost() {
        if (lastChartboostErrorTime < 0) {
            return (System.currentTimeMillis() - lastChartboostStartTime > 5000);
        }
        // Once an error time is set, the start stamp is ignored, even when a later start is more
        // recent.
        return (System.currentTimeMillis() - lastChartboostErrorTime > 30000);
    }

    /**
     * Same two-window rule as canRetryChartboost, read from the Vungle timestamps.
     */
    public final boolean canRetryVungle() {
        if (lastVungleErrorTime < 0) {
            return (System.currentTimeMillis() - lastVungleInitTime > 5000);
        }
        return (System.currentTimeMillis() - lastVungleErrorTime > 30000);
    }

    /**
     * Affected users get non-behavioral consent and everyone else behavioral; any exception from
     * the SDK is dropped, so the stored consent may stay as it was.
     */
    public void setChartboostGdpr(boolean isAffectedByGDPR) {
        try {
            Chartboost.addDataUseConsent(activity.getApplicationContext(),
                    new GDPR(isAffectedByGDPR? GDPR.GDPR_CONSENT.NON_BEHAVIORAL : GDPR.GDPR_CONSENT.BEHAVIORAL));
        } catch (Exception ignored) {
        }
    }

    // 3 = behavioral, 2 = non-behavioral, 1 = not set or invalid
    public final int getChartboostGdprStatus() {
        // The cast to GDPR sits inside the try, so a failed read or a stored value of another
        // class is logged and falls through to 1.
        GDPR dataUseConsent;
        try {
            dataUseConsent = (GDPR) Chartboost.getDataUseConsent(activity.getApplicationContext(), "gdpr");
        } catch (Exception e) {
            LogManager.getInst().logE("ChartboostSdkAndroidImpl: Cannot getGDPRConsent consent to GDPR: " + e.toString());
            dataUseConsent = null;
        }
        if (dataUseConsent != null) {
            String consent = dataUseConsent.getConsent();
            if (GDPR.GDPR_CONSENT.BEHAVIORAL.getValue().equals(consent)) {
                return 3;
            }
            if (GDPR.GDPR_CONSENT.NON_BEHAVIORAL.getValue().equals(consent)) {
                return 2;
            }
            // A consent object whose value matches neither constant is logged here and also maps
            // to 1.
            LogManager.getInst().logE("ChartboostSdkAndroidImpl: GDPR getGDPRConsent consent is INVALID CONSENT");
        }
        return 1;
    }

    /**
     * Starts the Chartboost SDK when an ad kind is enabled, not yet inited for this type and
     * supported by the ad manager, and the key's SDK range fits. Completion is handed to a
     * ChartboostStartListener. All exceptions are swallowed, so a failed start leaves only the new
     * start stamp behind.
     */
    public final void startChartboost(Constants.AD_TYPE type, boolean interstitialEnabled, boolean rewardedEnabled) {
        try {
            // Stamped before any check, so even a call that ends early opens a fresh 5-second
            // window in canRetryChartboost.
            lastChartboostStartTime = System.currentTimeMillis();

            // Requested only when enabled by the caller, not already inited for this type and
            // supported by the ad manager; the rewarded flag uses the rewarded checks.
            boolean interstitialRequested = interstitialEnabled && !isInited(type) && adManager.isAdTypeSupported(type);
            boolean rewardedRequested = rewardedEnabled && !isInitedRewarded(type) && adManager.isRewardedVideoAdTypeSupported(type);
            AdAppKey key = adManager.getAdKey(type);
            if (key != null && (interstitialRequested || rewardedRequested)
                    && adManager.isSupportedSdk(key.getMinSdk(), key.getMaxSdk(), true)) {
                if (interstitialRequested) {
                    interstitialPart = findAdPart(interstitialWhere, type, null, 1, false, true, true);
                }
                if (rewardedRequested) {
                    rewardedPart = findAdPart(rewardedWhere, type, null, 1, false, true, true);
                }
                // Because the part fields are kept between calls, a part found by an earlier call
                // is enough to start the SDK again.
                if (interstitialPart != null || rewardedPart != null) {
                    if (isAdSdksUseGdpr()) {
                        boolean needsUpdate = false;
                        try {
                            int chartboostSdkGdprStatus = getChartboostGdprStatus();
                            boolean isAffectedByGDPR = isAffectedByGdpr();
                            // Update only when the SDK's state disagrees with the user: affected
                            // with status 3 or 1 needs non-behavioral, and not affected with
                            // status 2 needs behavioral. Example: affected with status 1 updates,
                            // while not affected with status 1 does not. If the read throws,
                            // needsUpdate stays false and consent is left alone.
                            needsUpdate = isAffectedByGDPR && (chartboostSdkGdprStatus == 3 || chartboostSdkGdprStatus == 1)
                                    || !isAffectedByGDPR && chartboostSdkGdprStatus == 2;
                        } catch (Exception ignored) {
                        }
                        if (needsUpdate) {
                            setChartboostGdpr(isAffectedByGdpr());
                        }
                    }
                    // Both values of the app key go to the SDK; the listener gets this manager and
                    // the enabled flags as passed in, not the computed requested flags.
                    Chartboost.startWithAppId(activity.getApplicationContext(), key.getKey(), key.getKey2(),
                            new ChartboostStartListener(this, type, interstitialEnabled, rewardedEnabled));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Vungle counterpart of startChartboost. It picks placement ids and disabled flags from ad
     * parts, then initializes the SDK with Android ID opt-out. The callback syncs consent and, for
     * the ad kinds requested in this call, marks the type inited and starts caching.
     */
    public final void startVungle(Constants.AD_TYPE type, boolean interstitialEnabled, boolean rewardedEnabled) {
        try {
            lastVungleInitTime = System.currentTimeMillis();

            boolean interstitialRequested = interstitialEnabled && !isInited(type) && adManager.isAdTypeSupported(type);
            boolean rewardedRequested = rewardedEnabled && !isInitedRewarded(type) && adManager.isRewardedVideoAdTypeSupported(type);
            AdAppKey key = adManager.getAdKey(type);
            if (key != null && (interstitialRequested || rewardedRequested)
                    && adManager.isSupportedSdk(key.getMinSdk(), key.getMaxSdk(), true)) {
                if (interstitialRequested) {
                    AdPart adPart = findAdPart(interstitialWhere, type, null, 1, true, true, true);
                    if (adPart != null) {
                        vungleInterstitialId = adPart.getId();
                        try {
                            // Boolean.parseBoolean gives true only for "true" in any case, and
                            // false for null or any other text; the catch covers a failure while
                            // reading the parameter.
                            vungleInterstitialDisabled = Boolean.parseBoolean(adPart.getParam1());
                        } catch (Exception ignored) {
                            vungleInterstitialDisabled = false;
                        }
                    }
                }
                if (rewardedRequested) {
                    AdPart adPart = findAdPart(rewardedWhere, type, null, 1, true, true, true);
                    if (adPart != null) {
                        vungleRewardedId = adPart.getId();
                        try {
                            vungleRewardedDisabled = Boolean.parseBoolean(adPart.getParam1());
                        } catch (Exception ignored) {
                            vungleRewardedDisabled = false;
                        }
                    }
                }
                // Ids are kept from earlier calls, so either one being set is enough to initialize
                // again.
                if (vungleInterstitialId != null || vungleRewardedId != null) {
                    VungleSettings userPrivacy = new VungleSettings.Builder()
                            .setAndroidIdOptOut(true)
                            .build();

                    Vungle.init(key.getKey(), activity.getApplicationContext(), new InitCallback() {
                        @Override
                        public void onSuccess() {
                            if (isAdSdksUseGdpr()) {
                                boolean needsUpdate = false;
                                try {
                                    Vungle.Consent currentConsent = Vungle.getConsentStatus();
                                    boolean isAffectedByGDPR = isAffectedByGdpr();

                                    // Consent counts as wrong when an affected user is opted in or
                                    // has no status, or an unaffected user is opted out. Affected
                                    // users are then set to OPTED_OUT and others to OPTED_IN. A
                                    // read failure leaves needsUpdate false.
                                    needsUpdate = isAffectedByGDPR && (currentConsent == Vungle.Consent.OPTED_IN || currentConsent == null)
                                            || !isAffectedByGDPR && currentConsent == Vungle.Consent.OPTED_OUT;
                                } catch (Exception ignored) {
                                }
                                if (needsUpdate) {
                                    boolean isAffectedByGDPR = isAffectedByGdpr();
                                    try {
                                        Vungle.updateConsentStatus(isAffectedByGDPR ? Vungle.Consent.OPTED_OUT : Vungle.Consent.OPTED_IN, "1.0.0");
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // These flags were computed at the start of this call and captured by
                            // the callback, so a success only marks and caches the ad kinds this
                            // call asked for.
                            if (interstitialRequested) {
                                markInterstitialInited(type);
                                cacheInterstitial(type);
                            }
                            if (rewardedRequested) {
                                markRewardedInited(type);
                                cacheRewarded(type);
                            }
                        }

                        @Override
                        public void onError(VungleException e) {
                            try {
                                // retryStartVungle stamps the error time first, so further errors
                                // within 30 seconds of it do not start another init.
                                if (canRetryVungle()) {
                                    retryStartVungle(type, interstitialEnabled, rewardedEnabled);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // Left empty; loads are requested explicitly through cacheInterstitialAd
                        // and cacheRewardedAd.
                        @Override
                        public void onAutoCacheAdAvailable(String placementId) {
                        }
                    }, userPrivacy);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the error time, which moves canRetryChartboost to its 30-second rule, and removes
     * the type from the base controller's inited sets so the next start can request it again. The
     * removals depend on the instance's enabled fields, while the restart receives the flags
     * passed in.
     */
    public final void retryStartChartboost(Constants.AD_TYPE type, boolean interstitialRequested, boolean rewardedRequested) {
        lastChartboostErrorTime = System.currentTimeMillis();
        if (interstitialEnabled) {
            interstitialInitedTypes.remove(type);
        }
        if (rewardedEnabled) {
            rewardedInitedTypes.remove(type);
        }
        startChartboost(type, interstitialRequested, rewardedRequested);
    }

    /**
     * Same sequence for Vungle: error stamp, removal from the inited sets, then startVungle.
     */
    public final void retryStartVungle(Constants.AD_TYPE type, boolean interstitialRequested, boolean rewardedRequested) {
        lastVungleErrorTime = System.currentTimeMillis();
        if (interstitialEnabled) {
            interstitialInitedTypes.remove(type);
        }
        if (rewardedEnabled) {
            rewardedInitedTypes.remove(type);
        }
        startVungle(type, interstitialRequested, rewardedRequested);
    }

    /**
     * Returns true for Chartboost, Vungle, AdMob, myTarget and Unity whether or not an ad was
     * shown; when nothing was ready it first asks for a retry and a new load. Returns false only
     * for other types. failedInterstitialType is set to the network just before its show call.
     */
    @Override
    public boolean canShowAd(Constants.AD_TYPE type, String placement) {
        switch (type) {
            case CHARTBOOST:
                // With the SDK started and an ad object present, a cached ad is shown; otherwise a
                // retry and a new cache request are issued.
                if (Chartboost.isSdkStarted() && chartboostInterstitial != null) {
                    if (chartboostInterstitial.isCached()) {
                        failedInterstitialType = type;
                        chartboostInterstitial.show();
                    } else {
                        retryInterstitial(type);
                        cacheInterstitial(type);
                    }
                    return true;
                }
                try {
                    // A throttled restart is tried only when the SDK is not started; if the SDK is
                    // started but the ad object is null, only the retry below runs.
                    if (!Chartboost.isSdkStarted() && canRetryChartboost()) {
                        retryStartChartboost(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
                retryInterstitial(type);
                break;
            case VUNGLE:
                if (Vungle.isInitialized() && vungleInterstitialId != null) {
                    if (Vungle.canPlayAd(vungleInterstitialId)) {
                        failedInterstitialType = type;
                        // Interstitial playback lets the back button close the ad at once and
                        // plays with sound.
                        AdConfig settings = new AdConfig();
                        settings.setBackButtonImmediatelyEnabled(true);
                        settings.setMuted(false);
                        Vungle.playAd(vungleInterstitialId, settings, new VungleInterstitialPlayListener(this, type));
                    } else {
                        retryInterstitial(type);
                        cacheInterstitial(type);
                    }
                    return true;
                }
                try {
                    if (!Vungle.isInitialized() && canRetryVungle()) {
                        retryStartVungle(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
                retryInterstitial(type);
                break;
            default:
                switch (type) {
                    case ADMOB:
                        // For AdMob, lastShownTime holds the time a load was first seen still in
                        // progress, and a load running more than 90 seconds after that is
                        // replaced. Example: a call at t=0 while loading stores 0, a call at 60000
                        // does nothing, and a call at 95000 sees 95000 > 90000, so it caches again
                        // and clears the stamp.
                        if (interstitialAd.isLoaded()) {
                            failedInterstitialType = type;
                            interstitialAd.show();
                            lastShownTime = null;
                        } else {
                            retryInterstitial(type);
                            if (!interstitialAd.isLoading()) {
                                cacheInterstitial(type);
                                lastShownTime = null;
                            } else if (lastShownTime == null) {
                                lastShownTime = System.currentTimeMillis();
                            } else if (System.currentTimeMillis() - lastShownTime > 90 * 1000) {
                                cacheInterstitial(type);
                                lastShownTime = null;
                            }
                        }
                        return true;
                    case MYTARGET:
                        // Ready is cleared and showing is set before show, so a second call cannot
                        // show the same ad; cacheInterstitialAd later replaces an object whose
                        // showing flag is set.
                        if (myTargetInterstitialReady && !myTargetInterstitialShowing) {
                            failedInterstitialType = type;
                            myTargetInterstitialReady = false;
                            myTargetInterstitialShowing = true;
                            myTargetInterstitial.show();
                            return true;
                        } else {
                            retryInterstitial(type);
                            cacheInterstitial(type);
                        }
                        return true;
                    case UNITY:
                        // Unity is shown as soon as the SDK is initialized and an id exists,
                        // without checking a ready flag.
                        if (UnityAds.isInitialized() && unityInterstitialId != null) {
                            failedInterstitialType = type;
                            UnityAds.show(activity, unityInterstitialId, new UnityInterstitialShowListener(this, type));
                            return true;
                        }
                        try {
                            if (!UnityAds.isInitialized() && canRetryUnity()) {
                                retryUnity(type, interstitialEnabled, rewardedEnabled);
                            }
                        } catch (Exception ignored) {
                        }
                        retryInterstitial(type);
                        return true;
                }
                return false;
        }
        return true;
    }

    /**
     * Rewarded counterpart of canShowAd, with the same return rule and fallbacks, using the
     * rewarded ads, ids and failedRewardedType.
     */
    @Override
    public boolean canShowRewardedAd(Constants.AD_TYPE type, String placement) {
        switch (type) {
            case CHARTBOOST:
                if (Chartboost.isSdkStarted() && chartboostRewarded != null) {
                    if (chartboostRewarded.isCached()) {
                        failedRewardedType = type;
                        chartboostRewarded.show();
                    } else {
                        retryRewarded(type);
                        cacheRewarded(type);
                    }
                    return true;
                }
                try {
                    if (!Chartboost.isSdkStarted() && canRetryChartboost()) {
                        retryStartChartboost(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
                retryRewarded(type);
                break;
            case VUNGLE:
                if (Vungle.isInitialized() && vungleRewardedId != null) {
                    if (Vungle.canPlayAd(vungleRewardedId)) {
                        failedRewardedType = type;
                        AdConfig settings = new AdConfig();
                        // Rewarded playback keeps the back button from closing the ad at once,
                        // unlike the interstitial setup.
                        settings.setBackButtonImmediatelyEnabled(false);
                        settings.setMuted(false);
                        Vungle.playAd(vungleRewardedId, settings, new VungleRewardedPlayListener(this, type));
                    } else {
                        retryRewarded(type);
                        cacheRewarded(type);
                    }
                    return true;
                }
                try {
                    if (!Vungle.isInitialized() && canRetryVungle()) {
                        retryStartVungle(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
                retryRewarded(type);
                break;
            default:
                switch (type) {
                    case ADMOB:
                        // AdMob rewarded has no loading timer: when not loaded, it always requests
                        // a new load.
                        if (rewardedVideoAd.isLoaded()) {
                            failedRewardedType = type;
                            rewardedVideoAd.show();
                        } else {
                            retryRewarded(type);
                            cacheRewarded(type);
                        }
                        return true;
                    case MYTARGET:
                        if (myTargetRewardedReady && !myTargetRewardedShowing) {
                            failedRewardedType = type;
                            myTargetRewardedReady = false;
                            myTargetRewardedShowing = true;
                            myTargetRewarded.show();
                            return true;
                        } else {
                            retryRewarded(type);
                            cacheRewarded(type);
                        }
                        return true;
                    case UNITY:
                        if (UnityAds.isInitialized() && unityRewardedId != null) {
                            failedRewardedType = type;
                            UnityAds.show(activity, unityRewardedId, new UnityRewardedShowListener(this, type));
                            return true;
                        }
                        try {
                            if (!UnityAds.isInitialized() && canRetryUnity()) {
                                retryUnity(type, interstitialEnabled, rewardedEnabled);
                            }
                        } catch (Exception ignored) {
                        }
                        retryRewarded(type);
                        return true;
                }
                return false;
        }
        return true;
    }

    /**
     * Pushes the new GDPR state to myTarget, Unity, Chartboost and Vungle without reading their
     * current state first. myTarget receives the inverse, so an affected user gets consent false.
     * The myTarget and Vungle calls are each wrapped on their own, so a failure in one does not
     * skip the rest.
     */
    @Override
    public void changeAffectedByGDPR(boolean affectedByGdpr) {
        try {
            MyTargetPrivacy.setUserConsent(!affectedByGdpr);
        } catch (Exception ignored) {
        }
        setUnityGdpr(affectedByGdpr);
        setChartboostGdpr(affectedByGdpr);
        try {
            Vungle.updateConsentStatus(affectedByGdpr ? Vungle.Consent.OPTED_OUT : Vungle.Consent.OPTED_IN, "1.0.0");
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a load for the given network. Chartboost and Vungle fall back to a throttled SDK
     * restart when not started, and unhandled types do nothing.
     */
    @Override
    public void cacheInterstitialAd(Constants.AD_TYPE type) {
        switch (type) {
            case CHARTBOOST:
                try {
                    if (Chartboost.isSdkStarted()) {
                        // Caching is skipped while an ad is already cached, so repeated calls do
                        // not request another one.
                        if (chartboostInterstitial != null && !chartboostInterstitial.isCached()) {
                            chartboostInterstitial.cache();
                        }
                    } else if (canRetryChartboost()) {
                        retryStartChartboost(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
                break;
            case VUNGLE:
                if (Vungle.isInitialized()) {
                    // A disabled placement stops here even though the SDK is ready.
                    if (vungleInterstitialDisabled) {
                        break;
                    }
                    if (vungleInterstitialId != null) {
                        Vungle.loadAd(vungleInterstitialId, new VungleInterstitialLoadListener(this));
                    }
                    break;
                }
                // Reached only when Vungle is not initialized.
                try {
                    if (canRetryVungle()) {
                        retryStartVungle(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
                switch (type) {
                    case ADMOB:
                        // Without an AdMob ad object there is nothing to load into, so the method
                        // returns.
                        if (interstitialAd == null) {
                            return;
                        }
                        AdRequest adRequest = null;
                        // When ad SDKs follow GDPR and the user is affected, the request carries
                        // the AdMob network extra npa=1, which asks for non-personalized ads;
                        // otherwise a plain request is built.
                        if (isAdSdksUseGdpr() && isAffectedByGdpr()) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        }
                        if (adRequest == null) {
                            adRequest = new AdRequest.Builder().build();
                        }
                        try {
                            InterstitialLoadTask interstitialLoadTask = new InterstitialLoadTask(this, adRequest);
                            // The load is posted to the UI thread through a task that holds this
                            // manager and the request.
                            activity.runOnUiThread(interstitialLoadTask);
                        } catch (Exception ignored) {
                        }
                        break;
                    case MYTARGET:
                        if (myTargetInterstitial == null) {
                            return;
                        }

                        // myTarget needs its ad part for the numeric id used when the ad object is
                        // rebuilt.
                        if (myTargetInterstitialPart == null) {
                            return;
                        }
                        // An object that went through show is replaced before loading. The new
                        // object uses the part id parsed as an integer and gets a fresh listener,
                        // and both flags are reset.
                        if (myTargetInterstitialShowing) {
                            myTargetInterstitialReady = false;
                            myTargetInterstitialShowing = false;
                            myTargetInterstitial = new InterstitialAd(Integer.parseInt(myTargetInterstitialPart.getId()), activity);
                            myTargetInterstitial.setListener(new MyTargetInterstitialListener(type));
                        }

                        // Otherwise the existing object is loaded again as it is.
                        myTargetInterstitial.load();

                        break;
                    case UNITY:
                        try {
                            // Unity loads only when an id is set; when the SDK is not initialized,
                            // a restart throttled by canRetryUnity is tried instead.
                            if (UnityAds.isInitialized()) {
                                if (unityInterstitialId != null) {
                                    UnityAds.load(unityInterstitialId, new UnityInterstitialLoadListener(this, type));
                                }
                            } else if (canRetryUnity()) {
                                retryUnity(type, interstitialEnabled, rewardedEnabled);
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Rewarded counterpart of cacheInterstitialAd, with the same per-network rules.
     */
    @Override
    public void cacheRewardedAd(Constants.AD_TYPE type) {
        switch (type) {
            case CHARTBOOST:
                try {
                    if (Chartboost.isSdkStarted()) {
                        if (chartboostRewarded != null && !chartboostRewarded.isCached()) {
                            chartboostRewarded.cache();
                        }
                    } else if (canRetryChartboost()) {
                        retryStartChartboost(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
                break;
            case VUNGLE:
                if (Vungle.isInitialized()) {
                    if (vungleRewardedDisabled) {
                        break;
                    }
                    if (vungleRewardedId != null) {
                        Vungle.loadAd(vungleRewardedId, new VungleRewardedLoadListener(this));
                    }
                    break;
                }
                try {
                    if (canRetryVungle()) {
                        retryStartVungle(type, interstitialEnabled, rewardedEnabled);
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
                switch (type) {
                    case ADMOB:
                        if (rewardedVideoAd == null) {
                            return;
                        }

                        // Unlike the interstitial path, AdMob rewarded also needs its ad part
                        // before loading.
                        if (rewardedVideoPart == null) {
                            return;
                        }
                        AdRequest adRequest = null;
                        if (isAdSdksUseGdpr() && isAffectedByGdpr()) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        }
                        if (adRequest == null) {
                            adRequest = new AdRequest.Builder().build();
                        }
                        try {
                            RewardedLoadTask rewardedLoadTask = new RewardedLoadTask(this, adRequest);
                            activity.runOnUiThread(rewardedLoadTask);
                        } catch (Exception ignored) {
                        }
                        break;
                    case MYTARGET:
                        if (myTargetRewarded == null) {
                            return;
                        }

                        if (myTargetRewardedPart == null) {
                            return;
                        }
                        if (myTargetRewardedShowing) {
                            myTargetRewardedReady = false;
                            myTargetRewardedShowing = false;
                            myTargetRewarded = new RewardedAd(Integer.parseInt(myTargetRewardedPart.getId()), activity);
                            myTargetRewarded.setListener(new MyTargetRewardedListener(type));
                        }
                        myTargetRewarded.load();
                        break;
                    case UNITY:
                        try {
                            if (UnityAds.isInitialized()) {
                                if (unityRewardedId != null) {
                                    UnityAds.load(unityRewardedId, new UnityRewardedLoadListener(this, type));
                                }
                            } else if (canRetryUnity()) {
                                retryUnity(type, interstitialEnabled, rewardedEnabled);
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Probes networks in a fixed order and returns true at the first hit: Chartboost cached,
     * Vungle playable, myTarget ready and not showing, the Unity ready flag, then AdMob loaded.
     * Each probe is wrapped, so an SDK exception counts as not ready. Disabled interstitials give
     * false at once.
     */
    @Override
    public boolean hasSomethingToShow() {
        if (!interstitialEnabled) {
            return false;
        }

        boolean flag;
        try {
            flag = chartboostInterstitial != null && chartboostInterstitial.isCached();
        } catch (Exception e) {
            flag = false;
        }
        if (flag) {
            return true;
        }

        try {
            // Vungle counts only when initialized, an id is set and the SDK reports the placement
            // playable.
            flag = Vungle.isInitialized() && vungleInterstitialId != null && Vungle.canPlayAd(vungleInterstitialId);
        } catch (Exception e) {
            flag = false;
        }
        if (flag) {
            return true;
        }

        if (!interstitialEnabled) {
            return false;
        }

        try {
            flag = myTargetInterstitialReady && !myTargetInterstitialShowing;
        } catch (Exception e) {
            flag = false;
        }
        if (!flag) {
            try {
                flag = unityInterstitialReady;
            } catch (Exception e) {
                flag = false;
            }
            if (!flag) {
                if (!interstitialEnabled) {
                    return false;
                }

                try {
                    // AdMob is checked last, after the myTarget and Unity flags.
                    flag = interstitialAd != null && interstitialAd.isLoaded();
                } catch (Exception e) {
                    flag = false;
                }
                return flag;
            }
        }
        return true;
    }

    /**
     * Same order and rules for rewarded ads, gated by rewardedEnabled and using the rewarded ad
     * objects and ids.
     */
    @Override
    public boolean hasSomethingToShowRewarded() {
        if (!rewardedEnabled) {
            return false;
        }

        boolean flag;
        try {
            flag = chartboostRewarded != null && chartboostRewarded.isCached();
        } catch (Exception e) {
            flag = false;
        }
        if (flag) {
            return true;
        }

        try {
            flag = Vungle.isInitialized() && vungleRewardedId != null && Vungle.canPlayAd(vungleRewardedId);
        } catch (Exception e) {
            flag = false;
        }
        if (flag) {
            return true;
        }

        if (!rewardedEnabled) {
            return false;
        }

        try {
            flag = myTargetRewardedReady && !myTargetRewardedShowing;
        } catch (Exception e) {
            flag = false;
        }
        if (!flag) {
            try {
                flag = unityRewardedReady;
            } catch (Exception e) {
                flag = false;
            }
            if (!flag) {
                if (!rewardedEnabled) {
                    return false;
                }

                try {
                    flag = rewardedVideoAd != null && rewardedVideoAd.isLoaded();
                } catch (Exception e) {
                    flag = false;
                }
                return flag;
            }
        }
        return true;
    }

    @Override
    public void init() {
        if (activity == null) {
            return;
        }

        if (activity != null) {
            // Every default type goes into one set first, so each activation call sees the full
            // set of required SDKs along with the size map.
            HashSet<Constants.AD_TYPE> requiredAdSdks = new HashSet<>();
            for (Pair<Constants.AD_TYPE, Boolean> pair : defaultAdTypes) {
                requiredAdSdks.add(pair.first);
            }
            for (Pair<Constants.AD_TYPE, Boolean> pair : defaultAdTypes) {
                // Each type is passed with its own flag from the static registration.
                adManager.tryToActivateAdSdk(pair.first, pair.second, requiredAdSdks, adTypeSizes);
            }
            AdmobInitTask admobInitTask = new AdmobInitTask(this);
            try {
                // AdMob setup runs on the UI thread through a task. myTarget and Unity follow,
                // each in its own try so that a failure does not block the later starts.
                activity.runOnUiThread(admobInitTask);
            } catch (Exception ignored) {
            }

            try {
                startMyTarget(Constants.AD_TYPE.MYTARGET, interstitialEnabled, rewardedEnabled);
            } catch (Exception ignored) {
            }
            try {
                startUnity(Constants.AD_TYPE.UNITY, interstitialEnabled, rewardedEnabled);
            } catch (Exception ignored) {
            }
        }

        // Chartboost and Vungle start last with the instance's enabled flags; the early return at
        // the top already stops init when there is no activity.
        try {
            startChartboost(Constants.AD_TYPE.CHARTBOOST, interstitialEnabled, rewardedEnabled);
        } catch (Exception ignored) {
        }
        try {
            startVungle(Constants.AD_TYPE.VUNGLE, interstitialEnabled, rewardedEnabled);
        } catch (Exception ignored) {
        }
    }

}
