/*
 * Start menu with a help overlay. Each button is wired only if its view exists in the layout from
 * setMainLayout, which subclasses may override along with the onBeforeGameStart and
 * onProgressReset hooks. The first press of start shows help and marks it shown instead of
 * starting; openedFromStart then makes the help OK button launch the game activity. Help opened
 * from the how-to button only closes. onStart hides the ad view unless isAdsFreeStatusBelow(300)
 * is true.
 */
package com.bravaren.template;

import analytics.Analytics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import java.util.Objects;

public class MainActivity extends BaseActivity {

    public View helpView;
    public ImageView helpImage;
    public boolean openedFromStart;

    public boolean hideHelp() {
        // Returns true only when it actually closed a visible overlay (releasing its bitmap),
        // which lets onBackPressed consume that press.
        if (helpView.isShown()) {
            helpView.setVisibility(View.INVISIBLE);
            helpImage.setImageBitmap(null);
            return true;
        }
        return false;
    }

    public void setMainLayout() {
        //instance should override this
        setContentView(R.layout.ac_main);

    }

    public void onProgressReset() {
        //to override
    }

    public void onBeforeGameStart() {
        //to override

    }

    public void showHelp() {
        helpView.setVisibility(View.VISIBLE);
        // hint.png is loaded anew each time help opens; hideHelp and the OK handler set the image
        // to null again.
        Bitmap bm = Analytics.loadAssetBitmap(this, "hint.png");
        helpImage.setImageBitmap(bm);

    }

    public void onBackPressed() {
        if (!hideHelp()) {
            super.onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainLayout();

        helpView = findViewById(R.id.help);
        helpImage = (ImageView) findViewById(R.id.help_image);
        // helpView and helpImage are used without null checks, so every main layout must contain
        // them, unlike the optional buttons below.
        helpView.setVisibility(View.INVISIBLE);

        View startGameButton = findViewById(R.id.start);

        if (startGameButton != null) {
            startGameButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (TemplateApplication.instance.isHowToShown()) {
                        onBeforeGameStart();
                        // CLEAR_TOP reuses an existing instance of the target activity in the task
                        // and removes activities above it, rather than stacking a new copy.
                        Intent intent = new Intent(Objects.requireNonNull(MainActivity.this), TemplateApplication.instance.getMainActivityClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        TemplateApplication.instance.setHowToShown();
                        openedFromStart = true;
                        showHelp();
                    }
                }
            });

                    }

        View resetProgressButton = findViewById(R.id.reset);

        if (resetProgressButton != null) {

            resetProgressButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(MainActivity.this));
                    builder.setTitle(getString(R.string.reset_all_the_progress_the_game));
                    builder.setMessage(getString(R.string.all_sets_of_levels_will_start));
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The round is reset in the application before the onProgressReset
                            // hook runs; the No button only dismisses the dialog.
                            TemplateApplication.instance.resetRound();
                            onProgressReset();
                        }
                    });
                    builder.show();
                }
            });
        }

                    View howtoButton = findViewById(R.id.howto);

        if (howtoButton != null) {
            howtoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clearing the flag means OK on this help only closes it and does not launch
                    // the game.
                    openedFromStart = false;
                    showHelp();

                }
            });
        }

                    View getFreeCoinsButton = findViewById(R.id.get_money);
        if (getFreeCoinsButton != null) {
            getFreeCoinsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FlurryAgent.logEvent("Get Coins Button");
                    TemplateApplication.instance.openCoinsStore(MainActivity.this);
                }
            });
        }

        View ok = findViewById(R.id.help_ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    helpView.setVisibility(View.INVISIBLE);
                    helpImage.setImageBitmap(null);
                    // Set only by the first start press, so finishing that first help screen
                    // continues into the game just as a later start press would.
                    if (openedFromStart) {
                        onBeforeGameStart();
                        Intent intent = new Intent(Objects.requireNonNull(MainActivity.this), TemplateApplication.instance.getMainActivityClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        }

        View vkPanel = findViewById(R.id.vk_panel);
        if(vkPanel != null) {
            vkPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad view is hidden when isAdsFreeStatusBelow(300) returns false, and only if the
        // layout has one.
        if (!TemplateApplication.instance.isAdsFreeStatusBelow(300)) {
            View adview = findViewById(R.id.adview);
            if (adview != null) {
                adview.setVisibility(View.INVISIBLE);
            }
        }
    }

}
