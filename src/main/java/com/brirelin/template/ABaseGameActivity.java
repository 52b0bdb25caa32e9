/*
 * Drives one screen of a level-based game with coins, hints, tiered ad removal, rewarded video and
 * end-of-round prompts, leaving level data and game rules to subclasses. onCreate binds the shared
 * views, wires the buttons, lets the subclass fill zallaVio and the game field, then either
 * replays a cached level or shows the current round through showLevel. showLevel loads a level
 * through the abstract loadLevel, resets roundReward and calls onLevelReady and onLevelLoaded, or
 * shows the "soon" view when no level is returned. Hints lower roundReward toward a floor, and the
 * round-end continue button records the round and moves on. The activity is the application's
 * coins listener from onStart until onDestroy.
 */
package com.brirelin.template;

import analytics.Analytics;
import util.ErrorLogger;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import holder.ListHolder;

import offers.Purchasable;
import com.flurry.android.FlurryAgent;
import com.bravaren.template.BaseActivity;
import com.bravaren.template.TemplateApplication;
import com.brirelin.common.Constants;
import com.brirelin.common.advar.mobile.IInterstitialManager;
import com.brirelin.common.advar.mobile.IRewardedVideoRewardListener;
import com.brirelin.common.advar.mobile.IRewardedVideoStartStopListener;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.template.zallavio.storage.ILevel;

import game.GameLevel;
import game.OfferDeclineClickListener;
import game.OfferInstallClickListener;
import game.RateCancelClickListener;
import game.RateClickListener;

import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Generic over the level type, so subclasses get typed levels back from loadLevel and in
 * onLevelReady.
 */
