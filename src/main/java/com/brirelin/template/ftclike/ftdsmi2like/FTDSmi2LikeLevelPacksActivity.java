/*
 * Level pack list screen: it builds the pack list from the application, caches each pack's rounds,
 * title and stars, and routes a tap to opening, downloading or a store page. rebuildPackCache
 * fills levelPacks and packCache, and updateCounter and the adapter read them, so onResume
 * rebuilds before counting or refreshing. onCreate registers the activity with the application and
 * the ad manager, and onDestroy undoes those registrations. openZallaVio applies the star lock and
 * shows a one-time help overlay before the main activity starts.
 */
package com.brirelin.template.ftclike.ftdsmi2like;

import analytics.Analytics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.Constants;
import com.brirelin.common.IVersionListener;
import com.brirelin.common.locale.ILocalizable;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.storage.MoreLevelsInfo;
import com.brirelin.template.AppUtils;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeApplication;
import com.brirelin.template.zallavio.AZallaVioActivity;
import com.brirelin.template.zallavio.ALevelPacksActivity;
import com.brirelin.template.zallavio.storage.ILevel;
import com.brirelin.template.zallavio.storage.ILevelSD;
import com.brirelin.template.zallavio.storage.ZallaVio;
import com.brirelin.template.zallavio.storage.ZallaVioSD;
import com.brirelin.template.zallavio.storage.Round;

import ads.manager.BannerManager;

