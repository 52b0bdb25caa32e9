/*
 * Application-wide base that sets up consent, ads, REST access, analytics, network watching and a
 * background update system when the process starts, then serves as the shared helper those parts
 * call back into. Subclasses supply game configuration, prices, ad ids and the update system
 * through abstract methods. onCreate wires the update, boot, network and inactivity handlers to
 * this object, so later broadcasts reach the update system through the *Fired callbacks. Consent
 * results pass through shared flags, so a result that arrives before any screen is listening is
 * held until one registers. Download bookkeeping and the installed-package cache are kept in
 * preferences and a lock-guarded set.
 */
package com.brirelin.template;

import analytics.Analytics;

import ads.manager.AdVarManager;
import ads.manager.AdVarStatLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.bravaren.template.TemplateApplication;
import com.bravaren.template.getcoins.GetCoinsActivity;
import com.brirelin.coins.CoinsProvider;
import com.brirelin.common.Constants;
import com.brirelin.common.advar.mobile.IAdManager;
import com.brirelin.common.advar.mobile.IAdManagerHelper;
import com.brirelin.common.advar.mobile.IAdVarStatLogger;
import com.brirelin.common.advar.mobile.IAdVarStatLoggerHelper;
import com.brirelin.common.advar.mobile.IInterstitialManager;
import com.brirelin.common.advar.mobile.SomeStringReason;
import com.brirelin.common.consent.IConsentFormListener;
import com.brirelin.common.consent.IConsentManager;
import com.brirelin.common.consent.IConsentUpdateStatusListener;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.network.INetworkStatusMainObserver;
import com.brirelin.common.network.INetworkStatusObserver;
import com.brirelin.common.network.NetworkChangeReceiver;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.permission.ISystemPermissionManager;
import com.brirelin.common.rest.IServerListProvider;
import com.brirelin.common.rest.RestProvider;
import com.brirelin.common.rest.ServerChooser;
import com.brirelin.common.storage.ServerInfo;
import com.brirelin.common.update.AInactivityHandler;
import com.brirelin.common.update.AUpdateBootHandler;
import com.brirelin.common.update.AUpdateHandler;
import com.brirelin.common.update.AUpdateNetworkChangeHandler;
import com.brirelin.common.update.AUpdateSystem;
import com.brirelin.common.update.IInactivityAlarmListener;
import com.brirelin.common.update.IUpdateAlarmListener;
import com.brirelin.common.update.IUpdateBootListener;
import com.brirelin.common.update.IUpdateNetworkListener;
import com.brirelin.template.zallavio.AAbstractLevelListActivity;
import com.brirelin.template.zallavio.storage.ZallaVio;

import helper.ConsentHelper;
import helper.UuidGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import levels.DownloadInfo;
import levels.IngamePromoConfig;
import levels.LevelPackCategory;

/**
 * Abstract application object that implements many helper and listener interfaces, so one instance
 * can be passed wherever ad, server-list, coins, update or network callbacks are needed.
 */
public abstract class ASimpleApplication extends TemplateApplication implements IAdManagerHelper, IServerListProvider<ServerInfo>, CoinsProvider, IUpdateAlarmListener, IUpdateBootListener, IUpdateNetworkListener, INetworkStatusMainObserver, IAdVarStatLoggerHelper, IInactivityAlarmListener {
    public Gson gson;
    public Random random;
    public IAdManager adManager;
    public IAdVarStatLogger adVarStatLogger;
    public boolean soundEnabled;
    public AUpdateSystem updateSystem;
    public String uuid;
    /**
     * Stays null until onCreate builds it; it is set to an empty string first, so a failure
     * partway leaves whatever part was already appended.
     */
    public String adSourceId =null;
    public String appVersion =null;
    public IConsentUpdateStatusListener consentUpdateListener;
    public boolean mainMenuResumed;
    public boolean consentAvailable=false;
    /**
     * Set once a consent status update has come back; setConsentAvailable needs this and
     * consentAvailable both true before it notifies the listener.
     */
    public boolean consentStatusReceived=false;
    /**
     * True when a consent result arrived while no listener was registered;
     * tryToUpdateConsentStatus hands it to the next listener and clears it.
     */
    public boolean consentStatusPending;
    public ServerChooser serverChooser;
    public boolean notificationPermissionPending=false;
    /**
     * Last network type forwarded to observers; mainNetworkStatusChanged compares against it to
     * skip repeated notifications.
     */
    public NetworkUtil.NetworkType networkType;
    public List<INetworkStatusObserver> networkObservers;
    /**
     * Dirty flag for the installed-package cache; onActivityStart sets it and refreshInstalledApps
     * clears it after a successful scan.
     */
    public boolean needUpdateInstalledApps=true;
    /**
     * Guards every read and rebuild of installedApps, because the cache can be queried from more
     * than one thread.
     */
    public Object installedAppsLock=new Object();
    public Set<String> installedApps=null;
    public AAbstractLevelListActivity levelListActivity;