public abstract class ABaseGameActivity<T extends GameLevel> extends BaseActivity implements TemplateApplication.CoinsListener, IRewardedVideoRewardListener,
IRewardedVideoStartStopListener {
/**
 * Seeded with the current time, so each launch produces a different sequence.
 */
public Random random = new Random(System.currentTimeMillis());
/**
 * Filled by the subclass in initZallaVio; the replay path reads cached levels from it and the
 * end-of-levels path uses its list size.
 */
public ListHolder<List<T>> zallaVio = new ListHolder<>(5);
public Handler handler = new Handler();
public TextView levelText, coinsText, copyrightText;
public ImageButton plinkButton, authorLinkButton;
public View gameRoot, soonView;
public View roundEndDialog;
public ViewGroup adViewRoot;
public T currentLevel;
public TextView dialogCoinsText;
public View dialogContinueButton;
public ImageButton adFreeButton, addFreePlusButton, addFreePlusPlusButton;
/**
 * Coins for the current round: set to the per-level amount whenever a level is shown, then lowered
 * by each paid hint through lowerRoundReward.
 */
public int roundReward;
public ImageButton soundButton;

/**
 * Static entry point that reaches the private showLevel, used by the continue button with the
 * current round index.
 */
public static void openLevel(ABaseGameActivity activity, final int i, boolean ignoreRate) {
	activity.showLevel(i, ignoreRate);
}

/**
 * Sends three separate "click_link" events, one per parameter; any failure, including the network
 * check, is swallowed so a link click never fails on logging.
 */
public static void logLinkClick(ABaseGameActivity activity, final String str, final boolean isPlink) {
	try {
		Analytics.logEvent("click_link", "isPLink", String.valueOf(isPlink));
		Analytics.logEvent("click_link", "authorName", str);
		// The activity is used only to reach the application for the online check.
		Analytics.logEvent("click_link", "isOnline", String.valueOf(NetworkUtil.isNetworkOn(activity.getGameApp())));
	} catch (Exception ignored) {
	}
}

public abstract int getLevelCount();

public abstract int getRoundLength();

public abstract T loadLevel(int levelIdx);

/**
 * roundReward is reset before the null checks, so it is refreshed even when no level is found.
 */
private void showLevel(int levelIdx, boolean ignoreRate) {
	currentLevel = loadLevel(levelIdx);
	roundReward = TemplateApplication.instance.getCoinsPerLevel();
	// Only the ignoreRate path falls back to the first level; for example onCreate passes true, so
	// a stored round whose loadLevel returns null restarts at index 0, while the continue button
	// passes false and ends on the "soon" view instead.
	if (currentLevel == null && ignoreRate) {
		currentLevel = loadLevel(0);
	}
	if (currentLevel != null) {
		TemplateApplication.instance.setCurrentRound(currentLevel.getIdx());
	}
	// Still null after any fallback: the game field is hidden, the subclass is told, and an ad is
	// shown without the try-again option.
	if (currentLevel == null) {
		gameRoot.setVisibility(View.INVISIBLE);
		soonView.setVisibility(View.VISIBLE);
		onNoLevelsLeft();
		showAdvarAd(false);
	} else {
		// Indices are zero-based, so index 0 is displayed as level 1.
		levelText.setText(getString(R.string.level) + " " + (currentLevel.getIdx() + 1));
		gameRoot.setVisibility(View.VISIBLE);
		soonView.setVisibility(View.INVISIBLE);
		onLevelReady(currentLevel.getIdx(), currentLevel, ignoreRate);
		onLevelLoaded();
	}

}

public abstract void onLevelLoaded();

public abstract void onNoLevelsLeft();

/**
 * Three flows: full version asks only for confirmation; otherwise a player who cannot afford the
 * hint gets the out-of-coins dialog, and one who can gets a priced confirmation. onSuccess runs
 * only after the player confirms and, outside the full version, only if the coins were actually
 * taken.
 */
public void showHintDialog(int coins, String hintType, String hintText, Runnable onSuccess) {
	if (!getGameApp().isFullVersion()) {
		// canChangeCoins is checked with the negative amount, the same delta that addCoins applies
		// on confirmation.
		if (!TemplateApplication.instance.canChangeCoins(-coins)) {
			final IInterstitialManager interstitialManager = getInterstitialManager();
			// The video option is offered only when a manager exists and interstitials are
			// enabled; otherwise the dialog has just the no and store buttons.
			boolean usingRewarded = interstitialManager != null && getGameApp().isInterstitialEnabled();
			AlertDialog.Builder builder = new AlertDialog.Builder(ABaseGameActivity.this);
			builder.setTitle(getString(R.string.not_enough_coins));
			if (!usingRewarded) {
				builder.setMessage(getString(R.string.you_do_not_have_enough_coins_for_tips));
			} else {
				// Category 1 is the hint category; the same limit is what
				// handleRewardedVideoReward grants when a category-1 video succeeds, so the
				// message matches the payout.
				final int rewardedLimit = getGameApp().getLimitForCategory(1);
				builder.setMessage(getString(R.string.you_do_not_have_enough_coins_for_tips_w_reward, rewardedLimit));
			}
			if (usingRewarded) {
				builder.setNeutralButton(getString(R.string.watch_video), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						try {
							// Without a network only a toast is shown and no video is requested.
							if (getGameApp().isNetworkAvailable()) {
								try {
									// The readiness check only warns with a toast; the video is
									// requested below whether or not it reported ready.
									if (!interstitialManager.isReadyToShowRewarded()) {
										Toast.makeText(ABaseGameActivity.this, getString(R.string.rewarded_video_not_available_try_later), Toast
										.LENGTH_LONG).show();
									}
								} catch (Exception ignored) {
								}
								// The reward arrives later through handleRewardedVideoReward with
								// category 1.
								interstitialManager.callRewardedVideo(1);
							} else {
								Toast.makeText(ABaseGameActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
							}
						} catch (Exception ignored) {
						}
					}
				});
			}
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// "Yes" in the out-of-coins dialog opens the coin store rather than buying the hint.
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TemplateApplication.instance.openCoinsStore(ABaseGameActivity.this);
				}
			});
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ABaseGameActivity.this);
			builder.setTitle(hintType);

			// The price passed in as coins is shown and later charged.
			builder.setMessage(String.format(getString(R.string.do_you_really_want_to_get_a_clue), coins));
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// addCoins is checked again here, so if the balance changed while the dialog
					// was open and the debit fails, neither the reward reduction nor onSuccess
					// happens.
					if (TemplateApplication.instance.addCoins(-coins)) {
						try {
							ILevel level = currentLevel.getLevel();
							Analytics.logEvent("UseHint", "OnLevel", getGameApp().getCurrentPackId() + "_" + level.getBg());
						} catch (Exception e) {
							ErrorLogger.logError("UseHint flurry e:", e, "varrav_tmplt_old", e);
						}
						// The round reward drops by the configured hint price, not by the coins
						// argument charged above.
						lowerRoundReward(TemplateApplication.instance.getHintPrice());
						if (onSuccess != null) {
							onSuccess.run();
						}
					}
				}
			});
			builder.show();
		}
	} else {
		// Full version: no coins are checked or charged and roundReward is left unchanged.
		AlertDialog.Builder builder = new AlertDialog.Builder(ABaseGameActivity.this);
		builder.setTitle(hintType);
		builder.setMessage(getString(R.string.do_you_really_want_to_get_a_clue_fv));
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					ILevel level = currentLevel.getLevel();
					Analytics.logEvent("UseHint", "OnLevel", getGameApp().getCurrentPackId() + "_" + level.getBg());
				} catch (Exception e) {
					ErrorLogger.logError("UseHint flurry e:", e, "varrav_tmplt_old", e);
				}
				if (onSuccess != null) {
					onSuccess.run();
				}
			}
		});
		builder.show();
	}
}

