/*
 * Shows a yes/no dialog that promotes another app chosen by the ad manager for the adWhere
 * placement, and records which button the user pressed. choosePromoAndShow asks the manager for an
 * ad and, for a SELF_GAME AdSelfPromoDialogPart, calls showPromoDialog either directly or posted
 * to the activity's UI thread. showPromoDialog decides whether a reward is offered and picks
 * localized texts. It uses a bundled icon resource when one matches; otherwise it shows the dialog
 * without an icon and fetches the icon through imageLoader, after which PromoIconLoadListener
 * replaces the dialog. Accepting registers a pending reward with the reward manager and opens the
 * store page; declining or cancelling runs onDismissListener.
 */
package ads.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.brirelin.advar.R;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.ads.storage.v2.AdSelfPromoDialogPart;
import com.brirelin.common.advar.mobile.IAdManager;
import com.brirelin.common.advar.mobile.IAdStatisticHelper;
import com.brirelin.common.advar.mobile.IAdVarListener;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.utils.ZipUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class SelfPromoDialog implements IAdVarListener {

    /**
     * Shared by all instances: each server icon request passes the current value to
     * getRequestDebugInfo and then increments it, so successive requests get 0, 1, 2 and so on.
     */
    public static long requestCount;

    public IAdManager adManager;
    public IAdStatisticHelper statisticHelper;
    public Activity activity;
    /**
     * Placement passed to choseAd and to waitForReward; it is also the statistics "where" value
     * unless fallbackWhere is set.
     */
    public Constants.AD_WHERE adWhere;
    /**
     * When non-null, this replaces adWhere, but only as the "where" value in logPromoStatistics.
     */
    public Constants.AD_WHERE fallbackWhere;
    /**
     * onAcceptListener runs after Yes; onDismissListener runs after No, after a cancel, and after
     * cancelling the dialog rebuilt by PromoIconLoadListener; either may be null.
     */
    public Runnable onAcceptListener, onDismissListener;

    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader;

    /**
     * The empty subclass lets each dialog create its own loader with new, so init in the
     * constructor and destroy in onDestroy affect only this dialog's loader and not the library's
     * shared instance.
     */
    public static class PromoImageLoader extends ImageLoader {
    }

    public SelfPromoDialog(Constants.AD_WHERE adWhere, Constants.AD_WHERE fallbackWhere, Activity activity, IAdManager adVarManager, IAdStatisticHelper statisticHelper, Runnable onAcceptListener, Runnable onDismissListener) {
        this.adWhere = adWhere;
        this.fallbackWhere = fallbackWhere;
        this.activity = activity;
        adManager = adVarManager;
        this.statisticHelper = statisticHelper;


        // Disk caching is on and memory caching off, so a downloaded icon stays as a file that
        // showPromoDialog can find with getDiskCache on a later show. RGB_565 uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptions = builder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(activity.getApplicationContext());
        // Limits the decoded bitmap size for the memory cache to 72 by 72 pixels.
        configBuilder.memoryCacheExtraOptions(72, 72);

        ImageLoaderConfiguration config = configBuilder.build();
        imageLoader = new PromoImageLoader();
        // init must come before getDiskCache and loadImage in showPromoDialog; it runs once per
        // instance, here.
        imageLoader.init(config);

        this.onAcceptListener = onAcceptListener;
        this.onDismissListener = onDismissListener;
    }

    public boolean canShowAd() {
        // True only while an activity is set and it is not finishing; onDestroy clears the
        // activity, so this is false from then on.
        return activity != null && !activity.isFinishing();
    }

    public AdPart choosePromo() {
        // Same as choosePromoAndShow(false): any promo dialog is built on the calling thread.
        return choosePromoAndShow(false);
    }

    /**
     * Returns the chosen ad whatever its type; only SELF_GAME ads lead to a dialog. With onUi true
     * the dialog is posted, so this returns before it exists, and with no activity nothing is
     * shown but the ad is still returned. Errors from showPromoDialog are logged, not rethrown.
     */
    public AdPart choosePromoAndShow(boolean onUi) {
        final AdPart ad = adManager.choseAd(this.adWhere, null, Constants.NOT_REWARDABLE_PROCESS.DEVIDE, false, null, null);

        // The switch has a case only for SELF_GAME; every other ad type falls through and is
        // simply returned.
        switch (ad.getAdType()) {
            case SELF_GAME: {
                // A SELF_GAME ad of any other class is logged with its class name, and no dialog
                // is shown.
                if (ad instanceof AdSelfPromoDialogPart) {
                    if (onUi) {
                        if (activity != null) {
                            // The final ad is captured by the posted runnable, which calls
                            // showPromoDialog later on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showPromoDialog((AdSelfPromoDialogPart) ad);
                                    } catch (Throwable t) {
                                        Log.e("varrav_advar_old", "tryToInstallEndPackPromo t:" + t, t);
                                    }
                                }
                            });
                        }
                    } else {
                        try {
                            showPromoDialog((AdSelfPromoDialogPart) ad);
                        } catch (Throwable t) {
                            Log.e("varrav_advar_old", "tryToInstallEndPackPromo t:" + t, t);
                        }
                    }
                } else {
                    Log.e("varrav_advar_old", "in tryToInstallEndPackPromo bad adData class:" + ad.getClass());
                }
            }
            break;
        }
        return ad;
    }


    /**
     * Static, so it takes the dialog as an argument. It sends four events per click: one with
     * three named parameters (where, promoAppId, clickWhat) and three keyed pairs. For example,
     * with adWhere id "menu", no fallback, rewarded and Yes, the last event is
     * "PromoDialogRewardedWhereAppIdClicks_menu" with packageId and "clickYes". Nothing is sent
     * without a statisticHelper, and any exception is ignored without a log.
     */
    public static void logPromoStatistics(SelfPromoDialog promoDialog, boolean isRewarded, String packageId, boolean clickYes) {
        try {
            if (promoDialog.statisticHelper != null) {
                // fallbackWhere takes precedence over adWhere when set.
                String where = (promoDialog.fallbackWhere == null ? promoDialog.adWhere : promoDialog.fallbackWhere).getId();
                String click = clickYes ? "clickYes" : "clickNo";
                if (isRewarded) {
                    promoDialog.statisticHelper.statisticEvent("PromoDialogRewarded_common", new String[]{"where", "promoAppId", "clickWhat"}, new String[]{where, packageId, click});
                    promoDialog.statisticHelper.statisticEvent("PromoDialogRewardedAppIdClicks_common", packageId, click);
                    promoDialog.statisticHelper.statisticEvent("PromoDialogRewardedWhereClicks_common", where, click);
                    promoDialog.statisticHelper.statisticEvent("PromoDialogRewardedWhereAppIdClicks_" + where, packageId, click);
                } else {
                    promoDialog.statisticHelper.statisticEvent("PromoDialogNotRewarded_common", new String[]{"where", "promoAppId", "clickWhat"}, new String[]{where, packageId, click});
                    promoDialog.statisticHelper.statisticEvent("PromoDialogNotRewardedAppIdClicks_common", packageId, click);
                    promoDialog.statisticHelper.statisticEvent("PromoDialogNotRewardedWhereClicks_common", where, click);
                    promoDialog.statisticHelper.statisticEvent("PromoDialogNotRewardedWhereAppIdClicks_" + where, packageId, click);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds and shows an AlertDialog, so it must run on the UI thread; choosePromoAndShow(true)
     * posts it there. It returns without showing anything when the package id or the activity is
     * null. isRewarded and packageId are final so that every button and cancel listener logs the
     * same values.
     */
    public final void showPromoDialog(final AdSelfPromoDialogPart appData) {
        final boolean isRewarded;
        final String packageId = appData.getPackageId();
        final int reward = appData.getReward();
        if (packageId == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        // A reward is offered only when the reward is positive, the app is not the full version,
        // and the reward manager accepts the package. For example, a reward of 0 gives false
        // regardless, and a reward of 50 in the full version also gives false.
        if (reward > 0 && !adManager.isFullVersion()) {
            rewards.IRewardManager rewardManager = adManager.getRewardManager();
            isRewarded = rewardManager.isRewardable(packageId);
        } else {
            isRewarded = false;
        }


        String locale = LocaleUtils.getSystemLocale(activity.getApplicationContext(), true);
        // The icon map is localized for the system locale, falling back to its entry under the
        // part's default locale key.
        String resName = LocaleUtils.localize(locale, appData.getIcon(), (String) appData.getIcon().get(appData.getDefaultLoc()));

        // A result of 0 means no bundled resource of that name exists in the manager's package. It
        // chooses between a dialog with setIcon(resId) and one without an icon, which is followed
        // by a download.
        int resId = resources.ResourceLookup.getResourceId(activity.getApplicationContext(), resName, adManager.getPackageId(), true);


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog;
        // Four branches cover bundled icon or not, times rewarded or not. They differ only in
        // setIcon, the text sources, and the amount passed to waitForReward.
        if (resId != 0) {
            final String defaultName = appData.getDefaultName();
            final String name = LocaleUtils.localize(locale, appData.getNameLoc(), defaultName);

            if (isRewarded) {
                final String title = LocaleUtils.localize(locale, appData.getTitleLoc(), appData.getDefaultTitle());
                String localizedTitle = title;
                try {
                    // The reward is substituted into the localized title; for reward 50, "Get %d
                    // coins" becomes "Get 50 coins". A format that fails, such as "%f" with an
                    // int, throws, and the unformatted title is kept.
                    localizedTitle = String.format(title, reward);
                } catch (Exception e) {
                }
                String localizedText = LocaleUtils.localize(locale, appData.getBodyLoc(), appData.getDefaultBody());
                try {
                    // The body is formatted the same way, keeping the localized text if formatting
                    // throws.
                    localizedText = String.format(localizedText, reward);
                } catch (Exception e) {
                }
                dialog = builder.setIcon(resId).
                        setTitle(localizedTitle).
                        setMessage(localizedText).
                        setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No only logs "clickNo" and runs onDismissListener; the reward
                                // manager is not touched.
                                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, false);
                                if (onDismissListener != null) {
                                    onDismissListener.run();
                                }
                            }
                        }).
                        setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, true);
                                rewards.IRewardManager rewardManager = adManager.getRewardManager();

                                // The pending reward is registered before the store is opened,
                                // with the localized app name, or the unformatted title when that
                                // is null, plus the placement id.
                                rewardManager.waitForReward(packageId, reward, name == null ? title : name, adWhere.getId());
                                try {
                                    // The market URI opens the store app's page for the package.
                                    // If no app can handle it, the exception is printed, and
                                    // onAcceptListener still runs.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (onAcceptListener != null) {
                                    onAcceptListener.run();
                                }
                            }
                        }).
                        show();

            } else {
                // The non-reward texts come from the NR fields and are not formatted, since no
                // amount is shown.
                final String title = LocaleUtils.localize(locale, appData.getTitleNR(), appData.getDefaultTitleNoReward());
                final String text = LocaleUtils.localize(locale, appData.getBodyNR(), appData.getDefaultBodyNoReward());
                dialog = builder.setIcon(resId).
                        setTitle(title).
                        setMessage(text).
                        setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, false);
                                if (onDismissListener != null) {
                                    onDismissListener.run();
                                }
                            }
                        }).
                        setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, true);
                                rewards.IRewardManager rewardManager = adManager.getRewardManager();
                                // A non-rewarded accept still registers the package, with an
                                // amount of 0.
                                rewardManager.waitForReward(packageId, 0, name == null ? title : name, adWhere.getId());
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (onAcceptListener != null) {
                                    onAcceptListener.run();
                                }
                            }
                        }).
                        show();

            }
        } else {


            // Without a bundled icon the same two dialogs are built without setIcon;
            // PromoIconLoadListener may later replace this dialog with one that has the downloaded
            // icon.
            if (isRewarded) {

                String defaultName = appData.getDefaultName();
                final String name = LocaleUtils.localize(locale, appData.getNameLoc(), defaultName);

                final String title = LocaleUtils.localize(locale, appData.getTitleLoc(), appData.getDefaultTitle());
                String localizedTitle = title;
                try {
                    localizedTitle = String.format(title, reward);
                } catch (Exception e) {
                }
                String localizedText = LocaleUtils.localize(locale, appData.getBodyLoc(), appData.getDefaultBody());
                try {
                    localizedText = String.format(localizedText, reward);
                } catch (Exception e) {
                }
                dialog = builder.setTitle(localizedTitle).
                        setMessage(localizedText).
                        setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same No handling as the branches with a bundled icon.
                                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, false);
                                if (onDismissListener != null) {
                                    onDismissListener.run();
                                }
                            }
                        }).
                        setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, true);
                                rewards.IRewardManager rewardManager = adManager.getRewardManager();

                                // The reward amount and name fallback match the rewarded branch
                                // with a bundled icon.
                                rewardManager.waitForReward(packageId, reward, name == null ? title : name, adWhere.getId());

                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (onAcceptListener != null) {
                                    onAcceptListener.run();
                                }
                            }
                        }).
                        show();

            } else {
                String defaultName = appData.getDefaultName();
                final String name = LocaleUtils.localize(locale, appData.getNameLoc(), defaultName);
                final String title = LocaleUtils.localize(locale, appData.getTitleNR(), appData.getDefaultTitleNoReward());
                final String text = LocaleUtils.localize(locale, appData.getBodyNR(), appData.getDefaultBodyNoReward());
                dialog = builder.setTitle(title).
                        setMessage(text).
                        setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, false);
                                if (onDismissListener != null) {
                                    onDismissListener.run();
                                }
                            }
                        }).
                        setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, true);
                                rewards.IRewardManager rewardManager = adManager.getRewardManager();

                                // Amount 0, as in the other non-rewarded branch.
                                rewardManager.waitForReward(packageId, 0, name == null ? title : name, adWhere.getId());
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (onAcceptListener != null) {
                                    onAcceptListener.run();
                                }
                            }
                        }).
                        show();
            }

        }

        // A cancel, by the back key or a touch outside the dialog, counts as "clickNo" and runs
        // onDismissListener. This listener is set only on this first dialog, not on one rebuilt by
        // PromoIconLoadListener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                logPromoStatistics(SelfPromoDialog.this, isRewarded, packageId, false);
                if (onDismissListener != null) {
                    onDismissListener.run();
                }
            }
        });

        // The icon is only fetched from the server when no local resource matches it
        if (resId != 0) {
            return;
        }

        // Computed the same way as resName. A null name means there is no icon for the locale or
        // the default key, so nothing is downloaded and the icon-less dialog stays.
        String iconName = LocaleUtils.localize(locale, appData.getIcon(), (String) appData.getIcon().get(appData.getDefaultLoc()));
        if (iconName == null) {
            return;
        }

        // A URL stored by an earlier show for this icon name; it is reused only if its file is
        // still in this loader's disk cache.
        String savedUrl = adManager.getSavedUrlForResource(iconName);
        boolean isCached = false;
        if (savedUrl != null) {
            try {
                // getDiskCache().get returns the cached file for the URL, or null. Any error is
                // logged and treated as not cached.
                File cachedImage = imageLoader.getDiskCache().get(savedUrl);
                if (cachedImage != null && cachedImage.isFile()) {
                    isCached = true;
                }
            } catch (Exception e) {
                Log.e("varrav_advar_old", "in isCached e:" + e, e);
            }
        }

        // When the icon is not cached, a new resource URL is built from the encoded package id,
        // the icon name and the debug info for the current requestCount. It is then saved, so a
        // later show finds it and can check the disk cache first.
        if (!isCached) {
            savedUrl = RestUtils.getRestCmd("resource/" + ZipUtil.encryptIdIntoBase64("App version", adManager.getPackageId()) + "?resId=" + iconName, adManager.getServerChooser(), adManager.getRequestDebugInfo(requestCount++));
            adManager.setSavedUrlForResource(iconName, savedUrl);
        }
        try {
            // Once loaded, the dialog is shown again with the downloaded icon
            PromoIconLoadListener listener = new PromoIconLoadListener(this, dialog, builder);
            // loadImage returns at once and reports to the listener later. On failure or cancel
            // the listener's empty callbacks leave the icon-less dialog in place, and a
            // synchronous error is logged here.
            imageLoader.loadImage(savedUrl, displayOptions, listener);
        } catch (Exception e) {
            Log.e("varrav_advar_old", "serveSelfPromoBanner locale:" + locale + " selfPromoData:" + appData + " e:" + e, e);
        }

    }

    /**
     * Does nothing: each choosePromoAndShow call asks the manager for a fresh ad, so no state here
     * depends on server data.
     */
    @Override
    public void adVarServerDataChanged(IAdManager adVarManager) {
    }

    /**
     * Clearing the activity makes later showPromoDialog calls return early, and canShowAd return
     * false. destroy shuts down this dialog's own loader, so the instance should not be shown
     * again afterwards.
     */
    public void onDestroy() {
        activity = null;
        imageLoader.destroy();
    }

}
