/*
 * Runs the game's main menu screen. It wires the menu buttons to external pages, the level-list
 * activity and a privacy confirmation. On each resume and each version load it rebuilds a notice
 * area and a weighted random promo line from data held by the application object, which is the
 * state shared with the rest of the app. The activity registers as a version listener in onCreate
 * and unregisters in onDestroy, and as a consent listener in onResume and unregisters in onPause,
 * so those callbacks reach it only inside those windows. onBackPressed depends on the exit dialog
 * built in onCreate.
 */
package com.brirelin.template.ftclike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.Constants;
import com.brirelin.common.IVersionListener;
import com.brirelin.common.ads.storage.v2.AdPartLoc;
import com.brirelin.common.consent.IConsentUpdateStatusListener;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.storage.GameVersion;
import com.brirelin.common.storage.PromoMessage;
import com.brirelin.template.ASimpleMainActivity;
import com.brirelin.template.AppUtils;
import com.brirelin.template.R;

import ads.manager.SelfPromoDialog;

import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class FTCGameLikeMainActivity extends ASimpleMainActivity<FTCGameLikeZallaVioActivity> implements IVersionListener, IConsentUpdateStatusListener {
	/**
	 * Built in onCreate and nulled in onDestroy; onBackPressed dereferences it, so it is only
	 * usable between those two calls.
	 */
	public SelfPromoDialog exitDialog;
	/**
	 * Never reset, so taps add up over the life of this activity instance; every tap from the 17th
	 * on sets the forced flag again.
	 */
	public int licenceTapCount;
	
	/**
	 * Seeded with the current time in onCreate and used only to pick a promo in manageNotice.
	 */
	public Random random;
	
	@Override
	public void consentStatusUpdated() {
		// This callback arrives through the listener set in onResume; the consent form is tried
		// only when the application reports consent as available.
		if( this.getApp().consentAvailable ) {
			this.getApp().tryToCallConsent(this);
		}
	}
	
	@Override
	public void onBeforeGameStart() {
		getApp().currentPackId = null;
	}
	
	@Override
	public void setMainLayout() {
		setContentView(R.layout.ac_main_cc);
	}
	
	@Override
	public void onBackPressed() {
		// When hideHelp returns true, the press does nothing more.
		if( !hideHelp() ) {
			updateResourcesLocale();
			// For a SELF_GAME promo the activity stays, and leaving is up to the dialog, whose two
			// callbacks call the superclass onBackPressed; any other ad type goes back at once.
			if( exitDialog.choosePromo().getAdType() != Constants.AD_TYPE.SELF_GAME ) {
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		random = new Random(System.currentTimeMillis());

		FTCGameLikeApplication app = getApp();
		// The contains check keeps a recreated or repeated registration from adding this activity
		// twice.
		if( !app.versionListeners.contains(this) ) {
			app.versionListeners.add(this);
		}
		
		// Also called from onResume, but showing the dialog clears the stored flag, so the
		// announcement appears at most once while that flag stays false.
		maybeAnnounceMoreLevels();
		
		ImageButton licenceB = (ImageButton) findViewById(R.id.license_bttn);
		if( licenceB != null ) {
			licenceB.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						// Exceptions, such as no app able to handle the view intent, are printed
						// and the tap is ignored.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://creativecommons.org/licenses/by/2.0/deed.en")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		ImageButton privacyButton = (ImageButton) findViewById(R.id.privacy_bttn);
		if( privacyButton != null ) {
			privacyButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						// The string from getConsentPublisherId is parsed and opened as a URI.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getApp().getConsentPublisherId())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		TextView licText = (TextView) findViewById(R.id.textView_lic);
		if( licText != null ) {
			// Hidden unlock after repeated taps on the licence text
			licText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					licenceTapCount++;
					if( licenceTapCount >= 17 ) {
						getApp().forced = true;
					}
				}
			});
		}
		
		final View moreLevelsB = findViewById(R.id.more_levels);
		if( moreLevelsB != null ) {
			moreLevelsB.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Visiting the level list counts as seeing the announcement; a failure to
						// save the flag is ignored and navigation still happens.
						getApp().prefs.edit().putBoolean("announce_more_levels", false).commit();
					} catch (Exception e) {
					}
					Intent moreLevels = new Intent(FTCGameLikeMainActivity.this, FTCGameLikeZallaVioActivity.class);
					// CLEAR_TOP reuses an existing level-list activity in the task instead of
					// stacking a new copy.
					moreLevels.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(moreLevels);
				}
			});
		}
		
		View button = findViewById(R.id.bttn_pp);
		if( button != null ){
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A null currentVersion throws here and is swallowed by the outer catch,
						// so the tap does nothing; a null privacy URL picks the no-link body and,
						// on yes, the store page of this package.
						final String privacyUrl = getApp().currentVersion.getGameData().getPrivacyUrl();
						AppUtils.showConfirmDialog(FTCGameLikeMainActivity.this, getString(R.string.privacy2_dialog_title), getString(privacyUrl == null ? R.string.privacy2_dialog_body_no_link : R.string.privacy2_dialog_body), new Runnable() {
							@Override
							public void run() {
								try {
									FTCGameLikeMainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl == null ? ( "market://details?id=" + TemplateApplication.instance.getPackageName() ) : privacyUrl)));
								} catch (Exception e) {
								}
							}
						}, null, getString(R.string.yes), getString(R.string.no));
					} catch (Exception e) {
					}
				}
			});
		}
		
		ImageButton cooperate = (ImageButton) findViewById(R.id.cooperate_bttn);
		if( cooperate != null ) {
			// INVISIBLE hides the button but keeps its layout space, unlike GONE.
			cooperate.setVisibility( View.INVISIBLE ); 
		}
		
		// Both callbacks call the superclass onBackPressed directly, bypassing this class's
		// override, so the promo choice is not made again.
		exitDialog = new SelfPromoDialog(Constants.AD_WHERE.EXIT_GAME_TEXT_DIALOG, null, this, getApp().adManager, getApp(), new Runnable() {
			@Override
			public void run() {
				FTCGameLikeMainActivity.super.onBackPressed();
			}
		}, new Runnable() {
			@Override
			public void run() {
				// These yes & no callbacks have the same effect at the moment
				FTCGameLikeMainActivity.super.onBackPressed();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getApp().versionListeners.remove(this);
		exitDialog.onDestroy();
		exitDialog = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Matches the registration in onResume, so consent callbacks never reach a paused
		// activity.
		getApp().removeConsentUpdateListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		maybeAnnounceMoreLevels();
		
		// The listener is set before the update request, so the consentStatusUpdated that may
		// follow reaches this activity.
		getApp().setConsentUpdateListener(this);
		getApp().tryToUpdateConsentStatus();

		getApp().mainMenuResumed = true;
		if( getApp().adManager != null ) {
			getApp().adManager.setWasUserActivity(true);
		}
		
		// The notice is rebuilt on every resume, so the server data and the installed apps are
		// checked again.
		manageNotice();
		
		getApp().refreshConfig(true);
	}
	
	public void showNewLevelsDialog() {
		// The flag is cleared before the dialog shows; the yes button's empty handler only closes
		// it.
		getApp().prefs.edit().putBoolean("announce_more_levels", false).commit();
		new AlertDialog.Builder(this)
		.setTitle(	getString(R.string.new_levels))
		.setMessage(getString(R.string.new_levels_desc))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	public FTCGameLikeApplication getApp() {
		// Assumes the application class is FTCGameLikeApplication; any other class throws
		// ClassCastException.
		return (FTCGameLikeApplication) getApplication();
	}

	/**
	 * Returns a promo's selection weight: 0 for null, for a locale-filtered message or for an
	 * installed package; a reduced weight for a non-rewardable package; otherwise the raw weight.
	 * Example: weight 12, not rewardable, DEVIDE gives 12 / 6 = 2; integer division turns any
	 * weight below 6 into 0.
	 */
	public final int getPromoWeight( final PromoMessage promoMessage, final Constants.NOT_REWARDABLE_PROCESS processType, final String systemLocale) {
		if( promoMessage == null ) {
			return 0;
		}
		AdPartLoc locInfo = promoMessage.getLoc();
		if( locInfo != null ) {
			try {
				// An "in" list keeps only the listed locales and an "out" list drops them; the
				// locale is lowercased before lookup, so entries match only in lowercase. An error
				// here is logged and the message is not filtered.
				if( locInfo.getLocType().equalsIgnoreCase("in") ) {
					if( !locInfo.getLocs().contains(systemLocale.toLowerCase()) ) {
						return 0;
					}
				} else if( locInfo.getLocType().equalsIgnoreCase("out") ) {
					if( locInfo.getLocs().contains(systemLocale.toLowerCase()) ) {
						return 0;
					}
				}
			} catch (Exception e) {
				Log.e("varrav_advar_old", "while getWeight promoMessage:" + promoMessage + "locale:" + systemLocale + " e:" + e, e);
			}
		}
		if( promoMessage.getPackageId() != null && !promoMessage.getPackageId().isEmpty() ) {
			if( getApp().isAppInstalled(promoMessage.getPackageId()) ) {
				return 0;
			}
			
			try {
				if( !getApp().adManager.getRewardManager().isRewardable( promoMessage.getPackageId() ) ) {
					// A constant not listed in the switch falls to the divide-by-six line; a null
					// processType throws, is caught below and keeps the full weight.
					switch(processType) {
						case SKIP: return 0;
						case USE_AS_IS: return promoMessage.getWeight();
						case DEVIDE: return promoMessage.getWeight() / 6;
					}
					
					return promoMessage.getWeight() / 6;
				}
			} catch (Exception e) {
				Log.e("varrav_tmplt_old", "FTCGameLikeMainActivity getWeight promoMessage:" + promoMessage + " e:" + e, e);
			}
		}
		
		return promoMessage.getWeight();
	}
	
	public void manageNotice() {
		updateResourcesLocale();
		ImageButton noticeB = (ImageButton) findViewById(R.id.notice_bttn);
		TextView noticeTxt = (TextView) findViewById(R.id.notice_txt);
		TextView serverMessageTxt = (TextView) findViewById(R.id.server_message);
		// All three views are hidden and their listeners cleared first, so a notice or promo from
		// an earlier pass does not linger; the layout must contain these ids, as the results are
		// not null-checked.
		noticeB		.setVisibility(View.INVISIBLE);
		noticeTxt	.setVisibility(View.INVISIBLE);
		serverMessageTxt	.setVisibility(View.INVISIBLE);

		noticeB		.setOnClickListener(null);
		serverMessageTxt	.setOnClickListener(null);
		
		// The game-update notice takes precedence; the level-pack notice shows only when the game
		// itself is current.
		if( getApp().isGameVersionOutdated() ) {
			noticeB		.setVisibility(View.VISIBLE);
			noticeTxt	.setVisibility(View.VISIBLE);
			noticeTxt.setText(R.string.update_the_game);
			noticeB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String packageId = getApp().getPackageName();
					// A non-empty new package id from the server replaces this app's own id on the
					// store link.
					if (getApp().serverVersion != null && getApp().serverVersion.getNewPackageId() != null && !getApp().serverVersion.getNewPackageId().isEmpty()) {
						packageId = getApp().serverVersion.getNewPackageId();
					}
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if( getApp().isLevelPacksOutdated() ) {
			noticeB		.setVisibility(View.VISIBLE);
			noticeTxt	.setVisibility(View.VISIBLE);
			noticeTxt.setText(R.string.new_levels_are_available);
			noticeB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With server requests off, the new levels cannot be fetched in the app, so
					// the store page is opened instead.
					if( getApp().isServerRequestEnabled() ) {
						Intent moreLevels = new Intent(FTCGameLikeMainActivity.this, FTCGameLikeZallaVioActivity.class);
						moreLevels.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(moreLevels);
					} else {
						String packageId = getApp().getPackageName();
						if (getApp().serverVersion != null && getApp().serverVersion.getNewPackageId() != null && !getApp().serverVersion.getNewPackageId().isEmpty()) {
							packageId = getApp().serverVersion.getNewPackageId();
						}
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		
		// Promo
		GameVersion versionInfo = getApp().serverVersion;
		if(versionInfo != null) {
			String systemLocale = LocaleUtils.getSystemLocale(getApp(), true);
			
			// Always DEVIDE here, so non-rewardable packages stay in the draw at a sixth of their
			// weight.
			Constants.NOT_REWARDABLE_PROCESS processType = Constants.NOT_REWARDABLE_PROCESS.DEVIDE;
			PromoMessage p = null;
			
			List<PromoMessage> promoMessages = versionInfo.getPromoMessages();
			
			// Lets find the choosen item (if there are any!)
			if( promoMessages != null ) {
				int sum = 0;
				int tmp = 0;
				for( PromoMessage promoMessage : promoMessages ) {
					tmp = getPromoWeight(promoMessage, processType, systemLocale);
					sum = sum + tmp;
				}
				
				if( sum > 0 ) {
					// Example: weights 3, 0 and 5 give sum 8; nextInt % 8 lies in -7..7 and abs
					// maps it into 0..7. Index 4 passes the cumulative totals 3 and 3 and stops at
					// 8, picking the third message. Zero-weight messages can never be picked.
					int selectedIndex = Math.abs(random.nextInt() % sum);
					
					tmp = 0;
					for( PromoMessage promoMessage : promoMessages ) {
						// The weights are recomputed with the same arguments, so the running total
						// matches the first pass.
						int weight = getPromoWeight(promoMessage, processType, systemLocale);
						tmp = tmp + weight;
						
						if( selectedIndex < tmp ) {
							p = promoMessage;
							break;
						}
					}
				}
			}
			
			// We have a promo!
			if( p != null ) {
				serverMessageTxt.setVisibility(View.VISIBLE);
				String color = p.getColor();
				// A null color keeps the view's current color; an unparseable one falls back to
				// red.
				if( color != null ) {
					try {
						serverMessageTxt.setTextColor(Color.parseColor(color)); 
					} catch (Exception e) {
						Log.e("varrav_tmplt_old", "FTCGameLikeMainActivity manageNotice bad color:" + color);
						try {
							serverMessageTxt.setTextColor(Color.RED);
						} catch (Exception e2) {
						}
					}
				}
				Map<String, String> text = p.getText();
				if( text != null ) {
					try {
						serverMessageTxt.setText( LocaleUtils.localize( systemLocale, p.getText(), null) );
					} catch (Exception e) {
						Log.e("varrav_tmplt_old", "FTCGameLikeMainActivity manageNotice bad text:" + text);
					}
				}
				final String link = p.getLink();
				// A link takes priority; without one the message's package is first passed to
				// waitForReward and then opened in the store, and a null package makes the tap do
				// nothing.
				if( link != null ) {
					serverMessageTxt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								FTCGameLikeMainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( link )));
							} catch (Exception e) {
								Log.e("varrav_tmplt_old", "FTCGameLikeMainActivity manageNotice bad link:" + link);
							}
						}
					});
				} else {
					final PromoMessage p2 = p;
					serverMessageTxt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if( p2.getPackageId() != null ) {
									getApp().adManager.getRewardManager().waitForReward(p2.getPackageId(), 0, null, Constants.AD_WHERE.MAIN_MENU_NOTICE.getId());
								}
							} catch (Exception e) {
								Log.e("varrav_tmplt_old", "FTCGameLikeMainActivity manageNotice bad packageId:" + p2.getPackageId());
							}
							try {
								if( p2.getPackageId() != null ) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + p2.getPackageId())));
								}
							} catch (Exception e) {
								Log.e("varrav_tmplt_old", "FTCGameLikeMainActivity manageNotice bad packageId:" + p2.getPackageId());
							}
						}
					});
				}
			}
		}
	}
	
	public void maybeAnnounceMoreLevels() {
		try{ 
			FTCGameLikeApplication app = getApp();
			// Both the stored flag, true by default, and server requests being enabled are
			// required.
			boolean announceLevels = app.prefs.getBoolean("announce_more_levels", true) && app.isServerRequestEnabled();
			if( announceLevels ) {
				// Not announced while promo is enabled and the policy is not accepted
				if( getApp().isPromoEnabled() && !getApp().isPolicyAccepted() ) {
					return;
				}
				
				showNewLevelsDialog();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void versionLoaded( ) {
		try {
			// A failure in manageNotice is only printed, so the consent status update below still
			// runs.
			manageNotice();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getApp().tryToUpdateConsentStatus();
	}
}