/**
 * Called with the new balance; the update is posted to the UI thread so the TextView is only
 * touched there.
 */
@Override
public void onCoinsChanged(final int coins) {
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			coinsText.setText(String.valueOf(coins));
		}
	});
}

/**
 * All four statistic events are sent for every result; coins are credited only for a successful
 * category-1 video, and any other category is only logged.
 */
@Override
public void handleRewardedVideoReward(Constants.AD_WHERE where, Constants.AD_TYPE adType, int amount, boolean isSuccess, int howmanyTimes) {
	getGameApp().statisticEvent("rewardedVideo", "success", "" + isSuccess);
	getGameApp().statisticEvent("rewardedVideo", "success-" + isSuccess, adType.getId());
	getGameApp().statisticEvent("rewardedVideo", "where", "" + where.getId());
	getGameApp().statisticEvent("rewardedVideo", "adType", "" + adType.getId());
	if (isSuccess) {
		if (howmanyTimes == 1) {
			getGameApp().statisticEvent("rewardedVideo", "forWhatReward", "hint");
			// The coins granted equal the limit for that category, the same figure shown in the
			// hint dialog.
			final int rewardedLimit = getGameApp().getLimitForCategory(howmanyTimes);
			boolean add = getGameApp().addCoins(rewardedLimit);
			// The toast appears only when addCoins reports the credit succeeded.
			if (add) {
				Toast.makeText(ABaseGameActivity.this, getString(R.string.rewarded_video_coins_recieved, rewardedLimit), Toast.LENGTH_SHORT)
				.show();
			}
		}
	}
}

/**
 * Start and stop notifications need no handling on this screen.
 */
@Override
public void rewardedVideoStarted(Constants.AD_TYPE type) {
}

@Override
public void rewardedVideoStopped(Constants.AD_TYPE type) {
}

/**
 * Called after the level text and visibility are set; the flag is true on the initial load and on
 * replay, false when continuing from the round-end dialog.
 */
public abstract void onLevelReady(int idx, T level, boolean showReviewsDialog);

public abstract void onGameReady();

public abstract void setupViews();

public abstract void setupGameField(ViewGroup viewById);

public abstract void initZallaVio(ListHolder<List<T>> levels);

public abstract void onLevelStart();

public abstract IInterstitialManager getInterstitialManager();

/**
 * Subtracts and clamps to the application's minimum; for example with a reward of 10, a hint price
 * of 4 and a minimum of 3, one hint leaves 6 and a second gives 2, clamped to 3.
 */
public void lowerRoundReward(int coinsCount) {
	roundReward -= coinsCount;
	if (roundReward < TemplateApplication.instance.getMinCoinsPerLevel()) {
		roundReward = TemplateApplication.instance.getMinCoinsPerLevel();
	}
}

/**
 * Casts the application object, so the app must be configured with an ASimpleApplication subclass.
 */
public ASimpleApplication getGameApp() {
	return (ASimpleApplication) getApplication();
}

