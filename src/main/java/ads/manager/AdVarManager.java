/*
 * Picks which ad part to show for a placement and holds the ad configuration it picks from. The
 * configuration is the helper's built-in data or server data stored in shared preferences under
 * "k_s_av_d". getAdVarData prefers the server copy whenever one exists, and setServerAdVarData
 * replaces it and notifies listeners. choseAd filters a block's parts by type support, init state,
 * exclusions, network, locale, installed apps, SDK range and rewardability, then draws one by
 * weight, returning fallbackPart otherwise. It also sends hello, config and statistic requests,
 * records privacy consent in preferences, and decides which ad SDKs may start by adding them to
 * static type sets that every instance shares.
 */
package ads.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brirelin.coins.CoinsProvider;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.data.IPackgeable;
import com.brirelin.common.ads.storage.v2.AdAppKey;
import com.brirelin.common.ads.storage.v2.AdBlock;
import com.brirelin.common.ads.storage.v2.AdBlockDeserializer;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.ads.storage.v2.AdPartLoc;
import com.brirelin.common.ads.storage.v2.AdVarData;
import com.brirelin.common.advar.mobile.AAdManager;
import com.brirelin.common.advar.mobile.IAdManager;
import com.brirelin.common.advar.mobile.IAdManagerHelper;
import com.brirelin.common.advar.mobile.IAdTypeInitChecker;
import com.brirelin.common.advar.mobile.IAdVarListener;
import com.brirelin.common.advar.mobile.IConsentStatusChangeListener;
import com.brirelin.common.advar.mobile.SomeStringReason;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.log.LogManager;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.rest.RestProvider;
import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.rest.ServerChooser;
import com.brirelin.common.utils.ZipUtil;

import rewards.IRewardManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most getters below read from getAdVarData(), so they follow the server configuration as soon as
 * one is stored and the built-in one before that.
 */
public class AdVarManager extends AAdManager {
    public Gson gson;

    public Context context;
    public IAdManagerHelper adManagerHelper;

    public SharedPreferences prefs;

    public RewardManager rewardManager;

    public Random random;

    /**
     * Time in milliseconds of the last hello request. Zero means none was sent yet, so the first
     * tryToCheckVersion passes the three-hour gate if the network is on.
     */
    public long lastVersionCheckTime = 0L;

    /**
     * getAdvertiseId starts a new lookup only while this is below 2. It appends the value to
     * "null" when no id is known, giving for example "null-1" while the value is untouched.
     */
    public int retryCount = -1;
    public String advertiseId;

    /**
     * These sets are static, so they are shared by every instance. The monetary set starts empty
     * and is filled only by tryToActivateAdSdk.
     */
    public static Set<Constants.AD_TYPE> supportedMonetaryTypes = new HashSet<>();
    public static Set<Constants.AD_TYPE> supportedNonmonetaryTypes = new HashSet<>();
    static {
        // SELF_GAME is the only type put in the nonmonetary set here.
        supportedNonmonetaryTypes.add(Constants.AD_TYPE.SELF_GAME);
    }


    /**
     * supportedAdTypes starts as SITE plus the nonmonetary and monetary sets. rewardedVideoTypes
     * starts empty, and tryToActivateAdSdk adds to both sets at runtime.
     */
    public static Set<Constants.AD_TYPE> supportedAdTypes = new HashSet<>();
    public static Set<Constants.AD_TYPE> rewardedVideoTypes = new HashSet<>();
    static {
        supportedAdTypes.add(Constants.AD_TYPE.SITE);

        // Static blocks run in textual order, so the set above already holds SELF_GAME when it is
        // copied here.
        supportedAdTypes.addAll(supportedNonmonetaryTypes);
        supportedAdTypes.addAll(supportedMonetaryTypes);
    }


    public AdVarData initialAdVarData;
    /**
     * Null until stored data parses or the server supplies new data. While it is null,
     * getAdVarData falls back to initialAdVarData.
     */
    public AdVarData serverAdVarData;

    /**
     * An ordered list that addAdVarListener keeps free of duplicates, so each listener is told
     * once per change, in the order it was added.
     */
    public List<IAdVarListener> adVarListeners;
    public Set<IConsentStatusChangeListener> consentListeners;

    /**
     * A single shared SITE part that choseAd returns whenever it cannot pick. Callers always get
     * this same instance, so a fallback can be told apart by identity.
     */
    public AdPart fallbackPart = new AdPart(Constants.AD_TYPE.SITE, null, "ad_si", 1, null, null, null);
    public ServerChooser serverChooser;

    /**
     * Gates networkStatusChanged, so reconnects trigger a hello request only after
     * setWasUserActivity(true).
     */
    public boolean wasUserActive = false;

