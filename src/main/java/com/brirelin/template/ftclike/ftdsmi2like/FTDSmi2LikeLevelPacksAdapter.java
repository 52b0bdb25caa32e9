/*
 * Backs the level pack list. Each row position maps to a visible pack, a placeholder for a pack
 * not yet released, or a more-levels promotion, and getView fills a recycled row for that case.
 * Row counts come from the activity's visible pack lists and the application's pack, download and
 * more-levels data, and getView indexes those same lists by position, so the two must agree.
 * Thumbnails load asynchronously through the shared ImageLoader using the options built in the
 * constructor. The fade-in listener animates each URI on its first successful load.
 */
package com.brirelin.template.ftclike.ftdsmi2like;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.storage.MoreLevelsInfo;
import com.brirelin.template.AppUtils;
import com.brirelin.template.R;
import com.brirelin.template.zallavio.AZallaVioActivity;
import com.brirelin.template.zallavio.storage.ZallaVio;
import com.brirelin.template.zallavio.storage.Round;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import levels.LevelPackCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import anim.FadeAnimator;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FTDSmi2LikeLevelPacksAdapter extends BaseAdapter {
    public ImageLoader imageLoader;
    /**
     * One listener instance serves every displayImage call. Its state lives in a static list, so
     * all adapters share it.
     */
    public ImageLoadingListener imageListener = new FTDSmi2LikeLevelPacksAdapter.FadeInDisplayListener();
    public FTDSmi2LikeApplication app;
    public FTDSmi2LikeLevelPacksActivity activity;
    public LayoutInflater inflater;
    public DisplayImageOptions imageOptions;

    public static class FadeInDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static, so the record of faded URIs lasts for the process and spans all adapter
         * instances. Nothing removes entries, so a URI that faded once never fades again in this
         * process.
         */
        public static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // Fade in only the first time an image is shown
            if (loadedBitmap != null && !loadedUrls.contains(imageUri)) {
                FadeAnimator.fadeIn(view, 500);
                loadedUrls.add(imageUri);
            }
        }
    }

    /**
     * Builds the per-row display options and initializes the process-wide ImageLoader singleton
     * with a configuration based on the application context.
     */
    public FTDSmi2LikeLevelPacksAdapter(FTDSmi2LikeApplication app, FTDSmi2LikeLevelPacksActivity activity, LayoutInflater inflater) {
        this.app = app;
        this.activity = activity;
        this.inflater = inflater;
        DisplayImageOptions.Builder imageDisplayOptionsBuilder = new DisplayImageOptions.Builder();
        // Placeholders: the stub while loading, the empty image for an empty URI, and the error
        // image when loading fails.
        imageDisplayOptionsBuilder.showImageOnLoading(R.drawable.ic_stub);
        imageDisplayOptionsBuilder.showImageForEmptyUri(R.drawable.ic_empty);
        imageDisplayOptionsBuilder.showImageOnFail(R.drawable.ic_error);
        // Images are cached on disk but not in memory, so scrolling back decodes again from the
        // disk cache instead of keeping bitmaps alive.
        imageDisplayOptionsBuilder.cacheOnDisk(true);
        imageDisplayOptionsBuilder.cacheInMemory(false);
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves the decoded size but drops
        // alpha.
        imageDisplayOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        this.imageOptions = imageDisplayOptionsBuilder.build();
        ImageLoaderConfiguration.Builder imageLoaderConfigBuilder = new ImageLoaderConfiguration.Builder(app);
        // Caps the size of images decoded for the memory cache at 160x106 pixels.
        imageLoaderConfigBuilder.memoryCacheExtraOptions(160, 106);
        ImageLoaderConfiguration imageLoaderConfig = imageLoaderConfigBuilder.build();
        // getInstance returns the shared singleton, so this configuration applies to every user of
        // the loader in the process.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(imageLoaderConfig);
    }

    @Override
    public int getCount() {
        int count = 0;
        // A null full pack list means there is no data yet, so the list shows no rows.
        if (this.activity.getVisiblePacks(false) == null) {
            return count;
        }

        // Rows are the visible packs, plus one placeholder per remaining pack when the activity
        // shows them. Example: 5 visible packs, 2 remaining packs and 3 more-levels entries under
        // the ALL filter give 5 + 2 + 3 = 10 rows.
        count = this.activity.getVisiblePacks(true).size() + (this.activity.hasMoreLevelsItem() ? this.app.getRemainingPackCount() : 0);
        LevelPackCategory currentStarFilter = this.activity.getApp().getZallaVioFilterCategory();
        // More-levels rows are counted only under the ALL and LESS_3_STARS filters.
        if (currentStarFilter == AZallaVioActivity.StarFilter.ALL || currentStarFilter == AZallaVioActivity.StarFilter.LESS_3_STARS) {
            count += this.app.getMoreLevelsCount();
        }

        return count;
    }

    @Override
    public Object getItem(int j) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id follows the row's place in the list, not
        // the pack.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ZallaVioViewHolder viewContent;
        if (view == null) {
            // On first use of a row, inflates it without attaching it to the parent (the list
            // attaches it) and caches its child views in a holder stored as the tag.
            view = this.inflater.inflate(R.layout.ftdsmi2like_levelpacks_list_item, viewGroup, false);
            viewContent = new ZallaVioViewHolder();
            viewContent.image = (ImageView)view.findViewById(R.id.image);
            viewContent.lockIcon = view.findViewById(R.id.lock);
            viewContent.playIcon = view.findViewById(R.id.play);
            viewContent.header = view.findViewById(R.id.header);
            viewContent.header2 = view.findViewById(R.id.header2);
            viewContent.result = view.findViewById(R.id.result);
            viewContent.resultHeader = view.findViewById(R.id.result_header);
            // ImageView.setAlpha(int) takes 0-255, so 200 leaves the icons about 78% opaque.
            viewContent.lockIcon.setAlpha(200);
            viewContent.playIcon.setAlpha(200);
            viewContent.starsView = view.findViewById(R.id.stars);
            viewContent.restartButton = view.findViewById(R.id.restart_bttn);
            // A focusable button inside a list row would take focus and stop the row itself from
            // receiving item clicks.
            viewContent.restartButton.setFocusable(false);
            view.setTag(viewContent);
        } else {
            viewContent = (ZallaVioViewHolder)view.getTag();
        }

        // mode: 0 bundled pack, 1 downloadable pack, 2 under construction, 3 more levels
        int MODE_LOCK = 0;
        int MODE_SHOW_RESULT = 1;
        List<ZallaVio> allLevelPacks = this.activity.getVisiblePacks(false);
        List<ZallaVio> visibleLevelPacks = this.activity.getVisiblePacks(true);
        ZallaVio zallaVio = null;
        String packIdSuffix = null;
        // Locale used for the under-construction label; the more-levels branch looks up its own
        // locale from the application.
        String systemLocale = LocaleUtils.getSystemLocale(this.activity.getApplicationContext(), true);
        String imagePath;
        int mode;
        int shownPackNumber;
        // for downloadable packs: 0 downloaded, 1 downloading, 2 not downloaded
        int downloadState = -1;
        // Set only in the more-levels branch and read only when mode is 3.
        MoreLevelsInfo packageInfo = null;
        // More-levels rows come after the visible packs and the placeholders. Example: 5 visible
        // packs and 2 placeholders fill positions 0-6, so position 7 reads more-levels entry 7 -
        // (5 + 2 - 1) - 1 = 0.
        if (this.app.getMoreLevelsCount() > 0 && i > visibleLevelPacks.size() + (this.activity.hasMoreLevelsItem() ? this.app.getRemainingPackCount() : 0) - 1) {
            mode = 3;
            imagePath = "drawable://" + R.drawable.level_more;
            packageInfo = (MoreLevelsInfo)this.app.getMoreLevelsInfos().get(i - (visibleLevelPacks.size() + (this.activity.hasMoreLevelsItem() ? this.app.getRemainingPackCount() : 0) - 1) - 1);

            // Any exception in the version lookup chain is ignored, and the plain more-levels
            // image is kept.
            try {
                if (packageInfo.getPackageId().equals(this.app.currentVersion.getGameData().getNewVerId())) {
                    imagePath = "drawable://" + R.drawable.level_more_nv;
                }
            } catch (Exception e) {
            }

            // -1 marks the row as having no pack number, which selects header2 below.
            shownPackNumber = -1;
        } else if (i > visibleLevelPacks.size() - 1) {
            // A position past the visible packs that is still inside the placeholder range shows
            // an under-construction entry.
            mode = 2;
            imagePath = "drawable://" + R.drawable.level_under_coustruction;
            // Numbering continues after the full pack list. Example: 8 packs in total and 5
            // visible, so position 5 shows 8 + (5 - 4) = 9.
            shownPackNumber = allLevelPacks.size() + (i - (visibleLevelPacks.size() - 1));
            packIdSuffix = this.app.buildZallaVioId(this.app.getPackIdPrefix(), shownPackNumber);
        } else {
            zallaVio = visibleLevelPacks.get(i);
            // The shown number is the pack's own 1-based index, so filtering does not renumber
            // packs.
            shownPackNumber = zallaVio.getIdx() + 1;
            packIdSuffix = zallaVio.getId();
            // Packs with an index below the free count take their thumbnail from assets; the rest
            // need an extracted download.
            if (zallaVio.getIdx() < this.app.getFreePackCount()) {
                // The error image stays when the pack has no cached rounds; otherwise the first
                // round's background becomes the thumbnail.
                imagePath = "drawable://" + R.drawable.ic_error;
                mode = MODE_LOCK;
                List<Round> rounds = this.activity.packCache.getRounds(packIdSuffix);
                Round round;
                if (rounds != null && rounds.size() > 0) {
                    round = rounds.get(0);
                } else {
                    round = null;
                }

                if (round != null) {
                    imagePath = "assets://" + packIdSuffix + File.separator + round.getLevel().getBg();
                }
            } else {
                // An extracted pack shows the first round's background, read as a file from that
                // round's directory.
                boolean packFound = this.app.isPackExtracted(packIdSuffix);
                if (packFound) {
                    imagePath = "drawable://" + R.drawable.ic_error;
                    mode = MODE_SHOW_RESULT;
                    downloadState = 0;
                    List<Round> rounds = this.activity.packCache.getRounds(packIdSuffix);
                    Round round;
                    if (rounds != null && rounds.size() > 0) {
                        round = rounds.get(0);
                    } else {
                        round = null;
                    }

                    if (round != null) {
                        imagePath = "file://" + round.getZallaVioDir().getPath() + File.separator + round.getLevel().getBg();
                    }
                } else if (this.app.hasDownloadId(packIdSuffix)) {
                    // A recorded download id for the pack means a download is under way.
                    imagePath = "drawable://" + R.drawable.level_downloading;
                    mode = MODE_SHOW_RESULT;
                    downloadState = 1;
                } else {
                    // A pack that is neither extracted nor downloading is offered for download.
                    imagePath = "drawable://" + R.drawable.level_download;
                    mode = MODE_SHOW_RESULT;
                    downloadState = 2;
                }
            }
        }

        if (shownPackNumber > -1) {
            // Numbered rows show "#N" in header; the more-levels row hides header and shows its
            // label in header2.
            viewContent.header.setVisibility(View.VISIBLE);
            viewContent.header2.setVisibility(View.INVISIBLE);
            viewContent.header.setText("#" + shownPackNumber);
        } else {
            viewContent.header.setVisibility(View.INVISIBLE);
            viewContent.header2.setVisibility(View.VISIBLE);
            viewContent.header2.setText(R.string.more_levels);
        }

        // Every optional widget is reset here because a recycled row still carries the state of
        // the row it last showed.
        viewContent.lockIcon.setVisibility(View.VISIBLE);
        viewContent.playIcon.setVisibility(View.VISIBLE);
        viewContent.restartButton.setVisibility(View.INVISIBLE);
        viewContent.restartButton.setOnClickListener(null);
        viewContent.starsView.setVisibility(View.INVISIBLE);

        String buttonText;
        if (mode == 3) {
            viewContent.lockIcon.setVisibility(View.INVISIBLE);
            viewContent.playIcon.setVisibility(View.INVISIBLE);
            // The more-levels text comes from the entry's own localized text, resolved for the
            // system locale.
            viewContent.resultHeader.setText(LocaleUtils.localize(LocaleUtils.getSystemLocale(this.app, true), packageInfo.getText(), null));
            viewContent.result.setText("");
        } else if (mode == 2) {
            viewContent.lockIcon.setVisibility(View.INVISIBLE);
            viewContent.playIcon.setVisibility(View.INVISIBLE);
            viewContent.resultHeader.setText(R.string.date_expected);
            buttonText = LocaleUtils.localize(systemLocale, this.app.getLocalizedNames(), "???");
            viewContent.result.setText(buttonText);
        } else if (mode == 1) {
            if (downloadState == 0) {
                // A locked pack shows the star threshold and hides the play icon, and shows earned
                // stars only if it has saved progress. An unlocked pack shows its title and stars
                // and hides the lock.
                if (this.activity.packCache.isPackLocked(zallaVio)) {
                    if (this.app.hasSavedData(packIdSuffix)) {
                        viewContent.starsView.setVisibility(View.VISIBLE);
                    }

                    viewContent.resultHeader.setText(R.string.level_pack_stars_threshold);
                    buttonText = "" + zallaVio.getStarThreshold();
                    viewContent.result.setText(buttonText);
                    viewContent.playIcon.setVisibility(View.INVISIBLE);
                } else {
                    viewContent.starsView.setVisibility(View.VISIBLE);
                    viewContent.resultHeader.setText(R.string.found_diffs);
                    buttonText = this.activity.packCache.getTitle(packIdSuffix);
                    viewContent.result.setText(buttonText);
                    viewContent.lockIcon.setVisibility(View.INVISIBLE);
                }
            } else if (downloadState == 1) {
                // Downloading rows show only the status text, with neither lock nor play icon.
                viewContent.resultHeader.setText(R.string.status);
                viewContent.result.setText(R.string.downloading);
                viewContent.lockIcon.setVisibility(View.INVISIBLE);
                viewContent.playIcon.setVisibility(View.INVISIBLE);
            } else if (downloadState == 2) {
                viewContent.resultHeader.setText(R.string.status);
                // A purchased pack that is still not on the device gets the error wording instead
                // of the plain not-downloaded text.
                if (!this.app.isPackPurchased(packIdSuffix)) {
                    viewContent.result.setText(R.string.not_downloaded);
                } else {
                    viewContent.result.setText(R.string.not_downloaded_error);
                }

                viewContent.lockIcon.setVisibility(View.INVISIBLE);
                viewContent.playIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mode == 0) {
                // Bundled packs follow the same locked and unlocked rules as extracted downloads;
                // only the unlocked label differs.
                if (this.activity.packCache.isPackLocked(zallaVio)) {
                    if (this.app.hasSavedData(packIdSuffix)) {
                        viewContent.starsView.setVisibility(View.VISIBLE);
                    }

                    viewContent.resultHeader.setText(R.string.level_pack_stars_threshold);
                    buttonText = "" + zallaVio.getStarThreshold();
                    viewContent.result.setText(buttonText);
                    viewContent.playIcon.setVisibility(View.INVISIBLE);
                } else {
                    viewContent.resultHeader.setText(R.string.found);
                    buttonText = this.activity.packCache.getTitle(packIdSuffix);
                    viewContent.result.setText(buttonText);
                    viewContent.starsView.setVisibility(View.VISIBLE);
                    viewContent.lockIcon.setVisibility(View.INVISIBLE);
                }
            }

        }

        // && binds tighter than ||, so reset is offered for bundled packs and for extracted
        // downloads. It is never offered for placeholders, more-levels rows or packs not yet on
        // the device.
        boolean showReset = mode == 0 || mode == 1 && downloadState == 0;
        if (showReset && this.app.hasSavedData(packIdSuffix)) {
            viewContent.restartButton.setVisibility(View.VISIBLE);
            // A fresh listener carries this row's pack number and id; the earlier reset keeps a
            // recycled row from holding another pack's listener.
            viewContent.restartButton.setOnClickListener(new ResetLevelClickListener(this, shownPackNumber, packIdSuffix));
        }

        // Stars are filled only when an earlier branch made the stars view visible.
        if (viewContent.starsView.getVisibility() == View.VISIBLE) {
            View starsView = viewContent.starsView;
            FTDSmi2LikeLevelPacksActivity.PackEntry packEntry = (FTDSmi2LikeLevelPacksActivity.PackEntry)this.activity.packCache.entries.get(packIdSuffix);
            // Prefers the star count cached in the activity's pack cache and falls back to the
            // application's stored count when the pack has no entry.
            int starsCount = packEntry == null ? this.activity.getApp().getPackStarsById(packIdSuffix) : packEntry.stars;
            AppUtils.updateStarRating(starsView, starsCount);
        }

        ImageView imageView = viewContent.image;
        this.imageLoader.displayImage(imagePath, imageView, this.imageOptions, this.imageListener);
        return view;
    }

    /**
     * Holds the child views of one row, stored as the row's tag so findViewById runs only when a
     * row is inflated.
     */
    public class ZallaVioViewHolder {
        public ImageView image;
        public ImageView lockIcon;
        public ImageView playIcon;
        public TextView header;
        public TextView header2;
        public TextView result;
        public TextView resultHeader;
        public View starsView;
        public ImageButton restartButton;
    }
}