/**
 * Order matters: views are bound before listeners use them, the level list is filled before the
 * replay path reads it, and the game field is set up before a level is shown.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Runs before every findViewById below, so the lookups depend on the layout in place after it.
	setupViews();
	gameRoot = findViewById(R.id.game_root);
	soonView = findViewById(R.id.soon);
	levelText = (TextView) findViewById(R.id.level);
	coinsText = (TextView) findViewById(R.id.coins);
	copyrightText = (TextView) findViewById(R.id.copyright);
	authorLinkButton = (ImageButton) findViewById(R.id.author_link);
	plinkButton = (ImageButton) findViewById(R.id.plink);
	roundEndDialog = findViewById(R.id.dialog_round_end);
	adViewRoot = findViewById(R.id.adview_root);
	dialogCoinsText = (TextView) findViewById(R.id.dialog_coins);
	dialogContinueButton = findViewById(R.id.dialog_continue);
	adFreeButton = (ImageButton) findViewById(R.id.ad_free_bttn);
	addFreePlusButton = (ImageButton) findViewById(R.id.add_free_plus_icon);
	addFreePlusPlusButton = (ImageButton) findViewById(R.id.add_free_plus_plus_icon);
	// With rewarded disabled all ad-free buttons are hidden and get no listeners; the plus-plus
	// button is optional in the layout, hence the null checks.
	if (!getGameApp().isRewardedEnabled()) {
		adFreeButton.setVisibility(View.INVISIBLE);
		addFreePlusButton.setVisibility(View.INVISIBLE);
		if (addFreePlusPlusButton != null) {
			addFreePlusPlusButton.setVisibility(View.INVISIBLE);
		}
	} else {
		// Prices are read once here and captured by the listeners, so later changes apply only
		// after the activity is recreated.
		final int adFreePrice = getGameApp().getAdFreePrice();
		final int adFreePlusPrice = getGameApp().getAdFreePlusPrice();
		final int adFreePlusPlusPrice = getGameApp().getAdFreePlusPlusPrice();
		adFreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(ABaseGameActivity.this));
				builder.setTitle(String.format(getString(R.string.remove_ads), adFreePrice));
				builder.setMessage(getString(R.string.remove_ads_desc));
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Buying the base tier is possible only below status 100; at 100 or above
						// the confirmation does nothing.
						if (getGameApp().isAdsFreeStatusBelow(100)) {
							// A failed debit leads to the out-of-coins dialog showing the current
							// balance and the price.
							if (TemplateApplication.instance.addCoins(-adFreePrice)) {
								Analytics.logEventWithParams("add_free", new String[] {"Status"}, new String[] {"Confirmed"});
								getGameApp().setAdsFreeStatus(100);
								updateAdButtons();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(ABaseGameActivity.this);
								builder.setTitle(getString(R.string.not_enough_coins));

								builder.setMessage(String.format(getString(R.string.you_do_not_have_enough_coins), getGameApp().getCoins(), adFreePrice));
								builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										TemplateApplication.instance.openCoinsStore(ABaseGameActivity.this);
									}
								});
								builder.show();
							}
						}
					}
				});
				builder.show();
			}
		});
		// Example with prices 50, 80 and 120: from no tier the plus tier costs 80, and after
		// buying the base tier it costs 80 - 50 = 30.
		addFreePlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The price is reduced by the tier already bought
				final int tierPrice = getGameApp().isAdsFreeStatusBelow(100) ? adFreePlusPrice : adFreePlusPrice - adFreePrice;
				AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(ABaseGameActivity.this));
				builder.setTitle(String.format(getString(R.string.remove_ads_plus), tierPrice));
				builder.setMessage(getString(R.string.remove_ads_desc_plus));
				builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Status is raised to 200 only when below it, and only after the tier
						// price is taken.
						if (getGameApp().isAdsFreeStatusBelow(200)) {
							if (TemplateApplication.instance.addCoins(-tierPrice)) {
								Analytics.logEventWithParams("add_free_plus", new String[] {"Status"}, new String[] {"Confirmed"});
								getGameApp().setAdsFreeStatus(200);
								updateAdButtons();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(ABaseGameActivity.this);
								builder.setTitle(getString(R.string.not_enough_coins));

								builder.setMessage(
								String.format(getString(R.string.you_do_not_have_enough_coins), getGameApp().getCoins(), tierPrice));
								builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										TemplateApplication.instance.openCoinsStore(ABaseGameActivity.this);
									}
								});
								builder.show();
							}
						}
					}
				});
				builder.show();
			}
		});
		if (addFreePlusPlusButton != null) {
			// With prices 50, 80 and 120 the top tier costs 120 from no tier, 70 after the base
			// tier and 40 after the plus tier.
			addFreePlusPlusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The price is reduced by the highest tier already bought
					final int tierPrice = !getGameApp().isAdsFreeStatusBelow(200) ? adFreePlusPlusPrice - adFreePlusPrice
					: (!getGameApp().isAdsFreeStatusBelow(100) ? adFreePlusPlusPrice - adFreePrice :
					adFreePlusPlusPrice);
					AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(ABaseGameActivity.this));
					builder.setTitle(String.format(getString(R.string.remove_ads_plus_plus), tierPrice));
					builder.setMessage(getString(R.string.remove_ads_desc_plus_plus));
					builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reaching 300 also passes the 100 and 200 checks, so updateAdButtons
							// hides all three buttons.
							if (getGameApp().isAdsFreeStatusBelow(300)) {
								if (TemplateApplication.instance.addCoins(-tierPrice)) {
									Analytics.logEventWithParams("add_free_plus_plus", new String[] {"Status"}, new String[] {"Confirmed"});
									getGameApp().setAdsFreeStatus(300);
									updateAdButtons();
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(ABaseGameActivity.this);
									builder.setTitle(getString(R.string.not_enough_coins));

									builder.setMessage(String.format(getString(R.string.you_do_not_have_enough_coins), getGameApp().getCoins(), tierPrice));
									builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											TemplateApplication.instance.openCoinsStore(ABaseGameActivity.this);
										}
									});
									builder.show();
								}
							}
						}
					});
					builder.show();
				}
			});
		}
	}
	// The sound button is optional; its icon follows the application's soundEnabled flag after
	// each toggle.
	soundButton = (ImageButton) findViewById(R.id.bttn_sound);
	if (soundButton != null) {
		soundButton.setImageResource(getGameApp().soundEnabled ? R.drawable.bttn_pause_sound_bg : R.drawable.bttn_pause_sound_bg_d);
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getGameApp().setSoundEnabled(!getGameApp().soundEnabled);
				soundButton.setImageResource(getGameApp().soundEnabled ? R.drawable.bttn_pause_sound_bg : R.drawable.bttn_pause_sound_bg_d);
			}
		});
	}
	// Full version earns no coins, so the coin count and its title in the round-end dialog are
	// hidden.
	if (getGameApp().isFullVersion()) {
		dialogCoinsText.setVisibility(View.INVISIBLE);
		findViewById(R.id.got_coins_title).setVisibility(View.INVISIBLE);
	}
	initZallaVio(zallaVio);
	setupGameField((ViewGroup) findViewById(R.id.game_field));
	// Continue closes the round-end dialog, clears any ad views inside it, records the finished
	// round and opens the next one.
	dialogContinueButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			roundEndDialog.setVisibility(View.INVISIBLE);
			if (adViewRoot != null) {
				adViewRoot.removeAllViews();
			}
			// The gameplay counter is increased before the rate check below, which compares it
			// with the session limit.
			Analytics.logEvent("Game", "Round complete", "" + TemplateApplication.instance.getCurrentRound());
			TemplateApplication.instance.setGameplaysCount(TemplateApplication.instance.getGameplaysCount()+1);
			// hasNextLevel returns true in this class, so the else branch runs only where a
			// subclass overrides it.
			if (hasNextLevel()) {
				try {
					if (getGameApp().isPromoEnabled()) {
						getGameApp().adManager.privacyEvent(Constants.PrivacyEvent.CONTINUE_PRESSED, getGameApp().getPolicyVersion());
					}
				} catch (Exception ignored) {
				}
				// Opens the round stored in the application, without the first-level fallback; a
				// null level shows the "soon" view.
				openLevel(ABaseGameActivity.this, TemplateApplication.instance.getCurrentRound(), false);
				// The rate dialog takes priority over the promo and is shown only when the
				// gameplay count equals the limit exactly, not on later rounds.
				if (getGameApp().isBannerEnabled() && TemplateApplication.instance.getGameplaysCount() == getGameApp().getMaxAdsPerSession()) {
					rateDialog();
				} else if (getGameApp().getIngamePromoDialogType() != Constants.IngamePromoDlgType.NONE) {
					// The round is read after openLevel, so it is the index that showLevel has
					// just stored.
					int levelIdx = TemplateApplication.instance.getCurrentRound();
					if (levelIdx > 3) {
						// For example with a threshold of 5, indices 4, 9 and 14 show the promo,
						// while indices 0 to 3 never do.
						if ((levelIdx + 1) % getGameApp().getGamesCountThreshold() == 0) {
							promoDialog(getGameApp().getIngamePromoDialogType());
						}
					}
				}
			} else {
				// Asks for the index one past the last cached level.
				openLevel(ABaseGameActivity.this, zallaVio.list.size(), false);
			}
		}
	});
	// The share text uses the one-based round number and the game title, followed by a store link
	// built from the package name, and goes through a chooser.
	findViewById(R.id.dialog_share).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			FlurryAgent.logEvent("Share Button");
			final String text = String.format(getString(R.string.i_have_reached_level), TemplateApplication.instance.getCurrentRound() + 1, TemplateApplication.instance.getGameTitle())
			+ " https://play.google.com/store/apps/details?id=" + TemplateApplication.instance.getPackageName();
			final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.tell)));
		}
	});
	// The empty listener makes the overlay clickable, so taps on it are consumed instead of
	// reaching the game field beneath.
	soonView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	});
	// Shows the balance at creation; later changes arrive through onCoinsChanged once onStart
	// registers the listener.
	coinsText.setText(String.valueOf(TemplateApplication.instance.getCoins()));
	int levelIdx;
	// Replay reuses the level already cached in zallaVio instead of calling loadLevel, resets it
	// with replay(), then performs the same steps as showLevel's success branch.
	if (getGameApp().isReplayingLevel()) {
		levelIdx = getGameApp().getReplayLevelIdx();
		currentLevel = (T) zallaVio.getOrNull(levelIdx);
		currentLevel.replay();
		roundReward = TemplateApplication.instance.getCoinsPerLevel();
		levelText.setText(getString(R.string.level) + " " + (currentLevel.getIdx() + 1));
		gameRoot.setVisibility(View.VISIBLE);
		soonView.setVisibility(View.INVISIBLE);
		// Replay passes true for the dialog flag, like the initial load.
		onLevelReady(currentLevel.getIdx(), currentLevel, true);
		onLevelLoaded();
	} else {
		levelIdx = TemplateApplication.instance.getCurrentRound();
		showLevel(levelIdx, true);
	}
	// Sent after the first level is shown; errors are ignored so they cannot stop the screen from
	// opening.
	try {
		if (getGameApp().isPromoEnabled()) {
			getGameApp().adManager.privacyEvent(Constants.PrivacyEvent.LEVEL_STARTED, getGameApp().getPolicyVersion());
		}
	} catch (Exception ignored) {
	}
}

/**
 * Clears the listener set in onStart so the application no longer calls into this activity.
 */
