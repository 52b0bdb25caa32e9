/*
 * Picks one banner ad for a placement and shows it inside a given container view. manageBannerAd
 * asks the IAdManager to choose an ad part for where, stores it in bannerSlot and branches on its
 * type. AdMob parts become a loaded AdView. Self-promo parts become a clickable ImageView filled
 * from a bundled drawable or a downloaded URL. SITE parts may show a bundled placeholder image.
 * bannerSlot holds the current part and view for every method; unmanageBannerAd tears it down and
 * clears it, and onDestroy sets the flag that makes the show methods return early.
 */
package ads.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.brirelin.advar.R;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.ads.storage.v2.AdSelfPromoBannerPart;
import com.brirelin.common.advar.mobile.IAdManager;
import com.brirelin.common.advar.mobile.IAdVarListener;
import com.brirelin.common.locale.ILocalizable;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.utils.ZipUtil;

import java.io.File;
import java.util.HashSet;

import resources.ResourceLookup;
import rewards.IRewardManager;

public class BannerManager implements IAdVarListener {
    /**
     * Static, so it is shared by all instances; it is post-incremented each time a resource URL is
     * built, so the first request passes 0 to getRequestDebugInfo.
     */
    public static long requestCounter = 0;
    public Activity activity;
    public ViewGroup container;
    public Constants.AD_WHERE where;
    /**
     * Placement id passed to waitForReward when a self-promo banner is clicked; the four-argument
     * constructor sets it equal to where.
     */
    public Constants.AD_WHERE rewardWhere;
    public IAdManager adManager;
    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;
    /**
     * Set only by onDestroy; once true, manageBannerAd, loadAdMobBanner, showSelfPromoBanner and
     * showBlankBanner all return without touching the container.
     */
    public boolean destroyed;


    public BannerManager(Activity activity, ViewGroup container, Constants.AD_WHERE where, IAdManager adManager) {
        // Uses the same placement both for choosing ads and for crediting rewards.
        this(activity, container, where, where, adManager);
    }


    public BannerManager(Activity context, ViewGroup container, Constants.AD_WHERE where, Constants.AD_WHERE rewardWhere, IAdManager adManager) {
        this.activity = context;
        this.container = container;
        this.where = where;
        this.rewardWhere = rewardWhere;
        this.adManager = adManager;

        destroyed = false;

        // Created here so every method can read and write its part, view and extra fields without
        // checking the slot itself for null.
        bannerSlot = new w3.BannerSlot();

        // Images are kept on disk but not in memory, and decoded as RGB_565 at two bytes per pixel
        // with no alpha, so a 640x100 banner takes 640 * 100 * 2 = 128000 bytes as a bitmap.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();

        ImageLoaderConfiguration.Builder cb = new ImageLoaderConfiguration.Builder(context.getApplicationContext());

        // banner images are 640x100
        cb.memoryCacheExtraOptions(640, 100);

        ImageLoaderConfiguration imageLoaderConfiguration = cb.build();
        // Each manager gets its own loader instance, so the init below and the destroy in
        // onDestroy affect only this manager's loader.
        imageLoader = new BannerImageLoader();

        // Must run before serveSelfPromoBanner calls displayImage or getDiskCache on this loader.
        imageLoader.init(imageLoaderConfiguration);
    }


    /**
     * Reads the part that manageBannerAd stored in bannerSlot; with a null part, getId throws
     * before the try, and manageBannerAd's catch logs it.
     */
    public void loadAdMobBanner() {
        if (destroyed) return;
        if (container == null) return;
        AdPart data = this.bannerSlot.part;
        String bannerUnitId = data.getId();
        Constants.AD_TYPE type = data.getAdType();
        switch (type) {
            case ADMOB:
                try {
                    AdView admobView = new AdView(activity);
                    admobView.setAdUnitId(bannerUnitId);
                    admobView.setAdSize(AdSize.BANNER);
                    // Stored before loading so unmanageBannerAd can later cast it back and call
                    // destroy on it.
                    this.bannerSlot.view = admobView;
                    // Replaces whatever banner the container held with the new AdView.
                    container.removeAllViews();
                    container.addView(admobView);
                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    AdRequest bannerRequest = requestBuilder.build();
                    admobView.loadAd(bannerRequest);
                } catch (Exception e) {
                    Log.e("promo_ads_old", "cannot load admob e:" + e, e);
                }
                break;
            // Any type other than ADMOB is only logged; manageBannerAd sends every type except
            // SELF_GAME and SITE here.
            default:
                Log.e("promo_ads_old", "cannot addBannerAd unknown adContainer:" + this.bannerSlot);
                break;
        }
    }


