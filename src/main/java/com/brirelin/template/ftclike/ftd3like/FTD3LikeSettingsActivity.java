/*
 * Settings screen for ftd3like games. It offers a sound toggle, a full progress reset behind a
 * confirmation, an optional consent editor, and three ad-free tiers bought with in-game coins.
 * onCreate loads the layout, paints the sound state, wires reset and consent, and stores the three
 * ad-free buttons in fields. onResume, which runs after it, either hides every ad-free control
 * when rewarded ads are off or binds purchase dialogs to them. The tiers are recorded as ads-free
 * status 100, 200 and 300, and a higher tier costs its own price minus the price of the highest
 * tier already owned.
 */
package com.brirelin.template.ftclike.ftd3like;

import com.brirelin.template.AppUtils;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.FTCGameLikeApplication;

import analytics.Analytics;
import helper.ConsentHelper;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.consent.IConsentManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;

import java.util.Objects;

public class FTD3LikeSettingsActivity extends Activity {

    /**
     * Assigned in onCreate and read in onResume and updateAdFreeButtons without null checks, so
     * those methods depend on onCreate having run first.
     */
    public ImageButton adFreeButton;
    public ImageButton adFreePlusButton;
    public ImageButton adFreePlusPlusButton;

    /**
     * Casts to FTD3LikeApplication but returns the parent type, so only FTCGameLikeApplication
     * members are reached through it. If the application is of another type, the cast throws
     * ClassCastException.
     */
    public FTCGameLikeApplication getGameApplication() {
        return (FTD3LikeApplication)getApplication();
    }