@Override
public void onDestroy() {
	super.onDestroy();
	TemplateApplication.instance.coinsListener = null;
}

@Override
public void onNewIntent(Intent intent) {
	Log.e("varrav_tmplt_old", "ABaseGameActivity onNewIntent intent: " + intent);
	super.onNewIntent(intent);
}

/**
 * Runs on every start, so the full-version button, coins row, pending rate award and ad buttons
 * are refreshed each time the screen returns.
 */
@Override
public void onStart() {
	super.onStart();
	final Button dialogFullVersionButton = (Button) findViewById(R.id.dialog_full_version);
	if (dialogFullVersionButton != null) {
		// The purchase prompt is wired only outside the full version, when a full-version package
		// name exists and that package is not installed; otherwise the button is removed from its
		// parent.
		if (!getGameApp().isFullVersion() && getGameApp().getGameVersionName() != null && !getGameApp().isAppInstalled(getGameApp().getGameVersionName())) {
			dialogFullVersionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FlurryAgent.logEvent("Open Buy Full Version Screen");
					AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(ABaseGameActivity.this));
					builder.setTitle(getString(R.string.full_version));
					builder.setMessage(getString(R.string.full_version_desc));
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Opens the store page for the full-version package; a failure
								// such as no app to handle the intent is only printed.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + getGameApp().getGameVersionName()));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					builder.show();
				}
			});
		} else {
			if (dialogFullVersionButton.getParent() instanceof ViewGroup) {
				((ViewGroup) dialogFullVersionButton.getParent()).removeView(dialogFullVersionButton);
			}
		}
	}
	// The coins row is passed to removeViewFromParent on every start.
	final LinearLayout coinsLL = (LinearLayout) findViewById(R.id.coins_ll);
	getGameApp().removeViewFromParent(coinsLL);
	// Registered here and cleared only in onDestroy, so balance updates keep arriving while the
	// activity is stopped.
	TemplateApplication.instance.coinsListener = this;
	// The pending flag is reset before any coins are added; coins are granted only when free coins
	// are enabled and this is not the full version.
	if (TemplateApplication.instance.prefs.getBoolean("do_rate_award", false)) {
		TemplateApplication.instance.setRateAwardPending(false);
		if (TemplateApplication.instance.isFreeCoinsEnabled() && !getGameApp().isFullVersion()) {
			TemplateApplication.instance.addCoins(TemplateApplication.instance.getRewardLimit());
		}
	}
	updateAdButtons();
}

