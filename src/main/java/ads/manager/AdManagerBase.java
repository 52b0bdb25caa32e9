/*
 * Runs interstitial and rewarded video ads for one activity, choosing each ad through the shared
 * IAdManager. A caller first enables a role with asInterstitialManager or asRewardedVideoManager,
 * which creates the tried-type, cache-time and inited-type collections that the rest of the code
 * reads. Then callInterstitial or callRewardedVideo resets the per-request state and asks choseAd
 * for a part. The part's type decides whether an add task is posted to the UI thread, a
 * self-promotion dialog is shown, or the attempt is logged as closed. SDK listener callbacks set
 * the start and stop timestamps, request recaching and drive a retry chain that leaves out types
 * already tried and gives up after five retries.
 */
package ads.manager;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.data.IPackgeable;
import com.brirelin.common.ads.storage.v2.AdAppKey;
import com.brirelin.common.ads.storage.v2.AdBlock;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.ads.storage.v2.AdRewardedVideoPart;
import com.brirelin.common.ads.storage.v2.AdSelfPromoInterstitialToDialogPart;
import com.brirelin.common.advar.mobile.IAdManager;
import com.brirelin.common.advar.mobile.IAdStatisticHelper;
import com.brirelin.common.advar.mobile.IAdVarStatLogger;
import com.brirelin.common.advar.mobile.IConsentStatusChangeListener;
import com.brirelin.common.advar.mobile.IInterstitialManager;
import com.brirelin.common.advar.mobile.IInterstitialStartStopListener;
import com.brirelin.common.advar.mobile.IRewardedVideoRewardListener;
import com.brirelin.common.advar.mobile.IRewardedVideoStartStopListener;
import com.brirelin.common.advar.mobile.SomeStringReason;
import com.brirelin.common.locale.LocaleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public abstract class AdManagerBase
        implements IInterstitialManager, IConsentStatusChangeListener
{
    private static final String TAG = "varrav_advar_old";
    /**
     * Seeded with the construction time. It supplies the random pause before an interstitial and
     * the weighted pick in findAdPart.
     */
    public Random random;
    public Activity activity;
    /**
     * Filled lazily by getDialogManager, with one dialog per dialog placement. onDestroy destroys
     * every stored dialog.
     */
    public Map<Constants.AD_WHERE, SelfPromoDialog> dialogManagers;
    public IAdManager adManager;
    public IAdStatisticHelper statisticHelper;
    public Handler handler;
    /**
     * Set once, by onDestroy. Every public entry point and every retry checks it first, so
     * callbacks that arrive after destruction do nothing.
     */
    public boolean destroyed;

    /**
     * Set only by asInterstitialManager. The interstitial collections stay null until then, which
     * is why each interstitial method tests this flag before touching them.
     */
    public boolean interstitialEnabled;
    public Constants.AD_WHERE interstitialWhere;
    public IAdVarStatLogger interstitialLogger;
    public IInterstitialStartStopListener interstitialStartStopListener;
    /**
     * Null until the first attempt of the current request picks an ad. From then on it records
     * whether that first pick was monetary, and retries read it to choose the weighting
     * coefficients.
     */
    public Boolean initialAttemptWasMonetary;
    /**
     * Types that failed to load during the current request. The set is handed to choseAd on each
     * retry and cleared by callInterstitial and when the retry limit is reached.
     */
    public Set<Constants.AD_TYPE> interstitialTriedTypes;
    /**
     * Time of the last cache request for each type, used by the 15-second throttle in
     * cacheInterstitial.
     */
    public Map<Constants.AD_TYPE, Long> interstitialLastCacheTime;
    /**
     * A load failure reported by InterstitialListener starts a retry only when the failing type
     * equals this value. It is reset to null at the start of every load attempt and again on start
     * and on stop.
     */
    public Constants.AD_TYPE failedInterstitialType;
    /**
     * Both timestamps start at 0, so the 30-second and 20-second gaps in canShowInterstitial are
     * already satisfied before any ad has run.
     */
    public long lastInterstitialStartedAt = 0;
    public long lastInterstitialStoppedAt = 0;
    /**
     * Counts retries within one request. callInterstitial resets it to 0, and retryInterstitial
     * resets it once it passes 5.
     */
    public int interstitialDepth = 0;
    /**
     * Set by stopShowAdInGameplay and cleared by callInterstitial. It blocks non-forced
     * interstitials only when the ad manager asks to prevent them during gameplay.
     */
    public boolean gameplayStopped = false;
    /**
     * Types whose interstitial setup finished in initAdmob. SITE and SELF_GAME count as inited
     * without appearing here.
     */
    public Set<Constants.AD_TYPE> interstitialInitedTypes;

    public boolean rewardedEnabled = false;
    public Constants.AD_WHERE rewardedWhere;
    public IRewardedVideoRewardListener rewardListener;
    public IAdVarStatLogger rewardedLogger;
    public IRewardedVideoStartStopListener rewardedStartStopListener;
    public Set<Constants.AD_TYPE> rewardedTriedTypes;
    public Map<Constants.AD_TYPE, Long> rewardedLastCacheTime;
    public Constants.AD_TYPE failedRewardedType;
    /**
     * One shared instance obtained from MobileAds, created on the first successful rewarded setup.
     * Later types reuse it and only cache and mark themselves.
     */
    public RewardedVideoAd rewardedVideoAd;
    public AdRewardedVideoPart rewardedVideoPart;
    public int rewardedDepth = 0;
    public Set<Constants.AD_TYPE> rewardedInitedTypes;

    /**
     * Created once, with the ad unit id and listener of the first type that initialises. Later
     * types reuse it.
     */
    public InterstitialAd interstitialAd;

    public Long lastShownTime = null;
    /**
     * A list of type and flag pairs that starts with a single ADMOB entry paired with TRUE.
     */
    public static List<Pair<Constants.AD_TYPE, Boolean>> defaultAdTypes;
    public static Map<Constants.AD_TYPE, Pair<Integer, Integer>> adTypeSizes;

    static {
        defaultAdTypes = new ArrayList<>();
        defaultAdTypes.add(new Pair<>(Constants.AD_TYPE.ADMOB, Boolean.TRUE));
        adTypeSizes = new HashMap<>();
    }

    /**
     * The part picked by the latest loadAndShowInterstitial. getLastInterstitialAdType and the
     * error logs read it.
     */
    public AdPart lastInterstitialAd;
    /**
     * The rewarded part most recently dispatched to the UI thread. notifyRewarded reads its reward
     * and falls back to -1 while it is null.
     */
    public AdRewardedVideoPart currentRewardedPart;
    /**
     * The placement passed to callRewardedVideo, returned unchanged to the reward listener.
     */
    public int rewardedPlacement;


    /**
     * Registers with the ad manager as a consent listener, so that server data changes rerun init.
     * onDestroy removes the registration again.
     */
    public AdManagerBase(final Activity activity, final IAdManager adManager, final IAdStatisticHelper statisticHelper)
    {
        this.activity = activity;
        this.adManager = adManager;
        this.statisticHelper = statisticHelper;
        this.destroyed = false;
        this.handler = new Handler();
        this.random = new Random(System.currentTimeMillis());
        this.dialogManagers = new HashMap<>();
        this.initialAttemptWasMonetary = null;
        this.rewardedEnabled = false;
        adManager.addConsentStatusChangeListener(this);
    }

    // Initializes AdMob for the given type and creates its interstitial and rewarded video ads
    public static void initAdmob(AdManagerBase manager, Constants.AD_TYPE adType, boolean initInterstitial
            , boolean initRewarded)
    {
        // Starts as true, so that part setup still runs when no key is looked up or the key is
        // null. Only an explicit SDK-range rejection stops it.
        boolean sdkSupported = true;
        try
        {
            // Each role is set up only when it was requested, is not yet inited for this type, and
            // the ad manager supports the type. A second call for a type that is already set up
            // therefore does nothing for that role.
            boolean doInterstitial = initInterstitial && !manager.isInited(adType)
                    && manager.adManager.isAdTypeSupported(adType);
            boolean doRewarded = initRewarded && !manager.isInitedRewarded(adType)
                    && manager.adManager.isRewardedVideoAdTypeSupported(adType);
            if(doInterstitial || doRewarded)
            {
                AdAppKey adKey = manager.adManager.getAdKey(adType);
                if(adKey != null)
                {
                    sdkSupported = manager.adManager.isSupportedSdk(adKey.getMinSdk(), adKey.getMaxSdk(), true);
                    // A blank or null key skips MobileAds.initialize but leaves sdkSupported as
                    // computed, so the parts below are still set up.
                    if(sdkSupported && adKey.getKey() != null && !adKey.getKey().trim().isEmpty())
                    {
                        MobileAds.initialize(manager.activity, adKey.getKey());
                    }
                }
            }
            if(sdkSupported)
            {
                if(doInterstitial)
                {
                    // Asks for a single SDK-checked part with GDPR taken into account. findAdPart
                    // returns null when the block has no eligible part, and in that case the type
                    // stays uninited and can be tried again later.
                    AdPart part = manager.findAdPart(manager.interstitialWhere, adType, null, 1, true, true, true);
                    if(part != null)
                    {
                        if(manager.interstitialAd == null)
                        {
                            manager.interstitialAd = new InterstitialAd(manager.activity);
                            manager.interstitialAd.setAdUnitId(part.getId());
                            manager.interstitialAd.setAdListener(manager.new InterstitialListener(adType));
                        }
                        // The 15-second throttle in cacheInterstitial applies here too, so a call
                        // that follows soon after an earlier cache request for this type only
                        // marks the type as inited.
                        manager.cacheInterstitial(adType);
                        manager.markInterstitialInited(adType);
                    }
                }
                if(doRewarded)
                {
                    AdPart part = manager.findAdPart(manager.rewardedWhere, adType, null, 1, true, true, true);
                    // The rewarded role needs an AdRewardedVideoPart. Any other part, or null,
                    // leaves the type unmarked.
                    if(part instanceof AdRewardedVideoPart)
                    {
                        if(manager.rewardedVideoAd == null)
                        {
                            manager.rewardedVideoPart = (AdRewardedVideoPart) part;
                            manager.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(manager.activity);
                            manager.rewardedVideoAd.setRewardedVideoAdListener(manager.new RewardedVideoListener(adType));
                        }
                        manager.cacheRewarded(adType);
                        manager.markRewardedInited(adType);
                    }
                }
            }
        }
        catch (Exception e){Log.e(TAG,"initAdmob adType:"+adType+" e:"+e,e);}
    }


    @Override
    public void adVarServerDataChanged(IAdManager adManager)
    {
        // Notifications from any other IAdManager instance are ignored. Only the manager given at
        // construction triggers init again.
        if(this.adManager != adManager)
        {
            return;
        }
        init();
    }

    @Override
    public void tryToPreload()
    {

    }

    // Implemented by the concrete manager
    @Override
    public void init()
    {
        throw null;
    }



    @Override
    public void asInterstitialManager(final Constants.AD_WHERE where, final IAdVarStatLogger adVarStatLogger
            , final IInterstitialStartStopListener listener)
    {
        // Creates fresh collections, so calling this again discards the tried types, the throttle
        // times and the inited marks from before.
        interstitialEnabled = true;
        interstitialWhere = where;
        interstitialLogger = adVarStatLogger;
        interstitialStartStopListener = listener;

        interstitialTriedTypes = new HashSet<>();
        interstitialLastCacheTime = new HashMap<>();
        interstitialInitedTypes = new HashSet<>();
    }

    @Override
    public void asRewardedVideoManager(final Constants.AD_WHERE where, final IRewardedVideoRewardListener rewardListener
            , final IAdVarStatLogger rewardedLogger, final IRewardedVideoStartStopListener listener)
    {
        // Same as asInterstitialManager, for the rewarded role. Calling it again resets the
        // rewarded throttle and inited marks.
        rewardedEnabled = true;
        rewardedWhere = where;
        this.rewardListener = rewardListener;
        this.rewardedLogger = rewardedLogger;
        rewardedStartStopListener = listener;
        rewardedTriedTypes = new HashSet<>();
        rewardedLastCacheTime = new HashMap<>();
        rewardedInitedTypes = new HashSet<>();
    }


    @Override
    public void callInterstitial()
    {
        if(destroyed || !interstitialEnabled)
        {
            return;
        }
        boolean isEnabled = activity != null && !activity.isFinishing();
        if(!isEnabled)
        {
            return;
        }
        try
        {
            // Resets the per-request state so that a new request starts with no excluded types,
            // zero depth and no recorded first choice.
            gameplayStopped = false;
            interstitialDepth = 0;
            initialAttemptWasMonetary = null;
            interstitialTriedTypes.clear();
            // Picks a random pause between the configured bounds. For example, with min 1000, max
            // 3000 and nextFloat 0.25, the pause is 1000 + (int)(0.25*2000) = 1500 ms.
            int pauseTime = adManager.getPausePreloadMinMsec()
                    + (int)(random.nextFloat()*(adManager.getPausePreloadMaxMsec() - adManager.getPausePreloadMinMsec()));
            if(pauseTime>0)
            {
                final Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // interstitialDepth is read when the runnable runs, not when it is posted.
                        loadAndShowInterstitial(null,interstitialDepth);
                    }
                };
                // Uses the Handler created in the constructor, so the delayed load runs on that
                // thread's looper. A pause of 0 or less loads right away on the calling thread.
                handler.postDelayed(runnable,pauseTime);
            }
            else
            {
                loadAndShowInterstitial(null,interstitialDepth);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "InterstitialManager: callInterstitial"
                    + " cannot call interstitial"
                    + " e:" + e, e);
        }
    }


    @Override
    public void callRewardedVideo(int placement)
    {
        if(destroyed || !rewardedEnabled)
        {
            return;
        }
        boolean isEnabled = activity != null && !activity.isFinishing();
        if(!isEnabled)
        {
            return;
        }
        try
        {
            // Unlike interstitials, rewarded requests have no random pause and begin loading at
            // once.
            rewardedPlacement = placement;
            rewardedDepth = 0;
            rewardedTriedTypes.clear();
            loadAndShowRewarded(null,rewardedDepth);

        }catch (Exception e){Log.e(TAG,"callRewardedVideo cannot call rewarded e:"+e,e);}
    }

    public void cacheInterstitial(Constants.AD_TYPE adType)
    {
        if(adType==null)
        {
            Log.e(TAG,"InterstitialManager: cacheAttempt adType==null");
            return;
        }
        if(!interstitialEnabled)
        {
            return;
        }
        try
        {
            boolean doIt = true;
            if(interstitialEnabled)
            {
                Long last = interstitialLastCacheTime.get(adType);
                // The window is inclusive. If the last request was at t, a call at t+10000 or
                // t+15000 is skipped, while one at t+15001 goes on.
                if(last!=null && System.currentTimeMillis()-last<=15000)
                {
                    doIt = false;
                }
            }
            if(doIt)
            {
                if(interstitialEnabled)
                {
                    // The timestamp is stored before the subclass call, so a cacheInterstitialAd
                    // that throws still counts toward the throttle.
                    interstitialLastCacheTime.put(adType, System.currentTimeMillis());
                }
                cacheInterstitialAd(adType);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"InterstitialManager: !cacheAttempt e:"+e+" adType: "+adType,e);
        }
    }

    public void cacheRewarded(Constants.AD_TYPE adType)
    {
        // Checks the enabled flag before the null type, and returns silently for a null type,
        // where cacheInterstitial logs it.
        if(!rewardedEnabled)
        {
            return;
        }
        if(adType==null)
        {
            return;
        }
        try
        {
            boolean doIt = true;
            if(rewardedEnabled)
            {
                Long last = rewardedLastCacheTime.get(adType);
                if(last!=null && System.currentTimeMillis()-last<=15000)
                {
                    doIt = false;
                }
            }
            if(doIt)
            {
                if(rewardedEnabled)
                {
                    rewardedLastCacheTime.put(adType, System.currentTimeMillis());
                }
                cacheRewardedAd(adType);
            }
        }
        catch (Exception e){Log.e(TAG,"RewardedManager: !cacheAttempt e:"+e+" adType: "+adType,e);}
    }

    @Override
    public Constants.AD_TYPE getLastInterstitialAdType()
    {
        return lastInterstitialAd!=null?lastInterstitialAd.getAdType():null;
    }

    @Override
    public boolean isAsInterstitialManager()
    {
        return interstitialEnabled;
    }

    @Override
    public boolean isAsRewardedManager()
    {
        return rewardedEnabled;
    }

    @Override
    public boolean isInited(final Constants.AD_WHERE where, final Constants.AD_TYPE adType)
    {
        if(where==null || adType==null)
        {
            return false;
        }
        // Only the two known placements are checked against their role. Any other placement is
        // reported as inited.
        switch (where)
        {
            case GAME_WIN_SCREEN_INTERSTITIAL:
                return isInited(adType);

            case GAME_DEFAULT_REWARDED_VIDEO:
                return isInitedRewarded(adType);
        }
        return true;
    }

    @Override
    public boolean isInited(Constants.AD_TYPE adType)
    {
        if(!interstitialEnabled)
        {
            return false;
        }
        if(adType==null)
        {
            return false;
        }
        // SITE and SELF_GAME need no SDK setup, so they count as inited whenever the interstitial
        // role is enabled.
        if(adType== Constants.AD_TYPE.SITE || adType== Constants.AD_TYPE.SELF_GAME)
        {
            return true;
        }
        return interstitialInitedTypes.contains(adType);
    }

    @Override
    public boolean isInited()
    {
        // Only checks that the activity is still alive. It does not check whether either role is
        // enabled.
        return activity != null && !activity.isFinishing();
    }

    @Override
    public boolean isInitedRewarded(Constants.AD_TYPE adType)
    {
        if(!rewardedEnabled)
        {
            return false;
        }
        if(adType==null)
        {
            return false;
        }
        if(adType== Constants.AD_TYPE.SITE || adType== Constants.AD_TYPE.SELF_GAME)
        {
            return true;
        }
        return rewardedInitedTypes.contains(adType);
    }

    @Override
    public boolean isReadyToShow()
    {
        if(destroyed || !interstitialEnabled)
        {
            return false;
        }
        // choseAd receives the supported monetary types in the argument slot where
        // loadAndShowInterstitial passes the types already tried. Only a SELF_GAME dialog part
        // from this query can make the result true.
        AdPart selfGameAdData = adManager.choseAd(interstitialWhere, adManager.getSupportedMonetaryTypes()
                , Constants.NOT_REWARDABLE_PROCESS.DEVIDE, true, 1f, 1f
                , this, null);
        boolean willBeMonetary = false;
        boolean willBeSelf = false;
        if(selfGameAdData != null && selfGameAdData.getAdType() == Constants.AD_TYPE.SELF_GAME
                && selfGameAdData instanceof AdSelfPromoInterstitialToDialogPart)
        {
            // A self-promotion counts when the ad manager doesn't limit promos like interstitials,
            // or when the forced time-gap check passes.
            if(!adManager.isPromoLimitedLikeInterstitial() || canShowInterstitial(null, true))
            {
                SelfPromoDialog dialogManager = getDialogManager(((AdSelfPromoInterstitialToDialogPart) selfGameAdData).getWhere(), interstitialWhere);
                // getDialogManager returns null only for a null dialog placement, and in that case
                // the self-promotion is still counted as ready.
                if(dialogManager == null || dialogManager.canShowAd())
                {
                    willBeSelf = true;
                }
            }
        }
        // The second query is used only if its type is monetary and not SITE, and passes both the
        // forced time gaps and the subclass's canShowAd.
        AdPart monetaryAdPart = adManager.choseAd(interstitialWhere, adManager.getSupportedNonmonetaryTypes()
                , Constants.NOT_REWARDABLE_PROCESS.DEVIDE, true, 1f, 1f
                , this, null);
        if(monetaryAdPart != null && monetaryAdPart.getAdType() != Constants.AD_TYPE.SITE
                && monetaryAdPart.getAdType() != null && monetaryAdPart.getAdType().isMonetary())
        {
            if(canShowInterstitial(null, true) && canShowAd(monetaryAdPart.getAdType(),null))
            {
                willBeMonetary = true;
            }
        }
        return willBeMonetary || willBeSelf;
    }

    @Override
    public boolean isReadyToShowRewarded()
    {
        if(destroyed || !rewardedEnabled)
        {
            return false;
        }
        // Uses the SKIP process with neutral 1f coefficients and no excluded types, just as
        // loadAndShowRewarded does on every attempt.
        AdPart adData = adManager.choseAd(rewardedWhere, null
                , Constants.NOT_REWARDABLE_PROCESS.SKIP, true, 1f, 1f
                , this, null);
        boolean willBeVideo = false;
        // Only an SDK-backed video part counts. SITE and SELF_GAME results always report not
        // ready.
        if(adData != null && adData.getAdType() != null && adData.getAdType() != Constants.AD_TYPE.SITE
                 && adData.getAdType() != Constants.AD_TYPE.SELF_GAME
                 && adData instanceof AdRewardedVideoPart)
        {
            if(canShowRewardedAd(adData.getAdType(), null))
            {
                willBeVideo = true;
            }
        }
        return willBeVideo;
    }

    @Override
    public void stopShowAdInGameplay()
    {
        gameplayStopped = true;
    }

    @Override
    public boolean onBackPressedOnUiThread()
    {
        return false;
    }

    @Override
    public void onStart(){}

    @Override
    public void onStop()
    {

    }

    @Override
    public void onPause(){}

    @Override
    public void onResume(){}

    @Override
    public void onDestroy()
    {
        // The flag is set first, so runnables already posted and listener callbacks that arrive
        // later return early.
        destroyed = true;
        try
        {
            // An error while destroying dialogs is logged and does not stop the listener removal
            // below.
            Set<Map.Entry<Constants.AD_WHERE,SelfPromoDialog>> items = dialogManagers.entrySet();
            for(Map.Entry<Constants.AD_WHERE,SelfPromoDialog> item:items)
            {
                if(item!=null && item.getValue()!=null)
                {
                    item.getValue().onDestroy();
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"InterstitialManager: onStop !dialogManager.onDestroy"
                            +" lastInterstitialAdData: "+lastInterstitialAd
                            +" e:"+e
                    ,e);
        }
        adManager.removeConsentStatusChangeListener(this);
        // Clears the activity, so isInited() and the checks in callInterstitial and
        // callRewardedVideo report false from now on.
        activity = null;
    }

    public final boolean canShowInterstitial(final SomeStringReason reason, final boolean force)
    {
        // force skips only the gameplay check. The two time gaps apply even when force is true.
        if(!force && adManager.preventInterstitialAppearInGameplay() && gameplayStopped)
        {
            if(reason!=null)
            {
                reason.setReason("pig");
            }
            return false;
        }

        // For example, with a start at t, a check at t+25000 fails with "lrt". Once the start
        // check passes, a stop at t+40000 checked at t+55000 still fails with "lop", because only
        // 15 s have passed since the stop.
        if(System.currentTimeMillis()-lastInterstitialStartedAt<30*1000)
        {
            if(reason!=null)
            {
                reason.setReason("lrt");
            }
            return false;
        }

        if(System.currentTimeMillis()-lastInterstitialStoppedAt<20*1000)
        {
            if(reason!=null)
            {
                reason.setReason("lop");
            }
            return false;
        }
        return true;
    }

    /**
     * Creates a set only when given null. Otherwise it changes and returns the caller's own set,
     * so a set that is passed down keeps growing across recursive attempts.
     */
    public final Set<Constants.AD_TYPE> addType(Set<Constants.AD_TYPE> usedAdTypes, Constants.AD_TYPE adType)
    {
        if(usedAdTypes==null)
        {
            usedAdTypes = new HashSet<>();
        }
        usedAdTypes.add(adType);
        return usedAdTypes;
    }

    // Implemented by the concrete manager
    public boolean canShowAd(Constants.AD_TYPE adType, String tag)
    {
        throw null;
    }

    public final void loadAndShowInterstitial(final Set<Constants.AD_TYPE> usedAdTypes, final int iteration)
    {
        if(destroyed || !interstitialEnabled)
        {
            return;
        }
        // Cleared on every attempt, so a failure callback retries only if something sets this
        // field to the failing type after this point.
        failedInterstitialType = null;
        SomeStringReason reason = new SomeStringReason("unk");
        if(iteration==0)
        {
            // The first attempt uses the default weighting. Only retries can apply the monetary
            // and nonmonetary coefficients.
            lastInterstitialAd = adManager.choseAd(interstitialWhere, usedAdTypes
                    , Constants.NOT_REWARDABLE_PROCESS.DEVIDE, true, this, reason);
        }
        else
        {
            float monetaryCoeff = 1f;
            float nonmonetaryCoeff = 1f;
            if(initialAttemptWasMonetary!=null)
            {
                if(initialAttemptWasMonetary)
                {
                    // Negative configured values are made positive. For example, a configured -2
                    // becomes a coefficient of 2. The checks below only log, and the values are
                    // used as they are.
                    monetaryCoeff = Math.abs(adManager.getAdVarData().getMonetaryCoeffIfWasMonetary());
                    nonmonetaryCoeff = Math.abs(adManager.getAdVarData().getNonmonetaryCoeffIfWasMonetary());
                    if(monetaryCoeff<1f || nonmonetaryCoeff<1f)
                    {
                        Log.e(TAG,"InterstitialManager loadAndShowInterstitial"
                                +" is it normal ??? monetaryCoeff < default monetaryCoeff:"+monetaryCoeff+" default:"+1f
                                +" nonmonetaryCoeff:"+nonmonetaryCoeff+" default:"+1f);
                    }
                    else if(monetaryCoeff>1f || nonmonetaryCoeff>1f)
                    {
                        Log.e(TAG,"InterstitialManager loadAndShowInterstitial"
                                +" use coeff monetaryCoeff > default monetaryCoeff:"+monetaryCoeff+" default:"+1f
                                +" nonmonetaryCoeff:"+nonmonetaryCoeff+" default:"+1f);
                    }
                }
            }
            else
            {
                Log.e(TAG,"InterstitialManager loadAndShowInterstitial"
                        +" initialAttemptWasMonetary==null but depth:"+iteration);
            }
            lastInterstitialAd = adManager.choseAd(interstitialWhere, usedAdTypes
                    , Constants.NOT_REWARDABLE_PROCESS.DEVIDE, true, monetaryCoeff, nonmonetaryCoeff, this, reason);
        }

        Constants.AD_TYPE adType = lastInterstitialAd.getAdType();
        // A part with no type ends the request here, without logging an attempt or a close.
        if(adType==null)
        {
            Log.e(TAG,"InterstitialManager loadAndShowInterstitial adType==null"
                    +" lastInterstitialAdData:"+lastInterstitialAd);
            return;
        }
        // The attempt is logged once per request, and the monetary flag that retries use for
        // weighting is captured at this point.
        if(iteration==0)
        {
            interstitialLogger.attempt(lastInterstitialAd.getAdType());
            initialAttemptWasMonetary = lastInterstitialAd.getAdType().isMonetary();
        }
        // SDK-backed types fall to default and are shown by a task on the UI thread. SITE means
        // nothing is shown, and SELF_GAME goes through a promo dialog.
        switch (adType)
        {
            default:
                AdPart interstitialData = lastInterstitialAd;
                if(!destroyed && interstitialEnabled)
                {
                    if(interstitialData == null)
                    {
                        Log.e(TAG, "InterstitialManager cannot addInterstitialAd with null");
                        break;
                    }
                    activity.runOnUiThread(new InterstitialAddTask(this, interstitialData));
                }
                break;

            case SITE:
                // The close reason combines a prefix with choseAd's reason. If choseAd leaves the
                // reason unset, it stays "unk" and the logged value is "ntc_unk".
                interstitialLogger.closed(Constants.AD_TYPE.SITE,"ntc","ntc_"+reason.getReason());
                break;

            case SELF_GAME:
                if(lastInterstitialAd instanceof AdSelfPromoInterstitialToDialogPart)
                {
                    Constants.AD_WHERE dialogWhere = ((AdSelfPromoInterstitialToDialogPart)lastInterstitialAd).getWhere();
                    SelfPromoDialog dialogManager = getDialogManager(dialogWhere, interstitialWhere);
                    if (dialogManager != null)
                    {
                        // The dialog picks and shows its own promo. A SITE result means it had
                        // nothing to show, so the next iteration is tried with SELF_GAME left out.
                        AdPart ad = dialogManager.choosePromoAndShow(true);
                        if (ad.getAdType() == Constants.AD_TYPE.SITE)
                        {
                            // This recursion passes iteration + 1 without changing
                            // interstitialDepth. The five-retry limit is counted only in
                            // retryInterstitial.
                            loadAndShowInterstitial(addType(usedAdTypes, adType), iteration + 1);
                        }
                        else if(ad.getAdType() == Constants.AD_TYPE.SELF_GAME)
                        {
                            String packageId = null;
                            if(ad instanceof IPackgeable)
                            {
                                packageId = ((IPackgeable)ad).getPackageId();
                            }
                            // A shown promo is logged as closed at once, with its package id or
                            // the text "null".
                            interstitialLogger.closed(Constants.AD_TYPE.SELF_GAME,packageId==null?"null":packageId,null);
                        }
                    }
                    else
                    {
                        Log.e(TAG, "InterstitialManager loadAndShowInterstitial"
                                + " no such dialogManager lastInterstitialAdData:" + lastInterstitialAd
                                + " dialogWhere:" + dialogWhere
                        );
                        loadAndShowInterstitial(addType(usedAdTypes, adType), iteration + 1);
                    }
                }
                else
                {
                    Log.e(TAG, "InterstitialManager loadAndShowInterstitial"
                            +" no implementation lastInterstitialAdData:"+lastInterstitialAd
                    );
                    loadAndShowInterstitial(addType(usedAdTypes, adType), iteration + 1);
                }
                break;
        }

    }

    public final void loadAndShowRewarded(final Set<Constants.AD_TYPE> usedAdTypes, final int iteration)
    {
        if(destroyed || !rewardedEnabled)
        {
            return;
        }
        failedRewardedType = null;
        SomeStringReason reason = new SomeStringReason("unk");
         // Every attempt uses the SKIP process and neutral coefficients, unlike interstitial
         // retries, which can reweight.
         AdPart currentRewardedData = adManager.choseAd(rewardedWhere, usedAdTypes
                , Constants.NOT_REWARDABLE_PROCESS.SKIP, true, 1f, 1f
                , this, reason);
        Constants.AD_TYPE adType = currentRewardedData.getAdType();
        if(adType==null)
        {
            return;
        }
        if(iteration==0)
        {
            rewardedLogger.attempt(adType);
        }
        // Any non-SITE part that is not a video part ends the request with "ntc_er2". This
        // includes SELF_GAME parts that are not video parts, so the SELF_GAME case below only
        // receives video parts.
        if(adType!= Constants.AD_TYPE.SITE
                && (!(currentRewardedData instanceof AdRewardedVideoPart)))
        {
            rewardedLogger.closed(Constants.AD_TYPE.SITE,"ntc", "ntc_er2");
            return;
        }
        switch (adType)
        {
            case SITE:
                rewardedLogger.closed(Constants.AD_TYPE.SITE,"ntc","ntc_"+reason.getReason());
                break;

            case SELF_GAME:
                break;

            default:
                AdRewardedVideoPart rewardedData = (AdRewardedVideoPart) currentRewardedData;
                // Stored before the task is posted, so a later reward callback reports this part's
                // reward and placement.
                currentRewardedPart = rewardedData;
                if(!destroyed && rewardedEnabled)
                {
                    activity.runOnUiThread(new RewardedAddTask(this, rewardedData));
                }
                break;
        }
    }


    public void onInterstitialStarted(final Constants.AD_TYPE adType)
    {
        // This timestamp starts the 30-second "lrt" gap in canShowInterstitial.
        lastInterstitialStartedAt = System.currentTimeMillis();
        if(interstitialStartStopListener!=null)
        {
            interstitialStartStopListener.interstitialStarted(adType);
        }
        failedInterstitialType = null;
    }

    public void onRewardedStarted(final Constants.AD_TYPE adType)
    {
        System.currentTimeMillis();
        if(rewardedStartStopListener!=null)
        {
            rewardedStartStopListener.rewardedVideoStarted(adType);
        }
        failedRewardedType = null;
    }

    public void onInterstitialStopped(final Constants.AD_TYPE adType)
    {
        // This timestamp starts the 20-second "lop" gap in canShowInterstitial.
        lastInterstitialStoppedAt = System.currentTimeMillis();
        if(interstitialStartStopListener!=null)
        {
            interstitialStartStopListener.interstitialStopped(adType);
        }
        failedInterstitialType = null;
    }

    public void onRewardedStopped(final Constants.AD_TYPE adType)
    {
        System.currentTimeMillis();
        if(rewardedStartStopListener!=null)
        {
            rewardedStartStopListener.rewardedVideoStopped(adType);
        }
        failedRewardedType = null;
    }

    public void markInterstitialInited(Constants.AD_TYPE adType)
    {
        // Ignored while the role is disabled, because the set is only created by
        // asInterstitialManager.
        if(!interstitialEnabled)
        {
            return;
        }
        interstitialInitedTypes.add(adType);
    }

    public void markRewardedInited(Constants.AD_TYPE adType)
    {
        if(!rewardedEnabled)
        {
            return;
        }
        rewardedInitedTypes.add(adType);
    }

    /**
     * Bound to the type whose setup created the shared InterstitialAd, so every callback reports
     * that type.
     */
    public class InterstitialListener extends AdListener
    {
        public Constants.AD_TYPE adType;
        public InterstitialListener(final Constants.AD_TYPE adType)
        {
            super();
            this.adType = adType;
        }

        @Override
        public void onAdLoaded()
        {
        }
        @Override
        public void onAdFailedToLoad(int i)
        {
            // Retries only when this type is the recorded failed type, which keeps load failures
            // outside the current request from starting a retry chain.
            if(isFailedInterstitial(adType))
            {
                retryInterstitial(adType);
            }
        }
        @Override
        public void onAdOpened()
        {
            onInterstitialStarted(adType);
        }
        @Override
        public void onAdLeftApplication()
        {
        }
        @Override
        public void onAdClosed() {
            // Logs the close, records the stop time for the 20-second gap, then asks for a new
            // cache, which is subject to the 15-second throttle.
            interstitialLogger.closed(adType,null,null);
            onInterstitialStopped(adType);
            cacheInterstitial(adType);
        }
    }

    public class RewardedVideoListener implements RewardedVideoAdListener
    {
        public Constants.AD_TYPE adType;
        public RewardedVideoListener(Constants.AD_TYPE adType)
        {
            this.adType = adType;
        }
        @Override
        public void onRewardedVideoAdLeftApplication()
        {
        }
        @Override
        public void onRewardedVideoAdClosed()
        {
            // Logs the close, notifies the start/stop listener, then requests a recache for the
            // next show.
            rewardedLogger.closed(adType,null, null);
            onRewardedStopped(adType);
            cacheRewarded(adType);
        }
        @Override
        public void onRewardedVideoAdFailedToLoad(int p1)
        {
            if(isFailedRewarded(adType))
            {
                retryRewarded(adType);
            }
        }
        @Override
        public void onRewardedVideoAdLoaded() {

        }
        @Override
        public void onRewardedVideoAdOpened()
        {
        }

        @Override
        public void onRewarded(RewardItem p1)
        {
            // Always reports a granted reward. The reward amount comes from currentRewardedPart,
            // not from the RewardItem.
            notifyRewarded(adType, true);
        }

        @Override
        public void onRewardedVideoStarted()
        {
            // Rewarded start is signalled by the video actually starting, not by
            // onRewardedVideoAdOpened.
            onRewardedStarted(adType);
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }

    public void notifyRewarded(Constants.AD_TYPE adType, boolean rewarded)
    {
        try
        {
            if(rewardListener != null)
            {
                // Passes -1 as the reward when no rewarded part has been dispatched yet.
                // Exceptions from the listener are swallowed.
                rewardListener.handleRewardedVideoReward(rewardedWhere, adType, currentRewardedPart != null?currentRewardedPart.getReward():-1
                        , rewarded, rewardedPlacement);
                if (currentRewardedPart != null)
                {
                   currentRewardedPart.getAdType();
                }
            }

        }
        catch (Exception e){}
    }

    public boolean isAffectedByGdpr()
    {
        return adManager.isAffectedByGDPR();
    }

    public boolean isAdSdksUseGdpr()
    {
       return adManager.isAdSdksUseGdpr();
    }

    // Implemented by the concrete manager
    public void cacheRewardedAd(Constants.AD_TYPE adType)
    {
        throw null;
    }

    // Implemented by the concrete manager
    public void cacheInterstitialAd(Constants.AD_TYPE adType)
    {
        throw null;
    }

    // Implemented by the concrete manager
    public boolean canShowRewardedAd(final Constants.AD_TYPE adType, final String tag)
    {
        throw null;
    }

    public void retryInterstitial(final Constants.AD_TYPE adType)
    {
        if(destroyed || !interstitialEnabled)
        {
            return;
        }
        try
        {
            this.failedInterstitialType = null;
            // When the ad manager forbids fallback loads, the request ends with a "dnl" close and
            // no retry.
            if (adManager.loadAnotherAdIfFail())
            {
                // Each failure raises the depth and excludes the type. Failures one through five
                // retry at depths 1 to 5, and the sixth makes the depth 6, which resets the state
                // and logs "mxd".
                interstitialDepth++;
                interstitialTriedTypes.add(adType);
                if (interstitialDepth > 5)
                {
                    interstitialDepth = 0;
                    interstitialTriedTypes.clear();
                    interstitialLogger.closed(Constants.AD_TYPE.SITE,"mxd",null);
                }
                else
                {
                    // Passes the shared tried set itself, so exclusions added during a SELF_GAME
                    // fallback also land in interstitialTriedTypes.
                    loadAndShowInterstitial(interstitialTriedTypes, interstitialDepth);
                }
            }
            else
            {
                interstitialLogger.closed(Constants.AD_TYPE.SITE,"dnl",null);
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "error in failLoad adType:" + adType
                            + " depth:" + interstitialDepth
                            + " e:" + e
                    , e);
        }
    }

    public void retryRewarded(final Constants.AD_TYPE adType)
    {
        if(destroyed || !rewardedEnabled)
        {
            return;
        }
        try
        {
            failedRewardedType = null;
            // Unlike retryInterstitial, this does not consult loadAnotherAdIfFail. It always
            // retries until the depth passes 5.
            rewardedDepth++;
            rewardedTriedTypes.add(adType);
            if(rewardedDepth>5)
            {
                rewardedDepth = 0;
                rewardedTriedTypes.clear();
                rewardedLogger.closed(Constants.AD_TYPE.SITE,"mxd",null);
            }
            else
            {
                loadAndShowRewarded(rewardedTriedTypes,rewardedDepth);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"retryRewarded adType:"+adType+" depth:"+rewardedDepth+" e:"+e,e);
        }
    }

    public AdPart findAdPart(final Constants.AD_WHERE adWhere, final Constants.AD_TYPE adType, final String tag
            , int maxPartCount, boolean onlyMax, boolean checkSdk, boolean useGdpr)
    {
        String defaultCountry = null;
        try
        {
            // Any lookup failure leaves the country null, which is passed on to the block's
            // search.
            defaultCountry = LocaleUtils.getSystemCountry(this.activity);
        }
        catch (Exception ee){}
        AdBlock block = adManager.getAdBlock(adWhere);
        if(block != null)
        {
            List<AdPart> list = block.findAdParts(adType, null, maxPartCount, onlyMax, defaultCountry);
            List<AdPart> list2 = list;
            // With checkSdk set, only parts whose SDK range the ad manager accepts are kept, and
            // an empty or null result becomes null.
            if(checkSdk)
            {
                if(list != null && !list.isEmpty())
                {
                    list2 = new ArrayList<>();
                    for(AdPart data:list)
                    {
                        if(adManager.isSupportedSdk(data.getMinSdk(), data.getMaxSdk(), useGdpr))
                        {
                            list2.add(data);
                        }
                    }
                }
                else
                {
                    list2 = null;
                }
            }
            if(list2 != null && !list2.isEmpty())
            {
                String actualCountry = null;
                try
                {
                    actualCountry = LocaleUtils.getSystemCountry(this.activity);
                }
                catch (Exception ee){}
                // Null parts are skipped, and weights are taken for the current country. When all
                // weights are zero, the method returns null.
                int fullWeight = 0;
                for(AdPart data : list2)
                {
                    if (data == null)
                    {
                        continue;
                    }
                    fullWeight += data.getWeight(actualCountry);
                }
                if (fullWeight > 0)
                {
                    // This is a weighted pick over the parts. For example, with weights 3 and 1,
                    // fullWeight is 4, an offset of 0 to 2 returns the first part and an offset of
                    // 3 returns the second.
                    int offset = Math.abs(random.nextInt()) % fullWeight;
                    int curWeight = 0;
                    for(AdPart candidate : list2)
                    {
                        if (candidate == null)
                        {
                            continue;
                        }
                        curWeight += candidate.getWeight(actualCountry);
                        if (offset < curWeight)
                        {
                            return candidate;
                        }
                    }
                }
            }
        }
        return null;
    }

    public final SelfPromoDialog getDialogManager(final Constants.AD_WHERE dialogWhere, final Constants.AD_WHERE parentWhere)
    {
        if(dialogWhere == null)
        {
            return null;
        }
        // Dialogs are cached by dialog placement. parentWhere is used only when the dialog is
        // created, so later calls with a different parent get the existing dialog.
        SelfPromoDialog mngr = dialogManagers.get(dialogWhere);
        if(mngr==null)
        {
            mngr = new SelfPromoDialog(dialogWhere, parentWhere, activity, adManager, statisticHelper
                    , null, null);
            dialogManagers.put(dialogWhere,mngr);
        }
        return mngr;
    }

    public boolean isFailedInterstitial(final Constants.AD_TYPE adType)
    {
        // Compares the given type with the type recorded as failed. The listeners use this to
        // decide whether a failure should start a retry.
        return failedInterstitialType == adType;
    }

    public boolean isFailedRewarded(final Constants.AD_TYPE adType)
    {
        return failedRewardedType == adType;
    }

}