    /**
     * Opens the coin-earning screen that matches the configured list type; for any other type
     * nothing is started.
     */
    @Override
    public void showOffersDialog(Activity activity, boolean removeBuyCoinsBttn) {
        if(getAppsForCoinsListType()==Constants.AppsForCoinsListType.ANCLIX) {
            activity.startActivity(new Intent(activity, GetCoinsActivity.class));
        }else if(getAppsForCoinsListType()== Constants.AppsForCoinsListType.ADVAR) {
            activity.startActivity(new Intent(activity, AppsForCoinsActivity.class).putExtra("removeBuyCoinsBttn",removeBuyCoinsBttn));
        }  
    }

    /**
     * Rebuilds the installed-package set only when it is stale or not yet built, testing the
     * condition once without the lock and again inside it so concurrent callers scan just once.
     */
    public final void refreshInstalledApps(){
        if(needUpdateInstalledApps || installedApps==null){
            synchronized (installedAppsLock) {
                try {
                    if (needUpdateInstalledApps || installedApps == null) {
                        Log.d("varrav_tmplt_old", "ASimpleApplication checkForUpdateInstalledApp needUpdateInstalledApps:" + needUpdateInstalledApps+" installedApps:"+installedApps);
                        // The same set is cleared and reused rather than replaced, so holders of
                        // installedApps keep seeing the current contents.
                        if (installedApps == null) {
                            installedApps = new HashSet<String>();
                        } else {
                            installedApps.clear();
                        }
                        for (ApplicationInfo packageInfo: getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                            installedApps.add(packageInfo.packageName);
                        }
                        // Cleared only after the loop finishes, so if the package query throws,
                        // the next call retries the scan.
                        needUpdateInstalledApps = false;
                    }
                }catch(Throwable t){
                    Log.e("varrav_tmplt_old", "cannot checkForUpdateInstalledApp t:" + t);
                }
            }
        }
    }

    public IAdManager getAdManager() {
        return adManager;
    }

    /**
     * Counts the policy as accepted while no ad manager exists, which is the case before onCreate
     * has created one.
     */
    public boolean isPolicyAccepted() {
        if (adManager != null) {
            return adManager.isPolicyAccepted(getPolicyVersion());
        }
        return true;
    }

    /**
     * Needs adManager, so it can only be used after onCreate has run.
     */
    public void processRewards(){
        adManager.getRewardManager().applyPendingRewards();
    }

    public abstract IngamePromoConfig getIngamePromoConfig();

    public abstract Constants.IngamePromoDlgType getIngamePromoDialogType();

    public abstract int getAdFreePrice();

    public abstract int getMaxAdsPerSession();

    /**
     * Clears the listener only if it is the same instance, so a screen that leaves after another
     * has registered does not remove the newer listener.
     */
    public void removeConsentUpdateListener(IConsentUpdateStatusListener listener){
        Log.e("varrav_tmplt_2z","removeConsentUpdateListener listener:"+listener+" "+(consentUpdateListener==listener));
        if(consentUpdateListener==listener){
            consentUpdateListener=null;
        }
    }

    public abstract int getLimitForCategory(int where);

    public abstract int getCooldownForCategory(int where);

    public abstract int getSessionCount();

    public abstract int getPolicyVersion();

    public abstract int getConsentFormVariant();

    public void setConsentUpdateListener(IConsentUpdateStatusListener listener){
        Log.e("varrav_tmplt_2z","setConsentUpdateListener listener:"+listener);
        this.consentUpdateListener=listener;
    }

