/*
 * Declares the central ad-management contract: GDPR and privacy-policy consent, access to
 * AdVarData, helper, reward and server-chooser objects, per-placement and per-type configuration
 * lookups, and choosing an ad for a placement. Because it extends ISdkSupportChecker, every
 * implementation also answers SDK range and activation checks. Consent-status and ad-variant
 * changes go out through paired add and remove listener methods.
 */
package com.brirelin.common.advar.mobile;

import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdAppKey;
import com.brirelin.common.ads.storage.v2.AdBlock;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.ads.storage.v2.AdVarData;
import com.brirelin.common.rest.ServerChooser;

import rewards.IRewardManager;

import java.util.Set;

public interface IAdManager extends ISdkSupportChecker {
    /**
     * Callback passed to tryToCallPrivacyDialog as its final argument.
     */
    interface PrivacyDialogCallback{
        void privacyAccepted();
    }

    boolean isAffectedByGDPR();
    /**
     * Setter paired with isAffectedByGDPR, so the flag is writable through the interface.
     */
    void setIsAffectedByGDPR(boolean gdpr);

    boolean isAdSdksUseGdpr();

    void addConsentStatusChangeListener(IConsentStatusChangeListener listener);
    void removeConsentStatusChangeListener(IConsentStatusChangeListener listener);

    void defineAdvertiseId(boolean statNewInstall);

    /**
     * A policy is named by an int, the same kind of value that tryToCallPrivacyDialog and
     * privacyEvent take as policyType.
     */
    boolean isPolicyAccepted(int policy);

    void tryToCheckVersion();

    boolean limit(Constants.AD_WHERE adWhere);

    boolean preloadInterstitial();

    AdVarData getAdVarData();

    IAdManagerHelper getAdManagerHelper();

    IRewardManager getRewardManager();

    ServerChooser getServerChooser();

    void addAdVarListener(IAdVarListener listener);
    void removeAdVarListener(IAdVarListener listener);

    boolean usePcBanners();

    boolean isFullVersion();

    boolean hasAdVarServerData();

    boolean isNetworkAvailable();

    void setWasUserActivity(boolean wasUserActivity);

    boolean isPromoLimitedLikeInterstitial();

    boolean loadAnotherAdIfFail();

    String getBlankBannerUrl();

    String getBlankBannerType();

    int getPausePreloadMinMsec();

    int getPausePreloadMaxMsec();

    AdBlock getAdBlock(Constants.AD_WHERE adWhere);

    String getSavedUrlForResource(String resId);

    void setSavedUrlForResource(String resId, String url);

    Set<Constants.AD_TYPE> getSupportedMonetaryTypes();

    Set<Constants.AD_TYPE> getSupportedNonmonetaryTypes();

    boolean isAdTypeSupported(Constants.AD_TYPE adType);

    AdAppKey getAdKey(Constants.AD_TYPE adType);

    /**
     * Overload with a prefetchedId argument; the two-argument getAdId below omits it.
     */
    String getAdId(Constants.AD_WHERE adWhere, Constants.AD_TYPE adType, String prefetchedId);

    boolean preventInterstitialAppearInGameplay();

    boolean isRewardedVideoAdTypeSupported(Constants.AD_TYPE adType);

    /**
     * adTypeInitChecker is an IAdTypeInitChecker, which IInterstitialManager extends, so a manager
     * can pass itself; monMultiplier and nonMonMultiplier are the only difference from the
     * overload below.
     */
    AdPart choseAd(Constants.AD_WHERE adWhere, Set<Constants.AD_TYPE> excludeAdTypes, Constants.NOT_REWARDABLE_PROCESS notRewardableProcess, boolean loadImagesInBackground, float monMultiplier, float nonMonMultiplier, IAdTypeInitChecker adTypeInitChecker, SomeStringReason reason);

    AdPart choseAd(Constants.AD_WHERE adWhere, Set<Constants.AD_TYPE> excludeAdTypes, Constants.NOT_REWARDABLE_PROCESS notRewardableProcess, boolean loadImagesInBackground, IAdTypeInitChecker adTypeInitChecker, SomeStringReason reason);

    String getAdId(Constants.AD_WHERE adWhere, Constants.AD_TYPE adType);

    String getRequestDebugInfo(long requestId);

    /**
     * parent is typed Object, so the interface ties the dialog to no particular UI class.
     */
    void tryToCallPrivacyDialog(Object parent, int policyType, String title, String message, String acceptHint, String linkRexpHint, String languageLinkFile, PrivacyDialogCallback callback);

    void privacyEvent(Constants.PrivacyEvent privacyEvent, int policyType);

    String getPackageId();
}
