/*
 * Serves as the abstract Android application base for a level-pack game. It keeps three
 * GameVersion snapshots: defaults from the subclass hooks, the copy restored from
 * SharedPreferences, and the copy received from the server. It fetches config over REST, filters
 * the pack lists and stores per-pack progress under preference keys built from the pack id. Pack
 * archives download either through the platform DownloadManager or through a DownloadTaskManager
 * queue; both paths record the download in prefs and end in handleDownloadedFile, which extracts
 * the zip asynchronously. onCreate must run before any download starts, and initGameData before
 * anything reads currentVersion or levelPacks.
 */
package com.brirelin.template.ftclike;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import a1.HttpStack;

import b1.DownloadTaskManager;
import b1.BasicNetwork;
import b1.RequestSource;

import download.DownloadRequest;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.IVersionListener;
import com.brirelin.common.network.INetworkStatusObserver;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.rest.IServerListProvider;
import com.brirelin.common.rest.RestProvider;
import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.rest.ServerChooser;
import com.brirelin.common.storage.GameVersion;
import com.brirelin.common.storage.IGameData;
import com.brirelin.common.storage.MoreLevelsInfo;
import com.brirelin.common.storage.ServerInfo;
import com.brirelin.common.update.AUpdateSystem;
import com.brirelin.common.utils.ZipUtil;
import com.brirelin.template.ASimpleApplication;
import com.brirelin.template.AppUtils;
import com.brirelin.template.DownloadBackend;
import com.brirelin.template.R;
import com.brirelin.template.zallavio.storage.ILevel;
import com.brirelin.template.zallavio.storage.ILevelSD;
import com.brirelin.template.zallavio.storage.ZallaVio;
import com.brirelin.template.zallavio.storage.ZallaVioSD;
import com.brirelin.template.zallavio.storage.LevelPacks;
import com.brirelin.template.zallavio.storage.Levels;
import com.brirelin.template.zallavio.storage.PFDZallaVio;
import com.brirelin.template.zallavio.storage.Round;
import com.brirelin.template.util.CacheKeyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;

import app.zallavio.ui.VersionCheckCallback;

import org.apache.commons.io.FileUtils;

import levels.DownloadInfo;
import levels.IngamePromoConfig;
import levels.ProgressCalculator;

import x0.DownloadListener;
import x0.NetroidError;
import x0.RequestQueue;
import x0.RetryPolicy;
import x0.Request;

/**
 * Subclasses fix the level type L, its saved-data type LSD and the game-config type GD. The
 * abstract hooks supply defaults, gson Types for deserialising, server info and the byte transform
 * that unscrambleBytes applies after Base64 decoding.
 */