    @Override
    public void onCreate() {
        // The superclass runs first, since prefs is read further down and is not assigned here.
        super.onCreate();
        // Consent must be set up before the ad manager is built, because its constructor reads
        // isAffectedByGDPR from the consent helper.
        ConsentHelper.init(this);
        // The REST singleton has to exist before AdVarStatLogger is created with
        // RestProvider.getInstance().
        RestProvider.initInstance(this);
        consentStatusPending=false;
        mainMenuResumed=false;
        // Registers this object with the update, boot, network and inactivity handlers; their
        // events arrive at alarmFired, bootFired, networkChangeFired and inactivityAlarmFired.
        AUpdateHandler.setListener(this);
        AUpdateBootHandler.setListener(this);
        AUpdateNetworkChangeHandler.setListener(this);
        AInactivityHandler.setListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // On API 24 and above, every main network status change is forwarded to the update
                // system through networkChangeFired. Registration errors are ignored, so startup
                // goes on without this path.
                NetworkUtil.addNetworkStatusMainObserver(this,new INetworkStatusMainObserver() {
                    @Override
                    public void mainNetworkStatusChanged(NetworkUtil.NetworkType networkType) {
                        networkChangeFired(ASimpleApplication.this);
                    }
                });
            }catch(Exception e){

            }
        }
        // Sound defaults to on when the preference has never been written.
        soundEnabled = prefs.getBoolean("is_s_e",true);
        gson=new Gson();
        // Seeded with the current time, so each process start gets a different sequence.
        random=new Random(System.currentTimeMillis());
        initGameData();
        adManager=new AdVarManager(this,this,this,true,isAdsTestingEnabled(),getAdSourceName(),false, ConsentHelper.getInstance().isAffectedByGDPR(),isGdprEnabled());
        adVarStatLogger=new AdVarStatLogger(getPackageId(),RestProvider.getInstance(),this,this,false);
        try {
            uuid = new UuidGenerator(getApplicationContext()).generate();
        } catch (Throwable t) {
            Log.e("varrav_tmplt_old", "cannot generate uuid e:" + t, t);
        }
        // builds a short id from parts of the AdMob interstitial id and the billing key
        try {
            adSourceId = "";
            String adsSource = adManager.getAdId(Constants.AD_WHERE.GAME_WIN_SCREEN_INTERSTITIAL, Constants.AD_TYPE.ADMOB);
            if (adsSource != null) {
                int pos = adsSource.indexOf('/');
                if (pos != -1) {
                    // Takes the characters from index 23 up to the first slash; a slash before
                    // index 23 throws, and the catch below keeps whatever adSourceId already
                    // holds.
                    adSourceId += adsSource.substring(23, pos);
                }
            }
            String pckg = getBillingPublicKey();
            // Appends a colon and four characters that end 10 before the end of the key; for a
            // 20-character key that is indices 6 to 9.
            if (pckg != null && pckg.length() > 14) {
                adSourceId += ":" + pckg.substring(pckg.length() - 14, pckg.length() - 10);
            }
        } catch (Exception e) {
            Log.e("varrav_tmplt_old", "bad ngs e:" + e);
        }
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.e("varrav_tmplt_old", "ver:" + appVersion);
        } catch (Exception e) {
            Log.e("varrav_tmplt_old", "bad ver e:" + e);
        }
        serverChooser=new ServerChooser(this);
        // The ad manager is the only network observer added here; the cast assumes the
        // AdVarManager built above.
        networkObservers=new ArrayList<>();
        networkObservers.add((AdVarManager) adManager);
        // Starting from not-connected means the first connected status that is reported differs
        // and is forwarded to the observers.
        networkType=NetworkUtil.NetworkType.TYPE_NOT_CONNECTED;
        NetworkChangeReceiver.setMainObserver(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // A second registration that delivers changes to mainNetworkStatusChanged below,
                // which fans them out to networkObservers.
                NetworkUtil.addNetworkStatusMainObserver(this, this);
            }catch(Exception e){

            }
        }

        // Created last, after the handlers are registered; callbacks that come earlier find
        // updateSystem null and are skipped by the null checks.
        updateSystem=createUpdateSystem();
        if(updateSystem!=null){
            updateSystem.onCreate();
        }
    }


    public abstract AUpdateSystem createUpdateSystem();

    public abstract void initGameData();

    public abstract String getGameVersionName() ;

    /**
     * Writes the preference only when the value changes; commit writes it synchronously before
     * returning.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        if(this.soundEnabled!=soundEnabled) {
            this.soundEnabled = soundEnabled;
            prefs.edit().putBoolean("is_s_e", this.soundEnabled).commit();
        }
    }

    public abstract boolean isInterstitialEnabled() ;

    public abstract boolean isRewardedEnabled() ;

    public abstract boolean isBannerEnabled() ;

    @Override
    public abstract boolean isFullVersion();

    public abstract boolean isGdprEnabled();

    public abstract boolean isDebugInfoEnabled();

    public abstract boolean isAdsDisabled();

    public abstract IInterstitialManager createInterstitialManager(Activity activity);

    public abstract boolean isCoinsEnabled();

    public abstract boolean isOffersEnabled();

    public abstract boolean isConsentFeatureEnabled();

    public abstract int getInterstitialFrequency();

    @Override
    public String getRequestDebugInfo(long rand) {
        if(!isDebugInfoEnabled()){
            return null;
        }
        return "p0="+appVersion+"&p1="+uuid+"&p2="+System.currentTimeMillis()+"&p3="+rand+"&p4="+adSourceId;

    }


    @Override
    public void statisticEvent(String event, String categoryValue, String idValue) {
        Analytics.logEvent(event, categoryValue, idValue);
    }

    @Override
    public void statisticEvent(String event, String[] categoryKeys, String[] categoryValues) {
        Analytics.logEventWithParams(event, categoryKeys, categoryValues);
    }

    public abstract String getAdSourceName();

    public abstract String getAdVarAppId();
    public abstract String getCurrentPackId();
    public abstract String getAdMobBannerId();
    public abstract String getAdMobInterstitialId();
    public abstract String getAdMobRewardedId();
    public abstract boolean isAdsTestingEnabled();
    public abstract boolean isTestMode();
    public abstract boolean isPromoEnabled();
    public abstract String getConsentPublisherId() ;

    @Override
    public boolean limit(Constants.AD_WHERE where, SomeStringReason reason) {
        // Ad-free thresholds rise by placement: interstitial and in-game dialogs use 100, exit and
        // end-of-pack dialogs 200, banners 300. For an ad-free status of 150, the interstitial is
        // limited but the exit dialog is not.
        boolean limitAdsFree = false;
        if (where != null) {
            switch (where) {
                // Rewarded video is never limited by ad-free status.
                case GAME_DEFAULT_REWARDED_VIDEO:
                    break;
                case GAME_WIN_SCREEN_INTERSTITIAL:
                case IN_GAME_TEXT_DIALOG:
                    limitAdsFree = !isAdsFreeStatusBelow(100);
                    break;
                case EXIT_GAME_TEXT_DIALOG:
                case END_PACK_TEXT_DIALOG:
                    limitAdsFree = !isAdsFreeStatusBelow(200);
                    break;
                case MAIN_MENU_BANNER:
                case GAME_WIN_SCREEN_BANNER:
                case GAME_DEFAULT_BANNER:
                case LEVEL_PACKS_LIST_BANNER:
                    limitAdsFree = !isAdsFreeStatusBelow(300);
                    break;
                default:
                    Log.e("varrav_tmplt_old", "bad ads where in choseAd where:" + where);
            }
        }
        if (limitAdsFree) {
            if (reason != null) {
                reason.setReason("laf");
            }
            return true;
        }
        boolean limitLocalNetwork = false;
        if (where != null) {
            switch (where) {
                case GAME_WIN_SCREEN_INTERSTITIAL:
                    // The win-screen interstitial is held back while the stored counter is below
                    // the configured frequency; with a frequency of 3 and a counter of 1 it is
                    // limited, and at 3 it is not. A frequency of 0 or less turns this off.
                    int cnt=getInterstitialFrequency();
                    if(cnt> 0) {
                        int cntL = prefs.getInt("en_rnd_cnt", 0);
                        if(cntL<cnt){
                            limitLocalNetwork = true;
                        }
                    }
                    break;
            }
        }
        if(limitLocalNetwork) {
            if(reason!=null){
                reason.setReason("lln");
            }
            return true;
        }
        return false;
    }

    public abstract int getAdFreePlusPrice();
    public abstract int getAdFreePlusPlusPrice();
    public abstract String getServerName();
    public abstract int getServerPort();

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Map<String, Set<String>> getLocaleAliases() {
        return LocaleUtils.RES_MAPPING;
    }

    /**
     * Returns -1 when no download is recorded for this pack id.
     */
    public long getDownloadId(String zallaVioId){
        String key=getDownloadIdKey(zallaVioId);
        return prefs.getLong(key,-1);
    }

    public boolean hasDownloadId(String zallaVioId){
        String key=getDownloadIdKey(zallaVioId);
        return prefs.getLong(key,-1)!=-1;
    }

    public DownloadInfo getDownloadInfo(String zallaVioId) {
        long downloadId=getDownloadId(zallaVioId);
        return getDownloadInfoById(downloadId);
    }

    /**
     * Reads the pack id and file URI stored under this download id; when either is absent or the
     * URI cannot be parsed it returns null and leaves the preferences untouched.
     */
    public DownloadInfo getDownloadInfoById(long downloadId) {
        String keyPack=getDownloadZallaVioKey(downloadId);
        String zallaVioId;
        Uri fileUri;
        zallaVioId=prefs.getString(keyPack,null);
        String keyFile=getDownloadFileUriKey(downloadId);
        try {
            fileUri=Uri.parse(prefs.getString(keyFile,null));
        }catch(Exception e){
            Log.e("varrav_tmplt_old", "while getDownloadedFileUri downloadId:" + downloadId);
            fileUri=null;
        }
        if(zallaVioId==null || fileUri==null){
            Log.e("varrav_tmplt_old", "while clearDownloadInfo zallaVioId:" + zallaVioId+" fileUri:"+fileUri+" downloadId:"+downloadId);
            return null;
        }
        DownloadInfo downloadInfo=new DownloadInfo(zallaVioId,downloadId,fileUri);
        Log.d("varrav_tmplt_old", "clearDownloadInfo downloadInfo: " + downloadInfo);
        // Each successful read removes all three keys, so a download can be fetched only once; a
        // second call for the same id returns null.
        prefs.edit()
                .remove(getDownloadZallaVioKey(downloadInfo.downloadId))
                .remove(getDownloadFileUriKey(downloadInfo.downloadId))
                .remove(getDownloadIdKey(downloadInfo.zallaVioId))
                .commit();
        return downloadInfo;
    }

    /**
     * Preference keys link the two directions; for pack "abc" and download 42 they are dwn_id_abc
     * to 42, dwn_lp_id_42 to abc, and dwn_file_uri_42 to the URI.
     */
    public final String getDownloadIdKey(String zallaVioId) {
        String keyPack = "dwn_id_" + zallaVioId;
        return keyPack;
    }

    public final String getDownloadZallaVioKey(long downloadId) {
        String keyPack = "dwn_lp_id_" + downloadId;
        return keyPack;
    }

    public final String getDownloadFileUriKey(long downloadId) {
        String keyFile = "dwn_file_uri_" + downloadId;
        return keyFile;
    }

    /**
     * Falls back to defValue when the pack or its title is null or when localization returns null.
     */
    public String localizePackTitle(ZallaVio pack, String defValue){
        String buf=null;
        if (pack!=null && pack.getTitle() != null) {
            buf = LocaleUtils.localize(LocaleUtils.getSystemLocale(this,true), pack.getTitle(), defValue);
        }
        String title=defValue;
        if(buf!=null){
            title=buf;
        }
        return title;
    }

    public LevelPackCategory getZallaVioFilterCategory(){
        // Only the category id is stored; it is turned back into a category by the subclass
        // lookup, and an absent preference passes null to it.
        return findZallaVioCategory(prefs.getString("lpl_filter_category",null));
    }

    public void setZallaVioFilterCategory(LevelPackCategory category){
        if(category==null){
            prefs.edit().remove("lpl_filter_category").commit();
        }else {
            prefs.edit().putString("lpl_filter_category", category.getId()).commit();
        }
    }

    public abstract LevelPackCategory findZallaVioCategory(String id);

    public abstract LevelPackCategory getZallaVioCategoryById(int id);

    public abstract Constants.AppsForCoinsListType getAppsForCoinsListType();

    public abstract boolean isInitialGameData();

    public abstract int getReplayLevelIdx();

    public abstract void requestPostponedTapjoyConnect();

    public abstract void onMainActivityStarted();

    public abstract void onMainActivityStopped();

    @Override
    public void onActivityStart() {
        Log.e("varrav_tmplt_old", "resetCacheInstalledApps");
        // Marks the installed-package cache stale, so the next query rescans the device.
        needUpdateInstalledApps=true;
    }


    /**
     * A result held back while no listener was registered is handed over first, and no new request
     * is made in that case.
     */
    public void tryToUpdateConsentStatus() {
        Log.e("varrav_tmplt_2z","tryToUpdateConsentStatus isConsentStatusWasUpdatedButNotConsumed:"+consentStatusPending);
        if(consentStatusPending && consentUpdateListener!=null){
            consentStatusPending=false;
            consentUpdateListener.consentStatusUpdated();
            return;
        }
        try {
            // A new request is sent only when the consent feature is on, the game data is not in
            // its initial state, and the helper reports that an update can be made.
            if(isConsentFeatureEnabled() && !isInitialGameData() && ConsentHelper.getInstance().isConsentStatusUpdateAvailable()) {
                String[] allSupportedLocales=null;
                List<String> supportedLocales = getSupportedLocales();
                if (supportedLocales != null) {
                    allSupportedLocales = supportedLocales.toArray(new String[0]);
                }
                int formVariant=getConsentFormVariant();
                String urlGdprForm = "file:///android_asset/consentform.html";
                // Variant 0 uses the default form, variant 2 the p2 form, and any other value the
                // p form.
                if(formVariant==2) {
                    urlGdprForm = "file:///android_asset/consentform_p2.html";
                }else if(formVariant!=0) {
                    urlGdprForm = "file:///android_asset/consentform_p.html";
                }
                String publisher=getConsentPublisherId();
                ConsentHelper.getInstance().setupConsentForm(allSupportedLocales, urlGdprForm, publisher);
                ConsentHelper.getInstance().updateStatus(new IConsentUpdateStatusListener() {
                    @Override
                    public void consentStatusUpdated() {
                        // Records that a status arrived; with no listener registered it is kept as
                        // pending for tryToUpdateConsentStatus or setConsentAvailable to deliver
                        // later.
                        consentStatusReceived=true;
                        if(consentUpdateListener!=null){
                            consentUpdateListener.consentStatusUpdated();
                        }else{
                            consentStatusPending=true;
                        }
                    }
                });
            }else{
                Log.e("varrav_tmplt_2z","cannot tryToUpdateConsentStatus getGameData().isInitial():"+isInitialGameData() +" isConsentStatusUpdateCurrentlyAvailable:"+ConsentHelper.getInstance().isConsentStatusUpdateAvailable()+" isConsentFeatureEnable: "+isConsentFeatureEnabled());
            }
        }catch(Exception e){
            Log.e("varrav_tmplt_2z","err in tryToUpdateConsentStatus e:"+e);
            e.printStackTrace();
        }
    }

    public void tryToCallConsent(Activity activity) {
        Log.e("varrav_tmplt_2z","tryToCallConsent activity:"+activity);
        try {
            // The form is shown only when the consent helper reports that initial consent is still
            // needed.
            if(ConsentHelper.getInstance().needInitialConsent()) {
                showConsentForm(activity);
            }
        }catch(Exception e){
            Log.e("varrav_tmplt_2z","err in tryToCallConsent e:"+e);
            e.printStackTrace();
        }
    }

    public void showConsentForm(Activity activity) {
        try {
            ConsentHelper.getInstance().callConsentForm(new IConsentFormListener() {
                @Override
                public void onConsentFormClosed(IConsentManager.ConsentStatus status, Boolean userPrefersAdFree) {
                    statisticEvent("consent", "formClosed",
                            status.name());
                    try {
                        // After the form closes, the ad manager is given the fresh GDPR flag, so
                        // later ad requests use the user's choice.
                        adManager.setIsAffectedByGDPR(ConsentHelper.getInstance().isAffectedByGDPR());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    statisticEvent("consent", "formError", errorDescription);
                }

                @Override
                public void onConsentFormLoaded() {
                    statisticEvent("consent", "formLoaded", "ok");
                }

                @Override
                public void onConsentFormOpened() {
                    statisticEvent("consent", "formOpened", "ok");
                }
            }, activity);
        }catch(Exception e){
            Log.e("varrav_tmplt_2z","err in callConsent e:"+e);
            e.printStackTrace();
        }
    }

    @Override
    public void mainNetworkStatusChanged(NetworkUtil.NetworkType networkType) {
        // Observers are told only when the type differs from the last one stored.
        if(networkType!=this.networkType){
            this.networkType=networkType;
            for(INetworkStatusObserver networkObserver:networkObservers){
                networkObserver.networkStatusChanged(this.networkType);
            }
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkOn(this);
    }

    public abstract List<String> getSupportedLocales();

    @Override
    public String getPackageId(){
        // A non-null debug constant overrides the real package name.
        if(Constants.___DBG_PACKAGE_ID !=null){
            return Constants.___DBG_PACKAGE_ID;
        }
        return getPackageName();
    }

    @Override
    public String getAppName(String packageName) {
        PackageManager pm = getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Returns null when the package is not installed.
        final String applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : null;
        return applicationName;
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        // A null name is never looked up; it always gives false.
        if(packageName==null){
            return false;
        }
        refreshInstalledApps();
        // The lock is held during the lookup so a concurrent rebuild cannot clear the set midway.
        synchronized (installedAppsLock) {
            try {
                if (installedApps == null) {
                    return false;
                }
                return installedApps.contains(packageName);
            }catch(Throwable t){
                Log.e("varrav_tmplt_old", "cannot check isAppInstalled packageId:" + packageName + " t:"+t);
            }
            return false;
        }
    }

    @Override
    public Set<String> getInstalledApps() {
        // Returns a copy made under the lock, or an empty set, so the result is never null and
        // callers cannot change the cache.
        refreshInstalledApps();
        Set<String> result=null;
        synchronized (installedAppsLock) {
            try {
                if (installedApps != null) {
                    result = new HashSet<>(installedApps);
                }
            }catch(Throwable t){
                Log.e("varrav_tmplt_old", "cannot getInstalledApps t:" + t);
            }
        }
        if(result==null){
            result=new HashSet<>();
        }
        return result;
    }

    @Override
    public void networkChangeFired(Context context) {
        if(updateSystem!=null){
            updateSystem.onReceiveNetwork();
        }
    }

    @Override
    public void bootFired(Context context) {
        if(updateSystem!=null){
            updateSystem.onReceiveBoot();
        }
    }

    @Override
    public void alarmFired(Context context, Intent intent) {
        if(updateSystem!=null){
            updateSystem.onReceiveAlarm(intent);
        }
    }

    @Override
    public void inactivityAlarmFired(Context context, Intent intent) {
        if(updateSystem!=null){
            updateSystem.onReceiveInactivityAlarm(intent);
        }
    }

    /**
     * Notifies the listener only when consent is available and a status has been received and a
     * listener is registered.
     */
    public void setConsentAvailable(boolean flag){
        this.consentAvailable=flag;
        if(consentAvailable && consentStatusReceived && consentUpdateListener!=null){
            consentUpdateListener.consentStatusUpdated();
        }
    }

    public void requestNotificationPermission(final String notificationType, final Activity activity){
        final ISystemPermissionManager permissionManager=getPermissionManager();
        final Constants.SystemPermission permission= Constants.SystemPermission.POST_NOTIFICATIONS;
        // Three paths: already granted marks consent available; rationale needed shows a dialog
        // whose button requests the permission; otherwise it asks directly on the first time, and
        // after that only marks consent available. All requests use code 100.
        if (!permissionManager.isPermissionGranted(permission)) {
            if (permissionManager.shouldShowRequestPermissionRationale(permission)) {
                AppUtils.showAlertDialog(activity, getString(R.string.notifications_rationale_dialog_title), getString(R.string.notifications_rationale_dialog_message_prefix) + notificationType, new Runnable() {
                    @Override
                    public void run() {
                        permissionManager.requestPermissions(permission, 100,true);
                    }
                }, "Ok");
            } else {
                if (!permissionManager.isPermissionEverRequested(permission)) {
                    permissionManager.requestPermissions(permission, 100, true );
                }else{
                    setConsentAvailable(true);
                }
            }
        }else{
            setConsentAvailable(true);
        }
    }

    public void removeViewFromParent(View adView) {
        // Detaches the view only in the full version; otherwise it stays in its parent.
        if(adView!=null && isFullVersion()) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
    }

}