    /**
     * When true, requestConfig appends "?zipb64=true" to the config command.
     */
    public boolean zipBase64Config;
    public String configTag;
    public boolean affectedByGdpr;

    public boolean adSdksUseGdpr;


    /**
     * The order of steps matters. Listeners and preferences exist before RewardManager receives
     * this. Gson has the AdBlock deserializer before stored JSON is parsed. initialAdVarData is
     * loaded before stored data is completed from it. serverChooser is built before
     * tryToCheckVersion can send a request through it.
     */
    public AdVarManager(Context context, IAdManagerHelper adManagerHelper, CoinsProvider coinsProvider, boolean loadAdIdAsync,
                        boolean zipBase64Config, String configTag, boolean startCheckVersionIfDataNotExist,
                        boolean affectedByGdpr, boolean adSdksUseGdpr) {
        this.context = context;
        this.adManagerHelper = adManagerHelper;

        this.wasUserActive = false;
        this.affectedByGdpr = affectedByGdpr;
        this.adSdksUseGdpr = adSdksUseGdpr;

        this.zipBase64Config = zipBase64Config;
        this.configTag = configTag;

        adVarListeners = new ArrayList<>();
        this.consentListeners = new HashSet();
        // Every preference key this class reads or writes lives in this private "advar_prefs"
        // file.
        this.prefs = context.getSharedPreferences("advar_prefs", Context.MODE_PRIVATE);

        this.rewardManager = new RewardManager(context, coinsProvider, adManagerHelper, adManagerHelper, this);

        // Seeded from the clock. It serves both the block probability gate and the weighted pick
        // in choseAd.
        this.random = new Random(System.currentTimeMillis());

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(AdBlock.class, new AdBlockDeserializer());
        this.gson = gsonBuilder.create();

        this.initialAdVarData = adManagerHelper.getInitialAdVarData();

        // stored server data, completed with the initial values
        AdVarData serverAdVarData = null;
        String jsonAdVarData = prefs.getString("k_s_av_d", null);
        // When the debug constant is non-null, it replaces whatever was stored, and a loud error
        // banner is logged.
        if (___FAKE_AD_DATA != null) {
            LogManager.getInst().logE("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            LogManager.getInst().logE("!!!!!!!!!!!!!!!!!!!!!load as ___FAKE_AD_DATA!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            LogManager.getInst().logE("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            jsonAdVarData = ___FAKE_AD_DATA;
        }

        if (jsonAdVarData != null) {
            try {
                AdVarData loadedAdVarData = gson.fromJson(jsonAdVarData, AdVarData.class);
                // Aliases are resolved before defaults are filled in, so the filling sees the
                // resolved fields.
                loadedAdVarData.resolveAliases();

                Log.e("varrav_advar_old", "AAdManager: setLostValuesInAdVarDataWithDefaults from store");

                setLostValuesWithDefaults(loadedAdVarData, this.initialAdVarData);
                serverAdVarData = loadedAdVarData;
            } catch (Exception e) {
                Log.e("varrav_advar_old", "cannot loadServerAdVarData data: " + jsonAdVarData, e);
            }
        }

        this.serverAdVarData = serverAdVarData;
        this.serverChooser = new ServerChooser<>(new AdServerListAdapter(this));
        // Requests a version check only when nothing usable was stored. The check is still gated
        // by the three-hour interval and network state.
        if (startCheckVersionIfDataNotExist && serverAdVarData == null)
            tryToCheckVersion();

        // Looks up the advertising id off the main thread. The true flag is the same one that
        // defineAdvertiseId passes as statNewInstall.
        if (loadAdIdAsync)
            new Thread(new AdvertisingIdTask(this, true)).start();
    }


    /**
     * Multipliers of 1 leave every positive weight unchanged, because applyMultiplier returns
     * max(1, weight) and that equals weight here.
     */
    @Override
    public AdPart choseAd(Constants.AD_WHERE adWhere, Set<Constants.AD_TYPE> excludeAdTypes,
                          Constants.NOT_REWARDABLE_PROCESS notRewardableProcess, boolean loadImagesInBackground,
                          IAdTypeInitChecker adTypeInitChecker, SomeStringReason reason) {
        return choseAd(adWhere, excludeAdTypes, notRewardableProcess, loadImagesInBackground, 1f, 1f,
                adTypeInitChecker, reason);
    }


    @Override
    public boolean loadAnotherAdIfFail() {
        return getAdVarData().isLoadAnthrAdIfFail();
    }



    @Override
    public int getPausePreloadMinMsec() {
        return getAdVarData().getPausePreloadMin();
    }

    @Override
    public int getPausePreloadMaxMsec() {
        return getAdVarData().getPausePreloadMax();
    }

    /**
     * Returns fallbackPart on every failure. Each failure here sets a distinct reason code from
     * "ca1" to "ca9", except the limit check, which lets the helper set the reason itself.
     */
    @Override
    public AdPart choseAd(Constants.AD_WHERE adWhere, Set<Constants.AD_TYPE> excludeAdTypes,
                          Constants.NOT_REWARDABLE_PROCESS notRewardableProcess, boolean loadImagesInBackground,
                          float monMultiplier, float nonMonMultiplier, IAdTypeInitChecker adTypeInitChecker, SomeStringReason reason) {
        if (adWhere == null) {
            if (reason != null)
                reason.setReason("ca1");

            return fallbackPart;
        }

        AdBlock adBlock = getAdVarData().getAdBlock(adWhere);
        if (adBlock == null) {
            if (reason != null)
                reason.setReason("ca2");
            return fallbackPart;
        }

        // Draws 0 to 99 and treats the block probability as a percentage chance. With probability
        // 30, draws 0 to 29 continue and 30 to 99 return the fallback with "ca3". A probability of
        // 0 always falls back, and 100 or more never does.
        if (Math.abs(random.nextInt()) % 100 >= adBlock.getProbability()) {
            if (reason != null)
                reason.setReason("ca3");

            return fallbackPart;
        }

        List<AdPart> adParts = adBlock.getParts();

        if (adParts == null || adParts.isEmpty()) {
            if (reason != null)
                reason.setReason("ca4");

            return fallbackPart;
        }


        // The helper receives the same reason object, so a limit it applies can record its own
        // code.
        if (adManagerHelper.limit(adWhere, reason)) {
            return fallbackPart;
        }

        // Works on a copy so that removing parts never changes the block's own list.
        ArrayList<AdPart> usableParts = new ArrayList<>(adParts);

        // keep only parts whose type is supported for this place and initialized
        Set<Constants.AD_TYPE> constraintAdTypes;
        for (Iterator<AdPart> iterator = usableParts.iterator(); iterator.hasNext();) {
            AdPart adPart = iterator.next();
            Constants.AD_TYPE adType = adPart.getAdType();

            if (adType == null)
                iterator.remove();
            else {
                boolean supported = true;

                // Only these two placements restrict types. Every other placement keeps supported
                // as true, so any non-null type passes unless the init checker rejects it.
                switch (adWhere) {
                    case GAME_WIN_SCREEN_INTERSTITIAL:
                        constraintAdTypes = supportedAdTypes;
                        supported = constraintAdTypes.contains(adType);
                        break;
                    case GAME_DEFAULT_REWARDED_VIDEO:
                        constraintAdTypes = rewardedVideoTypes;
                        supported = constraintAdTypes.contains(adType);
                        break;
                }

                // A null checker skips the initialization test entirely.
                if (!supported || (adTypeInitChecker != null && !adTypeInitChecker.isInited(adWhere, adType)))
                    iterator.remove();
            }
        }

        if (usableParts.isEmpty()) {
            if (reason != null)
                reason.setReason("ca6");

            return fallbackPart;
        }

        List<AdPart> candidateParts;

        // Exclusions are applied to a second list. An empty result then reports "ca7", distinct
        // from "ca6", which means nothing was supported at all.
        if (excludeAdTypes != null) {
            candidateParts = new ArrayList<>(usableParts);

            for (Iterator<AdPart> iterator = candidateParts.iterator(); iterator.hasNext();)
                if (excludeAdTypes.contains(iterator.next().getAdType()))
                    iterator.remove();
        } else
            candidateParts = usableParts;

        if (candidateParts.isEmpty()) {
            if (reason != null)
                reason.setReason("ca7");

            return fallbackPart;
        }

        // The network is queried only when background loading needs it. Otherwise isOnline stays
        // false, and getAdWeight ignores it.
        boolean isOnline = false;
        if (loadImagesInBackground) {
            isOnline = NetworkUtil.isNetworkOn(context);
        }

        int totalWeight = 0;
        // Locale and country are read once and shared by both weight passes, so the two passes
        // compute the same weights.
        String locale = LocaleUtils.getSystemLocale(context, true);
        String systemCountry = LocaleUtils.getSystemCountry(context);
        for (AdPart adPart : candidateParts) {
            totalWeight += getAdWeight(adPart, loadImagesInBackground, isOnline, locale, systemCountry, notRewardableProcess, monMultiplier, nonMonMultiplier);
        }

        // Every candidate weighed zero, for example all filtered out by locale or SDK range.
        if (totalWeight <= 0) {
            if (reason != null)
                reason.setReason("ca8");
            return fallbackPart;
        }

        // weighted random selection
        int selectedWeight = Math.abs(random.nextInt()) % totalWeight;

        // Worked example: weights 5, 0 and 3 give a total of 8. A draw of 4 stops at the first
        // part. A draw of 6 passes running totals 5 and 5, then stops at the third part at 8. A
        // zero-weight part never adds to the running total, so it can never be picked.
        int currentTotalWeight = 0;
        for (AdPart adPart : candidateParts) {
            // Weights are recomputed instead of cached. If a weight changes between the two
            // passes, for example because install or reward state changed, the loop can finish
            // without a pick and report "ca9".
            currentTotalWeight += getAdWeight(adPart, loadImagesInBackground, isOnline, locale, systemCountry, notRewardableProcess, monMultiplier, nonMonMultiplier);

            if (selectedWeight < currentTotalWeight) {
                return adPart;
            }
        }

        if (reason != null)
            reason.setReason("ca9");
        return fallbackPart;
    }

    /**
     * Returns 0 to exclude a part and a positive weight otherwise. Checks run in order: base
     * weight for the country, online need, an installed promoted app, locale list, SDK range, then
     * rewardability.
     */
    public final int getAdWeight(AdPart adPart, boolean loadImagesInBackground, boolean isOnline, String locale,
                            String simCountry, Constants.NOT_REWARDABLE_PROCESS notRewardableProcess, float monMultiplier, float nonMonMultiplier) {

        if (adPart.getWeight(simCountry) <= 0)
            return 0;

        // Only applies during background loading. Then a type that needs the network gets no
        // weight while offline.
        if (loadImagesInBackground && adPart.getAdType().isRequiredOnline() && !isOnline)
            return 0;

        // A self-promotion part whose package is already installed on the device is never shown.
        if (adPart.getAdType() == Constants.AD_TYPE.SELF_GAME && adPart instanceof IPackgeable
                && adManagerHelper.isAppInstalled(((IPackgeable) adPart).getPackageId()))
            return 0;


        AdPartLoc adPartLoc = adPart.getLoc();
        // Under "in" the locale must be listed, and under "out" it must not be. Any other locType
        // applies no filter. The lowercased system locale is what gets compared.
        if (adPartLoc != null) {
            try {
                if (adPartLoc.getLocType().equalsIgnoreCase("in")) {
                    List<String> locs = adPartLoc.getLocs();

                    if (!locs.contains(locale.toLowerCase()))
                        return 0;

                } else if (adPartLoc.getLocType().equalsIgnoreCase("out")) {
                    List<String> locs = adPartLoc.getLocs();

                    if (locs.contains(locale.toLowerCase()))
                        return 0;
                }
            } catch (Exception e) {
                Log.e("varrav_advar_old", "while getAdWeight adData:" + adPart + " isOnline:" + isOnline + "locale:" + locale + " e:"
                        + e, e);
            }
        }

        if (!isSupportedSdk(adPart.getMinSdk(), adPart.getMaxSdk(), true))
            return 0;


        // Only non-rewardable self-promotion parts are adjusted. USE_AS_IS keeps the weight, SKIP
        // drops the part, and DEVIDE uses integer sixths: 20 becomes 3, and 5 becomes 0, which
        // excludes the part.
        if (adPart.getAdType() == Constants.AD_TYPE.SELF_GAME && adPart instanceof IPackgeable && !rewardManager.isRewardable(((IPackgeable) adPart).getPackageId())) {
            switch (notRewardableProcess) {
                case USE_AS_IS:
                    return applyMultiplier(adPart.getWeight(simCountry), adPart.getAdType().isMonetary(),
                            monMultiplier, nonMonMultiplier);
                case SKIP:
                    return 0;
                case DEVIDE:
                    return applyMultiplier(adPart.getWeight(simCountry) / 6, adPart.getAdType().isMonetary(),
                            monMultiplier, nonMonMultiplier);
            }
            // Any other process value is weighed the same way as DEVIDE.
            return applyMultiplier(adPart.getWeight(simCountry) / 6, adPart.getAdType().isMonetary(),
                    monMultiplier, nonMonMultiplier);
        } else {
            return applyMultiplier(adPart.getWeight(simCountry), adPart.getAdType().isMonetary(),
                    monMultiplier, nonMonMultiplier);
        }
    }

    /**
     * Non-positive weights pass through unchanged. Positive weights are scaled, truncated and
     * floored at 1, so a scaled part is never dropped: 10 × 0.05 = 0.5 truncates to 0 and becomes
     * 1, and 10 × 2.5 gives 25.
     */
    public final int applyMultiplier(int weight, boolean isMonetary, float monMultiplier, float nonMonMultiplier) {
        if (weight <= 0)
            return weight;

        float multiplier = isMonetary ? monMultiplier : nonMonMultiplier;
        return Math.max(1, (int) (weight * multiplier));
    }

    /**
     * Failures are only logged, so checkHere may be left partly filled.
     */
    public final void setLostValuesWithDefaults(AdVarData checkHere, AdVarData initFromHere) {
        try {
            checkHere.setLostValues(initFromHere);
        } catch (Exception e) {
            Log.e("varrav_advar_old", "cannot setLostValuesInAdVarDataWithDefaults checkHere: " + checkHere +
                    " \ninitFromHere:" + initFromHere + " \ne:" + e, e);
        }
    }

    @Override
    public AdBlock getAdBlock(Constants.AD_WHERE where) {
        return getAdVarData().getAdBlock(where);
    }

    @Override
    public String getAdId(Constants.AD_WHERE adWhere, Constants.AD_TYPE adType) {
        AdBlock adBlock = getAdVarData().getAdBlock(adWhere);
        if (adBlock == null)
            return null;
        String simCountry = null;
        try {
            // If the country lookup throws, a null country is passed on instead of failing the
            // whole call.
            simCountry = LocaleUtils.getSystemCountry(adManagerHelper.getContext());
        } catch (Exception e) {
        }
        // Null when the placement has no block or no matching part is found.
        AdPart adPart = adBlock.findAdPart(adType, null, true, simCountry);
        return adPart == null ? null : adPart.getId();
    }

    @Override
    public String getAdId(Constants.AD_WHERE adWhere, Constants.AD_TYPE adType, String prefetchedId) {
        AdBlock adBlock = getAdVarData().getAdBlock(adWhere);
        if (adBlock == null)
            return null;
        String simCountry = null;
        try {
            simCountry = LocaleUtils.getSystemCountry(adManagerHelper.getContext());
        } catch (Exception e) {
        }
        // Same lookup as the two-argument overload, with the prefetched id also passed to
        // findAdPart.
        AdPart adPart = adBlock.findAdPart(adType, prefetchedId, true, simCountry);
        return adPart == null ? null : adPart.getId();
    }

    @Override
    public AdAppKey getAdKey(Constants.AD_TYPE adType) {
        return getAdVarData().getAppKey(adType);
    }

    @Override
    public void addAdVarListener(IAdVarListener adVarListener) {
        if (!adVarListeners.contains(adVarListener))
            adVarListeners.add(adVarListener);
    }

    @Override
    public void removeAdVarListener(IAdVarListener adVarListener) {
        adVarListeners.remove(adVarListener);
    }

    @Override
    public void addConsentStatusChangeListener(IConsentStatusChangeListener listener) {
        // Backed by a HashSet, so adding the same listener twice has no extra effect.
        consentListeners.add(listener);
    }

    @Override
    public void removeConsentStatusChangeListener(IConsentStatusChangeListener listener) {
        consentListeners.remove(listener);
    }

    /**
     * The raw string is saved with a synchronous commit before the in-memory object is swapped and
     * listeners are told. The caller must pass a string that matches the object, because the next
     * start reparses that string. An exception from a listener stops the remaining ones from being
     * notified.
     */
    public void setServerAdVarData(String serverAdVarDataString, AdVarData adVarData) {
        try {
            prefs.edit().putString("k_s_av_d", serverAdVarDataString).commit();
            this.serverAdVarData = adVarData;

            for (IAdVarListener listener : adVarListeners)
                listener.adVarServerDataChanged(this);
        } catch (Exception e) {
            Log.e("varrav_advar_old", "cannot setServerAdVarData adVarData: " + adVarData, e);
        }
    }

    @Override
    public boolean hasAdVarServerData() {
        return serverAdVarData != null;
    }

    @Override
    public AdVarData getAdVarData() {
        return serverAdVarData == null ? initialAdVarData : serverAdVarData;
    }

    @Override
    public boolean isFullVersion() {
        return adManagerHelper.isFullVersion();
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkOn(context);
    }

    @Override
    public boolean isAdTypeSupported(Constants.AD_TYPE adType) {
        return adType != null && supportedAdTypes.contains(adType);
    }

    @Override
    public boolean isAffectedByGDPR() {
        return affectedByGdpr;
    }

    /**
     * An unchanged value returns early, so listeners hear only real changes.
     */
    @Override
    public void setIsAffectedByGDPR(boolean affectedByGdpr) {
        Log.e("varrav_advar_old", "setConsentStatus isAffectedByGDPR:" + affectedByGdpr);
        if (this.affectedByGdpr == affectedByGdpr) {
            Log.e("varrav_advar_old", "setConsentStatus already same status");
            return;
        }
        this.affectedByGdpr = affectedByGdpr;
        for (IConsentStatusChangeListener listener : consentListeners)
            listener.changeAffectedByGDPR(affectedByGdpr);
    }

    @Override
    public String getBlankBannerUrl() {
        return getAdVarData().getBlankBannerUrl();
    }

    @Override
    public String getBlankBannerType() {
        return getAdVarData().getBlankBannerType();
    }

    @Override
    public boolean usePcBanners() {
        return getAdVarData().usePcBanners();
    }

    @Override
    public String getRequestDebugInfo(long requestCount) {
        return adManagerHelper.getRequestDebugInfo(requestCount);
    }

    @Override
    public String getSavedUrlForResource(String resId) {
        // Keys are the resource id followed by "res_id_sfx", matching setSavedUrlForResource.
        return prefs.getString(resId + "res_id_sfx", null);
    }

    @Override
    public void setSavedUrlForResource(String resId, String sfxWithUrl) {
        prefs.edit().putString(resId + "res_id_sfx", sfxWithUrl).commit();
    }

    @Override
    public boolean isPolicyAccepted(int policyType) {
        // Any nonzero value counts as accepted. In this class it is written only as 1, by the
        // dialog's accept button.
        return prefs.getInt("privacy_state_" + policyType, 0) != 0;
    }

    /**
     * parent must be an Activity. Otherwise the cast throws, the exception is swallowed and no
     * dialog appears. The dialog has only an accept button and cannot be cancelled, so accepting
     * is the only way to close it.
     */
    @Override
    public void tryToCallPrivacyDialog(Object parent, final int policyType, String title, String message, String acceptHint,
                                       String linkRexpHint, String languageLinkFile, final IAdManager.PrivacyDialogCallback callback) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(((Activity) parent)).
                    setIcon(android.R.drawable.ic_dialog_info).
                    setTitle(title).
                    setMessage(message).
                    setPositiveButton(acceptHint, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Two flags are stored. "privacy_state_" feeds isPolicyAccepted,
                                // and "privacy_accepted_v2_" gates privacyEvent.
                                prefs.edit().putInt("privacy_state_" + policyType, 1).apply();
                                prefs.edit().putInt("privacy_accepted_v2_" + policyType, 1).apply();

                                adManagerHelper.statisticEvent("Privacy", "policyType_" + policyType, "accept_v2");
                            } catch (Exception e) {
                            }
                            if (callback != null)
                                callback.privacyAccepted();
                        }
                    }).
                    show();

            // Set after show() because the builder chain returns the already shown dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            Pattern termsMatcher = Pattern.compile(linkRexpHint);
            // Linkify builds each URL as the scheme plus the transformed text. Returning "" makes
            // every match of linkRexpHint link to languageLinkFile alone.
            Linkify.TransformFilter urlFilter = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    return "";
                }
            };
            Linkify.MatchFilter acceptAllFilter = new Linkify.MatchFilter() {

                @Override
                public boolean acceptMatch(CharSequence s, int start, int end) {
                    return true;
                }
            };

            // The message TextView can be found only once the dialog is shown.
            TextView textView = ((TextView) dialog.findViewById(android.R.id.message));
            Linkify.addLinks(textView, termsMatcher, languageLinkFile, acceptAllFilter, urlFilter);

            // The first display records "show_v2", and every later display records "show_add_v2".
            if (prefs.getInt("privacy_show_v2" + policyType, 0) == 0) {
                prefs.edit().putInt("privacy_show_v2" + policyType, 1).apply();
                adManagerHelper.statisticEvent("Privacy", "policyType_" + policyType, "show_v2");
            } else {
                adManagerHelper.statisticEvent("Privacy", "policyType_" + policyType, "show_add_v2");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each event is reported at most once per policy type, and only after acceptance. A call made
     * before acceptance stores nothing, so the same event can still be reported later.
     */
    @Override
    public void privacyEvent(Constants.PrivacyEvent privacyPolicyEvent, int policyType) {
        try {
            String eventId = getPrivacyEventKey(policyType, privacyPolicyEvent);
            int eventStatus = prefs.getInt(eventId, 0);

            if (eventStatus != 0) return;

            int privacyAccept = prefs.getInt("privacy_accepted_v2_" + policyType, 0);

            if (privacyAccept == 0) return;

            prefs.edit().putInt(eventId, 1).apply();

            adManagerHelper.statisticEvent("Privacy", "policyType_" + policyType, privacyPolicyEvent.getName());
        } catch (Exception e) {
        }
    }

    @Override
    public String getPackageId() {
        return adManagerHelper.getPackageId();
    }

    @Override
    public boolean limit(Constants.AD_WHERE adWhere) {
        return adManagerHelper.limit(adWhere, null);
    }

    @Override
    public IRewardManager getRewardManager() {
        return rewardManager;
    }

    @Override
    public boolean tryToActivateAdSdk(Constants.AD_TYPE type, boolean isRewardVideo, Set<Constants.AD_TYPE> mediatedAdTypes, Map<Constants.AD_TYPE, Pair<Integer, Integer>> initVersions) {
        boolean canStart = false;

        try {
            // Validity is checked first. Then, when initVersions has an entry, its bounds decide,
            // with a null component counting as 0, meaning no bound. For example, (21, null)
            // requires API 21 or higher.
            if (isAdSdkValidForInstantiation(type, mediatedAdTypes)) {
                canStart = true;

                if (initVersions != null) {
                    Pair<Integer, Integer> initVersion = initVersions.get(type);

                    if (initVersion != null) {

                        int minSdk = initVersion.first != null ? initVersion.first : 0;
                        int maxSdk = initVersion.second != null ? initVersion.second : 0;

                        canStart = isSupportedSdk(minSdk, maxSdk, true);
                    }
                }
            }
        } catch (Exception e) {
        }

        // Activated types are added to the shared static sets and never removed. Every activated
        // type counts as monetary.
        if (canStart) {
            supportedMonetaryTypes.add(type);
            supportedAdTypes.add(type);
            if (isRewardVideo) {
                rewardedVideoTypes.add(type);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean isRewardedVideoAdTypeSupported(Constants.AD_TYPE adType) {
        return adType != null && rewardedVideoTypes.contains(adType);
    }

    public final String getPrivacyEventKey(int policyType, Constants.PrivacyEvent privacyPolicyEvent) {
        // For example, policy type 2 yields "privacy_event_2_" followed by the event's id.
        return "privacy_event_" + policyType + "_" + privacyPolicyEvent.getId();
    }

    @Override
    public boolean isAdSdksUseGdpr() {
        return adSdksUseGdpr;
    }

    /**
     * No app key means the SDK is valid, and a removed key means it is not. If the key names a
     * mediator type that is among mediateTypes, a missing mediator key or a usable mediator makes
     * this SDK invalid. Otherwise the key's own SDK range decides.
     */
    @Override
    public boolean isAdSdkValidForInstantiation(Constants.AD_TYPE adType, Set<Constants.AD_TYPE> mediateTypes) {
        AdAppKey appKey = getAdVarData().getAppKey(adType);

        if (appKey == null) return true;

        if (appKey.isRemoved()) {
            return false;
        }

        Constants.AD_TYPE mediatedInType = Constants.AD_TYPE.getValueById(appKey.getMediatedIn());

        if (mediatedInType != null && mediateTypes != null && mediateTypes.contains(mediatedInType)) {
            AdAppKey mediatorKey = getAdVarData().getAppKey(mediatedInType);

            if (mediatorKey == null) {
                return false;
            }

            if (!mediatorKey.isRemoved() && isSupportedSdk(mediatorKey.getMinSdk(), mediatorKey.getMaxSdk(), true)) {
                // parent type is valid
                return false;
            }
        }

        return isSupportedSdk(appKey.getMinSdk(), appKey.getMaxSdk(), true);
    }

    @Override
    public boolean isSupportedSdk(int minSDK, int maxSDK, boolean isSdkRequired) {
        // A bound of 0 or less is ignored, and set bounds are inclusive. With min 21 and max 28,
        // API 28 passes and API 30 fails. With both 0 or below, any API passes.
        if (minSDK <= 0 && maxSDK <= 0) return true;

        int sdkInt = Build.VERSION.SDK_INT;

        if (minSDK > 0 && maxSDK > 0) {
            if (sdkInt < minSDK || sdkInt > maxSDK) {
                return false;
            }
        } else if (minSDK > 0) {
            if (sdkInt < minSDK) {
                return false;
            }
        } else if (maxSDK > 0) {
            if (sdkInt > maxSDK) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isPromoLimitedLikeInterstitial() {
        // Always reports promo ads as limited the same way as interstitials.
        return true;
    }

    @Override
    public void setWasUserActivity(boolean wasUserActive) {
        this.wasUserActive = wasUserActive;
    }

    @Override
    public void tryToCheckVersion() {
        long curTime = System.currentTimeMillis();

        // at most once every 3 hours
        if (curTime - lastVersionCheckTime > 10800000L && NetworkUtil.isNetworkOn(context)) {
            sendHelloRequest();
        }
    }

    /**
     * A static counter shared by all instances. It is increased once per hello request and fed
     * into the request debug info.
     */
    public static long helloRequestCount;

    public final void sendHelloRequest() {
        // Stamped before sending, so a second check inside the window is blocked even before any
        // reply arrives. The reply is handled by AdVersionCheckCallback.
        lastVersionCheckTime = System.currentTimeMillis();
        String cmdString = "hello/" + ZipUtil.encryptIdIntoBase64("App version", adManagerHelper.getPackageId());

        RestProvider.getInstance().callRestRequest(
                RestUtils.getRestCmd(cmdString, serverChooser, getRequestDebugInfo(helloRequestCount++)),
                new AdVersionCheckCallback(AdVarManager.this));
    }

    @Override
    public ServerChooser getServerChooser() {
        return serverChooser;
    }

    @Override
    public boolean preloadInterstitial() {
        return getAdVarData().isPreloadIntst();
    }

    @Override
    public boolean preventInterstitialAppearInGameplay() {
        return getAdVarData().isPrvtIntstInGp();
    }

    @Override
    public Set<Constants.AD_TYPE> getSupportedMonetaryTypes() {
        return supportedMonetaryTypes;
    }

    @Override
    public Set<Constants.AD_TYPE> getSupportedNonmonetaryTypes() {
        return supportedNonmonetaryTypes;
    }

    @Override
    public IAdManagerHelper getAdManagerHelper() {
        return adManagerHelper;
    }

    public static long adRequestCount;
    public static long promoRequestCount;
    public static long waitRequestCount;

    /**
     * Sent only when online, to the statistic server, without a callback. The id may read "null"
     * plus retryCount when unknown, and reading it may start another lookup.
     */
    @Override
    public void statPromo(String appId, String promotedPackageId, String advertType) {
        try {
            boolean isOnline = NetworkUtil.isNetworkOn(context);
            if (isOnline) {
                String cmdString = "promo/" + ZipUtil.encryptIdIntoBase64("App version", appId) + "/" + advertType + "/"
                        + ZipUtil.encryptIdIntoBase64("App version", promotedPackageId) + "?adid=" + getAdvertiseId();

                RestProvider.getInstance().callRestRequest(
                        RestUtils.getRestCmd(cmdString, adManagerHelper.getStatisticServerInfo(), getRequestDebugInfo(promoRequestCount++)),
                        null);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Same as statPromo, with the "wait/" command and its own counter.
     */
    @Override
    public void statWaitPromo(String appId, String promotedPackageId, String advertType) {
        try {
            boolean isOnline = NetworkUtil.isNetworkOn(context);
            if (isOnline) {
                String cmdString = "wait/" + ZipUtil.encryptIdIntoBase64("App version", appId) + "/" + advertType + "/"
                        + ZipUtil.encryptIdIntoBase64("App version", promotedPackageId) + "?adid=" + getAdvertiseId();

                RestProvider.getInstance().callRestRequest(
                        RestUtils.getRestCmd(cmdString, adManagerHelper.getStatisticServerInfo(), getRequestDebugInfo(waitRequestCount++)),
                        null);
            }
        } catch (Exception e) {
        }
    }

    public String getAdvertiseId() {
        // Starts another background lookup only while no id is known and retryCount is below 2.
        // The value returned is whatever is known right now.
        if (this.advertiseId == null && retryCount < 2) {
            try {
                new Thread(new AdvertisingIdTask(AdVarManager.this, false)).start();
            } catch (Exception e) {
            }
        }

        String advertiseId = this.advertiseId;
        return advertiseId == null ? "null" + retryCount : advertiseId;
    }

    @Override
    public void defineAdvertiseId(boolean statNewInstall) {
        new Thread(new AdvertisingIdTask(AdVarManager.this, statNewInstall)).start();
    }

    /**
     * Retries a hello request on reconnect only when no server data exists, at least 5 seconds
     * have passed since the last check, and the user has been active. This bypasses the three-hour
     * gate in tryToCheckVersion.
     */
    @Override
    public void networkStatusChanged(NetworkUtil.NetworkType networkType) {
        if (serverAdVarData == null
                && NetworkUtil.isNetworkOn(networkType)
                && System.currentTimeMillis() - lastVersionCheckTime > 5000L
                && wasUserActive
        ) {
            sendHelloRequest();
        }
    }


    public static long configRequestCount;
    /**
     * Static and takes the manager explicitly. It uses the same server chooser as the hello
     * request, and AdVarDataCallback handles the reply.
     */
    public static void requestConfig(final AdVarManager adVarManager) {
        String info = ZipUtil.encryptIdIntoBase64("App version", adVarManager.adManagerHelper.getPackageId());

        StringBuilder stringBuilder = new StringBuilder("config/").
                append(info).
                append(adVarManager.zipBase64Config ? "?zipb64=true" : "");

        String cmdString = stringBuilder.toString();

        RestProvider.getInstance().callRestRequest(
                RestUtils.getRestCmd(cmdString, adVarManager.serverChooser, adVarManager.getRequestDebugInfo(configRequestCount++)),
                new AdVarDataCallback(adVarManager));
    }
}