    public void updateAdFreeButtons() {
        // isAdsFreeStatusBelow(n) returning false means the status has reached n. With status 200
        // the first two buttons are hidden and the third stays visible. This method only hides
        // controls and never shows them again.
        if(!getGameApplication().isAdsFreeStatusBelow(100)) adFreeButton.setVisibility(View.INVISIBLE);
        if(!getGameApplication().isAdsFreeStatusBelow(200)) adFreePlusButton.setVisibility(View.INVISIBLE);
        if(!getGameApplication().isAdsFreeStatusBelow(300)) {
            adFreePlusPlusButton.setVisibility(View.INVISIBLE);
            // The ad_free_txt label is hidden only with the top tier, because until then some tier
            // is still for sale.
            findViewById(R.id.ad_free_txt).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The label text and color come from soundEnabled read back after the setter, not from the
     * argument. The view therefore shows what the application actually stored: on in green, off in
     * yellow.
     */
    public final void setSoundEnabled(boolean enabled) {
        getGameApplication().setSoundEnabled(enabled);
        TextView soundState = findViewById(R.id.sound_state);
        soundState.setText(getGameApplication().soundEnabled ? R.string.on : R.string.off);
        soundState.setTextColor(getGameApplication().soundEnabled ? getResources().getColor(R.color.ftd3like_green) : getResources().getColor(R.color.ftd3like_yellow));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_settings_ftd3like);
        TextView soundState = findViewById(R.id.sound_state);
        // Called with the current value, so the first label is painted without changing the
        // setting.
        setSoundEnabled(getGameApplication().soundEnabled);
        soundState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored value and repaints the label through the same method.
                setSoundEnabled(!getGameApplication().soundEnabled);
            }
        });

        Button buttonReset = findViewById(R.id.reset);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset runs only after the user confirms, and the null argument gives "no" no
                // action. The reset goes through the shared TemplateApplication instance rather
                // than getGameApplication.
                AppUtils.showConfirmDialog(FTD3LikeSettingsActivity.this,
                        getString(R.string.reset_all_the_progress_the_game),
                        getString(R.string.settings_reset_dlg_desc),
                        new Runnable() {
                            @Override
                            public void run() {
                                TemplateApplication.instance.resetRound();
                            }
                        }, null,
                        getString(R.string.yes),
                        getString(R.string.no)
                        );
            }
        });

        // These must be set here, because onResume follows onCreate and dereferences them without
        // null checks.
        adFreeButton = findViewById(R.id.ad_free_bttn);
        adFreePlusButton = findViewById(R.id.add_free_plus_icon);
        adFreePlusPlusButton = findViewById(R.id.add_free_plus_plus_icon);

        View editConsentText = findViewById(R.id.edit_consent_txt);
        Button editConsentButton = findViewById(R.id.edit_consent_bttn);
        // Both consent views are optional in the layout. If either one is missing, the consent
        // section is left untouched.
        if(editConsentText != null && editConsentButton != null) {
            boolean shouldBeAbleToChangeConsent = false;
            // The consent library's status is converted into IConsentManager's enum, using the
            // context held by the ConsentHelper singleton.
            IConsentManager.ConsentStatus currentConsentStatus = ConsentHelper.toConsentStatus(ConsentInformation.getInstance(ConsentHelper.getInstance().context).getConsentStatus());
            // Only an explicit OPT_IN or OPT_OUT makes consent editable. Any other status hides
            // both the text and the button.
            if(currentConsentStatus == IConsentManager.ConsentStatus.OPT_IN || currentConsentStatus == IConsentManager.ConsentStatus.OPT_OUT) {
                shouldBeAbleToChangeConsent = true;
                Log.e("varrav_tmplt_2z", "shouldBeAbleToChangeConsent true currentConsentStatus:"+currentConsentStatus);
            } else {
                Log.e("varrav_tmplt_2z", "shouldBeAbleToChangeConsent false currentConsentStatus:"+currentConsentStatus);
            }

            if(shouldBeAbleToChangeConsent) {
                editConsentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getGameApplication().showConsentForm(FTD3LikeSettingsActivity.this);

                    }
                });
            } else {
                editConsentText.setVisibility(View.INVISIBLE);
                editConsentButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tier check runs first. If rewarded ads are disabled, the branch below then hides all
        // four views, including tiers the check left visible.
        updateAdFreeButtons();
        if(!getGameApplication().isRewardedEnabled()) {
            findViewById(R.id.ad_free_txt).setVisibility(View.INVISIBLE);
            adFreeButton.setVisibility(View.INVISIBLE);
            adFreePlusButton.setVisibility(View.INVISIBLE);
            adFreePlusPlusButton.setVisibility(View.INVISIBLE);
        } else {
            // Prices are read on each resume and captured by the listeners below. The listeners
            // are replaced on every resume, so a price change takes effect the next time the
            // screen resumes.
            int adFreePrice = getGameApplication().getAdFreePrice();
            int adFreePlusPrice = getGameApplication().getAdFreePlusPrice();
            int adFreePlusPlusPrice = getGameApplication().getAdFreePlusPlusPrice();
            // The first tier has no discount, so its dialog shows the full price.
            adFreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Objects.requireNonNull(FTD3LikeSettingsActivity.this));
                    confirmBuilder.setTitle(String.format(getString(R.string.remove_ads), adFreePrice));
                    confirmBuilder.setMessage(getString(R.string.remove_ads_desc));
                    confirmBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    confirmBuilder.setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The tier is checked again when the user confirms. If status
                                    // 100 was reached after the dialog opened, for instance
                                    // through a second dialog, nothing is charged.
                                    if(getGameApplication().isAdsFreeStatusBelow(100)) {
                                        // A negative amount passed to addCoins is the debit. Its
                                        // boolean result decides between granting the tier and
                                        // showing the not-enough-coins dialog, and the status is
                                        // set only when the result is true.
                                        boolean canBuy = TemplateApplication.instance.addCoins(-adFreePrice);
                                        if(canBuy) {
                                            Analytics.logEventWithParams("add_free", new String[]{"Status"}, new String[]{"Confirmed"});
                                            getGameApplication().setAdsFreeStatus(100);
                                            // Hides the button that is now owned right away,
                                            // without waiting for a resume.
                                            updateAdFreeButtons();
                                        } else {
                                            //Can't by as no enough coins
                                            AlertDialog.Builder notEnoughCoinsBuilder = new AlertDialog.Builder(Objects.requireNonNull(FTD3LikeSettingsActivity.this));
                                            notEnoughCoinsBuilder.setTitle(getString(R.string.not_enough_coins));
                                            // The message is formatted with the current balance
                                            // and the required price. Choosing yes opens the coin
                                            // store, and returning from it runs onResume again.
                                            notEnoughCoinsBuilder.setMessage(String.format(getString(R.string.you_do_not_have_enough_coins), getGameApplication().getCoins(), adFreePrice));
                                            notEnoughCoinsBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            });
                                            notEnoughCoinsBuilder.setPositiveButton(getString(R.string.yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            TemplateApplication.instance.openCoinsStore(FTD3LikeSettingsActivity.this);
                                                        }
                                                    }
                                            );
                                            notEnoughCoinsBuilder.show();
                                        }
                                    }

                                }
                            }
                    );
                    confirmBuilder.show();
                }
            });
            adFreePlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An owner of the first tier pays only the difference. With a plus price of
                    // 500 and a first-tier price of 200, that owner pays 300, while anyone else
                    // pays 500.
                    int effectivePrice = adFreePlusPrice;
                    if(!getGameApplication().isAdsFreeStatusBelow(100)) {
                        effectivePrice -= adFreePrice;
                    }
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Objects.requireNonNull(FTD3LikeSettingsActivity.this));
                    confirmBuilder.setTitle(String.format(getString(R.string.remove_ads_plus), effectivePrice));
                    confirmBuilder.setMessage(getString(R.string.remove_ads_desc_plus));
                    confirmBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    // Copied into a local that never changes, because effectivePrice is reassigned
                    // above and an anonymous listener can only capture effectively final
                    // variables.
                    int finalEffectivePrice = effectivePrice;
                    confirmBuilder.setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Checked again at confirm time against 200, so holders of
                                    // tier 200 or 300 are never charged. The price used is the one
                                    // worked out when the dialog opened.
                                    if(getGameApplication().isAdsFreeStatusBelow(200)) {
                                        boolean canBuy = TemplateApplication.instance.addCoins(-finalEffectivePrice);
                                        if(canBuy) {
                                            Analytics.logEventWithParams("add_free_plus", new String[]{"Status"}, new String[]{"Confirmed"});
                                            // Status 200 is not below 100 either, so the
                                            // updateAdFreeButtons call that follows hides both
                                            // lower-tier buttons.
                                            getGameApplication().setAdsFreeStatus(200);
                                            updateAdFreeButtons();
                                        } else {
                                            //Can't by as no enough coins
                                            AlertDialog.Builder notEnoughCoinsBuilder = new AlertDialog.Builder(Objects.requireNonNull(FTD3LikeSettingsActivity.this));
                                            notEnoughCoinsBuilder.setTitle(getString(R.string.not_enough_coins));
                                            notEnoughCoinsBuilder.setMessage(String.format(getString(R.string.you_do_not_have_enough_coins), getGameApplication().getCoins(), finalEffectivePrice));
                                            notEnoughCoinsBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            });
                                            notEnoughCoinsBuilder.setPositiveButton(getString(R.string.yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            TemplateApplication.instance.openCoinsStore(FTD3LikeSettingsActivity.this);
                                                        }
                                                    }
                                            );
                                            notEnoughCoinsBuilder.show();
                                        }
                                    }

                                }
                            }
                    );
                    confirmBuilder.show();
                }
            });
            adFreePlusPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the highest owned tier's price is subtracted, never both. With prices
                    // of 1000, 500 and 200, an owner of tier 200 pays 500, an owner of only tier
                    // 100 pays 800, and anyone else pays 1000.
                    int effectivePrice = adFreePlusPlusPrice;
                    if(!getGameApplication().isAdsFreeStatusBelow(200)) {
                        effectivePrice -= adFreePlusPrice;
                    } else if (!getGameApplication().isAdsFreeStatusBelow(100)) {
                        effectivePrice -= adFreePrice;
                    }
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(Objects.requireNonNull(FTD3LikeSettingsActivity.this));
                    confirmBuilder.setTitle(String.format(getString(R.string.remove_ads_plus_plus), effectivePrice));
                    confirmBuilder.setMessage(getString(R.string.remove_ads_desc_plus_plus));
                    confirmBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    // Captured for the listener for the same reason as in the plus tier.
                    int finalEffectivePrice = effectivePrice;
                    confirmBuilder.setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Checked again at confirm time, so an owner of tier 300 is
                                    // not charged a second time.
                                    if(getGameApplication().isAdsFreeStatusBelow(300)) {
                                        boolean canBuy = TemplateApplication.instance.addCoins(-finalEffectivePrice);
                                        if(canBuy) {
                                            Analytics.logEventWithParams("add_free_plus_plus", new String[]{"Status"}, new String[]{"Confirmed"});
                                            // Reaching 300 hides all three buttons and the ad-free
                                            // label through updateAdFreeButtons.
                                            getGameApplication().setAdsFreeStatus(300);
                                            updateAdFreeButtons();
                                        } else {
                                            //Can't by as no enough coins
                                            AlertDialog.Builder notEnoughCoinsBuilder = new AlertDialog.Builder(Objects.requireNonNull(FTD3LikeSettingsActivity.this));
                                            notEnoughCoinsBuilder.setTitle(getString(R.string.not_enough_coins));
                                            notEnoughCoinsBuilder.setMessage(String.format(getString(R.string.you_do_not_have_enough_coins), getGameApplication().getCoins(), finalEffectivePrice));
                                            notEnoughCoinsBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            });
                                            notEnoughCoinsBuilder.setPositiveButton(getString(R.string.yes),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // The coin store opens over this activity, and
                                                            // coming back triggers onResume, which rebinds the
                                                            // purchase buttons.
                                                            TemplateApplication.instance.openCoinsStore(FTD3LikeSettingsActivity.this);
                                                        }
                                                    }
                                            );
                                            notEnoughCoinsBuilder.show();
                                        }
                                    }
                                }
                            }
                    );
                    confirmBuilder.show();
                }
            });
        }
    }
}