public abstract class FTCGameLikeApplication<L extends ILevel, LSD extends ILevelSD, GD extends IGameData>
		extends ASimpleApplication implements INetworkStatusObserver {
	public static final int DEFAULT_FLAGS;

	static {
		DEFAULT_FLAGS = 0;
	}

	/**
	 * Seeded in onCreate and used for Netroid download ids. Whether it is null also switches the
	 * pieces chosen in getInfoFileName, getAltInfoFileName and unscrambleBytes, so those give
	 * different results before onCreate runs.
	 */
	public Random random;

	/**
	 * Created on the first getServerChooser call and reused after that. requestConfig instead
	 * passes the inherited serverChooser field.
	 */
	public ServerChooser<ServerInfo> lazyServerChooser;

	/**
	 * Built only from the abstract hooks in initGameData; setLostValues uses its game data to fill
	 * gaps in currentVersion.
	 */
	public GameVersion<GD> defaultVersion;
	/**
	 * Restored from prefs in initGameData; applyNewGameData overwrites its debug flag and game
	 * data with the server copy.
	 */
	public GameVersion<GD> currentVersion;
	/**
	 * Stays null until assigned outside this class's shown code. While it is null, both outdated
	 * checks return false and networkStatusChanged keeps retrying requestConfig.
	 */
	public GameVersion<GD> serverVersion;

	/**
	 * Comes from the "lvl_packs" preference when present, otherwise from the bundled asset list;
	 * getPacks filters this list.
	 */
	public LevelPacks levelPacks;
	/**
	 * May be null; getPackUpdateState reads it to compare remote pack versions with extracted
	 * ones.
	 */
	public LevelPacks remotePacks;
	/**
	 * Always parsed from the asset list, never from prefs, so embedded and under-construction
	 * checks reflect what ships inside the APK.
	 */
	public LevelPacks bundledPacks;

	/**
	 * Set in onCreate and used only when the download backend is not NETROID.
	 */
	public DownloadManager downloadManager = null;
	public DownloadTaskManager downloadTaskManager;
	/**
	 * Maps the random download id to its Netroid task. onFinish and stopDownload remove entries,
	 * and the concurrent map keeps those removals consistent with startDownload's puts.
	 */
	public Map<Long, DownloadTask> downloadTasks;

	/**
	 * A null value selects the key variants without a pack suffix in getRoundKey, getSavedDataKey
	 * and getRoundCompletedKey.
	 */
	public String currentPackId = null;

	/**
	 * Timestamp of the last requestConfig call; it throttles retries to one per 5 s on network
	 * change and refreshes to one per 3 h.
	 */
	public long lastRequestTime = 0L;
	/**
	 * When true, canAccessAllPacks grants access without consulting hasFullAccess.
	 */
	public boolean forced = false;

	public List<IVersionListener> versionListeners;

	/**
	 * Tracks whether the main activity is between its start and stop, so network changes only
	 * trigger config requests while it is visible.
	 */
	public boolean started = false;

	public abstract int getGameVersion();
	public abstract int getDefaultLevelPacksVersion();
	public abstract boolean isDefaultDebugMode();
	public abstract GD getDefaultGameData();
	public abstract void initSavedGameData();
	public abstract int getServerVersion();
	public abstract boolean isVersionedConfigEnabled();

	public abstract Type getGameDataType();
	public abstract Type getLevelsType();
	public abstract Type getLevelPacksType(); // of the config response, GameVersion<GD>
	public abstract Type getZallaVioSdType();
	public abstract IServerListProvider<ServerInfo> getServerListProvider();

	public abstract LSD getLevelSd(L level);
	public abstract ProgressCalculator<LSD> getProgressCalculator();

	public abstract String getAppVersion();

	public abstract boolean isServerRequestEnabled();
	public abstract boolean hasFullAccess();

	public abstract byte[] scrambleBytes(byte[] bytes) throws IOException;

	public abstract List<MoreLevelsInfo> getMoreLevelsInfo();

	public abstract int getMoreLevelsLimit();

	public abstract DownloadBackend getDownloadBackend();

	public abstract boolean isFullVersionByDefault();

	public GameVersion<GD> getDefaultVersion() {
		return defaultVersion;
	}

	public GameVersion<GD> getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * With filtered set, terminated packs are dropped and deprecated packs survive only if
	 * purchased; regular and PFD lists are handled the same way. With withIngamePromo set and a
	 * promo config present, the regular list is narrowed by the config's category filter. The
	 * unfiltered levelPacks object is copied first, so the stored list is never replaced.
	 */
	public LevelPacks getPacks(boolean filtered, boolean withIngamePromo) {
		LevelPacks packs;
		if (filtered) {
			List<ZallaVio> list = new ArrayList<ZallaVio>();
			for (ZallaVio pack : levelPacks.getLevelPacks()) {
				if (pack.isTerminate()) continue;

				if (!pack.isDeprecate()) {
					list.add(pack);
				} else if (isPackPurchased(pack.getId())) {
					list.add(pack);
				}
			}
			List<PFDZallaVio> pfdPacks = new ArrayList<PFDZallaVio>();
			List<PFDZallaVio> pfdLevels = levelPacks.getPfdPacks();
			if (pfdLevels != null) {
				for (PFDZallaVio pack : pfdLevels) {
					if (pack.isTerminate()) continue;

					if (!pack.isDeprecate()) {
						pfdPacks.add(pack);
					} else if (isPackPurchased(pack.getId())) {
						pfdPacks.add(pack);
					}
				}
			}
			packs = new LevelPacks(list, pfdPacks);
		} else {
			packs = levelPacks;
		}

		if (withIngamePromo) {
			IngamePromoConfig ingamePromoConfig = getIngamePromoConfig();
			if (ingamePromoConfig != null) {
				// Identity check: only the shared levelPacks instance needs copying; a freshly
				// filtered LevelPacks can be changed in place.
				if (packs == levelPacks) {
					List<PFDZallaVio> pfdPacks = levelPacks.getPfdPacks();
					packs = new LevelPacks(new ArrayList<ZallaVio>(levelPacks.getLevelPacks()),
							pfdPacks == null ? new ArrayList<PFDZallaVio>() : new ArrayList<PFDZallaVio>(pfdPacks));
				}
				packs.setLevelPacks(ingamePromoConfig.filterLevelPacks(getZallaVioFilterCategory(), packs.getLevelPacks()));
			}
		}
		return packs;
	}

	/**
	 * Returns the integer after the last underscore, or 0 when there is none or it does not parse.
	 * For example "pack_12" gives 12, "pack_x" gives 0 and "pack" gives 0.
	 */
	public int parseTrailingNumber(String zallaVioId) {
		String[] idParts = zallaVioId.split("_");
		if (idParts.length > 1) {
			try {
				return Integer.parseInt(idParts[idParts.length - 1]);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Builds defaultVersion purely from hooks. It then builds currentVersion from prefs
	 * ("lvl_packs_ver", "di" and the JSON under "gd"), falling back to the hook defaults per
	 * field, and finally loads the pack lists.
	 */
	@Override
	public void initGameData() {
		defaultVersion = new GameVersion<GD>();
		defaultVersion.setServerVersion(getServerVersion());
		defaultVersion.setGameVersion(getGameVersion());
		defaultVersion.setLevelPacksVersion(getDefaultLevelPacksVersion());
		defaultVersion.setDi(isDefaultDebugMode());
		defaultVersion.setGameData(getDefaultGameData());


		GameVersion<GD> gameVersion = new GameVersion<GD>();
		gameVersion.setServerVersion(getServerVersion());
		gameVersion.setGameVersion(getGameVersion());
		gameVersion.setLevelPacksVersion(prefs.getInt("lvl_packs_ver", getDefaultLevelPacksVersion()));
		gameVersion.setDi(prefs.getBoolean("di", isDefaultDebugMode()));
		String gdStr = prefs.getString("gd", null);
		GD gd;
		if (gdStr != null) {
			gd = gson.fromJson(gdStr, getGameDataType());
		} else {
			gd = getDefaultGameData();
		}
		gameVersion.setGameData(gd);
		currentVersion = gameVersion;

		// Subclass restore logic runs only when the stored game data is not the initial default.
		if (!gameVersion.getGameData().isInitial()) {
			initSavedGameData();
		}

		// Copies values missing from the restored config out of the defaults. A failure is logged
		// and the restored data is kept as is.
		try {
			currentVersion.getGameData().setLostValues(defaultVersion.getGameData());
		} catch (Exception e) {
			Log.e("app_tmplt_old", "! setLostValues load");
			e.printStackTrace();
		}

		loadLevelPacks();
	}

	@Override
	public boolean isInitialGameData() {
		return currentVersion.getGameData().isInitial();
	}

	@Override
	public void setCurrentRound(int round) {
		// commit() writes synchronously, so the round is on disk before the call returns.
		prefs.edit().putInt(getRoundKey(currentPackId), round).commit();
	}

	@Override
	public void setRoundCompleted() {
		prefs.edit().putBoolean(getRoundCompletedKey(currentPackId), true).commit();
	}

	@Override
	public boolean isRoundCompleted() {
		return prefs.getBoolean(getRoundCompletedKey(currentPackId), false);
	}

	/**
	 * The key includes the current round, so setCurrentRound must run before marking a round
	 * completed. For round 3, a null id gives "round_completed3" and id "p1" gives
	 * "round_completed_p1_3".
	 */
	public final String getRoundCompletedKey(String lpId) {
		if (lpId == null) {
			return "round_completed" + getCurrentRound();
		} else {
			return "round_completed_" + lpId + "_" + getCurrentRound();
		}
	}

	@Override
	public int getCurrentRound() {
		return prefs.getInt(getRoundKey(currentPackId), 0);
	}

	/**
	 * Reports 0 when getZallaVioSd yields null; an absent save comes back as a new empty object
	 * rather than null.
	 */
	public int getFinishedCount(String packId) {
		ZallaVioSD<LSD> lpSD = getZallaVioSd(packId);
		if (lpSD == null) {
			return 0;
		} else {
			return lpSD.getFinnishedCount();
		}
	}

	/**
	 * Resets the round to 0 and deletes saved data for the pack-less keys and for every regular
	 * and PFD pack in the unfiltered list, all in one commit.
	 */
	@Override
	public void resetRound() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(getRoundKey(null), 0);
		edit.remove(getSavedDataKey(null));

		LevelPacks packs = getPacks(false, false);
		for (ZallaVio lp : packs.getLevelPacks()) {
			edit.putInt(getRoundKey(lp.getId()), 0);
			edit.remove(getSavedDataKey(lp.getId()));
		}
		List<PFDZallaVio> pfdPacks = packs.getPfdPacks();
		if (pfdPacks != null) {
			for (PFDZallaVio lp : pfdPacks) {
				edit.putInt(getRoundKey(lp.getId()), 0);
				edit.remove(getSavedDataKey(lp.getId()));
			}
		}
		edit.commit();
	}

	/**
	 * For example, null maps to "current_round" and "p1" to "current_round_p1".
	 */
	public String getRoundKey(String packId) {
		if (packId == null) {
			return "current_round";
		} else {
			return "current_round_" + packId;
		}
	}

	public String getSavedDataKey(String packId) {
		if (packId == null) {
			return "lp_saved_data";
		} else {
			return "lp_saved_data_" + packId;
		}
	}

	public boolean hasSavedData(String packId) {
		return prefs.getString(getSavedDataKey(packId), null) != null;
	}

	/**
	 * Pairs each level of the pack with its 0-based round index, the pack directory (null for
	 * assets) and the level's saved data from the pack save. Returns null when the pack's levels
	 * cannot be loaded.
	 */
	public List<Round<L, LSD>> getRounds(String zallaVioId) {
		LevelsWithDir<L> levelsWithDir = loadLevels(zallaVioId, false);
		if (levelsWithDir == null) return null;
		if (levelsWithDir.levels == null) return null;

		int round = 0;
		ZallaVioSD<LSD> lpSD = getZallaVioSd(zallaVioId);
		List<Round<L, LSD>> list = new ArrayList<Round<L, LSD>>();
		for (L level : levelsWithDir.levels.getLevels()) {
			list.add(new Round<L, LSD>(
					round,
					level,
					levelsWithDir.dir,
					lpSD.getLevelSD(round, getLevelSd(level))
			));
			round++;
		}
		return list;
	}

	/**
	 * A lower stored level-pack version than the server's means newer pack lists are available.
	 */
	public boolean isLevelPacksOutdated() {
		if (serverVersion == null) return false;
		return currentVersion.getLevelPacksVersion() < serverVersion.getLevelPacksVersion();
	}

	/**
	 * Outdated if either the server protocol version or the game version is behind the server's.
	 */
	public boolean isGameVersionOutdated() {
		if (serverVersion == null) return false;
		return currentVersion.getServerVersion() < serverVersion.getServerVersion() ||
				currentVersion.getGameVersion() < serverVersion.getGameVersion();
	}

	@Override
	public boolean isDebugInfoEnabled() {
		return currentVersion.isDi();
	}

	/**
	 * Falls back from external to internal storage for both the cache and files dirs and reports
	 * whether both resolved.
	 */
	public boolean hasStorageDirs() {
		File baseCacheDir = getExternalCacheDir();
		if (baseCacheDir == null) baseCacheDir = getCacheDir();

		File baseFilesDir = getExternalFilesDir(null);
		if (baseFilesDir == null) baseFilesDir = getFilesDir();

		return !(baseCacheDir == null || baseFilesDir == null);
	}

	/**
	 * Result of loadLevels. dir is the extracted pack directory, or null when the levels came from
	 * assets; levels is null when the level file failed to parse.
	 */
	public static class LevelsWithDir<L extends ILevel> {
		public Levels<L> levels;
		public File dir;

		public LevelsWithDir(Levels<L> levels, File dir) {
			this.levels = levels;
			this.dir = dir;
		}
	}

	@Override
	public String getPreferencesName() {
		return "brirelin";
	}

	@Override
	public void onMainActivityStarted() {
		started = true;
	}

	@Override
	public void onMainActivityStopped() {
		started = false;
	}

	/**
	 * Requests config only when no server version has arrived yet, the network is up, more than
	 * 5000 ms have passed since the last request and the main activity is started.
	 */
	@Override
	public void networkStatusChanged(NetworkUtil.NetworkType type) {
		if (serverVersion == null && NetworkUtil.isNetworkOn(type)
				&& System.currentTimeMillis() - lastRequestTime > 5000L && started) {
			requestConfig();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The guard keeps repeated onCreate calls from registering the observer twice.
		if (!networkObservers.contains(this)) networkObservers.add(this);

		versionListeners = new ArrayList<IVersionListener>();

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// Both receivers get platform DownloadManager broadcasts; only the completion receiver
		// acts on them.
		registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(notificationClickReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

		random = new Random(System.currentTimeMillis());

		Context ctx = getApplicationContext();
		// Fallback user agent, kept if the package lookup throws. Otherwise it becomes package
		// name plus version code, for example "pkg/42".
		String userAgent = "netroid/0";
		try {
			String packageName = ctx.getPackageName();
			userAgent = packageName + "/" + ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		HttpStack hurlStack = new HttpStack(userAgent, null);
		BasicNetwork network = new BasicNetwork(hurlStack, "UTF-8");
		RequestQueue downloadQueue = new RequestQueue(network, 4);
		downloadQueue.start();

		// The anonymous subclass makes every queued download a ResumeDownloadRequest built from
		// the manager, URL and target path.
		downloadTaskManager = new DownloadTaskManager(downloadQueue, 1) {
			@Override
			public DownloadRequest buildRequest(String storeFilePath, String url) {
				return new ResumeDownloadRequest(this, url, storeFilePath);
			}
		};
		downloadTasks = new ConcurrentHashMap<Long, DownloadTask>();
	}

	/**
	 * Shared across instances; each config request takes the next value for its debug info.
	 */
	public static long restRequestCounter;
	/**
	 * Sets lastRequestTime before sending, so the throttles count from the attempt rather than the
	 * reply. The versioned path appends the encoded app version to "config/" and adds the zipb64
	 * flag when ads testing is on. VersionCheckCallback receives the reply in both cases.
	 */
	public void requestConfig() {
		lastRequestTime = System.currentTimeMillis();
		if (isVersionedConfigEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("config/");
			String versionISO = ZipUtil.encryptIdIntoBase64("App version", getAppVersion());
			sb.append(versionISO);
			if (isAdsTestingEnabled()) sb.append("?zipb64=true");
			RestProvider.getInstance().callRestRequest(
					RestUtils.getRestCmd(sb.toString(), serverChooser, getRequestDebugInfo(restRequestCounter++)),
					new VersionCheckCallback(this));
		} else {
			RestProvider.getInstance().callRestRequest(
					RestUtils.getRestCmd("hello", serverChooser, getRequestDebugInfo(restRequestCounter++)),
					new VersionCheckCallback(this));
		}
	}

	/**
	 * Requires serverVersion to be non-null. The update system records its previous values first,
	 * then the server's debug flag and game data replace the current ones and are persisted, and
	 * the update relaunches if the new values require it.
	 */
	public void applyNewGameData() {
		AUpdateSystem updateSystem = this.updateSystem;
		if (updateSystem != null) {
			updateSystem.storeSomePreviousValuesBeforeNewGameDataApplied();
		}
		currentVersion.setDi(serverVersion.isDi());
		currentVersion.setGameData(serverVersion.getGameData());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("di", currentVersion.isDi());
		// Initial or null game data is not stored, so the next initGameData falls back to
		// getDefaultGameData.
		if (currentVersion.getGameData() != null && !currentVersion.getGameData().isInitial()) {
			edit.putString("gd", gson.toJson(currentVersion.getGameData(), getGameDataType()));
		} else {
			edit.remove("gd");
		}
		edit.commit();
		AUpdateSystem currentUpdateSystem = this.updateSystem;
		if (currentUpdateSystem != null && currentUpdateSystem.needRelaunchUpdateDueToNewGameConfigValues()) {
			this.updateSystem.relaunchUpdateWithNewValues();
		}
	}

	@Override
	public boolean isFullVersion() {
		return prefs.getBoolean("full_version", isFullVersionByDefault());
	}

	/**
	 * For example, id "p1" is stored as the boolean key "p1_purchase", which isPackPurchased
	 * reads.
	 */
	public void markPurchased(String zallaVioId) {
		prefs.edit().putBoolean(zallaVioId + "_purchase", true).commit();
	}


	public BroadcastReceiver notificationClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("app_tmplt_old", "BroadcastReceiver onNotificationClick.onReceive");
		}
	};

	/**
	 * Maps the broadcast id back to a DownloadInfo through prefs and ignores ids that are not
	 * recorded. Success leads to extraction and failure to a retry on another server; the paused,
	 * pending and running states are only logged.
	 */
	public BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long receivedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			DownloadInfo downloadInfo = getDownloadInfoById(receivedID);
			if (downloadInfo == null) {
				Log.e("app_tmplt_old", " downloadInfo == null receivedID:" + receivedID + " not my download?");
			} else {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(receivedID);
				Cursor cursor = downloadManager.query(query);
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						handleDownloadedFile(downloadInfo);
					} else if (status == DownloadManager.STATUS_FAILED) {
						// The target zip is already in place, so this failure is treated like a
						// success and extraction proceeds.
						if (reason == DownloadManager.ERROR_FILE_ALREADY_EXISTS) {
							handleDownloadedFile(downloadInfo);
						} else {
							restartDownload(downloadInfo, reason);
						}
					} else if (status == DownloadManager.STATUS_PAUSED) {
						Log.e("app_tmplt_old", "PAUSED!\nreason of " + reason +
								" receivedID: " + receivedID + " downloadInfo:" + downloadInfo);
					} else if (status == DownloadManager.STATUS_PENDING) {
						Log.e("app_tmplt_old", "PENDING! receivedID: " + receivedID + " downloadInfo:" + downloadInfo);
					} else if (status == DownloadManager.STATUS_RUNNING) {
						Log.e("app_tmplt_old", "RUNNING! receivedID: " + receivedID + " downloadInfo:" + downloadInfo);
					}
				} else {
					Log.e("app_tmplt_old", "!cursor.moveToFirst()");
				}
				// Closed on every branch, including when the cursor holds no row.
				cursor.close();
			}
		}
	};

	public static long downloadRequestCounter;

	/**
	 * Downloads the pack zip into the cache dir as "<id>.zip" through the configured backend. It
	 * then records id-to-pack, id-to-file and pack-to-id mappings in prefs, which the receivers
	 * and getDownloadInfo use to find it again. Throws IOException when no cache dir exists.
	 */
	public void startDownload(RequestSource requestSource, String zallaVioId, String zallaVioNameLoc) throws Exception {
		Uri uri = requestSource.getUri();
		File cacheDir = getExternalCacheDir();
		if (cacheDir == null) cacheDir = getCacheDir();
		if (cacheDir == null) {
			Log.e("app_tmplt_old", "while startDownload cannot getCacheDir! uri:" +
					uri + " levelId:" + zallaVioId + " levelNameLoc:" + zallaVioNameLoc);
			throw new IOException("cannot getCacheDir");
		}
		File fileName = new File(cacheDir, zallaVioId + ".zip");
		Uri outUri = Uri.fromFile(fileName);

		long downloadId;
		if (getDownloadBackend() != DownloadBackend.NETROID) {
			downloadId = downloadManager.enqueue(new DownloadManager.Request(uri).
					setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
							DownloadManager.Request.NETWORK_WIFI).
					setAllowedOverRoaming(false).
					setDescription(String.format(getString(R.string.level_downloading), zallaVioNameLoc)).
					setDestinationUri(outUri)
			);
		} else {
			// Netroid has no platform download id, so a random long stands in as the key for
			// downloadTasks and the prefs entries.
			downloadId = random.nextLong();
			final DownloadTask task = new DownloadTask(zallaVioId + ".zip", uri.toString(), downloadId);

			task.controller = downloadTaskManager.add(fileName.getPath(), task.url, requestSource, new DownloadListener() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onSuccess(Object response) {
					// The task's id is the random downloadId, so it resolves the same prefs
					// entries as a DownloadManager broadcast would.
					long receivedID = task.id;
					DownloadInfo downloadInfo = getDownloadInfoById(receivedID);
					if (downloadInfo == null) {
						Log.e("app_tmplt_old", " downloadInfo == null receivedID:" + receivedID + " not my download?");
					} else {
						handleDownloadedFile(downloadInfo);
					}
				}

				@Override
				public void onError(NetroidError result) {
					long receivedID = task.id;

					DownloadInfo downloadInfo = getDownloadInfoById(receivedID);
					if (downloadInfo == null) {
						Log.e("app_tmplt_old", " downloadInfo == null receivedID:" + receivedID + " not my download?");
					} else {
						// This code is shown to the user in the toast when no other server is
						// left.
						int reason = 999;
						restartDownload(downloadInfo, reason);
					}
				}

				@Override
				public void onProgressChange(long totalSize, long downloadedSize) {
					// not supported
				}

				@Override
				public void onFinish() {
					// Removing here ends tracking after either outcome, so stopDownload later
					// finds nothing to discard.
					downloadTasks.remove(task.id);
				}

				// On even retry counts (0, 2, 4, …) the current server is marked unavailable and
				// the next one chosen; when none is left, the unavailable marks are cleared. The
				// controller then rebuilds its URI and the pending request takes the new URL. The
				// cast requires the download to have started from a ServerRequestSource.
				@Override
				public void onRetry() {
					DownloadTaskManager.Controller controller = task.controller;
					Request request = controller.request;
					if (request != null) {
						RetryPolicy retryPolicy = request.retryPolicy;
						if (retryPolicy != null) {
							RequestSource source = controller.requestSource;
							if (source != null && retryPolicy.currentRetryCount % 2 == 0) { // we have to change server on every second attempt
								ServerRequestSource serverRequestSource = (ServerRequestSource) source;
								serverRequestSource.serverChooser.markCurrentServerAsUnavailable();
								if (!serverRequestSource.serverChooser.choseNextServer()) {
									serverRequestSource.serverChooser.clearUnavailableServers(true);
								}
								DownloadTaskManager.Controller current = task.controller;
								boolean changed = current.changeUri();
								if (changed) {
									current.request.url = current.url;
								}
								if (!changed) {
									Log.e("app_tmplt_old", "onRetry !task.controller.changeUri task:" + task);
								}
							}
						}
					}
				}
			});
			downloadTasks.put(downloadId, task);
		}

		// Written after the enqueue, so the ids exist before prefs refer to them.
		prefs.edit()
				.putString(getDownloadZallaVioKey(downloadId), zallaVioId)
				.putString(getDownloadFileUriKey(downloadId), outUri.getPath())
				.putLong(getDownloadIdKey(zallaVioId), downloadId)
				.commit();
	}

	/**
	 * Marks the current server unavailable and, if another exists, restarts the same pack from it;
	 * "#" plus the id's trailing number is used as the display name. With no server left it shows
	 * a toast with the reason code and clears the unavailable marks, so a later attempt starts
	 * over.
	 */
	public void restartDownload(DownloadInfo downloadInfo, int reason) {
		getServerChooser().markCurrentServerAsUnavailable();
		if (getServerChooser().choseNextServer()) {
			String zallaVioId = downloadInfo.zallaVioId;
			int levelNumberLoc = parseTrailingNumber(zallaVioId);
			ServerRequestSource requestSource = new ServerRequestSource(zallaVioId + "",
					getServerChooser(), getRequestDebugInfo(downloadRequestCounter++));

			try {
				startDownload(requestSource, zallaVioId, "#" + levelNumberLoc);
			} catch (Exception e2) {
				Log.e("app_tmplt_old", "cannot restartDownload zallaVioId " + zallaVioId + "! e: " + e2, e2);
				Toast.makeText(TemplateApplication.instance, getString(R.string.problems_with_downloading), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(TemplateApplication.instance, getString(R.string.server_not_responds_try_later) + "\ncode:" + reason, Toast.LENGTH_LONG).show();
			getServerChooser().clearUnavailableServers(true);
		}
	}

	/**
	 * Cancels through whichever backend started the download, then refreshes the level list if its
	 * activity is still alive. Unknown ids are only logged.
	 */
	public void stopDownload(String zallaVioId) {
		DownloadInfo downloadInfo = getDownloadInfo(zallaVioId);
		if (downloadInfo == null) {
			Log.e("app_tmplt_old", "stopDownload downloadInfo == null levelId:" + zallaVioId);
			return;
		}

		if (getDownloadBackend() != DownloadBackend.NETROID) {
			downloadManager.remove(downloadInfo.downloadId);
		} else {
			DownloadTask downloadTask = downloadTasks.remove(downloadInfo.downloadId);
			if (downloadTask != null) {
				try {
					downloadTask.controller.discard();
				} catch (Exception e1) {
					Log.e("app_tmplt_old", "stopDownload ex in downloadTask.controller.discard e:" + e1);
				}
			} else {
				Log.e("app_tmplt_old", "stopDownload cannot find DownloadTask for downloadInfo:" + downloadInfo);
			}
		}

		if (isActivityAlive()) {
			levelListActivity.getListAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Recomputes the URI on every getUri call, so it follows whichever server the chooser
	 * currently has selected.
	 */
	public static class ServerRequestSource implements RequestSource {
		public String url;
		public ServerChooser serverChooser;
		public String debugInfo;

		public ServerRequestSource(String url, ServerChooser serverChooser,
								   String debugInfo) {
			this.url = url;
			this.serverChooser = serverChooser;
			this.debugInfo = debugInfo;
		}

		@Override
		public Uri getUri() {
			return Uri.parse(RestUtils.getRestCmd(url, serverChooser, debugInfo));
		}
	}

	/**
	 * Netroid bookkeeping. controller is filled right after construction from
	 * downloadTaskManager.add, and onRetry reads it to switch servers.
	 */
	public class DownloadTask {
		public String storeFileName;
		public String url;
		public long id;
		public DownloadTaskManager.Controller controller;

		public DownloadTask(String storeFileName, String url, long id) {
			this.storeFileName = storeFileName;
			this.url = url;
			this.id = id;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("DownloadTask{");
			sb.append("storeFileName='").append(storeFileName).append('\'');
			sb.append(", url='").append(url).append('\'');
			sb.append(", id='").append(id).append('\'');
			sb.append(", controller='").append(controller).append('\'');
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Not synchronized; two threads arriving while it is null could each create a chooser.
	 */
	public ServerChooser getServerChooser() {
		if (lazyServerChooser == null) {
			lazyServerChooser = new ServerChooser<ServerInfo>(getServerListProvider());
		}
		return lazyServerChooser;
	}

	/**
	 * Counts bytes that meet the match conditions; the count starts at 1 and is then shifted, +1
	 * if above 5 and −1 otherwise, so no matches give 1 → 0. The second loop reads indices 0 to
	 * key inclusive, so the array needs at least key + 1 bytes.
	 */
	public static int calcKeyFactor(byte[] extractedBytes, int key) {
		int factorKey = 1;
		for (int i = 0; i < Math.min(extractedBytes.length - 1, key); i++) {
			if (extractedBytes[i] % 1024 == key) {
				if ((extractedBytes.length * Math.max(1, (key/2))) < ((int)extractedBytes[i] % 1024) - key) {
					factorKey++;
				}
			}
		}
		for (int i = 0; i <= key; i++) {
			if ((extractedBytes[i] % (1024 - key) == key * 2 - 1) &&
					((extractedBytes.length) * 100 < (((int)extractedBytes[i]) % (1024 - key)) + key)){
				factorKey++;
			}
		}
		factorKey = factorKey > 5 ? factorKey + 1 : factorKey - 1;
		return factorKey;
	}

	/**
	 * Sums the key's bytes in the given charset and takes the decimal digit sum and the digit sum
	 * of that. With a byte sum of 389 these are 20 and 2; since 20 − 2 is not below 5, step is 20
	 * and offset is 2. The input is then Base64-decoded, passed through scrambleBytes,
	 * byte-swapped and thinned twice.
	 */
	public byte[] unscrambleBytes(byte[] bytes, String key, String charsetName) throws IOException {
		byte[] keyBytes = key.getBytes(charsetName);
		int keySum = 0;
		for (int i = 0; i < keyBytes.length; i++) {
			keySum += keyBytes[i];
		}
		int digitSum = 0;
		for (; keySum != 0; keySum /= 10) {
			digitSum += keySum % 10;
		}
		char[] digits = ("" + digitSum).toCharArray();
		int secondDigitSum = 0;
		for (char digit : digits) {
			secondDigitSum += Character.getNumericValue(digit);
		}
		int[] factors = {digitSum - secondDigitSum < 5
				? (int) ((digitSum + digitSum + secondDigitSum) * 1.986F) : digitSum, secondDigitSum};
		int step = factors[0];
		int offset = factors[1];
		int lineLength = random == null ? 55 : 50;
		int separatorLength = (random == null ? "\n" : "\n\r").length();
		String text = new String(bytes, charsetName);
		int counter = 0;
		for (int i = 0; i < text.length(); i++) {
			counter++;
			text.charAt(i);
			if (counter % lineLength == 0) {
				i += separatorLength;
			}
		}
		byte[] data = scrambleBytes(Base64.decodeBase64(bytes));
		// Continuing the example, rounds = max(1, min(9, 18 / 2)) = 9 and the starting stride = 20
		// − 8 = 12.
		int rounds = Math.max(1, Math.min(9, (step - offset) / 2));
		int stride = step - (rounds - 1);
		int round = 0;
		// swap bytes at growing strides
		while (round < rounds) {
			// Each round swaps data[(n−1)·stride + offset] with data[stride·n] for n = 1, 2, …
			// until the target passes the end. With stride 12 and offset 2 it swaps 2↔12, 14↔24
			// and so on, then raises the stride by one for the next round. The swaps depend on
			// their order, so the sequence must stay exactly as written.
			int n = 1;
			while (true) {
				int target = stride * n;
				if (target > data.length - 1) {
					stride++;
					round++;
					break;
				}
				int source = (n - 1) * stride + offset;
				byte tmp = data[source];
				data[source] = data[target];
				data[target] = tmp;
				n++;
			}
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++) {
			// With offset 2 the modulus is 3, so indices 0, 3, 6, … are dropped. An offset above 2
			// uses offset itself, for example 4 gives modulus 4.
			if (i % (offset - (offset > 2 ? 1 : 0) + 1) != 0) {
				stream.write(data[i]);
			}
		}
		stream.flush();
		byte[] filtered = stream.toByteArray();
		stream.reset();
		for (int i = 0; i < filtered.length; i++) {
			// The second pass uses modulus offset + 1 on the already thinned bytes, for example
			// again 3 when offset is 2.
			if (i % (offset + 1) != 0) {
				stream.write(filtered[i]);
			}
		}
		stream.flush();
		return stream.toByteArray();
	}

	/**
	 * Sums stars over the filtered regular packs only; PFD packs and the promo filter are not
	 * included.
	 */
	public int getTotalStars() {
		int totalStars = 0;
		LevelPacks packs = getPacks(true, false);
		for (ZallaVio pack : packs.getLevelPacks()) {
			totalStars += getPackStars(pack);
		}
		return totalStars;
	}

	public int getPackStars(ZallaVio lp) {
		if (lp == null) return 0;

		ZallaVioSD<LSD> packSd = getZallaVioSd(lp.getId());
		return calcStars(lp, packSd);
	}

	public int getPackStarsById(String id) {
		ZallaVio zallaVio = getPacks(true, false).getPack(id);
		if (zallaVio == null) return 0;
		return getPackStars(zallaVio);
	}

	/**
	 * Stars apply only when the save says all the pack's levels are completed. For example,
	 * progress 0.95 gives 3, 0.7 gives 2, 0.3 gives 1 and 0.2 gives 0, and an incomplete pack
	 * always gives 0.
	 */
	public int calcStars(ZallaVio lp, ZallaVioSD<LSD> packSd) {
		if (packSd != null && packSd.isCompleted(lp.getLevelCount())) {
			float progress = packSd.getProgress(getProgressCalculator());
			if (progress >= 0.93f) {
				return 3;
			}
			if (progress >= 0.65f) {
				return 2;
			}
			if (progress >= 0.29f) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Returns 0 when no update is needed (embedded pack, matching versions, or unknown remotely
	 * while online), −1 when the remote state is unknown because the device is offline, and 1 when
	 * the pack is missing locally or its version differs from the remote one.
	 */
	public int getPackUpdateState(String packId) {
		if (isBundledPackEmbedded(packId)) return 0;

		ZallaVio newRemote = remotePacks == null ? null : remotePacks.getAnyPack(packId);
		if (newRemote == null) {
			if (NetworkUtil.isNetworkOn(this)) {
				return 0;
			} else {
				return -1;
			}
		}
		LevelsWithDir<L> oldLevels = loadLevels(packId, false);
		if (oldLevels == null || oldLevels.levels == null) return 1;

		if (newRemote.getVersion() == oldLevels.levels.getVersion()) return 0;
		return 1;
	}

	public boolean canAccessAllPacks() {
		if (forced) return true;
		return hasFullAccess();
	}

	/**
	 * Finds packs that have a recorded download, or that are purchased, not embedded and not yet
	 * extracted. For each whose zip file still exists, it extracts the zip again. Exceptions are
	 * logged so a bad entry does not escape to the caller.
	 */
	public void checkDownloadedPacks() {
		try {
			LevelPacks packs = getPacks(false, false);
			for (ZallaVio lp : packs.getLevelPacks()) {
				String packId = lp.getId();
				if (hasDownloadId(packId) ||
						(!isBundledPackEmbedded(packId) && isPackPurchased(packId) && !isPackExtracted(packId))) {

					DownloadInfo downloadInfo = getDownloadInfo(packId);
					if (downloadInfo != null) {
						File f = new File(downloadInfo.fileUri.getPath());
						if (f.isFile()) {
							handleDownloadedFile(downloadInfo);
						}
					}
				}
			}
			List<PFDZallaVio> pfdLevels = packs.getPfdPacks();
			if (pfdLevels != null) {
				for (ZallaVio lp : pfdLevels) {
					String packId = lp.getId();
					if (hasDownloadId(packId) ||
							(!isBundledPackEmbedded(packId) && isPackPurchased(packId) && !isPackExtracted(packId))) {

						DownloadInfo downloadInfo = getDownloadInfo(packId);
						if (downloadInfo != null) {
							File f = new File(downloadInfo.fileUri.getPath());
							if (f.isFile()) {
								handleDownloadedFile(downloadInfo);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("app_tmplt_old", "checkForDownloadedAndNotUnzipped e:" + e, e);
		}
	}

	/**
	 * Resolves the files dir with an external-then-internal fallback and starts async extraction.
	 * ReceivedFileObserver gets the zip and download info to finish up. A missing URI, files dir
	 * or zip file is reported with a toast.
	 */
	public void handleDownloadedFile(DownloadInfo downloadInfo) {
		try {
			Uri fileUri = downloadInfo.fileUri;
			if (fileUri == null) {
				Log.e("app_tmplt_old", "cannot find URI for received file:" + downloadInfo);
				Toast.makeText(TemplateApplication.instance, getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
			} else {
				File fileDir = getExternalFilesDir(null);
				if (fileDir == null) fileDir = getFilesDir();

				if (fileDir == null) {
					Log.e("app_tmplt_old", "cannot getFilesDir to unzip there recived file:" + fileUri.getPath());
					Toast.makeText(TemplateApplication.instance, getString(R.string.no_ability_to_save_downloaded_levels), Toast.LENGTH_LONG).show();
				} else {
					File zippedFile = new File(fileUri.getPath());
					if (zippedFile.isFile()) {
						try {
							AppUtils.extractZipAsync(zippedFile.getPath(), fileDir.getPath(), new ReceivedFileObserver(FTCGameLikeApplication.this, zippedFile, downloadInfo));
						} catch (IOException e) {
							Log.e("app_tmplt_old", "cannot unzip recived file:" + zippedFile.getPath() + " into " + fileDir.getPath(), e);
						}
					} else {
						Log.e("app_tmplt_old", "!zippedFile.isFile() downloadInfo:" + downloadInfo);
						Toast.makeText(TemplateApplication.instance, getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			Log.e("app_tmplt_old", "file downloaded but exception:" + e, e);
		}
	}

	public void refreshConfig(boolean refreshAds) {
		// 10800000 ms is 3 hours, so config is refetched at most that often and only when online.
		if (System.currentTimeMillis() - lastRequestTime > 10800000L && NetworkUtil.isNetworkOn(this)) {
			requestConfig(); // refresh config
		}
		if (refreshAds) adManager.tryToCheckVersion();
	}

	/**
	 * An absent asset yields an empty LevelPacks. The saved "lvl_packs" list wins over the asset
	 * list for levelPacks, while bundledPacks always comes from the asset.
	 */
	public void loadLevelPacks() {
		String packList = AppUtils.readAssetText(this, "level_packs.json");
		if (packList == null) {
			bundledPacks = new LevelPacks();
		} else {
			bundledPacks = gson.fromJson(packList, LevelPacks.class);
		}

		String savedList = prefs.getString("lvl_packs", null);
		if (savedList == null) {
			if (packList == null) {
				levelPacks = new LevelPacks();
			} else {
				levelPacks = gson.fromJson(packList, LevelPacks.class);
			}
		} else {
			levelPacks = gson.fromJson(savedList, LevelPacks.class);
		}
	}

	/**
	 * A null id stands for the built-in pack, which is always embedded.
	 */
	public boolean isSavedPackEmbedded(String zallaVioId) {
		if (zallaVioId == null) return true;
		if (levelPacks == null) return false;
		ZallaVio zallaVio = levelPacks.getAnyPack(zallaVioId);
		return zallaVio != null && zallaVio.isEmbedded();
	}

	/**
	 * A pack counts as extracted only when its directory exists and holds the level info file.
	 */
	public boolean isPackExtracted(String zallaVioId) {
		File baseFilesDir = AppUtils.getStorageDir(TemplateApplication.instance);
		if (baseFilesDir == null) return false;

		File packDir = new File(baseFilesDir, zallaVioId);
		if (packDir.isDirectory()) {
			File infoFile = new File(packDir, getInfoFileName());
			return infoFile.isFile();
		}
		return false;
	}

	/**
	 * A file that exists but fails to parse also counts as not downloaded, since levels is then
	 * null.
	 */
	public boolean isPackNotDownloaded(String zallaVioId) {
		LevelsWithDir<L> levelsWithDir = loadLevels(zallaVioId, false);
		return levelsWithDir == null || levelsWithDir.levels == null;
	}

	public boolean isBundledPackEmbedded(String zallaVioId) {
		if (zallaVioId == null) return true;
		// Uses bundledPacks, so a pack marked embedded only in the saved list does not count here.
		ZallaVio zallaVio = bundledPacks.getAnyPack(zallaVioId);
		return zallaVio != null && zallaVio.isEmbedded();
	}

	/**
	 * The name is assembled from pieces; each piece depends on whether random is set, and the last
	 * is passed through reverseString.
	 */
	public String getInfoFileName() {
		return new StringBuilder()
				.append(random == null ? "txt" : "in").append("fo").append(random == null ? "/" : ".").append(TemplateApplication.reverseString(random == null ? "cod" : "nosj")).toString();
	}

	@Override
	public String getCurrentPackId() {
		return currentPackId;
	}

	/**
	 * Differs from getInfoFileName only in the piece before the extension, giving the alternative
	 * file that loadLevels reads when extractDueCoins is set.
	 */
	public String getAltInfoFileName() {
		return new StringBuilder()
				.append(random == null ? "txt" : "in").append("fo").append(random == null ? "/" : "m.").append(TemplateApplication.reverseString(random == null ? "cod" : "nosj")).toString();
	}

	public LevelsWithDir<L> getLevelsWithDir(String packId) {
		return loadLevels(packId, false);
	}

	/**
	 * Embedded packs read from assets (the root when the id is null) and others from the extracted
	 * storage dir. With coins disabled the info file is plain JSON. With extractDueCoins the
	 * alternative file is tried first. Otherwise the file is unscrambled with a key and charsets
	 * derived from its bytes, falling back to plain JSON. Returns null when nothing can be read.
	 */
	public LevelsWithDir<L> loadLevels(String zallaVioId, boolean extractDueCoins) {
		int keyBase = 11;
		if (isBundledPackEmbedded(zallaVioId)) {
			try {
				if (!isCoinsEnabled()) {
					String json = AppUtils.readAssetText(FTCGameLikeApplication.this, zallaVioId == null ? getInfoFileName() : zallaVioId + "/" + getInfoFileName());
					Levels<L> levels = null;
					try {
						levels = gson.fromJson(json, getLevelsType());
					} catch (Exception e) {
					}
					// A parse failure here still returns a result whose levels field is null,
					// which callers treat as not downloaded.
					return new LevelsWithDir<L>(levels, null);
				}
				if (extractDueCoins) {
					String json = AppUtils.readAssetText(FTCGameLikeApplication.this, zallaVioId == null ? getAltInfoFileName() : zallaVioId + "/" + getAltInfoFileName());
					try {
						Levels<L> altLevels = gson.fromJson(json, getLevelsType());
						return new LevelsWithDir<L>(altLevels, null);
					} catch (Exception e) {
					}
				}
				byte[] buffer;
				try {
					InputStream open = getAssets().open(zallaVioId == null ? getInfoFileName() : zallaVioId + "/" + getInfoFileName());
					buffer = new byte[open.available()];
					open.read(buffer);
					open.close();
				} catch (Exception ignored) {
					buffer = null;
				}
				// keyBase is 11 by default and 10 for asset files of at most 2048 bytes.
				if (buffer.length <= 2048) keyBase = 10;
				Levels<L> levels;
				try {
					// The key and each charset come from calcKeyFactor with different bases
					// (keyBase, keyBase + 2, keyBase − 1), so reading must use exactly these
					// combinations.
					String keyStr = CacheKeyUtil.buildKey(zallaVioId, calcKeyFactor(buffer, keyBase),
							AppUtils.pickCharset(zallaVioId, calcKeyFactor(buffer, keyBase), keyBase));
					String charsetStr = AppUtils.pickCharset(zallaVioId, calcKeyFactor(buffer, keyBase + 2), keyBase + 2);
					String reversedJson = new String(unscrambleBytes(buffer, keyStr, charsetStr),
							AppUtils.pickCharset(zallaVioId, calcKeyFactor(buffer, keyBase - 1), keyBase + 2));
					levels = gson.fromJson(reversedJson, getLevelsType());
				} catch (Exception e) {
					// If unscrambling or parsing throws, the same file is read as plain JSON text.
					String json = AppUtils.readAssetText(FTCGameLikeApplication.this, zallaVioId == null ? getInfoFileName() : zallaVioId + "/" + getInfoFileName());
					try {
						levels = gson.fromJson(json, getLevelsType());
					} catch (Exception e2) {
						return null;
					}
				}
				return new LevelsWithDir<L>(levels, null);
			} catch (Exception e) {
				return null;
			}
		} else {
			File baseFilesDir = AppUtils.getStorageDir(TemplateApplication.instance);
			if (baseFilesDir == null) return null;

			// Only reached for non-embedded packs, so the id is non-null here.
			File packDir = new File(baseFilesDir, zallaVioId);
			if (packDir.isDirectory()) {
				File infoFile = new File(packDir, getInfoFileName());
				if (infoFile.isFile()) {
					try {
						if (!isCoinsEnabled()) {
							String json = FileUtils.readFileToString(infoFile, "UTF-8");
							Levels<L> levels = null;
							try {
								levels = gson.fromJson(json, getLevelsType());
							} catch (Exception e) {
							}
							return new LevelsWithDir<L>(levels, packDir);
						}
						if (extractDueCoins) {
							File altFile = new File(packDir, getAltInfoFileName());
							if (altFile.isFile()) {
								String json = FileUtils.readFileToString(altFile, "UTF-8");
								try {
									Levels<L> altLevels = gson.fromJson(json, getLevelsType());
									return new LevelsWithDir<L>(altLevels, packDir);
								} catch (Exception e) {
								}
							}
						}
						byte[] fileBytes = FileUtils.readFileToByteArray(infoFile);
						// For extracted files, keyBase rises to 12 above 1024 bytes, and the key
						// and charset bases differ from the asset path's.
						if (fileBytes.length > 1024) keyBase = 12;
						Levels<L> levels;
						try {
							String keyStr = CacheKeyUtil.buildKey(zallaVioId, calcKeyFactor(fileBytes, keyBase),
									AppUtils.pickCharset(zallaVioId, calcKeyFactor(fileBytes, keyBase), keyBase + 1));
							String charsetStr = AppUtils.pickCharset(zallaVioId, calcKeyFactor(fileBytes, keyBase - 2), keyBase + 2);
							String reversedJson = new String(unscrambleBytes(fileBytes, keyStr, charsetStr),
									AppUtils.pickCharset(zallaVioId, calcKeyFactor(fileBytes, keyBase - 1), keyBase - 2));
							levels = gson.fromJson(reversedJson, getLevelsType());
						} catch (Exception e) {
							String json = FileUtils.readFileToString(infoFile, "UTF-8");
							try {
								levels = gson.fromJson(json, getLevelsType());
							} catch (Exception e1) {
								return null;
							}
						}
						return new LevelsWithDir<L>(levels, packDir);
					} catch (IOException e) {
					}
				}
			}
			return null;
		}
	}

	public boolean isPackPurchased(String zallaVioId) {
		return prefs.getBoolean(zallaVioId + "_purchase", false);
	}

	/**
	 * Picks entries whose package is set, not installed and rewardable, stopping once limit
	 * entries are chosen. For limit 2 and three eligible entries, the first two are returned.
	 * Returns null rather than an empty list when none qualify or limit ≤ 0.
	 */
	public List<MoreLevelsInfo> chooseMoreLevelsInfo(List<MoreLevelsInfo> moreLevelsInfos, int limit) {
		if (moreLevelsInfos == null || limit <= 0) return null;

		List<MoreLevelsInfo> chosenMoreInfo = null;
		for (MoreLevelsInfo moreLevelsInfo : moreLevelsInfos) {
			String packageId = moreLevelsInfo.getPackageId();
			if (packageId != null && !packageId.isEmpty() && !isAppInstalled(packageId)) {
				try {
					if (getAdManager().getRewardManager().isRewardable(packageId)) {
						if (chosenMoreInfo == null) chosenMoreInfo = new ArrayList<>();
						chosenMoreInfo.add(moreLevelsInfo);
						if (chosenMoreInfo.size() >= limit) {
							return chosenMoreInfo;
						}
					}
				} catch (Exception e) {
					Log.e("app_tmplt_old", "FTCGameLikeApplication chooseMoreLevelsInfo moreLevelsInfos:" + moreLevelsInfos + " packageId:" + packageId + " e:" + e, e);
				}
			}
		}

		return chosenMoreInfo;
	}

	/**
	 * Deletes an extracted pack's directory and resets its progress. It refuses packs embedded in
	 * either list and returns false when the directory is missing or deletion fails.
	 */
	public boolean recycleGame(String zallaVioId) {
		if (isBundledPackEmbedded(zallaVioId)) return false;
		if (isSavedPackEmbedded(zallaVioId)) return false;

		File baseFilesDir = AppUtils.getStorageDir(TemplateApplication.instance);
		if (baseFilesDir == null) {
			Log.e("app_tmplt_old", "cannot getFilesDir in recycleGame zallaVioId:" + zallaVioId);
			return false;
		}
		File zallaVioDir = new File(baseFilesDir, zallaVioId);
		if (zallaVioDir.isDirectory()) {
			try {
				FileUtils.deleteDirectory(zallaVioDir);
			} catch (IOException e2) {
				Log.e("app_tmplt_old", "cannot getFilesDir in recycleGame zallaVioId:" + zallaVioId + " zallaVioDir" + zallaVioDir);
				return false;
			}
			return clearPackProgress(zallaVioId);
		}
		return false;
	}

	/**
	 * Returns whether commit() succeeded in writing the reset.
	 */
	public boolean clearPackProgress(String packId) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(getRoundKey(packId), 0);
		edit.remove(getSavedDataKey(packId));
		return edit.commit();
	}

	/**
	 * Returns a new empty save when nothing is stored, and null when the stored JSON fails to
	 * parse.
	 */
	public ZallaVioSD<LSD> getZallaVioSd(String packId) {
		String savedDataKey = getSavedDataKey(packId);
		ZallaVioSD<LSD> packSd = null;
		String saved = prefs.getString(savedDataKey, null);
		if (saved == null)  {
			return new ZallaVioSD<LSD>();
		}
		try {
			packSd = gson.fromJson(saved, getZallaVioSdType());
		} catch (Exception e) {
		}
		return packSd;
	}

	public boolean isPackUnderConstruction(String zallaVioId) {
		if (zallaVioId == null) return false;
		// A pack id absent from the bundled list is treated as under construction.
		ZallaVio old = bundledPacks.getAnyPack(zallaVioId);
		if (old == null) return true;
		return old.isUnderConstruction();
	}

	public boolean isActivityAlive() {
		// A finishing activity counts as gone, so list refreshes are skipped while it closes.
		return levelListActivity != null && !levelListActivity.isFinishing();
	}
}
