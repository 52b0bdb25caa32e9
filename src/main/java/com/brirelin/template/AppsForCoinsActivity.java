/*
 * Shows a screen where the user earns coins by watching a rewarded video or by installing promoted
 * apps from a list. onCreate sets up the buy-coins and rewarded-video buttons. When interstitials
 * are enabled, it also creates an interstitial manager that acts as a rewarded-video manager and
 * reports back through handleRewardedVideoReward. onStart rebuilds the promo list from the
 * COINS_FOR_APPS_LIST ad block, dropping apps that are installed, not rewardable or excluded for
 * the locale; a tap registers a pending reward, then opens the store page. The lifecycle callbacks
 * are passed on to the interstitial manager when it exists, and onResume also asks the application
 * to process rewards.
 */
package com.brirelin.template;

import analytics.Analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaren.template.BaseActivity;
import com.bravaren.template.TemplateApplication;
import com.bravaren.template.buycoins.BuyCoinsActivity;
import com.brirelin.common.Constants;
import com.brirelin.common.ads.storage.v2.AdBlock;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.ads.storage.v2.AdPartLoc;
import com.brirelin.common.ads.storage.v2.AdSelfPromoListPart;
import com.brirelin.common.advar.mobile.IAdVarStatLogger;
import com.brirelin.common.advar.mobile.IInterstitialManager;
import com.brirelin.common.advar.mobile.IRewardedVideoRewardListener;
import com.brirelin.common.advar.mobile.IRewardedVideoStartStopListener;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.rest.RestProvider;

import ads.manager.AdVarStatLogger;