import levels.DownloadInfo;
import levels.IngamePromoConfig;
import levels.LevelPackCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FTDSmi2LikeLevelPacksActivity<L extends ILevel, LSD extends ILevelSD>
        extends ALevelPacksActivity
        implements IVersionListener {

    /**
     * Created in onCreate, so the lifecycle methods that use it assume onCreate has already run.
     */
    public BannerManager bannerAd;
    /**
     * Null until the first rebuildPackCache call, and replaced as a whole list on each rebuild.
     */
    public List<ZallaVio> levelPacks;

    public PackCache packCache;

    @Override
    public BaseAdapter getListAdapter() {
        // Created lazily on first use and reused after that, so every refresh notifies the same
        // adapter instance.
        if (packAdapter == null) {
            packAdapter = new FTDSmi2LikeLevelPacksAdapter(getApp(), this, getLayoutInflater());
        }
        return packAdapter;
    }

    public FTDSmi2LikeLevelPacksAdapter packAdapter;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ac_levelpacks_ftdsmi2like);
    }

    /**
     * Shared by all instances and incremented once per download request, so each request gets its
     * own debug info value.
     */
    public static long debugInfoCounter = 0;

    @Override
    public void onPackDownloaded(DownloadInfo downloadInfo) {
        // The cache is rebuilt before the list is notified, so the downloaded pack's rounds and
        // stars are already in place when rows redraw.
        rebuildPackCache();
        getListAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(View view, final int actualPosition) {
        try {
            List<ZallaVio> visiblePacks = getVisiblePacks(true);
            // Positions run as filtered packs first, then any remaining-pack rows, then
            // more-levels entries. With 10 visible packs and 2 remaining, 0–9 are packs, 10–11
            // reach the final alert, and position 12 maps to more-levels index 12 − (10 + 2 − 1) −
            // 1 = 0.
            if (getApp().getMoreLevelsCount() > 0 &&
                    actualPosition > visiblePacks.size() + (hasMoreLevelsItem() ? getApp().getRemainingPackCount() : 0) - 1) {
                MoreLevelsInfo moreLevelsInfo = (MoreLevelsInfo) getApp().getMoreLevelsInfos().get(
                        actualPosition - (visiblePacks.size() + (hasMoreLevelsItem() ? getApp().getRemainingPackCount() : 0) - 1) - 1);
                final String packageId = moreLevelsInfo.getPackageId();
                try {
                    // The reward call has its own catch, so a failure there does not stop the
                    // store page from opening.
                    getApp().adManager.getRewardManager().
                            waitForReward(packageId, 0, null, Constants.AD_WHERE.MORE_LEVELS_LIST_BUTTON.getId());
                } catch (Exception e) {}

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
            } else if (actualPosition >= 0 &&
                    actualPosition <= visiblePacks.size() - 1) {
                final ZallaVio resource = visiblePacks.get(actualPosition);
                // Pack indexes start at 0, while pack numbers in ids and dialogs start at 1.
                final int packNumber = resource.getIdx() + 1;

                // Packs below the free count open directly, without any purchase or download
                // check.
                if (resource.getIdx() < getApp().getFreePackCount()) {
                    openZallaVio(resource);

                } else {
                    final String prefix = getApp().getPackIdPrefix();
                    String packId = getApp().buildZallaVioId(prefix, packNumber);
                    // The order of checks decides the dialog: an unpurchased pack offers a
                    // download, an extracted pack either opens or is reported as corrupted, and
                    // otherwise the pack is treated as downloading.
                    if (!getApp().isPackPurchased(packId)) {
                        showDownloadDialog(
                                prefix, packNumber,
                                getString(R.string.download_level_pack), String.format(getString(R.string.do_you_want_to_download_level_pack_stars), "#" + packNumber));
                    } else if (getApp().isPackExtracted(packId)) {
                        if (getApp().isPackNotDownloaded(packId)) {
                            showDownloadDialog(
                                    prefix, packNumber,
                                    getString(R.string.corrupted_level_pack), getString(R.string.unable_to_load_level_pack));

                        } else {
                            openZallaVio(visiblePacks.get(actualPosition));

                        }

                    } else {    // downloading

                        // When a download id exists the user can cancel it; without one the
                        // earlier download has ended without extracting, so a repeat download is
                        // offered.
                        if (getApp().hasDownloadId(packId)) {
                            final Runnable onYesClicked = new Runnable() {
                                @Override
                                public void run() {
                                    // The id is checked again because the download may finish
                                    // between showing the dialog and the user's answer.
                                    if (getApp().hasDownloadId(packId)) {
                                        getApp().stopDownload(packId);
                                    }
                                }
                            };
                            AppUtils.showConfirmDialog(this, getString(R.string.break_download),
                                    getString(R.string.levels_still_not_downloaded),
                                    onYesClicked, null,
                                    getString(R.string.yes), getString(R.string.no));
                        } else {
                            showDownloadDialog(
                                    prefix, packNumber,
                                    getString(R.string.repeat_download), getString(R.string.levels_not_downloaded_possible_problems));
                        }
                    }
                }

            } else {
                AppUtils.showAlertDialog(this, getString(R.string.under_construction_dialog_title),

                        getString(R.string.this_level_will_come_soon), null,
                        getString(R.string.ok));

            }
        } catch (Exception e) {}
    }

    public void showDownloadDialog(final String prefix, final int packNumber,
                                   final String title, final String message) {
        Runnable onYesClick = new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> packNumbers = new ArrayList<>();
                packNumbers.add(packNumber);
                // Network is checked first, then storage; each failure shows its own toast and
                // starts nothing.
                if (NetworkUtil.isNetworkOn(getApp())) {
                    try {
                        if (getApp().hasStorageDirs()) {
                            for (int packId : packNumbers) {
                                String packName = getApp().buildZallaVioId(prefix, packId);
                                FTCGameLikeApplication.ServerRequestSource request =
                                        new FTCGameLikeApplication.ServerRequestSource("" + packName, getApp().getServerChooser(), getApp().getRequestDebugInfo(debugInfoCounter++));
                                getApp().startDownload(request, packName, "#" + packId);
                                // The pack is marked purchased as soon as its download starts, so
                                // the next tap follows the extracted or downloading branch instead
                                // of offering the purchase again.
                                getApp().markPurchased(packName);
                                Analytics.logEvent("PurchaseZallaVio", "zallaVioId", packName);
                            }
                            // The list is refreshed so rows reflect the new purchased and
                            // downloading state at once.
                            getListAdapter().notifyDataSetChanged();
                            if (packNumbers.size() > 1) {
                                Toast.makeText(FTDSmi2LikeLevelPacksActivity.this,
                                        String.format(getString(R.string.downloading_n_levels), packNumbers.size()), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(FTDSmi2LikeLevelPacksActivity.this, getString(R.string.problems_with_file_storage), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception eep) {
                        Toast.makeText(FTDSmi2LikeLevelPacksActivity.this, getString(R.string.problems_with_downloading), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FTDSmi2LikeLevelPacksActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        };
        Runnable onNoClick = null;
        AppUtils.showConfirmDialog(FTDSmi2LikeLevelPacksActivity.this, title,
                message, onYesClick, onNoClick, getString(R.string.yes), getString(R.string.no));
    }

    @Override
    public FTDSmi2LikeApplication getApp() {
        return (FTDSmi2LikeApplication) getApplication();
    }

    /**
     * With applyFilter false, or when no promo config exists, the unfiltered levelPacks list is
     * returned unchanged.
     */
    public List<ZallaVio> getVisiblePacks(boolean applyFilter) {
        if (!applyFilter) {
            return levelPacks;
        }
        IngamePromoConfig filter = getApp().getIngamePromoConfig();
        if (filter != null) {
            LevelPackCategory category = getApp().getZallaVioFilterCategory();
            // The filter is given the application's current filter category, so the visible list
            // changes when that category changes.
            return filter.filterLevelPacks(category, levelPacks);
        }
        return levelPacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application keeps a reference to this screen, and the listener is added only if
        // absent, so a recreated activity is not registered twice.
        getApp().levelListActivity = this;
        if (!getApp().versionListeners.contains(this)) {
            getApp().versionListeners.add(this);
        }
        LinearLayout admobLl = (LinearLayout) findViewById(R.id.admob_ll);
        bannerAd = new BannerManager(this, admobLl, Constants.AD_WHERE.LEVEL_PACKS_LIST_BANNER, getApp().adManager);
        getApp().adManager.addAdVarListener(bannerAd);
        helpView = findViewById(R.id.help);
        helpImage = (ImageView) findViewById(R.id.help_image);
        // The help overlay starts hidden; openZallaVio shows it the first time a pack is opened.
        helpView.setVisibility(View.INVISIBLE);

        final View okButton = findViewById(R.id.help_ok);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpView.setVisibility(View.INVISIBLE);
                    // The bitmap is cleared when the overlay closes so the view no longer holds
                    // the help image.
                    helpImage.setImageBitmap(null);
                    Intent intent = new Intent(FTDSmi2LikeLevelPacksActivity.this, TemplateApplication.instance.getMainActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    public View helpView;
    public ImageView helpImage;

    @Override
    public void onDestroy() {
        // Each registration made in onCreate is undone here before the superclass runs.
        getApp().levelListActivity = null;
        if (packAdapter != null) {
            packAdapter.imageLoader.clearMemoryCache();
        }
        bannerAd.onDestroy();
        getApp().adManager.removeAdVarListener(bannerAd);
        getApp().versionListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before updateCounter, which reads packCache.totalStars and would fail while
        // packCache is still null.
        rebuildPackCache();
        getApp().checkDownloadedPacks();
        updateCounter();
        getListAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is managed from onStart and unloaded in onStop, so it is active only while
        // the screen is visible.
        bannerAd.manageBannerAd(null);
    }

    @Override
    public void onStop() {
        bannerAd.unloadAdIfActive();
        super.onStop();
    }

    public void rebuildPackCache() {
        FTDSmi2LikeApplication app = getApp();
        ArrayList<ZallaVio> packs = new ArrayList<ZallaVio>();
        // Packs are created by index from 0 to getPackCount() − 1, matching the 0-based index used
        // in clicks.
        for (int i = 0; i < app.getPackCount(); i++) {
            packs.add(app.createZallaVio(i));
        }
        levelPacks = packs;
        if (packCache == null) {
            packCache = new PackCache();
        }
        // The existing cache object is reused: entries are cleared and totalStars restarts at 0
        // before summing. For three packs with 5, 0 and 12 stars the total becomes 17.
        packCache.entries.clear();
        packCache.totalStars = 0;
        for (ZallaVio zallaVio : levelPacks) {
            String packId = zallaVio.getId();
            PackEntry pe = new PackEntry(packId);
            packCache.totalStars += pe.stars;
            packCache.entries.put(packId, pe);
        }
    }

    /**
     * Snapshot of one pack's saved state, rounds, description and star count, taken when the cache
     * is rebuilt.
     */
    public class PackEntry<L extends ILevel, LSD extends ILevelSD> {

        public ZallaVioSD<LSD> zallaVioSD;
        public List<Round<L, LSD>> rounds;
        public String name;
        public int stars;

        public PackEntry(String packId) {
            zallaVioSD = getApp().getZallaVioSd(packId);
            // Levels load only for embedded or extracted packs; for others rounds stays null, and
            // name and stars are still computed.
            if (getApp().isBundledPackEmbedded(packId) || getApp().isPackExtracted(packId)) {
                FTCGameLikeApplication gameApp = getApp();
                FTCGameLikeApplication.LevelsWithDir<L> loadedLevels = gameApp.loadLevels(packId, false);
                List<Round<L, LSD>> packRounds = null;
                if (loadedLevels != null && loadedLevels.levels != null) {
                    packRounds = new ArrayList<Round<L, LSD>>();
                    int idx = 0;
                    for (L level : loadedLevels.levels.getLevels()) {
                        // Round indexes follow the order of the loaded levels, starting at 0, and
                        // that same index selects each level's saved state.
                        packRounds.add(new Round<L, LSD>(idx, level, loadedLevels.dir,
                                zallaVioSD.getLevelSD(idx, (LSD) gameApp.getLevelSd(level))));
                        idx++;
                    }
                }
                rounds = packRounds;
            }
            name = getApp().getPackDescription(packId, zallaVioSD);
            FTDSmi2LikeApplication app = getApp();
            // The trailing number of the pack id is 1-based, so subtracting 1 rebuilds the pack at
            // its 0-based index.
            stars = app.calcStars(app.createZallaVio(app.parseTrailingNumber(packId) - 1), zallaVioSD);
        }
    }

    /**
     * Each lookup uses cached data when the pack has an entry, and otherwise asks the application
     * directly.
     */
    public class PackCache<L extends ILevel, LSD extends ILevelSD> {

        public Map<String, PackEntry<L, LSD>> entries = new ConcurrentHashMap<>();
        /**
         * −1 marks a total that has not been computed yet; updateCounter then falls back to the
         * application's total.
         */
        public int totalStars = -1;

        public String getTitle(String packId) {
            PackEntry packEntry = entries.get(packId);
            if (packEntry != null) {
                return packEntry.name;
            } else {
                return getApp().getPackTitle(packId);
            }
        }

        public List<Round<L, LSD>> getRounds(String packId) {
            PackEntry<L, LSD> packEntry = entries.get(packId);
            if (packEntry != null) {
                return packEntry.rounds;
            } else {
                return getApp().getRounds(packId);
            }
        }

        public boolean isPackLocked(ZallaVio zallaVio) {
            PackEntry entry = entries.get(zallaVio.getId());
            if (entry != null) {
                // Cached packs use the summed cache total, so lock state matches the stars shown
                // by updateCounter.
                return getApp().isLockedByStars(totalStars, zallaVio);
            } else {
                FTDSmi2LikeApplication app = getApp();
                return app.isLockedByStars(app.getTotalStars(), zallaVio);
            }
        }
    }

    public boolean hasMoreLevelsItem() {
        LevelPackCategory category = getApp().getZallaVioFilterCategory();
        // The remaining-pack rows appear only under the ALL and LESS_3_STARS categories, which
        // changes the position arithmetic in onItemClicked.
        return category == AZallaVioActivity.StarFilter.ALL || category == AZallaVioActivity.StarFilter.LESS_3_STARS;
    }

    public final void openZallaVio(ZallaVio resource) {
        final int totalStars = getApp().getTotalStars();
        // A pack above the player's star total stays closed unless the application grants access
        // to all packs.
        if (getApp().isLockedByStars(totalStars, resource) && !getApp().canAccessAllPacks()) {
            AppUtils.showAlertDialog(this, getString(R.string.not_enough_stars),
                    String.format(getString(R.string.not_enough_stars_desc), resource.getStarThreshold(), totalStars),
                    null, getString(R.string.yes));

        } else {
            // The chosen pack is stored on the application before the main activity starts, or
            // before the help overlay's OK button starts it.
            getApp().currentPackId = resource.getId();
            if (TemplateApplication.instance.isHowToShown()) {
                Intent intent = new Intent(FTDSmi2LikeLevelPacksActivity.this, TemplateApplication.instance.getMainActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                helpView.setVisibility(View.VISIBLE);
                Bitmap hintImage = null;
                // Images are tried in this order: the game or system locale hint, hint.jpg,
                // hint_en.jpg, then the PNG versions, with hint_ru.png first for a Russian system
                // locale.
                String locale = TemplateApplication.instance.getGameLocale();
                if (locale != null) {
                    hintImage = Analytics.loadAssetBitmap(this, "hint_" + locale + ".jpg");
                } else {
                    String systemLocaleId = LocaleUtils.getSystemLocale(getApp(), false);
                    hintImage = Analytics.loadAssetBitmap(this, "hint_" + systemLocaleId + ".jpg");
                }
                if (hintImage == null) {
                    hintImage = Analytics.loadAssetBitmap(this, "hint.jpg");
                }
                if (hintImage == null) {
                    hintImage = Analytics.loadAssetBitmap(this, "hint_en.jpg");
                }
                if (hintImage == null) {
                    String systemLocaleId = LocaleUtils.getSystemLocale(getApp(), false);
                    if (ILocalizable.ALocale.RU.getId().equals(systemLocaleId)) {
                        hintImage = Analytics.loadAssetBitmap(this, "hint_ru.png");
                        if (hintImage == null) {
                            hintImage = Analytics.loadAssetBitmap(this, "hint.png");
                        }
                    } else {
                        hintImage = Analytics.loadAssetBitmap(this, "hint.png");
                    }
                }
                helpImage.setImageBitmap(hintImage);
                // Marked as shown right away, so later pack opens skip the overlay and go straight
                // to the main activity.
                TemplateApplication.instance.setHowToShown();
            }
        }
    }

    public void updateCounter() {
        if (starsText != null) {
            StringBuilder buf = new StringBuilder();
            int packsTotalStars = packCache.totalStars;
            if (packsTotalStars == -1) {
                packsTotalStars = getApp().getTotalStars();
            }
            // Shown as earned/possible. For 17 stars, 30 stars per pack and 3 packs the text is
            // 17/90.
            buf.append(String.valueOf(packsTotalStars)).append('/').append(getApp().getStarsPerPack() * getApp().getPackCount());
            starsText.setText(buf.toString());
        }
    }

    @Override
    public void versionLoaded() {
        // The callback may come from another thread, so the rebuild and the adapter refresh are
        // posted to the UI thread, where list adapter updates must happen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rebuildPackCache();
                getListAdapter().notifyDataSetChanged();
            }
        });
    }
}
