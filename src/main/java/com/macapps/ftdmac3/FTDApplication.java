/*
 * Supplies the settings that the template's application classes ask for. Each value is either a
 * fixed literal or an integer or string resource, read again on every call. The server list
 * provider and the promo config are built on first use and then kept in fields. The update system,
 * interstitial manager and progress calculator are built anew on each call. The default game data
 * gets its one server from resources, while getServers and the servers taken from it go through
 * FtdServerListProvider.
 */
package com.macapps.ftdmac3;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.bravaren.template.CoinSource;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdVarData;
import com.brirelin.common.advar.mobile.IInterstitialManager;
import com.brirelin.common.rest.IServerListProvider;
import com.brirelin.common.storage.GameVersion;
import com.brirelin.common.storage.MoreLevelsInfo;
import com.brirelin.common.storage.ServerInfo;
import com.brirelin.common.update.AUpdateSystem;
import com.brirelin.template.DownloadBackend;
import com.brirelin.template.ftclike.ftd3like.FTD3LikeApplication;
import com.brirelin.template.zallavio.AZallaVioActivity.StarFilter;
import com.brirelin.template.zallavio.storage.Levels;
import com.brirelin.template.zallavio.storage.ZallaVioSD;

import app.ftd.ui.FtdServerListProvider;

import e4.ChartboostVungleInterstitialManager;

import levels.IngamePromoConfig;
import levels.LevelPackCategory;
import levels.ProgressCalculator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// The game's application: its settings come from res/values/config.xml and the server's game data.
public class FTDApplication extends FTD3LikeApplication<FTDLevel, FTDLevelSD, FTDGameData> {

    public FtdServerListProvider serverListProvider;
    public StarFilterConfig starFilterConfig;

    /**
     * Reads the integer resource on every call; nothing is cached here.
     */
    public int intRes(int id) {
        return getResources().getInteger(id);
    }

    // the game's server from the settings: server_ip, server_port, server_name
    public List<ServerInfo> createUpdateServerList() {
        List<ServerInfo> servers = new ArrayList<ServerInfo>();
        // One server, with the integer port passed as text; this list goes into the default game
        // data.
        servers.add(new ServerInfo(getString(R.string.server_ip), String.valueOf(getServerPort()), getServerName(), 1));
        return servers;
    }

    @Override
    public String getTag() {
        // The tag also serves as the ad source name below.
        return "ftdmac3";
    }

    // TemplateApplication

    @Override
    public int getDefaultCoins() {
        return intRes(R.integer.default_coins);
    }

    @Override
    public String getFlurryApiKey() {
        return getString(R.string.flurry_api_key);
    }

    @Override
    public String getGameTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public boolean isTutorialEnabled() {
        return true;
    }

    @Override
    public boolean isFreeCoinsEnabled() {
        return true;
    }

    @Override
    public int getRewardLimit() {
        // The reward limit, the offers limit and every category limit all read rewarded_coins.
        return intRes(R.integer.rewarded_coins);
    }

    @Override
    public int getOffersLimit() {
        return intRes(R.integer.rewarded_coins);
    }

    @Override
    public float getCoinMultiplier() {
        return 1f;
    }

    @Override
    public boolean hasInAppBilling() {
        return true;
    }

    @Override
    public String getBillingPublicKey() {
        return "";
    }

    @Override
    public String getSku400() {
        return "coins_400";
    }

    @Override
    public String getSku900() {
        return "coins_900";
    }

    @Override
    public String getSku2500() {
        return "coins_2500";
    }

    @Override
    public String getSku7000() {
        return "coins_7000";
    }

    @Override
    public String getSku25000() {
        return "coins_25000";
    }

    @Override
    public Class getMainActivityClass() {
        // The class that FTD3LikeLevelsActivity.startGame opens through getMainActivityClass.
        return FTDActivity.class;
    }

    @Override
    public CoinSource getCoinSource() {
        return CoinSource.INAPP_PURCHASE;
    }

    @Override
    public int getGamesCountThreshold() {
        return 3;
    }

    @Override
    public int getMinCoinsPerLevel() {
        // The minimum and the regular coins per level read the same resource, so they are always
        // equal.
        return intRes(R.integer.coins_per_level);
    }

    @Override
    public int getHintPrice() {
        return intRes(R.integer.hint_price);
    }

    @Override
    public int getCoinsPerLevel() {
        return intRes(R.integer.coins_per_level);
    }