@Override
public void onStop() {
	super.onStop();
}

/**
 * Only hides buttons for tiers already reached; none is made visible again, and it is called after
 * each purchase and on every start.
 */
public void updateAdButtons() {
	if (!getGameApp().isAdsFreeStatusBelow(100)) {
		adFreeButton.setVisibility(View.INVISIBLE);
	}
	if (!getGameApp().isAdsFreeStatusBelow(200)) {
		addFreePlusButton.setVisibility(View.INVISIBLE);
	}
	// The plus-plus button may be absent from the layout.
	if (!getGameApp().isAdsFreeStatusBelow(300) && addFreePlusPlusButton != null) {
		addFreePlusPlusButton.setVisibility(View.INVISIBLE);
	}
}

/**
 * Subclasses override this to route the continue button to the end-of-levels branch.
 */
public boolean hasNextLevel() {
	return true;
}

/**
 * The message names the reward only when free coins are enabled and this is not the full version;
 * both buttons are handled by separate listener classes.
 */
private void rateDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(ABaseGameActivity.this);
	builder.setTitle(getString(R.string.rate_this_game));
	builder.setMessage(
	TemplateApplication.instance.isFreeCoinsEnabled() && !getGameApp().isFullVersion() ? (String.format(getString(R.string.if_you_like_our_game), TemplateApplication.instance.getRewardLimit())) :
	getString(R.string.if_you_like_our_game_no_reward));
	builder.setNegativeButton(getString(R.string.cancel), new RateCancelClickListener(ABaseGameActivity.this));
	builder.setPositiveButton(getString(R.string.rate), new RateClickListener(ABaseGameActivity.this));
	builder.show();
}

