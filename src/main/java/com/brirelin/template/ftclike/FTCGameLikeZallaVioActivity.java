/*
 * Shows the level pack list with the player's star total and a banner ad, and turns a tap on a
 * pack into an info dialog, an app-store prompt, a download confirmation or a launch of the main
 * game activity with that pack selected. On creation the activity registers itself with the
 * application as the level list, a network observer and a version listener, and it removes those
 * registrations in onDestroy. refreshLevelPacks runs from onCreate, from network changes and from
 * version loads, and it fetches the pack list from the server when no remote copy exists or the
 * last fetch is over two minutes old. A fetched list is stored in the application and in shared
 * preferences, then the adapter is refreshed.
 */
package com.brirelin.template.ftclike;

import analytics.Analytics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.Constants;
import com.brirelin.common.IVersionListener;
import com.brirelin.common.network.INetworkStatusObserver;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.rest.RestCallback;
import com.brirelin.common.rest.RestProvider;
import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.storage.GameVersion;
import com.brirelin.template.R;
import com.brirelin.template.zallavio.AZallaVioActivity;
import com.brirelin.template.zallavio.storage.ZallaVio;
import com.brirelin.template.zallavio.storage.LevelPacks;

import ads.manager.BannerManager;

import app.zallavio.ui.ZallaVioAdapter;
import app.zallavio.ui.ZallaVioNoOpClickListener;

