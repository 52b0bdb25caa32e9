/*
 * A list adapter with one row per pack from application.getPacks(true, true). Each row shows the
 * title, star threshold, finished-level count, download or update status, star rating and an icon.
 * The constructor sets image display options and configures the Universal Image Loader singleton.
 * getView works out the icon URI: a built-in drawable or asset for some under-construction packs,
 * a bundled asset when the bundled copy has the same icon, otherwise a server URL from getIconUrl
 * that is kept in preferences. It then works out the title and reuses row views through
 * ViewHolder. It also sets up restart and recycle buttons. Their confirmation dialogs call
 * clearPackProgress or recycleGame and refresh the list when that returns true. Because getCount
 * and getView query the pack list on every call, rows follow the application's current list.
 */
package app.zallavio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirelin.common.rest.RestUtils;
import com.brirelin.template.AppUtils;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeApplication;
import com.brirelin.template.zallavio.storage.ZallaVio;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import anim.FadeAnimator;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ZallaVioAdapter extends BaseAdapter
{
    public FTCGameLikeApplication application;

    public Activity activity;

    public LayoutInflater inflater;

    /**
     * Static, so every adapter shares it. It goes up by one on each icon URL request and is passed
     * to getRequestDebugInfo.
     */
    public static long requestCounter = 0;

    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;
    /**
     * One listener instance is shared by all rows; its record of shown URIs is static.
     */
    public ImageLoadingListener fadeInListener = new FadeInImageListener();

    public ZallaVioAdapter(FTCGameLikeApplication application, Activity activity, LayoutInflater inflater)
    {
        this.application = application;
        this.activity = activity;
        this.inflater = inflater;

        // Rows show stub, empty and error drawables while loading, for a null URI, and on failure.
        // Images are cached on disk but not in memory, which is what lets getIconUrl find files in
        // the disk cache. RGB_565 takes 2 bytes per pixel instead of 4.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ic_stub);
        builder.showImageForEmptyUri(R.drawable.ic_empty);
        builder.showImageOnFail(R.drawable.ic_error);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();


        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(application);
        // Caps the decoded size kept for the memory cache at 160 by 160 pixels.
        configBuilder.memoryCacheExtraOptions(160, 160);
        final ImageLoaderConfiguration config = configBuilder.build();
        // Uses the process-wide loader, so this configuration affects every user of
        // ImageLoader.getInstance().
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }


    @Override
    public int getCount()
    {
        // Recomputed on every call, so the count matches the list getView indexes into.
        return application.getPacks(true, true).size();
    }

    @Override
    public Object getItem(int i)
    {
        // Rows are not exposed as items; getView looks a pack up by position itself.
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }


    /**
     * Puts the weight in front of the label with a space between them. For example, weight "12 MB"
     * with label "Not downloaded" gives "12 MB Not downloaded"; a null weight gives only the
     * label.
     */
    public String formatLabel(int stringId, String weight)
    {
        final String label = application.getString(stringId);
        if (weight != null)
        {
            return weight + " " + label;
        }
        return label;
    }

    /**
     * Returns the URL stored under id + "_url" only if the disk cache holds a file for it.
     * Otherwise it builds a new levelpackicon REST URL, stores it over the old one and returns it.
     * Each rebuild uses up one requestCounter value.
     */
    public String getIconUrl(String id)
    {
        String icon = application.prefs.getString(id + "_url", null);
        if (icon != null)
        {
            File imageFile = null;
            boolean cached = false;
            try
            {
                // Any exception from the disk cache is only logged and counts as not cached.
                imageFile = imageLoader.getDiskCache().get(icon);
                if (imageFile != null && imageFile.isFile())
                {
                    cached = true;
                }
            }
            catch (Exception e)
            {
                Log.e("sample_tmplt_old", "in isCached e:" + e, e);
            }
            if (cached)
                return icon;
        }

        // not in cache
        icon = RestUtils.getRestCmd("levelpackicon/" + id, application.serverChooser, application.getRequestDebugInfo(requestCounter++));
        // commit writes synchronously, so the URL is stored before the loader uses it.
        application.prefs.edit().putString(id + "_url", icon).commit();
        return icon;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder;
        // The position indexes straight into the pack list, and each entry is expected to be a
        // ZallaVio.
        ZallaVio zallaVio = (ZallaVio) application.getPacks(true, true).getLevelPacks().get(i);
        final String id = zallaVio.getId();

        // With no icon set, the pack id serves as the image name.
        String img = zallaVio.getIcon() == null ? id : zallaVio.getIcon();

        String uri = null;
        // For under-construction packs, only the exact name "uc_tmpl" or a name containing
        // "uc_game" maps to a built-in image. Any other name leaves uri null and falls through to
        // the checks below.
        if (zallaVio.isUnderConstruction())
        {
            if (img.equals("uc_tmpl"))
                uri = "drawable://" + R.drawable.uc_tmpl;
            else if (img.contains("uc_game"))
                uri = "assets://uc_game.png";
        }

        if (uri == null)
        {
            // check of equality
            String assetsImg = null;
            ZallaVio zallaVioFromAssets = application.bundledPacks.getPack(id);
            if (zallaVioFromAssets != null)
            {
                String assetsIcon = zallaVioFromAssets.getIcon() == null ? id : zallaVioFromAssets.getIcon();
                if (assetsIcon.equals(img))
                    assetsImg = assetsIcon;
            }
            if (assetsImg != null)
                uri = "assets://" + assetsImg + "_icon.png";
            else
                uri = getIconUrl(img);
        }


        // The title falls back from the localized title, to a string resource named after the pack
        // id, to the description. getIdentifier returns 0 when no such resource exists.
        String packTitle = application.localizePackTitle(zallaVio, null);

        if (packTitle == null)
        {
            final String packageName = application.getPackageName();
            int resId = application.getResources().getIdentifier(zallaVio.getId(), "string", packageName);
            if (resId == 0)
                packTitle = zallaVio.getDesc();
            else
                packTitle = application.getResources().getString(resId);
        }


        // The row is inflated only when no view is recycled, and the holder is stored in the tag.
        // The buttons are made non-focusable because focusable children in a ListView row stop the
        // row itself from receiving item clicks.
        if (view == null)
        {
            view = inflater.inflate(R.layout.item_list_image_w_stars, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.titleView = (TextView) view.findViewById(R.id.text);
            viewHolder.statusView = (TextView) view.findViewById(R.id.status);
            viewHolder.levelsView = (TextView) view.findViewById(R.id.levels);
            viewHolder.updatesView = (TextView) view.findViewById(R.id.updates);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.image);
            viewHolder.starsView = view.findViewById(R.id.stars);

            viewHolder.restartButton = (ImageButton) view.findViewById(R.id.restart_bttn);
            viewHolder.recycleButton = (ImageButton) view.findViewById(R.id.recycle_bttn);

            viewHolder.restartButton.setFocusable(false);
            viewHolder.recycleButton.setFocusable(false);
            view.setTag(viewHolder);


        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }


        // A recycled row keeps its old visibility and listeners, so every branch below sets both.
        if (zallaVio.isUnderConstruction())
        {
            viewHolder.restartButton.setVisibility(ImageButton.INVISIBLE);
            viewHolder.recycleButton.setVisibility(ImageButton.INVISIBLE);
            viewHolder.restartButton.setOnClickListener(null);
            viewHolder.recycleButton.setOnClickListener(null);
        }
        else
        {
            // Restart is offered only when the pack is bundled or purchased and also has saved
            // data. Confirming clears its progress and refreshes the list only on success.
            if ((application.isBundledPackEmbedded(id) || application.isPackPurchased(id)) && application.hasSavedData(id))
            {
                viewHolder.restartButton.setVisibility(ImageButton.VISIBLE);
                // packTitle is reassigned above, so the anonymous listener needs this final copy.
                final String finalPackTitle = packTitle;
                viewHolder.restartButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        new AlertDialog.Builder(activity)
                                // set title of dialog
                                .setTitle(application.getString(R.string.reset_level))
                                // set text of message
                                .setMessage(String.format(application.getString(R.string.reset_level_desc), finalPackTitle))

                                        // if yes button is clicked
                                .setPositiveButton(application.getString(R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        if (application.clearPackProgress(id))
                                            notifyDataSetChanged();
                                    }
                                })

                                        // if no button is clicked
                                .setNegativeButton(application.getString(R.string.no), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // clicked NO
                                    }
                                }).show();
                    }
                });
            }
            else
            {
                viewHolder.restartButton.setVisibility(ImageButton.INVISIBLE);
                viewHolder.restartButton.setOnClickListener(null);
            }

            // Recycle appears only for a pack that is purchased and extracted, and embedded
            // neither as bundled nor as saved.
            if (application.isBundledPackEmbedded(id) || application.isSavedPackEmbedded(id) || !application.isPackPurchased(id) || !application.isPackExtracted(id))
            {
                viewHolder.recycleButton.setVisibility(ImageButton.INVISIBLE);
                viewHolder.recycleButton.setOnClickListener(null);
            }
            else
            {
                viewHolder.recycleButton.setVisibility(ImageButton.VISIBLE);
                final String finalPackTitle = packTitle;
                viewHolder.recycleButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        new AlertDialog.Builder(activity)
                                // set title of dialog
                                .setTitle(application.getString(R.string.recycle_level))
                                // set text of message
                                .setMessage(String.format(application.getString(R.string.recycle_level_desc), finalPackTitle))

                                        // if yes button is clicked
                                .setPositiveButton(application.getString(R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        if (application.recycleGame(id))
                                            notifyDataSetChanged();
                                    }
                                })

                                        // if no button is clicked
                                .setNegativeButton(application.getString(R.string.no), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // clicked NO
                                    }
                                }).show();
                    }
                });
            }
        }


        viewHolder.titleView.setText(packTitle);
        String weight = zallaVio.getWeight();

        // These two results are reused by the status branches below.
        boolean isBought = application.isBundledPackEmbedded(id);
        boolean isDownloaded = application.isSavedPackEmbedded(id);
        final int starThreshold = zallaVio.getStarThreshold();

        // For a pack not purchased, the status shows the star threshold. It is green when total
        // stars reach it, for example 30 against 25, and red below it, for example 20 against 25.
        if (!application.isPackPurchased(id))
        {
            // An under-construction pack gets grey status and a magenta under-construction label,
            // with no star comparison.
            if (zallaVio.isUnderConstruction())
            {
                viewHolder.statusView.setText(String.valueOf(starThreshold));
                viewHolder.statusView.setTextColor(Color.LTGRAY);

                viewHolder.updatesView.setTextColor(Color.MAGENTA);
                viewHolder.updatesView.setText(application.getString(R.string.under_construction));
            }
            else
            {
                viewHolder.statusView.setText(String.valueOf(starThreshold));
                if (application.getTotalStars() >= starThreshold)
                    viewHolder.statusView.setTextColor(Color.GREEN);
                else
                    viewHolder.statusView.setTextColor(Color.RED);

                // A saved pack that is also bundled shows "need update" only if the application
                // reports it under construction. A saved pack that is not bundled always shows it.
                // A pack that is not saved shows "not downloaded" with its weight.
                if (isDownloaded)
                {
                    if(isBought)
                    {
                        if (application.isPackUnderConstruction(id))
                        {
                            viewHolder.updatesView.setTextColor(Color.CYAN);
                            viewHolder.updatesView.setText(application.getString(R.string.need_game_update));
                        }
                        else
                        {
                            viewHolder.updatesView.setTextColor(Color.GRAY);
                            viewHolder.updatesView.setText(application.getString(R.string.no_updates));
                        }
                    }
                    else
                    {
                        viewHolder.updatesView.setTextColor(Color.CYAN);
                        viewHolder.updatesView.setText(application.getString(R.string.need_game_update));
                    }
                }
                else
                {
                    viewHolder.updatesView.setTextColor(Color.WHITE);
                    viewHolder.updatesView.setText(formatLabel(R.string.not_downloaded, weight));
                }
            }
            final int finishedLevels = application.getFinishedCount(id);
            viewHolder.levelsView.setText(finishedLevels + " / " + zallaVio.getLevelCount());
            viewHolder.levelsView.setTextColor(Color.GRAY);

        }
        else
        {
            // Purchased packs show the threshold in grey, since it no longer gates access.
            viewHolder.statusView.setText(String.valueOf(starThreshold));
            viewHolder.statusView.setTextColor(Color.GRAY);


            final int finishedLevels = application.getFinishedCount(id);
            viewHolder.levelsView.setText(finishedLevels + " / " + zallaVio.getLevelCount());


            // Not extracted and not bundled: an active download id takes precedence (yellow), then
            // a saved copy (cyan, needs update), else red "not downloaded".
            if (!application.isPackExtracted(id) && !isBought)
            {
                viewHolder.levelsView.setTextColor(Color.GRAY);
                if (application.hasDownloadId(id))
                {
                    viewHolder.updatesView.setTextColor(Color.YELLOW);
                    viewHolder.updatesView.setText(formatLabel(R.string.downloading, weight));
                }
                else if (isDownloaded)
                {
                    viewHolder.updatesView.setTextColor(Color.CYAN);
                    viewHolder.updatesView.setText(application.getString(R.string.need_game_update));
                }
                else
                {
                    viewHolder.updatesView.setTextColor(Color.RED);
                    viewHolder.updatesView.setText(formatLabel(R.string.not_downloaded, weight));
                }
            }
            else
            {

                // White when every level is finished, for example 10 / 10; yellow otherwise, for
                // example 7 / 10.
                viewHolder.levelsView.setTextColor(application.getFinishedCount(id) == zallaVio.getLevelCount() ? Color.WHITE : Color.YELLOW); // yellow

                // -1 means no network and 0 means no updates. Any other value, including other
                // negatives, shows "have updates" in red.
                final int updateState = application.getPackUpdateState(id);
                if (updateState == -1)
                {
                    viewHolder.updatesView.setTextColor(Color.GRAY);
                    viewHolder.updatesView.setText(application.getString(R.string.no_network));
                }
                else if (updateState == 0)
                {
                    viewHolder.updatesView.setTextColor(Color.GRAY);
                    viewHolder.updatesView.setText(application.getString(R.string.no_updates));
                }
                else
                {
                    viewHolder.updatesView.setTextColor(Color.RED);
                    viewHolder.updatesView.setText(formatLabel(R.string.have_updates, weight));
                }
            }
        }


        // Stars and the icon are set on every call so a recycled row never shows the previous
        // pack's values.
        AppUtils.updateStarRating(viewHolder.starsView, application.getPackStarsById(id));
        imageLoader.displayImage(uri, viewHolder.iconView, imageOptions, fadeInListener);

        return view;
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs only when the row is first
     * inflated.
     */
    public class ViewHolder
    {
        public TextView titleView;
        public TextView statusView;
        public ImageView iconView;
        public View starsView;
        public TextView updatesView;
        public TextView levelsView;
        public ImageButton recycleButton;
        public ImageButton restartButton;
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading with a bitmap.
     * The static synchronized list is shared by all instances for the life of the process, so
     * reloading the same URI, for example after scrolling back, shows it without animation. A null
     * bitmap is neither animated nor recorded.
     */
    public static class FadeInImageListener extends SimpleImageLoadingListener
    {
        public static final List<String> shownImageUrls = Collections.synchronizedList(new LinkedList<String>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                if (!shownImageUrls.contains(imageUri))
                {
                    FadeAnimator.fadeIn(view, 500);
                    shownImageUrls.add(imageUri);
                }
            }
        }
    }

}