import rewards.PromoApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AppsForCoinsActivity extends BaseActivity implements IRewardedVideoRewardListener, IRewardedVideoStartStopListener {
    /**
     * Casts the Application object, so the activity only works when its Application is an
     * ASimpleApplication; any other type throws ClassCastException.
     */
    public ASimpleApplication getSimpleApp() {
        return (ASimpleApplication) getApplication();
    }

    /**
     * Stays null unless interstitials are enabled and createInterstitialManager returns in
     * onCreate. Lifecycle calls check it for null, and the rewarded-video click handler is only
     * attached when it is non-null.
     */
    public IInterstitialManager interstitialManager;
    public IAdVarStatLogger statLogger;

    /**
     * Four statistic events are logged for every callback. Coins are added only when success is
     * true and source is 0, the same category number the rewarded button uses for its label and
     * its balance check. The amount comes from getLimitForCategory(0), and the toast appears only
     * if addCoins returns true.
     */
    @Override
    public void handleRewardedVideoReward(Constants.AD_WHERE adwhere, Constants.AD_TYPE adType, int rewardCategory, boolean success, int source) {
        getSimpleApp().statisticEvent("rewardedVideo", "success", "" + success);
        getSimpleApp().statisticEvent("rewardedVideo", "success-" +  success, adType.getId());
        getSimpleApp().statisticEvent("rewardedVideo", "where", "" +  adwhere.getId());
        getSimpleApp().statisticEvent("rewardedVideo", "adType", "" +  adType.getId());

        if(success) {
            if(source == 0) {
                getSimpleApp().statisticEvent("rewardedVideo", "forWhatReward", "coins");
                int addCoins = getSimpleApp().getLimitForCategory(source);
                if(getSimpleApp().addCoins(addCoins)) {
                    Toast.makeText(this, getString(R.string.rewarded_video_coins_recieved, addCoins), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The interstitial manager gets the back press first; the activity handles it normally only
     * when the manager reports it as not handled.
     */
    @Override
    public void onBackPressed() {
        if(interstitialManager != null) {
            boolean handled = interstitialManager.onBackPressedOnUiThread();
            if(handled) return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_get_coins);

        // A caller can pass removeBuyCoinsBttn=true to drop the buy-coins button; the click
        // handler below sends the matching extra removeFreeCoinsBttn when it opens
        // BuyCoinsActivity.
        boolean removeBuyCoinsBttn = false;

        try {
            Intent i = getIntent();
            if(i != null) {
                removeBuyCoinsBttn = i.getBooleanExtra("removeBuyCoinsBttn", false);
            }
        }
        catch (Exception e) {
        }

        View getCoinsButton = findViewById(R.id.get_coins);
        // The button is removed from its parent, not just hidden, when billing is unavailable or
        // the caller asked for its removal.
        if(TemplateApplication.instance.hasInAppBilling() && !removeBuyCoinsBttn) {
            getCoinsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AppsForCoinsActivity.this, BuyCoinsActivity.class);
                    i.putExtra("removeFreeCoinsBttn", true);
                    startActivity(i);
                }
            });
        }
        else {
            ((android.view.ViewGroup)getCoinsButton.getParent()).removeView(getCoinsButton);
        }


        // Order matters: the stat logger must exist before asRewardedVideoManager receives it, and
        // init runs last. A failure is only printed, so interstitialManager stays null only if
        // creation itself failed; a later failure leaves it set.
        if(getSimpleApp().isInterstitialEnabled()) {
            try {
                statLogger = new AdVarStatLogger(getSimpleApp().getPackageId(), RestProvider.getInstance(), getSimpleApp(), getSimpleApp(), true);
                interstitialManager = getSimpleApp().createInterstitialManager(this);
                interstitialManager.asRewardedVideoManager(Constants.AD_WHERE.GAME_DEFAULT_REWARDED_VIDEO, this, statLogger, this);
                interstitialManager.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View rewardedVideoButtonContainer = findViewById(R.id.rewarded_video_coins);
        if(rewardedVideoButtonContainer != null) {
            if(getSimpleApp().isInterstitialEnabled() && interstitialManager != null) {
                // The label shows the category 0 coin amount, e.g. a limit of 50 is formatted into
                // the button text as 50.
                int coinsToReceiveTollreward = getSimpleApp().getLimitForCategory(0);
                ((Button) rewardedVideoButtonContainer).setText(getString(R.string.rewarded_video_get_coins_bttn_label, coinsToReceiveTollreward));

                rewardedVideoButtonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (getSimpleApp().isNetworkAvailable()) {
                                // Compares the current balance with getCooldownForCategory(0); at
                                // or above that value no video is offered. E.g. 120 coins against
                                // a value of 100 shows the exceeded message.
                                boolean coinsExceeded = getSimpleApp().getCoins() >= getSimpleApp().getCooldownForCategory(0);
                                if (coinsExceeded) {
                                    Toast.makeText(AppsForCoinsActivity.this, AppsForCoinsActivity.this.getString(R.string.rewarded_video_not_available_dlg_message_coins_exceeded), Toast.LENGTH_LONG).show();
                                } else {
                                    // loaded starts as true, so a readiness check that throws
                                    // shows no try-later toast; callRewardedVideo(0) is called
                                    // whether or not the video reported ready.
                                    boolean loaded = true;
                                    try {
                                        loaded = interstitialManager.isReadyToShowRewarded();
                                    } catch (Exception e) {
                                    }

                                    if (!loaded) {
                                        Toast.makeText(AppsForCoinsActivity.this, getString(R.string.rewarded_video_not_available_try_later), Toast.LENGTH_LONG).show();
                                    }

                                    interstitialManager.callRewardedVideo(0);
                                }
                            } else {
                                Toast.makeText(AppsForCoinsActivity.this, AppsForCoinsActivity.this.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            else {
                ((ViewGroup)rewardedVideoButtonContainer.getParent()).removeView(rewardedVideoButtonContainer);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(interstitialManager != null) interstitialManager.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(interstitialManager != null) interstitialManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(interstitialManager != null) interstitialManager.onResume();
        // Runs on every resume, including the return from a store page opened by a list tap.
        getSimpleApp().processRewards();
    }

    /**
     * Set in onStart and read by the item click listener to map a tapped position to its app; it
     * is the same list the adapter shows.
     */
    public List<PromoApp> promoList;

    /**
     * Start and stop notifications are part of the listener interface and need no action here.
     */
    @Override
    public void rewardedVideoStarted(Constants.AD_TYPE adType) {
    }

    @Override
    public void rewardedVideoStopped(Constants.AD_TYPE adType) {
    }

    @Override
    public void onStart() {
        super.onStart();

        ListView lv = (ListView) findViewById(R.id.listview);

        // The list is rebuilt on each start, so installed apps are read again every time the
        // screen becomes visible.
        Set<String> appsOnDevice = getSimpleApp().getInstalledApps();

        ArrayList<PromoApp> promos = new ArrayList<PromoApp>();

        ASimpleApplication app = getSimpleApp();

        // A null ad block leaves the list empty, and only AdSelfPromoListPart parts become
        // entries.
        AdBlock appsForCoins = app.adManager.getAdVarData().getAdBlock(Constants.AD_WHERE.COINS_FOR_APPS_LIST);
        if(appsForCoins != null) {
            String locale = LocaleUtils.getSystemLocale(app, true);
            List<AdPart> parts = appsForCoins.getParts();
            for(AdPart adPart : parts) {
                if(adPart instanceof AdSelfPromoListPart) {
                    AdSelfPromoListPart promoAdPart = (AdSelfPromoListPart) adPart;

                    String packageId = promoAdPart.getPackageId();
                    if(appsOnDevice != null && appsOnDevice.contains(packageId)) {
                        // Skip apps installed on this device
                        continue;
                    }

                    if(!app.adManager.getRewardManager().isRewardable(packageId)) {
                        // Skip packages the reward manager does not accept
                        continue;
                    }

                    // Locale filter: type "in" keeps the app only when the lowercased locale is
                    // listed, and "out" drops it when listed. Any other type, or a null loc, keeps
                    // it. E.g. locale en with an "in" list of de and fr skips the app. If reading
                    // the loc throws, the error is logged and the app is kept.
                    AdPartLoc loc = adPart.getLoc();
                    if(loc != null) {
                        try {
                            if(loc.getLocType().equalsIgnoreCase("in")) {
                                // Inclusive with list of locs
                                if (!loc.getLocs().contains(locale.toLowerCase())) {
                                    // Locales to include does not contains users locale
                                    continue;
                                }
                            }
                            else if(loc.getLocType().equalsIgnoreCase("out")) {
                                if(loc.getLocs().contains(locale.toLowerCase())) {
                                    // Locales to exclude contains users locale
                                    continue;
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.e("varrav_advar_old", "while getAppsForCoins adPart:" + adPart + "locale:" + locale + " e:" + e, e);
                        }
                    }

                    // Title and description are localized for the same locale used by the filter
                    // above.
                    String title = LocaleUtils.localize(locale, promoAdPart.getTitleLoc(), promoAdPart.getDefaultTitle());
                    String description = LocaleUtils.localize(locale, promoAdPart.getBodyLoc(), promoAdPart.getDefaultBody());
                    int reward = promoAdPart.getReward();

                    promos.add(new PromoApp(packageId, reward, title, description));
                }
            }
        }

        promoList = promos;

        lv.setAdapter(new AppsListAdapter(this, promos));

        try {
            // The install label starts invisible and is shown only when at least one promo got
            // through the filters; a missing view is absorbed by the catch.
            TextView someAppsForCoinsForInstall = (TextView) findViewById(R.id.label_install_software);
            someAppsForCoinsForInstall.setVisibility(View.INVISIBLE);

            if(promoList != null && promoList.size() > 0) {
                someAppsForCoinsForInstall.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check ignores positions past the end of the list. The reward is
                // registered with the reward manager before the store opens, with the package,
                // reward amount, title and placement id.
                if(promoList != null && promoList.size() > position) {
                    PromoApp promoApp = promoList.get(position);
                    String packageId = promoApp.packageId;
                    Analytics.logEvent("Promo", "List", packageId);
                    getSimpleApp().adManager.getRewardManager().waitForReward(packageId, promoApp.reward, promoApp.title, Constants.AD_WHERE.COINS_FOR_APPS_LIST.getId());

                    // If nothing handles the market: URI, startActivity throws and the error is
                    // only printed; the pending reward stays registered.
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageId));
                        startActivity(marketIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        if(interstitialManager != null) interstitialManager.onStart();
    }

    @Override
    public void onStop() {
        // Stops the manager before the activity's own onStop, the reverse of onStart, where it is
        // started after the list is set up.
        if(interstitialManager != null) interstitialManager.onStop();

        super.onStop();
    }


    /**
     * Shows each PromoApp as a row with title, description and reward; every item id is 0.
     */
    public class AppsListAdapter extends BaseAdapter {

        public List<PromoApp> promos;
        public Context context;

        public AppsListAdapter(Context context, List<PromoApp> promos) {
            this.promos = promos;
            this.context = context;
        }

        public int getCount() {
            return promos.size();
        }

        public Object getItem(int position) {
            return promos.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses convertView when one is given; otherwise it inflates the row without a
            // parent.
            if(v==null){
                v = LayoutInflater.from(context).inflate(R.layout.li_promo_app, null);
            }
            TextView tvName = (TextView) v.findViewById(R.id.name);
            TextView tvDesc = (TextView) v.findViewById(R.id.description);
            TextView tvCoins = (TextView) v.findViewById(R.id.coins);

            PromoApp promo = promos.get(position);

            tvName.setText(promo.title);
            tvDesc.setText(promo.description);
            // Concatenation turns the int reward into text, because setText with an int would be
            // read as a string resource id.
            tvCoins.setText("" + promo.reward);

            return v;
        }

    }
}