/**
 * ANCLIX shows an install offer, ADVAR shows an ad with the try-again option, and NONE is never
 * passed here by the continue button.
 */
private void promoDialog(Constants.IngamePromoDlgType type) {
	if (type == Constants.IngamePromoDlgType.ANCLIX) {
		Purchasable purchase = null;
		// Offers are considered only while no ad-free tier is owned.
		if (getGameApp().isAdsFreeStatusBelow(100)) {
			List<Purchasable> p = getGameApp().getAvailableOffers();
			// With no offers nothing is shown; with one it is used; with more only the first two
			// are candidates. Math.abs of Integer.MIN_VALUE stays negative, so its remainder is at
			// most zero and still picks the first offer.
			if (p.isEmpty()) {
			} else if (p.size() == 1) {
				purchase = p.get(0);
			} else if (Math.abs(getGameApp().random.nextInt()) % 100 < 70) {
				// The first offer is shown in about 70% of cases
				purchase = p.get(0);
			} else {
				purchase = p.get(1);
			}
		}
		// With no offer chosen no dialog appears, even though the promo turn has come.
		if (purchase != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ABaseGameActivity.this);
			// The string formats receive extra null arguments beyond the offers limit.
			String msg = !getGameApp().isFullVersion()
			? String.format(getString(R.string.get_n_coins_for_the_installation), TemplateApplication.instance.getOffersLimit(), null, null)
			: String.format(getString(R.string.get_n_coins_for_the_installation_fv), null, null);
			final Purchasable finalPurchase = purchase;
			builder.setTitle(null)
					.setMessage(msg)
					.setNegativeButton(
							getString(R.string.cancel),
							new OfferDeclineClickListener(this, purchase)
					)
					.setPositiveButton(
							getString(R.string.install),
							new OfferInstallClickListener(this, finalPurchase)
					)
					.show();
		}
	} else if (type == Constants.IngamePromoDlgType.ADVAR) {
		// True enables the try-again option, unlike the call made when no levels are left.
		showAdvarAd(true);
	}
}

/**
 * Implemented by the subclass; called with false when no levels remain and with true from the
 * ADVAR promo.
 */
public abstract void showAdvarAd(boolean showTryAgain);
}