import levels.DownloadInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FTCGameLikeZallaVioActivity extends AZallaVioActivity
		implements INetworkStatusObserver, IVersionListener {

	/**
	 * Created in onCreate; onStart, onStop and onDestroy use it without a null check, so they
	 * depend on onCreate having run first.
	 */
	public BannerManager adBanner;
	/**
	 * Created lazily by getListAdapter; onDestroy reads this field directly, so if the list never
	 * asked for an adapter no image loader is destroyed.
	 */
	public ZallaVioAdapter adapter;

	/**
	 * Static, so the counts are shared by every instance of this activity; each request
	 * post-increments, so the first request passes 0 to getRequestDebugInfo.
	 */
	public static long levelPacksRequestCounter;
	public static long downloadRequestCounter;

	/**
	 * Starts at 0, so isCacheExpired reports true until a server response has been parsed
	 * successfully.
	 */
	public long lastFetchTime = 0L;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.ac_levelpacks_w_stars);
	}

	@Override
	public void initViews() {

		// starsText is inherited and may be null, in which case nothing is shown.
		if(starsText != null) {
			starsText.setText(String.valueOf(getApp().getTotalStars()));
		}
	}
	
	@Override
	public void onItemClicked(View view, int position) {
		// Any exception in the branching below, such as a position outside the pack list, is only
		// logged and no dialog appears.
		try {
			// 1. Get the tapped objects
			LevelPacks levelPacks = getApp().getPacks(true, true);
			// The position is used directly as an index into the list from getPacks(true, true),
			// so it matches the tapped row only when the adapter shows packs in that same order.
			ZallaVio pack = levelPacks.getLevelPacks().get(position);
			String packId = pack.getId();
			// 2. Get Necessary Data
			final boolean bundledEmbedded = getApp().isBundledPackEmbedded(packId);
			final boolean savedEmbedded = getApp().isSavedPackEmbedded(packId);
			final boolean underConstruction = pack.isUnderConstruction();
			// Logged before the star check, so taps on locked packs are recorded too.
			Analytics.logEvent("ClickZallaVio", "zallaVioId", packId);

			int stars = this.getApp().getTotalStars();
			int starsMin = pack.getStarThreshold();

			// 3. Main Logic
			if(underConstruction) {
				String title = getString(R.string.under_construction_dialog_title);
				String message = getString(R.string.this_level_pack_will_come_soon);
				showInfoDialog(title, message, null);
			} else if(!(stars < starsMin) || this.getApp().canAccessAllPacks()) {
				// Branches are checked in order: bundled pack, saved embedded pack, not purchased,
				// extracted, download in progress, and finally an unfinished earlier download.
				if(bundledEmbedded) {
					if(getApp().isPackUnderConstruction(packId)) {
						String title = getString(R.string.update_the_game);
						String message = getString(R.string.level_pack_will_appear_after_update);
						final Runnable yesRunnable = new Runnable() {
							@Override
							public void run() {
								try {
									// Opens this app's store page; if no app handles the market
									// URI, the exception is printed and nothing else happens.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApp().getPackageName()));
									startActivity(intent);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						};
						showConfirmDialog(title, message, yesRunnable, null);
					} else {
						// currentPackId must be set before the main activity starts so it knows
						// which pack to load.
						getApp().currentPackId = packId;
						Intent intent = new Intent(this, TemplateApplication.instance.getMainActivityClass());
						// CLEAR_TOP removes activities above an existing instance of the main
						// activity instead of stacking a new one on top of them.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} else if(savedEmbedded) {
					String title = getString(R.string.update_the_game);
					String message = getString(R.string.level_pack_will_appear_after_update);
					final Runnable yesRunnable = new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApp().getPackageName()));
								startActivity(intent);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					};
					showConfirmDialog(title, message, yesRunnable, null);
				} else if(!getApp().isPackPurchased(packId)) {
					// The pack's localized title is formatted into the question text.
					showDownloadDialog(pack, getString(R.string.download_level_pack), String.format(getString(R.string.do_you_want_to_download_level_pack_stars), getApp().localizePackTitle(pack, pack.getDesc())));
				} else if(getApp().isPackExtracted(packId)) {
					// An extracted pack that still reports as not downloaded is treated as
					// corrupted and offered for download again.
					if(getApp().isPackNotDownloaded(packId)) {
						String title = getString(R.string.corrupted_level_pack);
						String message = getString(R.string.unable_to_load_level_pack);
						showDownloadDialog(pack, title, message);
					} else {
						// Only update state 1 counts as an available update; any other value loads
						// the pack as it is.
						boolean hasUpdates = getApp().getPackUpdateState(packId) == 1;
						if(hasUpdates) {
							String title = getString(R.string.download_updates);
							String message = getString(R.string.there_are_updates_for_this_level_pack);
							showDownloadDialog(pack, title, message);
						} else {
							// Load the pack properly
							getApp().currentPackId = packId;
							Intent intent = new Intent(this, TemplateApplication.instance.getMainActivityClass());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				} else if(getApp().hasDownloadId(packId)) {
					final Runnable yesRunnable = new Runnable() {
						@Override
						public void run() {
							// Checked again because the download may have finished or stopped
							// while the dialog was open.
							if(getApp().hasDownloadId(packId)) {
								getApp().stopDownload(packId);
							}
						}
					};
					String title = getString(R.string.break_download);
					String message = getString(R.string.levels_still_not_downloaded);
					showConfirmDialog(title, message, yesRunnable, null);
				} else { // Previous download did not finish
					// Reached for a purchased pack that is neither extracted nor downloading.
					String title = getString(R.string.repeat_download);
					String message = getString(R.string.levels_not_downloaded_possible_problems);
					showDownloadDialog(pack, title, message);
				}
			} else {
				String title = getString(R.string.not_enough_stars);
				// Arguments are the threshold followed by the current total, for example 15 and
				// then 12.
				String message = String.format(getString(R.string.not_enough_stars_desc), starsMin, stars);
				showInfoDialog(title, message, null);
			}
		} catch(Exception e) {
			Log.e("studio_tmplt_old", "onClick position:" + position + " e:" + e, e);
		}

	}
	
	@Override
	public BaseAdapter getListAdapter() {
		if(adapter == null) {
			adapter = new ZallaVioAdapter(getApp(), this, getLayoutInflater());
		}
		return adapter;
	}
	
	/**
	 * Either runnable may be null, and that button then just closes the dialog.
	 */
	public void showConfirmDialog(String title, String message, final Runnable yesRunnable, final Runnable noRunnable) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(noRunnable != null) {
					noRunnable.run();
				}
			}
		});
		alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(yesRunnable != null) {
					yesRunnable.run();
				}
			}
		});
		// show alert dialog
		alertDialog.show();
	}

	@Override
	public void onPackDownloaded(DownloadInfo downloadInfo) {
		// The list is refreshed even when the downloaded pack id is not found; the toast needs the
		// pack for its title.
		getListAdapter().notifyDataSetChanged();
		LevelPacks levelPacks = getApp().getPacks(true, false);
		ZallaVio pack = levelPacks.getPack(downloadInfo.zallaVioId);
		if(pack != null) {
			Toast.makeText(this, String.format(getString(R.string.level_pack_was_downloaded), getApp().localizePackTitle(pack, pack.getDesc())), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getApp().levelListActivity = this;
		// The contains checks keep each listener list from holding this activity twice.
		if(!getApp().networkObservers.contains(this)) {
			getApp().networkObservers.add(this);
		}
		if(!getApp().versionListeners.contains(this)) {
			getApp().versionListeners.add(this);
		}

		// Refreshes when online or when the stored pack version differs from the default one;
		// refreshLevelPacks itself returns at once while offline, so in the offline case with a
		// differing version nothing is fetched.
		if(NetworkUtil.isNetworkOn(getApp()) || getApp().currentVersion.getLevelPacksVersion() != getApp().getDefaultLevelPacksVersion()) {
			refreshLevelPacks();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.no_internet_connection));
			alertDialog.setMessage(getString(R.string.connection_to_server_is_required));
			alertDialog.setPositiveButton(getString(R.string.ok), new ZallaVioNoOpClickListener(this));
			alertDialog.show();
		}
		
		// banner ad
    	LinearLayout admobLl = (LinearLayout)findViewById(R.id.admob_ll);
		// The banner is placed in admob_ll and registered with the ad manager until onDestroy
		// removes it.
		adBanner = new BannerManager(this, admobLl, Constants.AD_WHERE.LEVEL_PACKS_LIST_BANNER, getApp().adManager);
		getApp().adManager.addAdVarListener(adBanner);
	}

	@Override
	public FTCGameLikeApplication getApp() {
		return (FTCGameLikeApplication) getApplication();
	}

	@Override
	public void onDestroy() {
		getApp().levelListActivity = null;

		if(adapter != null) {
			ImageLoader imageLoader = adapter.imageLoader;
			// Dereferences imageLoader, so the adapter's loader must not be null here.
			Log.e("studio_tmplt_old", "FTCGameLikeZallaVioAdapter onDestroy imageLoader:" + imageLoader + " " + imageLoader.getMemoryCache());
			adapter.imageLoader.destroy();
		}

		adBanner.onDestroy();
		getApp().adManager.removeAdVarListener(adBanner);
		getApp().networkObservers.remove(this);
		getApp().versionListeners.remove(this);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Downloads, stars and pack states may change while the activity is in the background, so
		// all three are refreshed on every resume.
		getApp().checkDownloadedPacks();
		// stars
		if(starsText != null) {
			starsText.setText(String.valueOf(getApp().getTotalStars()));
		}	
		// list
		getListAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// The banner is managed on start and unloaded on stop, so no ad stays active while the
		// activity is hidden.
		adBanner.manageBannerAd(null);
	}

	@Override
	public void onStop() {
		adBanner.unloadAdIfActive();
		super.onStop();
	}

	@Override
	public void networkStatusChanged(final NetworkUtil.NetworkType networkType) {
		// Only a change to an online state starts a refresh; losing the network does nothing.
		if(NetworkUtil.isNetworkOn(networkType)) {
			refreshLevelPacks();
		}
	}

	// cached server level packs are considered stale after two minutes
	public final boolean isCacheExpired() {
		long currentTime = System.currentTimeMillis();
		// 120000 ms is two minutes: with lastFetchTime at 0 the result is true, and 90 seconds
		// after a fetch it is false.
		return currentTime - lastFetchTime > 120000L;
	}

	public final void refreshLevelPacks() {
		// Without network there is nothing to fetch.
		if(!NetworkUtil.isNetworkOn(getApp())) {
			return;
		}
		// Fetches when server requests are enabled and the remote list is missing or stale;
		// otherwise it fetches only if the current packs have no pfd packs.
		if(getApp().isServerRequestEnabled() && (getApp().remotePacks == null || isCacheExpired())) {
			fetchLevelPacks();
		} else {
			LevelPacks levelPacks = getApp().getPacks(false, false);
			if(levelPacks != null && levelPacks.getPfdPacks() == null) {
				fetchLevelPacks();
			}
		}
	}

	public final void fetchLevelPacks() {
		RestProvider.getInstance().callRestRequest(
			RestUtils.getRestCmd("levelpacks",
					getApp().serverChooser,
					getApp().getRequestDebugInfo(levelPacksRequestCounter++)),
		new RestCallback() {
			@Override
			public void preExecute() {
			}

			@Override
			public String inExecute() {
				return null;
			}

			@Override
			public void postExecute(String restResult) {
				// A null result leaves every stored value unchanged.
				if(restResult == null) {
					return;
				}
				// Two fetches can overlap; a response that arrives within two minutes of a stored
				// one is dropped so it does not overwrite it.
				if(getApp().remotePacks != null) {
					if(!isCacheExpired()) {
						Log.w("studio_tmplt_old", "getLevelPacks already got:" + restResult + " vs " + getApp().remotePacks);
						return;
					}
				}

				try {
					// A parse failure returns before remotePacks and lastFetchTime change, so the
					// next refresh tries again.
					LevelPacks levelPacks = getApp().gson.fromJson(restResult, LevelPacks.class);
					getApp().remotePacks = levelPacks;
					lastFetchTime = System.currentTimeMillis();
				} catch(Exception e) {
					Log.e("studio_tmplt_old", "getLevelPacks postExecute e:" + e + " response:" + restResult);
					return;
				}
				Log.d("studio_tmplt_old", "getLevelPacks postExecute serverVersion:" + getApp().remotePacks);
				// From here on the server list replaces the current pack list used by getPacks.
				getApp().levelPacks = getApp().remotePacks;

				GameVersion serverVersionObj = getApp().serverVersion;
				if(serverVersionObj != null) {
					// The pack version is advanced only when the server version is known;
					// otherwise the old number is saved with the new list.
					getApp().currentVersion.setLevelPacksVersion(serverVersionObj.getLevelPacksVersion());
				}

				// Save the provided levelpacks information
				SharedPreferences.Editor prefsEdit = getApp().prefs.edit();
				// Saved under the lvl_packs and lvl_packs_ver keys; commit writes synchronously on
				// the calling thread.
				prefsEdit.putString("lvl_packs", getApp().gson.toJson(getApp().getPacks(false, false)));
				prefsEdit.putInt("lvl_packs_ver", getApp().currentVersion.getLevelPacksVersion());
				prefsEdit.commit();

				getListAdapter().notifyDataSetChanged();
			}

			@Override
			public void cancelExecute() {
			}
		});
	}
	
	@Override
	public void versionLoaded() {
        // A newly loaded version may change the pack version, so the list is refreshed.
        refreshLevelPacks();
	}
	
	public void showDownloadDialog(final ZallaVio zallaVio, String title, String message) {
		final String packId = zallaVio.getId();
		final Runnable yesRunnable = new Runnable() {
			@Override
			public void run() {
				// The network is checked when Yes is tapped, not when the dialog opens.
				if(NetworkUtil.isNetworkOn(getApp())) {
					try {
						if(getApp().hasStorageDirs()) {
							// The request path is zallavio/ followed by the pack id, with its own
							// static request counter.
							FTCGameLikeApplication.ServerRequestSource downloadRequest = new FTCGameLikeApplication.ServerRequestSource("zallavio" + "/" + packId, getApp().serverChooser, getApp().getRequestDebugInfo(downloadRequestCounter++));
							getApp().startDownload(downloadRequest, packId, getApp().localizePackTitle(zallaVio, zallaVio.getDesc()));
							// Marked as purchased only after startDownload returns without
							// throwing; on an exception the pack stays unpurchased and a toast is
							// shown.
							getApp().markPurchased(packId);
							Analytics.logEvent("PurchaseZallaVio", "zallaVioId", packId);
							getListAdapter().notifyDataSetChanged();
						} else {
							Toast.makeText(FTCGameLikeZallaVioActivity.this, getString(R.string.problems_with_file_storage), Toast.LENGTH_SHORT).show();
						}
					} catch(Exception e) {
						Log.e("studio_tmplt_old", "cannot startDownload '" + title + "' zallaVioId " + packId + "! e: " + e, e);
						Toast.makeText(FTCGameLikeZallaVioActivity.this, getString(R.string.problems_with_downloading), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FTCGameLikeZallaVioActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				}
			}
		};
		showConfirmDialog(title, message, yesRunnable, null);
	}

	/**
	 * Has only a positive button; a null runnable makes it just close the dialog.
	 */
	public void showInfoDialog(String title, String message, final Runnable yesRunnable) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(yesRunnable != null) {
					yesRunnable.run();
				}
			}
		});
		// show alert dialog
		alertDialog.show();
	}
}
