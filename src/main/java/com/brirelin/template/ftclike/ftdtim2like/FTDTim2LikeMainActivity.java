/*
 * Main-menu screen that adds language flag buttons, a locale-aware help image and a menu banner ad
 * on top of the inherited menu. The help image is found by trying several asset names in turn, and
 * each flag button stores its language in preferences and restarts the activity. The banner is
 * created in onCreate and registered as an ad listener on the app's ad manager. onStart asks it to
 * show an ad and onStop unloads it, while onDestroy both destroys it and unregisters it, so the
 * banner's life follows the activity's.
 */
package com.brirelin.template.ftclike.ftdtim2like;

import analytics.Analytics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import ads.manager.BannerManager;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.Constants;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.ftd3like.FTD3LikeMainActivity;

public abstract class FTDTim2LikeMainActivity extends FTD3LikeMainActivity {

    public static final int NONE = 0;

    public BannerManager menuBanner;

    @Override
    public void setMainLayout() {
        setContentView(R.layout.ac_main_ftdtim2_like_w_flags_no_anclix);
    }

    @Override
    public void showHelp() {
        helpView.setVisibility(View.VISIBLE);
        // Tries assets in a fixed order and stops at the first that loads. With game locale "de"
        // the order is hint_de.jpg, hint.jpg, hint_en.jpg, then hint.png. With no game locale, the
        // system locale replaces "de" in the first name. If the system locale is "ru", the png
        // step tries hint_ru.png before hint.png. If every load returns null, null is what gets
        // passed to the image view.
        Bitmap helpBitmap = null;
        String gameLocale = TemplateApplication.instance.getGameLocale();

        if (gameLocale != null) {
            helpBitmap = Analytics.loadAssetBitmap(this, "hint_" + gameLocale + ".jpg");
        } else {
            helpBitmap = Analytics.loadAssetBitmap(this, "hint_" + LocaleUtils.getSystemLocale(getApp(), false) + ".jpg");
        }

        // fall back to the generic hint images
        if (helpBitmap == null) { helpBitmap = Analytics.loadAssetBitmap(this, "hint.jpg"); }
        if (helpBitmap == null) { helpBitmap = Analytics.loadAssetBitmap(this, "hint_en.jpg"); }
        if (helpBitmap == null) {
            if ("ru".equals(LocaleUtils.getSystemLocale(getApp(), false))) {
                helpBitmap = Analytics.loadAssetBitmap(this, "hint_ru.png");
                if (helpBitmap == null) helpBitmap = Analytics.loadAssetBitmap(this, "hint.png");
            } else {
                helpBitmap = Analytics.loadAssetBitmap(this, "hint.png");
            }

        }

        // The help view was already made visible at the top of the method, before any loading was
        // tried.
        helpImage.setImageBitmap(helpBitmap);
        TemplateApplication.instance.setHowToShown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindLanguageFlag("en", R.id.bttn_flag_en);
        bindLanguageFlag("ru", R.id.bttn_flag_ru);
        bindLanguageFlag("de", R.id.bttn_flag_de);
        bindLanguageFlag("fr", R.id.bttn_flag_fr);
        bindLanguageFlag("es", R.id.bttn_flag_es);
        bindLanguageFlag("it", R.id.bttn_flag_it);

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adview);

        // The banner fills the adview layout and takes two placement constants along with the
        // app's ad manager.
        menuBanner = new BannerManager(this, adLayout, Constants.AD_WHERE.LEVEL_PACKS_LIST_BANNER, Constants.AD_WHERE.MAIN_MENU_BANNER, getApp().adManager);
        // This registration must be undone in onDestroy, or the ad manager keeps a reference to
        // the destroyed activity's banner.
        getApp().adManager.addAdVarListener(menuBanner);
    }

    @Override
    public void onDestroy() {
        // The banner is torn down and unregistered before super.onDestroy runs, while the activity
        // is still intact.
        menuBanner.onDestroy();
        getApp().adManager.removeAdVarListener(menuBanner);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unload in onStop, so a banner ad is requested on each start and released
        // on each stop.
        menuBanner.manageBannerAd(null);
    }

    @Override
    public void onStop() {
        menuBanner.unloadAdIfActive();
        super.onStop();
    }

    /**
     * Silently does nothing when the layout has no view with this id, so layouts may omit any of
     * the flags.
     */
    public final void bindLanguageFlag(final String locale, final int id) {
        View view = findViewById(id);
        if (view == null) return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String flagLocale = TemplateApplication.instance.getGameLocale();
                // The comparison ignores case. When no game locale is set, equalsIgnoreCase(null)
                // is false, so the click stores the flag's locale.
                if (!locale.equalsIgnoreCase(flagLocale)) {
                    // commit() writes synchronously, so "game_locale" is saved before the activity
                    // finishes and restarts with the same intent.
                    getApp().prefs.edit().putString("game_locale", locale).commit();
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            }
        });
    }

}
