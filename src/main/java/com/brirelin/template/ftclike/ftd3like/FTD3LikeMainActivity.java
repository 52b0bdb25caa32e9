/*
 * Base menu screen for ftd3like games. It loads its own layout, wires the title, levels, share,
 * licence and settings buttons, and rewrites the coin balance on each resume. Subclasses supply
 * the game name, the progress title, the levels activity class and a hook that runs after each
 * notice refresh. manageNotice builds on the parent's notice logic: when the parent leaves the
 * play notice hidden, it looks a set number of rounds past the current one. If any of those rounds
 * is not available yet, it shows a download button that opens the levels activity, and a progress
 * reset reruns this whole check.
 */
package com.brirelin.template.ftclike.ftd3like;

import com.brirelin.template.ftclike.FTCGameLikeMainActivity;
import com.brirelin.template.AppUtils;
import com.bravaren.template.TemplateApplication;
import com.brirelin.template.R;

import util.ErrorLogger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Objects;

public abstract class FTD3LikeMainActivity extends FTCGameLikeMainActivity {

    public static final int START_VALUE = 0;

    @Override
    public void onProgressReset() {
        // Progress has changed, so the notice is worked out again; otherwise a notice based on the
        // old round would stay on screen.
        manageNotice();
    }

    @Override
    public void onBeforeGameStart() {
        super.onBeforeGameStart();
        // Runs after the parent's preparation and writes -1 to selectedLevel, so a level chosen
        // earlier does not carry over into a game started from this menu.
        getApp().selectedLevel = -1;
    }

    @Override
    public void setMainLayout() {
        // Every view looked up in this class comes from this layout. The title, progress title,
        // share, cc, settings, coins, notice_bttn and notice_txt ids are dereferenced without null
        // checks, so the layout must contain them; bttn_levels and notice_download_bttn may be
        // absent.
        setContentView(R.layout.ac_main_ftd3_like);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView gameName = findViewById(R.id.ftd3like_menu_game_name);
        gameName.setText(getGameName());
        // Each tap on the title raises the inherited counter. From the seventeenth tap on, forced
        // is set on the application, and later taps keep it true.
        gameName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenceTapCount++;
                if(licenceTapCount >= 17) {
                    getApp().forced = true;
                }
            }
        });
        ((TextView)findViewById(R.id.ftd3like_menu_progress_title)).setText(getProgressTitle());
        View buttonLevels = findViewById(R.id.bttn_levels);
        // The levels button is optional in the layout, so it is wired only when it is present.
        if(buttonLevels != null) {
            buttonLevels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Objects.requireNonNull(FTD3LikeMainActivity.this), getLevelsActivityClass());
                    // NEW_TASK with CLEAR_TOP brings back a levels activity that is already in the
                    // stack and finishes the activities above it, instead of stacking another
                    // copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });
        }
        findViewById(R.id.bttn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Share Button Menu");
                // The current round is shifted by one for the message, so a current round of 4 is
                // shared as level 5 next to the game title.
                String level = String.format(getString(R.string.i_have_reached_level),  TemplateApplication.instance.getCurrentRound() + 1, TemplateApplication.instance.getGameTitle());
                String message = level + " https://play.google.com/store/apps/details?id=" + TemplateApplication.instance.getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.tell)));
            }
        });
        findViewById(R.id.bttn_cc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FlurryAgent.logEvent("Lic Button Menu");
                // The page opens only after the user confirms. The null argument gives the "no"
                // choice no action.
                AppUtils.showConfirmDialog(FTD3LikeMainActivity.this, getString(R.string.cc_license_dlg_title), getString(R.string.cc_license_dlg_message), new Runnable() {
                    @Override
                    public void run() {
                        FlurryAgent.logEvent("Lic Button Menu Visit");
                        // The exception is caught so that a device with no app able to open the
                        // page does not crash the menu.
                        try {
                            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://creativecommons.org/licenses/by-sa/4.0/"));
                            startActivity(browseIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, null, getString(R.string.yes), getString(R.string.no));
            }
        });

        findViewById(R.id.bttn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without flags, so settings stacks above the menu. Coming back resumes
                // this activity, and its onResume shows coins spent there.
                Intent i = new Intent(Objects.requireNonNull(FTD3LikeMainActivity.this), FTD3LikeSettingsActivity.class);
                startActivity(i);
            }
        });
    }

    public abstract String getGameName();

    public abstract String getProgressTitle();

    public abstract Class getLevelsActivityClass();

    @Override
    public void onResume() {
        // The coin text is rewritten on every resume, not only in onCreate, so coins spent or
        // earned in other screens appear when the user returns.
        super.onResume();
        ((TextView)findViewById(R.id.ftd3like_menu_coins)).setText(""+getApp().getCoins());
    }

    @Override
    public void manageNotice() {
        // The parent runs first and decides whether the play notice is visible; the check below
        // depends on that result.
        super.manageNotice();
        ImageButton buttonNoticePlay = findViewById(R.id.notice_bttn);
        ImageButton buttonNoticeDownload = findViewById(R.id.notice_download_bttn);
        TextView noticeText = findViewById(R.id.notice_txt);

        // The download button is hidden and its listener cleared before anything is decided, so an
        // offer from an earlier call does not remain once the levels become available.
        if(buttonNoticeDownload != null) {
            buttonNoticeDownload.setVisibility(View.INVISIBLE);
            buttonNoticeDownload.setOnClickListener(null);
        }

        // The download offer is considered only when the parent left the play notice invisible and
        // the layout has a download button.
        if(buttonNoticePlay.getVisibility() == View.INVISIBLE && buttonNoticeDownload != null) {
            FTD3LikeApplication app = getApp();
            boolean downloadNewLevelForProgress = false;
            // Looks ahead of the current progress for a level that is not available yet
            try {
                // Tests rounds progress+1 through progress+N, where N comes from
                // getLevelsToCheckForDownload, and stops at the first unavailable round. With
                // progress 5 and N 3 it checks 6, 7 and 8. With N at zero or below the loop never
                // runs and no offer appears.
                for (int i = 1; i <= app.getLevelsToCheckForDownload(); i++) {
                    int progress = app.getCurrentRound();
                    if (!app.isLevelAvailable(app.getRounds(app.currentPackId), progress + i)) {
                        downloadNewLevelForProgress = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure during the check is logged, and the flag stays false, so no download
                // offer is shown.
                ErrorLogger.logError("hasLevelsForDownload e:", e, "varrav_tmplt_old", e);
            }
            if(downloadNewLevelForProgress) {
                buttonNoticeDownload.setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(R.string.new_levels_are_available_for_download);
                buttonNoticeDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Objects.requireNonNull(FTD3LikeMainActivity.this), getLevelsActivityClass());
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });
            }
        }
        // Called on every path, after both the parent and this method have set the notice views,
        // so subclasses always see the final state.
        onNoticeUpdated();
    }

    @Override
    public FTD3LikeApplication getApp() {
        // Narrows the parent's return type by casting. If the running application is not an
        // FTD3LikeApplication, the cast throws ClassCastException.
        return (FTD3LikeApplication)getApplication();
    }

    public abstract void onNoticeUpdated();
}