    @Override
    public int getDefaultAdsFreeStatus() {
        return 0;
    }

    @Override
    public int getRateThreshold() {
        return 5;
    }

    // ASimpleApplication

    @Override
    public IngamePromoConfig getIngamePromoConfig() {
        // Built on first use and kept for later calls.
        if (starFilterConfig == null) starFilterConfig = new StarFilterConfig(this);
        return starFilterConfig;
    }

    @Override
    public Constants.IngamePromoDlgType getIngamePromoDialogType() {
        return Constants.IngamePromoDlgType.NONE;
    }

    @Override
    public int getAdFreePrice() {
        return intRes(R.integer.ad_free_price);
    }

    @Override
    public int getAdFreePlusPrice() {
        return intRes(R.integer.ad_free_plus_price);
    }

    @Override
    public int getAdFreePlusPlusPrice() {
        return intRes(R.integer.ad_free_plus_plus_price);
    }

    @Override
    public int getMaxAdsPerSession() {
        return 5;
    }

    @Override
    public int getLimitForCategory(int where) {
        return intRes(R.integer.rewarded_coins);
    }

    @Override
    public int getCooldownForCategory(int where) {
        // Every category reads the same cooldown resource, rewarded_coins_ceiling, whatever where
        // is.
        return intRes(R.integer.rewarded_coins_ceiling);
    }

    @Override
    public int getSessionCount() {
        // Sessions are counted as games played.
        return getGameplaysCount();
    }

    @Override
    public int getPolicyVersion() {
        return intRes(R.integer.policy_version);
    }

    @Override
    public int getConsentFormVariant() {
        return 0;
    }

    @Override
    public AUpdateSystem createUpdateSystem() {
        return new FTDUpdateSystem(this);
    }

    @Override
    public String getGameVersionName() {
        return null;
    }

    @Override
    public boolean isInterstitialEnabled() {
        return true;
    }

    @Override
    public boolean isRewardedEnabled() {
        return true;
    }

    @Override
    public boolean isBannerEnabled() {
        return true;
    }

    @Override
    public boolean isGdprEnabled() {
        return true;
    }

    @Override
    public boolean isAdsDisabled() {
        return false;
    }

    @Override
    public IInterstitialManager createInterstitialManager(Activity activity) {
        return new ChartboostVungleInterstitialManager(activity, adManager, this);
    }

    @Override
    public boolean isCoinsEnabled() {
        return false;
    }

    @Override
    public boolean isOffersEnabled() {
        return true;
    }

    @Override
    public boolean isConsentFeatureEnabled() {
        return true;
    }

    @Override
    public int getInterstitialFrequency() {
        return 2;
    }

    @Override
    public String getAdSourceName() {
        return getTag();
    }

    @Override
    public String getAdVarAppId() {
        return getPackageId();
    }

    @Override
    public String getAdMobBannerId() {
        return getString(R.string.admob_banner_id);
    }

    @Override
    public String getAdMobInterstitialId() {
        return getString(R.string.admob_interstitial_id);
    }

    @Override
    public String getAdMobRewardedId() {
        return getString(R.string.admob_rewarded_id);
    }

