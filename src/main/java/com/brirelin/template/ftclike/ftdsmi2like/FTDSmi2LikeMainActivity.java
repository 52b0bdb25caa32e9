/*
 * Main menu for this game family. It wires the title, start, help, share, license, settings and
 * language flag buttons, and shows a banner through a BannerManager tied to the activity
 * lifecycle. Subclasses supply the game activity to launch, the menu texts and an extra notice
 * hook. The banner manager is created and registered with the application's ad manager in
 * onCreate, and unregistered in onDestroy. manageNotice adds a download prompt to the inherited
 * notice handling when some non-free pack is not purchased.
 */
package com.brirelin.template.ftclike.ftdsmi2like;

import analytics.Analytics;
import util.ErrorLogger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bravaren.template.TemplateApplication;
import com.brirelin.common.Constants;
import com.brirelin.common.locale.ILocalizable;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.template.AppUtils;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeMainActivity;

import ads.manager.BannerManager;

import java.util.Objects;

public abstract class FTDSmi2LikeMainActivity extends FTCGameLikeMainActivity {

    public static final int NONE = 0;
    /**
     * Created in onCreate and used by onStart, onStop and onDestroy, so those methods rely on
     * onCreate having run first.
     */
    public BannerManager adManager;

    @Override
    public void onProgressReset() {
        // After a progress reset the notice area is worked out again, which may bring the download
        // prompt back.
        this.manageNotice();
    }

    @Override
    public void setMainLayout() {
        setContentView(R.layout.ac_main_ftdsmi2_like_w_flags_no_anclix);
    }

    @Override
    public void showHelp() {
        this.helpView.setVisibility(View.VISIBLE);
        Bitmap bmp = null;
        String locale = TemplateApplication.instance.getGameLocale();
        if (locale != null) {
            bmp = Analytics.loadAssetBitmap(this, "hint_" + locale + ".jpg");
        } else {
            // With no game locale set, the system locale picks which localized jpg to try.
            locale = LocaleUtils.getSystemLocale(this.getGameApplication(), false);
            bmp = Analytics.loadAssetBitmap(this, "hint_" + locale + ".jpg");
        }

        if (bmp == null) {
            bmp = Analytics.loadAssetBitmap(this, "hint.jpg");
        }
        if (bmp == null) {
            bmp = Analytics.loadAssetBitmap(this, "hint_en.jpg");
        }

        if (bmp == null) {
            // PNG fallbacks: a Russian system locale tries hint_ru.png first, while any other
            // locale goes straight to hint.png.
            locale = LocaleUtils.getSystemLocale(this.getGameApplication(), false);
            if (ILocalizable.ALocale.RU.getId().equals(locale)) {
                bmp = Analytics.loadAssetBitmap(this, "hint_ru.png");
                if (bmp == null) {
                    bmp = Analytics.loadAssetBitmap(this, "hint.png");
                }
            } else {
                bmp = Analytics.loadAssetBitmap(this, "hint.png");
            }
        }

        // If every load failed, the bitmap is null and the help view shows no image.
        this.helpImage.setImageBitmap(bmp);
        // Recorded as shown even when no image was found.
        TemplateApplication.instance.setHowToShown();
    }

    /**
     * This class is launched by the start button, by the help OK button when help was opened from
     * start, and by the download prompt.
     */
    public abstract Class getGameActivityClass();