    public void showSelfPromoBanner(final AdSelfPromoBannerPart part) {
        if (destroyed) return;
        if (container == null) return;

        try {
            int w, h;

            {
                // Both sizes are MATCH_PARENT so the image fills the container, while FIT_CENTER
                // below keeps its aspect ratio.
                w = ViewGroup.LayoutParams.MATCH_PARENT;
                h = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
            final ImageView imageView = new ImageView(activity);
            this.bannerSlot.view = imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            String locale = LocaleUtils.getSystemLocale(activity, true);
            // Image loading starts before the view is attached; a remote image arrives later
            // through the image loader.
            serveSelfPromoBanner(locale, part, imageView);

            // Attaching is posted to the UI thread, and errors there are ignored, so this method
            // does not itself touch the view tree from the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        container.removeAllViews();
                        container.addView(imageView, layoutParams);
                    } catch (Exception e) {
                    }
                }
            });

            // A click first registers the pending reward with the package id, reward amount and
            // rewardWhere id, then opens the market page; if no app handles the market URI,
            // startActivity throws, the error is printed, and the reward stays registered.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // register the pending reward, then open the promoted game in the market
                    IRewardManager rewardManager = adManager.getRewardManager();
                    String pkgId = part.getPackageId();
                    int reward = part.getReward();
                    rewardManager.waitForReward(pkgId, reward, null, rewardWhere.getId());
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + part.getPackageId())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("promo_ads_old", "cannot load self promo e:" + e, e);
        }
    }

    /**
     * The drawable is chosen from the blank banner type, compared without case: null or "none"
     * shows nothing, "varrav" uses one drawable, "thank" uses the Russian image when the system
     * locale equals the RU id and the English one otherwise, and any other type leaves the id null
     * so nothing is shown.
     */
    public void showBlankBanner() {
        if (destroyed) return;
        if (container == null) return;

        try {
            String blankBannerType = adManager.getBlankBannerType();
            String blankBannerUrl = adManager.getBlankBannerUrl();

            if (blankBannerType == null || blankBannerType.equalsIgnoreCase("none")) {
                return;
            }
            String locale = LocaleUtils.getSystemLocale(activity, true);
            Integer bannerDrawableId = null;
            if (blankBannerType.equalsIgnoreCase("varrav")) {
                bannerDrawableId = R.drawable.baner_varrav_640_100;
            } else if (blankBannerType.equalsIgnoreCase("thank")) {
                if (ILocalizable.ALocale.RU.getId().equalsIgnoreCase(locale)) {
                    bannerDrawableId = R.drawable.baner_thank_640_100_ru;
                } else {
                    bannerDrawableId = R.drawable.baner_thank_640_100_en;
                }
            }
            if (bannerDrawableId != null) {
                int w, h;

                {
                    w = ViewGroup.LayoutParams.MATCH_PARENT;
                    h = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
                final ImageView imageView = new ImageView(activity);
                this.bannerSlot.view = imageView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(bannerDrawableId);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            container.addView(imageView, layoutParams);
                        } catch (Exception e) {
                        }
                    }
                });

                // With no URL the image is still shown, but it has no click handler.
                if (blankBannerUrl == null || blankBannerUrl.isEmpty()){
                    return;
                }

                // A click opens the configured URL with ACTION_VIEW; a failure is only logged with
                // the type and URL.
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(blankBannerUrl)));
                        } catch (Exception e) {
                            Log.e("promo_ads_old", "BannerManager: gotoBlank ex:" + e + " blankBannerType:" + blankBannerType + " blankBannerUrl:" + blankBannerUrl);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("promo_ads_old", "cannot load baner e:" + e, e);
        }
    }

    public w3.BannerSlot bannerSlot;


    /**
     * A non-null excludedType is wrapped in a one-element set for choseAd, and null is passed on
     * as null.
     */
    public final void manageBannerAd(Constants.AD_TYPE excludedType) {
        if (this.destroyed) return;
        if (this.container == null) return;
        try {
            HashSet<Constants.AD_TYPE> typeSet = null;
            if (excludedType != null) {
                typeSet = new HashSet<>();
                typeSet.add(excludedType);
            }
            AdPart data = this.adManager.choseAd(this.where, typeSet, Constants.NOT_REWARDABLE_PROCESS.SKIP, true, null, null);
            // Stored before the branch because the show methods and unmanageBannerAd read the part
            // from bannerSlot; if choseAd returns null, getAdType throws and the catch below logs
            // it.
            this.bannerSlot.part = data;
            Constants.AD_TYPE type = data.getAdType();
            switch (type) {
                case SELF_GAME:
                    // The cast expects SELF_GAME parts to be AdSelfPromoBannerPart; any other
                    // class throws ClassCastException, which the catch logs.
                    this.showSelfPromoBanner((AdSelfPromoBannerPart) data);
                    break;
                case SITE:
                    this.showBlankBanner();
                    break;
                default:
                    this.loadAdMobBanner();
                    break;
            }
        } catch (Exception e) {
            Log.e("promo_ads_old", "cannot manageBannerAd e:" + e, e);
        }
    }

    /**
     * Resolves a localized resource id, preferring the PC variant when usePcBanners is true and
     * the plain variant otherwise, and falls back to the other variant with a log line. For
     * example, with usePcBanners true and getPortPc null, the id comes from getPort. The entry for
     * getDefaultLoc is passed to localize as the fallback value. The id is then looked up as a
     * bundled drawable, and only when that lookup returns 0 is a URL used.
     */
    public void serveSelfPromoBanner(String locale, AdSelfPromoBannerPart selfPromoData, ImageView imageView) {

        AdSelfPromoBannerPart p = selfPromoData;


        if (p != null) {
            String resourceId = null;
            if(adManager.usePcBanners()) {
                if (p.getPortPc() != null) {
                    resourceId = LocaleUtils.localize(locale, p.getPortPc(), (String) p.getPortPc().get(p.getDefaultLoc()));
                } else if (p.getPort() != null) {
                    resourceId = LocaleUtils.localize(locale, p.getPort(), (String) p.getPort().get(p.getDefaultLoc()));
                    Log.e("promo_ads_old", "while serveSelfPromoBanner cannot find PC banner -> get resourceId from non PC banner resourceId:" + resourceId);
                }
            } else {
                if (p.getPort() != null) {
                    resourceId = LocaleUtils.localize(locale, p.getPort(), (String) p.getPort().get(p.getDefaultLoc()));
                } else if (p.getPortPc() != null) {
                    resourceId = LocaleUtils.localize(locale, p.getPortPc(), (String) p.getPortPc().get(p.getDefaultLoc()));
                    Log.e("promo_ads_old", "while serveSelfPromoBanner cannot find non PC banner -> get resourceId from PC banner resourceId:" + resourceId);
                }
            }
            if (resourceId != null) {
                Context applContext = this.activity.getApplicationContext();
                String packageId = adManager.getPackageId();
                boolean isPaid = true;
                int imageResId = ResourceLookup.getResourceId(applContext, resourceId, packageId, isPaid);
                // A result of 0 is treated as no bundled image for this resource id, which
                // switches to the URL path.
                if(imageResId == 0) {
                    String imageUrl = adManager.getSavedUrlForResource(resourceId);
                    // a saved url is reused only while its image is still in the disk cache
                    if (imageUrl != null) {
                        boolean alreadyCached = false;
                        try {
                            // The disk cache is keyed by URL; a missing file or any exception
                            // leaves alreadyCached false, so the saved URL is dropped and a fresh
                            // one is built.
                            File cachedImageFile = imageLoader.getDiskCache().get(imageUrl);
                            if (cachedImageFile != null && cachedImageFile.isFile()) {
                                alreadyCached = true;
                            }
                        } catch (Exception e2) {
                            Log.e("promo_ads_old", "in isCached e:" + e2, e2);
                        }
                        if (!alreadyCached) {
                            imageUrl = null;
                        }
                    }
                    if (imageUrl == null) {
                        // Each rebuild consumes one requestCounter value and saves the new URL for
                        // this resource id, so a later call can reuse it once its image is on
                        // disk.
                        String restCmd = RestUtils.getRestCmd("resource/" + ZipUtil.encryptIdIntoBase64("App version", adManager.getPackageId()) + "?resId=" + resourceId, adManager.getServerChooser(), adManager.getRequestDebugInfo(requestCounter++));
                        imageUrl = restCmd;
                        adManager.setSavedUrlForResource(resourceId, imageUrl);
                    }
                    try {
                        // Loads asynchronously into the view with the disk-only cache options and
                        // no listeners.
                        imageLoader.displayImage(imageUrl, new ImageViewAware(imageView), imageOptions, null, null);
                    } catch (Exception e3) {
                        String msg = "serveSelfPromoBanner locale:" + locale + " selfPromoData:" + selfPromoData + " imageView:" + imageView + " e:" + e3;
                        Log.e("promo_ads_old", msg, e3);
                    }
                } else {
                    // A bundled drawable is set directly, with no network access.
                    imageView.setImageResource(imageResId);
                }
            }
        }
    }

    /**
     * Needs a stored part with a type, plus where and container; otherwise it logs and returns,
     * leaving bannerSlot unchanged. With removeFromPlace, view removal is posted to the UI thread
     * and the type-specific cleanup below runs without waiting for it.
     */
    public final void unmanageBannerAd(final boolean removeFromPlace) {
        AdPart data = this.bannerSlot.part;
        if (data == null || this.where == null || this.container == null || data.getAdType() == null) {
            Log.e("promo_ads_old", "error in unmanageBannerAd smth == null " + this.bannerSlot + " where:" + this.where + " placeForBannerAd:" + this.container + " removeFromPlace:" + removeFromPlace);
            return;
        }
        if (removeFromPlace) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            container.removeAllViews();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("promo_ads_old", "unmanageBannerAd !removeView e:" + e, e);
            }
        }
        try {
            Constants.AD_TYPE type = this.bannerSlot.part.getAdType();
            switch (type) {
                case ADMOB:
                    // Returning here skips the reset below, so the part stays in bannerSlot.
                    if (this.bannerSlot.view == null) {
                        Log.e("promo_ads_old", "error in unmanageBannerAd admob view == null:" + this.bannerSlot + " where:" + this.where + " placeForBannerAd:" + this.container + " removeFromPlace:" + removeFromPlace);
                        return;
                    }
                    ((AdView) this.bannerSlot.view).destroy();
                    break;
                case REVMOB:
                    break;
                case SELF_GAME:
                    break;
                case SITE:
                    break;
                default:
                    Log.e("promo_ads_old", "unimplemented type in unmanageBannerAd " + this.bannerSlot);
                    break;
            }
            // Clearing the slot marks that no banner is active, so onDestroy will not unmanage it
            // again.
            this.bannerSlot.part = null;
            this.bannerSlot.view = null;
            this.bannerSlot.extra = null;
        } catch (Throwable e) {
            Log.e("promo_ads_old", "cannot load admob e:" + e, e);
        }
    }

    /**
     * Does nothing once the activity is null, which onDestroy causes, or once it is finishing.
     */
    public void unloadAdIfActive() {
        if (activity != null && !activity.isFinishing()) {
            try {
                this.unmanageBannerAd(true);
            } catch (Exception e) {
                Log.e("promo_ads_old", "FTCGameLikeZallaVioActivity cannot unload ad e:" + e, e);
            }
        }

    }

    /**
     * Server data changes do not refresh the shown banner.
     */
    @Override
    public void adVarServerDataChanged(IAdManager adManager) {
    }

    /**
     * The flag is set first so later show calls return early. unmanageBannerAd runs only when a
     * part is stored, and the activity is cleared last because unmanageBannerAd posts through
     * activity.runOnUiThread.
     */
    public void onDestroy() {
        destroyed = true;
        imageLoader.destroy();
        AdPart data = this.bannerSlot.part;
        try {
            if (data != null) {
                this.unmanageBannerAd(true);
            }
        } catch (Exception e) {
            Log.e("promo_ads_old", "BannerManager: cannot unmanageBannerAd onDestroy  e:" + e, e);
        }
        activity = null;
    }


    /**
     * ImageLoader's own constructor is protected, so this empty subclass is what lets the
     * constructor create a separate loader for each manager.
     */
    public static class BannerImageLoader extends ImageLoader {
    }

}