    @Override
    public boolean isAdsTestingEnabled() {
        return false;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isPromoEnabled() {
        return true;
    }

    @Override
    public String getConsentPublisherId() {
        return getString(R.string.consent_publisher_id);
    }

    @Override
    public String getServerName() {
        return getString(R.string.server_name);
    }

    @Override
    public int getServerPort() {
        return intRes(R.integer.server_port);
    }

    @Override
    public LevelPackCategory findZallaVioCategory(String id) {
        // A null id is looked up as an empty tag, and a null lookup result falls back to ALL.
        StarFilter filter = StarFilter.fromTag(id == null ? "" : id);
        return filter == null ? StarFilter.ALL : filter;
    }

    @Override
    public LevelPackCategory getZallaVioCategoryById(int id) {
        // An index for which fromIndex gives null also falls back to ALL.
        StarFilter filter = StarFilter.fromIndex(id);
        return filter == null ? StarFilter.ALL : filter;
    }

    @Override
    public Constants.AppsForCoinsListType getAppsForCoinsListType() {
        return Constants.AppsForCoinsListType.ADVAR;
    }

    @Override
    public void requestPostponedTapjoyConnect() {
    }

    @Override
    public List<String> getSupportedLocales() {
        return Arrays.asList("en", "ru", "de", "fr", "es", "it");
    }

    @Override
    public List<ServerInfo> getServers() {
        // Goes through the provider, which getServerListProvider builds on first use.
        return getServerListProvider().getServers();
    }

    @Override
    public ServerInfo getStatisticServerInfo() {
        // The first server of that list, so the list must not be empty; ad statistics below use
        // the same server.
        return getServers().get(0);
    }

    @Override
    public ServerInfo getAdVarStatServerInfo() {
        return getServers().get(0);
    }

    @Override
    public AdVarData getInitialAdVarData() {
        // Initial ad data: the app id comes from the package id, and the provider's server list is
        // passed in both server positions.
        return new AdVarData(getAdVarAppId(), 0, getServers(), new HashMap(), new HashMap(), false, false, true, 0, 0, null, null,
                getAppsForCoinsListType(), getIngamePromoDialogType(), 0, false, getServers(),
                Constants.InterstitialManagerType.WITH_PRELOAD, -1f, -1f, 0);
    }

    // FTCGameLikeApplication

    @Override
    public int getGameVersion() {
        return intRes(R.integer.game_version);
    }

    @Override
    public int getDefaultLevelPacksVersion() {
        return intRes(R.integer.level_packs_version);
    }

    @Override
    public boolean isDefaultDebugMode() {
        return false;
    }

    @Override
    public FTDGameData getDefaultGameData() {
        // Default game data holding the one server built from resources.
        return new FTDGameData(true, createUpdateServerList());
    }

    @Override
    public void initSavedGameData() {
    }

    @Override
    public int getServerVersion() {
        return intRes(R.integer.server_version);
    }

    @Override
    public boolean isVersionedConfigEnabled() {
        return true;
    }

    @Override
    public Type getGameDataType() {
        return FTDGameData.class;
    }

    @Override
    public Type getLevelsType() {
        // A TypeToken keeps the generic argument that a class literal would lose to erasure, so
        // Gson can build FTDLevel elements.
        return new TypeToken<Levels<FTDLevel>>() {}.getType();
    }

    @Override
    public Type getLevelPacksType() {
        return new TypeToken<GameVersion<FTDGameData>>() {}.getType();
    }

    @Override
    public Type getZallaVioSdType() {
        return new TypeToken<ZallaVioSD<FTDLevelSD>>() {}.getType();
    }

    @Override
    public IServerListProvider<ServerInfo> getServerListProvider() {
        // Built on first use and kept for later calls.
        if (serverListProvider == null) serverListProvider = new FtdServerListProvider(this);
        return serverListProvider;
    }

    @Override
    public FTDLevelSD getLevelSd(FTDLevel level) {
        // Every level starts with new, empty saved data, whatever the level.
        return new FTDLevelSD();
    }

    @Override
    public ProgressCalculator<FTDLevelSD> getProgressCalculator() {
        return new ProgressCalculator<FTDLevelSD>() {
            @Override
            public float getProgress(List<FTDLevelSD> levelsSavedData) {
                // The mean of the per-level progress, or 0 with no data: levels at 1, 0 and 0.5
                // give 0.5.
                if (levelsSavedData == null || levelsSavedData.isEmpty()) return 0f;
                float sum = 0f;
                for (FTDLevelSD sd : levelsSavedData) sum += sd.getProgress();
                return sum / levelsSavedData.size();
            }
        };
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public boolean isServerRequestEnabled() {
        return true;
    }

    @Override
    public boolean hasFullAccess() {
        return false;
    }

    @Override
    public byte[] scrambleBytes(byte[] bytes) {
        // Returns the given array unchanged.
        return bytes;
    }

    @Override
    public List<MoreLevelsInfo> getMoreLevelsInfo() {
        return null;
    }

    @Override
    public int getMoreLevelsLimit() {
        return 0;
    }

    @Override
    public DownloadBackend getDownloadBackend() {
        // First looks up the backend named in the current game data, with a second findByName
        // call, on the download_backend resource and NETROID, as its second argument.
        // currentVersion must be loaded before this runs.
        return DownloadBackend.findByName(currentVersion.getGameData().getDownloadBackend(), DownloadBackend.findByName(getString(R.string.download_backend), DownloadBackend.NETROID));
    }

    @Override
    public boolean isFullVersionByDefault() {
        return false;
    }

    // FTD3LikeApplication

    @Override
    public int getLevelsToCheckForDownload() {
        // Three levels past the current one.
        return 3;
    }
}