    public abstract String getProgressTitle();
    public abstract String getGameName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleText = findViewById(R.id.ftd3like_menu_game_name);
        titleText.setText(getGameName());
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title 17 times switches the flag on
                FTDSmi2LikeMainActivity.this.licenceTapCount = FTDSmi2LikeMainActivity.this.licenceTapCount + 1;
                // The check is >=, so later taps keep the flag set; nothing here clears the count
                // or the flag.
                if (FTDSmi2LikeMainActivity.this.licenceTapCount >= 17) {
                    FTDSmi2LikeMainActivity.this.getGameApplication().forced = true;
                }

            }
        });
        TextView progressTitleText = this.findViewById(R.id.ftd3like_menu_progress_title);
        progressTitleText.setText(this.getProgressTitle());
        View startBttn = this.findViewById(R.id.start);
        if (startBttn != null) {
            startBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The privacy event is optional; any exception from it is swallowed so the
                        // game still starts.
                        if (FTDSmi2LikeMainActivity.this.getGameApplication().isPromoEnabled()) {
                            FTDSmi2LikeMainActivity.this.getGameApplication().adManager.privacyEvent(Constants.PrivacyEvent.PLAY_BUTTON_PRESSED, FTDSmi2LikeMainActivity.this.getGameApplication().getPolicyVersion());
                        }
                    } catch (Exception e) {
                    }

                    Intent intent = new Intent(Objects.requireNonNull(FTDSmi2LikeMainActivity.this), FTDSmi2LikeMainActivity.this.getGameActivityClass());
                    // CLEAR_TOP brings an existing game activity forward by clearing the
                    // activities above it, instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FTDSmi2LikeMainActivity.this.startActivity(intent);
                }
            });
        } else {
            // When the start button is missing from the layout, logs both resource ids for it.
            Log.e("studio_tmplt_old", "!!!!startBttn " + com.bravaren.template.R.id.start + " vs " + R.id.start);
        }

        View okBttn = this.findViewById(R.id.help_ok);
        if (okBttn != null) {
            okBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FTDSmi2LikeMainActivity.this.helpView.setVisibility(View.INVISIBLE);
                    // Dropping the bitmap lets the hint image be released while help is hidden;
                    // showHelp loads it again.
                    FTDSmi2LikeMainActivity.this.helpImage.setImageBitmap(null);
                    // Help that was opened from the start flow continues into the game after OK.
                    if (FTDSmi2LikeMainActivity.this.openedFromStart) {
                        Intent intent = new Intent(Objects.requireNonNull(FTDSmi2LikeMainActivity.this), FTDSmi2LikeMainActivity.this.getGameActivityClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        FTDSmi2LikeMainActivity.this.startActivity(intent);
                    }

                }
            });
        }

        View buttonShare = this.findViewById(R.id.bttn_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Share Button Menu");
                String sharePrefix = FTDSmi2LikeMainActivity.this.getString(R.string.i_have_reached_level);
                String gameTitle = TemplateApplication.instance.getGameTitle();
                // The current round is 0-based, so 1 is added. The text ends with the store
                // listing link built from this package name.
                String textToShare = String.format(sharePrefix, TemplateApplication.instance.getCurrentRound() + 1, gameTitle) + " https://play.google.com/store/apps/details?id=" + TemplateApplication.instance.getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", textToShare);
                FTDSmi2LikeMainActivity.this.startActivity(Intent.createChooser(sendIntent, FTDSmi2LikeMainActivity.this.getString(R.string.tell)));

            }
        });
        View buttonCC = this.findViewById(R.id.bttn_cc);
        buttonCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Lic Button Menu");
                // Opens the license page only after the user confirms; cancelling does nothing.
                AppUtils.showConfirmDialog(FTDSmi2LikeMainActivity.this, FTDSmi2LikeMainActivity.this.getString(R.string.cc_license_dlg_title), FTDSmi2LikeMainActivity.this.getString(R.string.cc_license_dlg_message), new Runnable() {
                    @Override
                    public void run() {
                        FlurryAgent.logEvent("Lic Button Menu Visit");

                        try {
                            Intent i = new Intent("android.intent.action.VIEW", Uri.parse("http://creativecommons.org/licenses/by-sa/4.0/"));
                            FTDSmi2LikeMainActivity.this.startActivity(i);
                        } catch (Exception e) {
                            // A failure to start the viewer, such as no app handling the link, is
                            // printed and the menu stays open.
                            e.printStackTrace();
                        }

                    }
                }, null, FTDSmi2LikeMainActivity.this.getString(R.string.yes), FTDSmi2LikeMainActivity.this.getString(R.string.no));
            }
        });
        View buttonSettings = this.findViewById(R.id.bttn_settings);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Objects.requireNonNull(FTDSmi2LikeMainActivity.this), FTDSmi2LikeSettingsActivity.class);
                FTDSmi2LikeMainActivity.this.startActivity(intent);
            }
        });
        // Each flag is wired only if its button exists in the layout.
        this.setupFlagButton("en", R.id.bttn_flag_en);
        this.setupFlagButton("ru", R.id.bttn_flag_ru);
        this.setupFlagButton("de", R.id.bttn_flag_de);
        this.setupFlagButton("fr", R.id.bttn_flag_fr);
        this.setupFlagButton("es", R.id.bttn_flag_es);
        this.setupFlagButton("it", R.id.bttn_flag_it);
        LinearLayout adView = this.findViewById(R.id.adview);
        // Takes two ad placement constants and the application's ad manager, then registers as its
        // listener; onDestroy removes the listener.
        this.adManager = new BannerManager(this, adView, Constants.AD_WHERE.LEVEL_PACKS_LIST_BANNER, Constants.AD_WHERE.MAIN_MENU_BANNER, this.getGameApplication().adManager);
        this.getGameApplication().adManager.addAdVarListener(this.adManager);
    }

    @Override
    public void onBeforeGameStart() {
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the application's ad manager no longer holds this
        // activity's banner manager.
        this.adManager.onDestroy();
        this.getGameApplication().adManager.removeAdVarListener(this.adManager);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView coinsText = this.findViewById(R.id.ftd3like_menu_coins);
        // Read on every resume so the count is current after returning from other screens.
        coinsText.setText("" + this.getGameApplication().getCoins());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner handling follows the visible lifetime: it starts here and is unloaded in onStop.
        this.adManager.manageBannerAd(null);
    }

    @Override
    public void onStop() {
        this.adManager.unloadAdIfActive();
        super.onStop();
    }

    /**
     * Called at the end of every manageNotice so subclasses can add their own notice.
     */
    public abstract void updateExtraNotice();

    @Override
    public void manageNotice() {
        super.manageNotice();
        // notice_bttn is used without a null check; the download button is optional and checked
        // for null.
        ImageButton bttn = this.findViewById(R.id.notice_bttn);
        ImageButton noticeDownloadBttn = this.findViewById(R.id.notice_download_bttn);
        final TextView noticeTxt = this.findViewById(R.id.notice_txt);
        if (noticeDownloadBttn != null) {
            // Hidden and detached first, so an earlier prompt does not stay when no pack qualifies
            // now.
            noticeDownloadBttn.setVisibility(View.INVISIBLE);
            noticeDownloadBttn.setOnClickListener(null);
        }

        // The download prompt appears only when the inherited notice left its own button
        // invisible.
        if (bttn.getVisibility() == View.INVISIBLE && noticeDownloadBttn != null) {
            boolean hasLevelsForDownload = false;
            FTDSmi2LikeApplication application = this.getGameApplication();

            try {
                // Look for a non-free pack whose download has not been attempted yet
                for(int i = 0; i < Math.max(0, application.getPackCount() - application.getFreePackCount()); ++i) {
                    int packIdx = application.getFreePackCount() + i + 1;
                    String packId = application.buildZallaVioId(application.getPackIdPrefix(), packIdx);
                    if (!application.isPackPurchased(packId)) {
                        hasLevelsForDownload = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // After an error the flag keeps whatever value it had already reached, and the
                // prompt decision uses that value.
                ErrorLogger.logError("hasLevelsForDownload e:", e, "studio_tmplt_old", e);
            }

            if (hasLevelsForDownload) {
                noticeDownloadBttn.setVisibility(View.VISIBLE);
                noticeTxt.setVisibility(View.VISIBLE);
                noticeTxt.setText(R.string.new_levels_are_available_for_download);
                noticeDownloadBttn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Objects.requireNonNull(FTDSmi2LikeMainActivity.this), FTDSmi2LikeMainActivity.this.getGameActivityClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        FTDSmi2LikeMainActivity.this.startActivity(intent);
                    }
                });
            }
        }

        this.updateExtraNotice();
    }

    public FTDSmi2LikeApplication getGameApplication() {
        // The cast assumes the application is an FTDSmi2LikeApplication; any other type throws
        // ClassCastException.
        return (FTDSmi2LikeApplication)this.getApplication();
    }

    public final void setupFlagButton(final String locale, int resBttnId) {
        View bttn = this.findViewById(resBttnId);
        // A layout without this flag is skipped silently.
        if (bttn == null) {
            return;
        }

        bttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentLocale = TemplateApplication.instance.getGameLocale();
                // A null current locale counts as different, so tapping any flag then stores that
                // flag's locale.
                if (!locale.equalsIgnoreCase(currentLocale)) {
                    // commit writes synchronously, so the choice is stored before the activity
                    // restarts.
                    FTDSmi2LikeMainActivity.this.getGameApplication().prefs.edit().putString("game_locale", locale).commit();
                    Intent intent = FTDSmi2LikeMainActivity.this.getIntent();
                    // Finishing and starting the same intent recreates the menu, so its texts load
                    // again.
                    FTDSmi2LikeMainActivity.this.finish();
                    FTDSmi2LikeMainActivity.this.startActivity(intent);
                }

            }
        });
    }
}
