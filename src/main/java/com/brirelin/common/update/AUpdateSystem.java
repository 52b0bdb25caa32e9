/*
 * Schedules a periodic update check with AlarmManager, runs it against a list of servers and posts
 * three kinds of notification. Subclasses supply the context, timing windows, target classes and
 * notification content. The next update alarm time is kept in preferences under KEY_ONTIME.
 * onCreate, onReceiveAlarm, onReceiveNetwork, onReceiveBoot and onReceiveInactivityAlarm can each
 * recompute that time, move it into the allowed daytime hours with snooseTimeFromNight and re-arm
 * the alarm. When the network is down at alarm or boot time, a missed-check timestamp is stored so
 * that a later network event can run the check soon. Separately, a chain of three inactivity
 * alarms is armed on boot, and whether a package's NV notice was already shown is recorded both in
 * preferences and in a JSON file in shared external storage.
 */
package com.brirelin.common.update;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.brirelin.common.Constants;
import com.brirelin.common.network.NetworkUtil;
import com.brirelin.common.permission.ISystemPermissionManager;
import com.brirelin.common.rest.RestCallback;
import com.brirelin.common.rest.RestProvider;
import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.rest.ServerChooser;
import com.brirelin.common.update.persistance.ShUp;
import com.brirelin.common.utils.ZipUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Random;

public abstract class AUpdateSystem {
	//--constants
	public static final String PREF_NAME = "update_prefs";
	/**
	 * Preference key for the epoch-millisecond time of the next armed update alarm; when it is
	 * absent, callers read 0, meaning no time is known.
	 */
	public static final String KEY_ONTIME = "ontime";
	/**
	 * Present only while a check is owed because it could not run; its value is the time the miss
	 * was recorded.
	 */
	public static final String KEY_MISS_CHECK_ON_TIME = "miss_on_time";
	public static final String KEY_FIRST_LOAD = "f_load";
	public static final String KEY_ICON_TYPE = "icon_type";
	public static final String REST_CMD_UPDATE_CHECK = "check";
	public static final int INTENT_EXTRA_VALUE_AC_START_TYPE_USUAL = 100;
	public static final int INTENT_EXTRA_VALUE_AC_START_TYPE_NOTIFICATION = 101;
	public static final int INTENT_EXTRA_VALUE_AC_START_TYPE_NOTIFICATION_NV = 102;
	public static final int INTENT_EXTRA_VALUE_AC_START_TYPE_NOTIFICATION_INACTIVITY = 103;
	public static final String INTENT_EXTRA_PARAM_AC_START_TYPE = "iep_ac_start_type";
	public static final String INTENT_EXTRA_PARAM_ICON_TYPE = "iep_icon_type";
	public static final String INTENT_INACTIVITY_PARAM_NAME_NUM = "inact_ntfc_num";
	/**
	 * Values for the inactivity number extra; FIRST, SECOND and LAST are also used as
	 * PendingIntent request codes, so the three alarms stay distinct.
	 */
	public static final int INTENT_INACTIVITY_NUM_BAD = -2, INTENT_INACTIVITY_NUM_UNKNOWN = -1, INTENT_INACTIVITY_NUM_FIRST = 1, INTENT_INACTIVITY_NUM_SECOND = 2, INTENT_INACTIVITY_NUM_LAST = 3;
	/**
	 * Prefix of per-package preference keys marking apps this install has already recorded for the
	 * NV notification.
	 */
	public static final String KEY_PREFIX_NOTIFIED_APP = "n_app_";
	public static final String SHARED_FOLDER = "shup";
	/**
	 * Least lead in milliseconds for any alarm; a time already past is pushed to 5.5 seconds from
	 * now instead.
	 */
	public static final long MIN_TIME_OFFSET = 5500;
	//--
	
	//--app specific
	public abstract String getAppName();
	public abstract Context getContext();
	public abstract Class getActivityClass();
	public abstract Class getNotificationClass();
	public abstract Class getInactivityNotificationClass();
	public abstract String getUpdateServerApiVerison();
	public abstract String getThisAppPackageId();
	public abstract boolean isAppInstalled(String pId);
	public abstract ServerChooser getServerChooser();
	public abstract ISystemPermissionManager getSystemPermissionManager();
	public abstract String getChannelId();
	public abstract int getNotificationId();
	public abstract int getNotificationNVId();
	public abstract int getNotificationInactivityId();
	public abstract long getUpdateSleepPeriod();
	public abstract int getUpdateMinHour();
	public abstract int getUpdateMaxHour();
	public abstract int getNetworkDispersionRange();
	public abstract int getBootDispersionRange();
	public abstract void fillNotification(NotificationCompat.Builder nb, Intent notIntent);
	public abstract void fillNotificationNV(NotificationCompat.Builder nb, Intent notIntent);
	public abstract void fillNotificationInactivity(NotificationCompat.Builder nb, Intent notIntent);
	public abstract void relaunchUpdateWithNewValues();
	public abstract void doReceiveUpdateData(String r);
	public abstract void changeSpecificUpdateParams();
	public abstract String ___getSpecificUpdateParam();
	public abstract boolean needNotifyInactivity();
	public abstract String getSharedUpdateFileName();
	public abstract void putSpecificUpdateParams(SharedPreferences.Editor e);
	public abstract boolean doLog();
	public abstract boolean needRelaunchUpdateDueToNewGameConfigValues(); 
	public abstract void storeSomePreviousValuesBeforeNewGameDataApplied();
	//--
	
	//--main
	private String getRestCmd() {
		// Builds the path check/<encoded id>/<api version> and resolves it against the server the
		// chooser currently holds.
		return RestUtils.getRestCmd(REST_CMD_UPDATE_CHECK + "/" + ZipUtil.encryptIdIntoBase64(Constants.APP_VERSION_XK, getThisAppPackageId()) + "/" + getUpdateServerApiVerison(), getServerChooser(), null);
	}
	
	public String logPrefix = "varr uh:"; 
	public boolean actAsInactivityOnly = false;
	/**
	 * Seeded with the construction time; gives the jitter in onReceiveNetwork,
	 * onReceiveInactivityAlarm, restartInactivityNotifications and onCreate.
	 */
	public Random rnd;
	public AUpdateSystem() {
		rnd = new Random(System.currentTimeMillis());
	}
	
	/**
	 * Returns null without the external storage permission, and each shared-file step below then
	 * falls back.
	 */
	private File getSharedUpdateFolder() {
		if (!getSystemPermissionManager().isPermissionGranted(Constants.SystemPermission.USE_EXTERNAL_STORAGE)) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), SHARED_FOLDER);
		doLog();
		return dir; 
	}
	
	private File getSharedUpdateFile() {
		File folder = getSharedUpdateFolder();
		if (folder == null) {
			return null;
		}
		return new File(folder, getSharedUpdateFileName());
	}
	
	/**
	 * Once set, restartNotify and onReceiveAlarm return early, so only the inactivity alarms keep
	 * running.
	 */
	public void actAsInactivityOnly() {
		actAsInactivityOnly = true;
	}

	public boolean isFirstLoad() {
		return getPreferences().getBoolean(KEY_FIRST_LOAD, true);
	}

	/**
	 * Only writes into the editor; the caller must commit it.
	 */
	public void cancelFirstLoad(SharedPreferences.Editor e) {
		e.putBoolean(KEY_FIRST_LOAD, false);
	}

	public int getIconType() {
		return getPreferences().getInt(KEY_ICON_TYPE, 0);
	}

	/**
	 * True when a missed-check timestamp exists, whatever its value.
	 */
	public boolean isCheckMissed() {
		return getPreferences().contains(KEY_MISS_CHECK_ON_TIME);
	}

	public void cancelCheckMissed() {
		getPreferences().edit().remove(KEY_MISS_CHECK_ON_TIME).commit();
	}
	
	public void setCheckMissedOnTime(long time) {
		getPreferences().edit().putLong(KEY_MISS_CHECK_ON_TIME, time).commit();
	}
	
	private void checkUpdates() {
		doLog();
		// Asynchronous; the result arrives in the callback built by getCheckUpdateCallback.
		RestProvider.getInstance().callRestRequest(getRestCmd(), getCheckUpdateCallback());
	}
	
	private boolean isResponseValid(String result) {
		// Accepts only a body that starts with '{' and ends with '}'; no JSON parsing happens
		// here.
		return result != null && !result.isEmpty() && result.startsWith("{") && result.endsWith("}");
	}
	
	public RestCallback getCheckUpdateCallback() {
		return new RestCallback() {
			@Override
			public void preExecute() {//do nothing
			}
			@Override
			public String inExecute() {//do nothing
				return null;
			}
			@Override
			public void cancelExecute() {//do nothing
			}
			@Override
			public void postExecute(String result) {
				doLog();
				// A bad or missing response marks this server down and retries the same check on
				// the next one. When the chooser has none left, its unavailable list is cleared
				// and nothing more runs until the next alarm.
				if (!isResponseValid(result)) {
					ServerChooser chooser = getServerChooser();
					chooser.markCurrentServerAsUnavailable();
					if (chooser.choseNextServer()) {
						checkUpdates();
					} else {
						chooser.clearUnavailableServers(true);
					}	
					return;
				}
				try {
					// Any exception the subclass throws while applying the data is swallowed.
					doReceiveUpdateData(result);
				} catch (Exception e) { }
			}
		};
	}

	public long loadOnTime(long defaultTime) {
		return getPreferences().getLong(KEY_ONTIME, defaultTime);
	}
	
	/**
	 * Example: a time 2 seconds ago becomes now + 5500 ms, while a time an hour ahead is kept.
	 */
	private long checkTimeForAlreadyPassed(long time) {
		long minTime = System.currentTimeMillis() + MIN_TIME_OFFSET;
		if (time < minTime) {
			doLog();
			time = minTime;
		}
		return time;
	}
	
	/**
	 * Arms the update alarm: it clamps the time, stores it as KEY_ONTIME, then replaces any
	 * earlier alarm for the same class. Request code 0 with FLAG_CANCEL_CURRENT makes each call
	 * supersede the previous one.
	 */
	public void restartNotify(Class notificationClass, long time) {
		if (isActAsInactivityOnly()) {
			doLog();
			return;
		}
		
		time = checkTimeForAlreadyPassed(time);
		try {	
			doLog();
			saveOnTime(time);
		} catch (Exception e) { }
		try {
			AlarmManager alm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
			if (alm != null) {
				Intent intent = new Intent(getContext(), notificationClass);
				int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 
					PendingIntent.FLAG_CANCEL_CURRENT | // An existing PendingIntent is canceled before the new one is made.
					PendingIntent.FLAG_MUTABLE // Android 12 and up require the mutability to be stated.

				: PendingIntent.FLAG_CANCEL_CURRENT; // An existing PendingIntent is canceled before the new one is made.
				
				PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, intent, flags);
				
				// Cancelling the matching PendingIntent first leaves a single update alarm armed.
				alm.cancel(pi);
				alm.set(AlarmManager.RTC_WAKEUP, time, pi); 
			}	
		} catch (Exception e) { }
	}
	
	/**
	 * Re-arms with the intent that fired, so the next alarm carries the same target and extras.
	 * Unlike restartNotify, it ignores inactivity-only mode and does not cancel first.
	 */
	public void callAlarmAfter(Intent intent, long time) {
		time = checkTimeForAlreadyPassed(time);
		doLog();
		try {	
			getPreferences().edit().putLong(KEY_ONTIME, time).commit();
		} catch (Exception e) { }
		try {
			AlarmManager alm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
			if (alm != null){
				int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?  
					PendingIntent.FLAG_CANCEL_CURRENT | // An existing PendingIntent is canceled before the new one is made.
					PendingIntent.FLAG_MUTABLE // Android 12 and up require the mutability to be stated.
				 
				 : PendingIntent.FLAG_CANCEL_CURRENT;
				
				PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, intent, flags);
				alm.set(AlarmManager.RTC_WAKEUP, time, pi); 
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Skipped silently without the post permission, and any failure is swallowed. A tap opens the
	 * activity with start type NOTIFICATION and the stored icon type.
	 */
	public void callNotification() {
		try {
			if (!isPostNotificationGranted()) {
				return;
			}
			
			Intent notIntent = new Intent(getContext(), getActivityClass());
			notIntent.putExtra(INTENT_EXTRA_PARAM_AC_START_TYPE, INTENT_EXTRA_VALUE_AC_START_TYPE_NOTIFICATION);
			notIntent.putExtra(INTENT_EXTRA_PARAM_ICON_TYPE, getIconType());
			
			NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
			NotificationCompat.Builder nb = new NotificationCompat.Builder(getContext(), getChannelId());
			fillNotification(nb, notIntent);
			int flags = PendingIntent.FLAG_CANCEL_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			    flags |= PendingIntent.FLAG_MUTABLE;
			}
			
			PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notIntent, flags);
			nb.setContentIntent(contentIntent);
			Notification not = nb.build();
			// Assigning here replaces any flags the builder set: the notice is dismissed on tap,
			// its sound repeats until it is handled, and lights are requested.
			not.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
			
			nm.notify(getNotificationId(), not);
		} catch (Exception e) { }
	}
	
	/**
	 * Same steps as callNotification but with the NV start type, content and id, so this notice
	 * can stand beside the update notice.
	 */
	public void callNotificationNV() {
		try {
			if (!isPostNotificationGranted()) {
				return;
			}
			
			Intent notIntent = new Intent(getContext(), getActivityClass());
			notIntent.putExtra(INTENT_EXTRA_PARAM_AC_START_TYPE, INTENT_EXTRA_VALUE_AC_START_TYPE_NOTIFICATION_NV);
			notIntent.putExtra(INTENT_EXTRA_PARAM_ICON_TYPE, getIconType());
			
			NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
			NotificationCompat.Builder nb = new NotificationCompat.Builder(getContext(), getChannelId());
			fillNotificationNV(nb, notIntent);
			int flags = PendingIntent.FLAG_CANCEL_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			    flags |= PendingIntent.FLAG_MUTABLE;
			}
			
			PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notIntent, flags);
			nb.setContentIntent(contentIntent);
			Notification not = nb.build();
			not.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
			
			nm.notify(getNotificationNVId(), not);
		} catch (Exception e) { }
	}
	
	/**
	 * Same steps again for the inactivity notice, with its own start type, content and id.
	 */
	public void callInactivityNotification() {
		try {
			if (!isPostNotificationGranted()) {
				return;
			}
			
			Intent notIntent = new Intent(getContext(), getActivityClass());
			notIntent.putExtra(INTENT_EXTRA_PARAM_AC_START_TYPE, INTENT_EXTRA_VALUE_AC_START_TYPE_NOTIFICATION_INACTIVITY);
			notIntent.putExtra(INTENT_EXTRA_PARAM_ICON_TYPE, getIconType());
			
			NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
			NotificationCompat.Builder nb = new NotificationCompat.Builder(getContext(), getChannelId());
			fillNotificationInactivity(nb, notIntent);
			int flags = PendingIntent.FLAG_CANCEL_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			    flags |= PendingIntent.FLAG_MUTABLE;
			}
			
			PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notIntent, flags);
			nb.setContentIntent(contentIntent);
			Notification not = nb.build();
			not.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
			
			nm.notify(getNotificationInactivityId(), not);
		} catch (Exception e) { }
	}
	
	/**
	 * Moves a time outside the inclusive hours hourMin..hourMax to a random whole-hour offset
	 * inside that window; times already inside come back unchanged. Only the hour moves, and
	 * minutes and seconds stay.
	 */
	public long snooseTimeFromNight(long time, int hourMin, int hourMax, Random rnd) {
		doLog();
		int hourLength = hourMax - hourMin + 1;
	
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int snooseHour = 0;
		doLog();
		// Example with window 9..21 (13 hours): at 06:xx the shift is 3 plus 0..12 hours, landing
		// between 09:xx and 21:xx the same day.
		if (hour < hourMin) {
			snooseHour = hourMin - hour;
			snooseHour += Math.abs(rnd.nextInt()) % hourLength;
		} else
		if (hour > hourMax) {
			
			// At 23:xx the base shift 24 - 23 + 21 = 22 lands at 21:xx the next day; subtracting
			// 0..12 hours spreads it over 09:xx to 21:xx.
			snooseHour = 24 - hour + hourMax;
			snooseHour = snooseHour - Math.abs(rnd.nextInt()) % hourLength;
		}
		doLog();
		return time + snooseHour * 3600000l;
	}
	
	/**
	 * On first run, stores the subclass's params, clears the first-load flag and arms the first
	 * check one sleep period ahead. On later runs it re-arms 10 minutes ahead only when the
	 * millisecond clock ends in 0, about one launch in ten.
	 */
	public void onCreate() {
		long SLEEP_PERIOD = getUpdateSleepPeriod(); 
		int HOUR_MIN = getUpdateMinHour();
		int HOUR_MAX = getUpdateMaxHour();
		boolean firstLoad = isFirstLoad();
		doLog();
		if (firstLoad) {
			SharedPreferences.Editor e = getPreferences().edit();
			putSpecificUpdateParams(e);
			
			cancelFirstLoad(e);
			// The specific params and the cleared first-load flag are committed together in one
			// write.
			e.commit();
			doLog();
			long time = System.currentTimeMillis() + SLEEP_PERIOD;
		
			time = snooseTimeFromNight(time, HOUR_MIN, HOUR_MAX, rnd);
			restartNotify(getNotificationClass(), time);
		} else {
			if (System.currentTimeMillis() % 10 == 0) {
				doLog();
				long time = System.currentTimeMillis() + 10 * 60000;
				time = snooseTimeFromNight(time, HOUR_MIN, HOUR_MAX, rnd);
				restartNotify(getNotificationClass(), time);
			}
		}
	}
	
	/**
	 * The next alarm is armed before the check, so the cycle continues whatever the check does.
	 * Without network, the miss time is recorded for onReceiveNetwork and onReceiveBoot to act on.
	 */
	public void onReceiveAlarm(Intent intent) {
		if (isActAsInactivityOnly()) {
			doLog();
			return;
		}
		
		doLog();
		
		final Random rnd = new Random(System.currentTimeMillis());
		
		final int HOUR_MIN = getUpdateMinHour();
		final int HOUR_MAX = getUpdateMaxHour();
		final long SLEEP_PERIOD = getUpdateSleepPeriod(); 
		
		long time = System.currentTimeMillis() + SLEEP_PERIOD;
		time = snooseTimeFromNight(time, HOUR_MIN, HOUR_MAX, rnd);
		callAlarmAfter(intent, time); 
		if (NetworkUtil.isNetworkOn(getContext())) {
			try {	
				if (isCheckMissed()) {
					cancelCheckMissed();
				}
			} catch (Exception e) { }
			checkUpdates();
		} else { 
			try {
				setCheckMissedOnTime(System.currentTimeMillis());
			} catch (Exception e) { }
			
			doLog();
		}
	}
	
	/**
	 * Returns true only when it armed a near-term check. That needs the network on, the current
	 * hour inside the window, and either a pending missed check or a stored alarm time more than
	 * 5.5 s overdue.
	 */
	public boolean onReceiveNetwork() {
		final int HOUR_MIN = getUpdateMinHour();
		final int HOUR_MAX = getUpdateMaxHour();
		doLog();
		if (NetworkUtil.isNetworkOn(getContext())) {
			if (!needSnooseTimeFromNight(System.currentTimeMillis(), HOUR_MIN, HOUR_MAX)) {
				if (isCheckMissed()) {
					cancelCheckMissed();
					// Delay is a random 0..range-1 ms; Math.max(1, ...) keeps a zero or negative
					// range from dividing by zero.
					long time = Math.abs(rnd.nextInt() % Math.max(1, getNetworkDispersionRange()));
					time = System.currentTimeMillis() + MIN_TIME_OFFSET + time;
					doLog();
					restartNotify(getNotificationClass(), time);
					return true;
				} else {
					// A 0 here means no alarm time was ever stored, and nothing is scheduled.
					long stopTime = loadOnTime(0l);
					if (stopTime > 0) {
						if (stopTime <= System.currentTimeMillis() - MIN_TIME_OFFSET) {
							long time = Math.abs(rnd.nextInt() % Math.max(1, getNetworkDispersionRange()));
							time = System.currentTimeMillis() + MIN_TIME_OFFSET + time;
							doLog();
							restartNotify(getNotificationClass(), time);
							return true;
						}
					} else {
						doLog();
					}
				}
			}
		}
		return false;
	}
	
	public void saveOnTime(long time) {
		getPreferences().edit().putLong(KEY_ONTIME, time).commit();
	}
	
	/**
	 * Alarms do not survive a reboot, so this re-arms the inactivity chain and then the update
	 * alarm. A stored time still ahead is armed as it is; otherwise a new time is worked out from
	 * the network state and the hour window.
	 */
	public void onReceiveBoot() {
		try {	
			restartInactivityNotifications();
		} catch (Exception e) { }
		final int HOUR_MIN = getUpdateMinHour();
		final int HOUR_MAX = getUpdateMaxHour();
		doLog();
		final Random rnd = new Random(System.currentTimeMillis());
		long time = loadOnTime(0l);
		if (time <= System.currentTimeMillis()) {
			doLog();
			
			if (NetworkUtil.isNetworkOn(getContext())) {
				if (!needSnooseTimeFromNight(System.currentTimeMillis(), HOUR_MIN, HOUR_MAX)) {
					try {	
						if (isCheckMissed()) {
							cancelCheckMissed();
						}
					} catch (Exception e) { }
					// Network on and inside the window: check soon, at 5.5 s plus up to the boot
					// dispersion range.
					time = Math.abs(rnd.nextInt() % Math.max(1, getBootDispersionRange()));
					time = System.currentTimeMillis() + MIN_TIME_OFFSET + time; 
					doLog();
				} else {//не время
					try {	
						if (!isCheckMissed()) {
							setCheckMissedOnTime(System.currentTimeMillis());
						}
					} catch (Exception e) { }
					long SLEEP_PERIOD = getUpdateSleepPeriod();
					// The signed remainder lies in (-range, range), so the sleep period is
					// jittered both ways; a result at or below 0 is redrawn with the absolute
					// value, which only adds. Example: period 3600000 and remainder -1000 give
					// 3599000.
					time = SLEEP_PERIOD + (rnd.nextInt() % Math.max(1, getBootDispersionRange()));//разброс
					if (time <= 0) {
						time = SLEEP_PERIOD + Math.abs(rnd.nextInt() % Math.max(1, getBootDispersionRange()));
					}
					
					time = System.currentTimeMillis() + time;
					time = snooseTimeFromNight(time, HOUR_MIN, HOUR_MAX, rnd);
				}
			} else {//нет сети
				try {	
					if (!isCheckMissed()) {
						setCheckMissedOnTime(System.currentTimeMillis());
					}
				} catch (Exception e) { }
				long SLEEP_PERIOD = getUpdateSleepPeriod();
				// Same two-way jitter and fallback as the off-hours branch, after recording the
				// miss so a later network event can run the check.
				time = SLEEP_PERIOD + (rnd.nextInt() % Math.max(1, getBootDispersionRange()));
				if (time <= 0) {
					time = SLEEP_PERIOD + Math.abs(rnd.nextInt() % Math.max(1, getBootDispersionRange()));
				}
				
				time = System.currentTimeMillis() + time;
				time = snooseTimeFromNight(time, HOUR_MIN, HOUR_MAX, rnd);
			}
		} else {
			doLog();
		}
		// Whether stored or freshly computed, the time is armed and saved again.
		restartNotify(getNotificationClass(), time);
	}
	
	/**
	 * A null intent gets NUM_BAD and an intent without the extra gets NUM_UNKNOWN. Neither re-arms
	 * the inactivity chain, but every call still pushes the update alarm forward.
	 */
	public void onReceiveInactivityAlarm(Intent intent) {
		int num = INTENT_INACTIVITY_NUM_UNKNOWN;
		if (intent != null) {
			num = intent.getIntExtra(INTENT_INACTIVITY_PARAM_NAME_NUM, INTENT_INACTIVITY_NUM_UNKNOWN);
		} else {
			num = INTENT_INACTIVITY_NUM_BAD;
		}
		doLog();
		tryToNotifyInactivity();
		if (num == INTENT_INACTIVITY_NUM_LAST) {
			//reset for next fire -- only for the last (3) notification
			try {	
				final int HOUR_MIN = getUpdateMinHour();
				final int HOUR_MAX = getUpdateMaxHour();
				long time = System.currentTimeMillis() + 86400000L * Constants.INACTIVITY_NOTIFICATION_LAST_OVER_DAYS;//each 20 days
				time = snooseTimeFromNight(time, HOUR_MIN, HOUR_MAX, rnd);
				restartInactivityNotification(time, INTENT_INACTIVITY_NUM_LAST);
			} catch (Exception e) { }
		}
		
		try {//updater
			final long SLEEP_PERIOD = getUpdateSleepPeriod();
			final int HOUR_MIN = getUpdateMinHour();
			final int HOUR_MAX = getUpdateMaxHour();
			doLog();
			long time = 3600000L;//at least after an hour
			
			// Delay is one hour plus a random part below half the sleep period.
			time = System.currentTimeMillis() + time + (Math.abs(rnd.nextLong()) % (SLEEP_PERIOD / 2));
			time = snooseTimeFromNight(time, HOUR_MIN, HOUR_MAX, rnd);
			restartNotify(getNotificationClass(), time);
		} catch (Exception e) { }
	}
	
	public void tryToNotifyInactivity() {
		try {	
			if (needNotifyInactivity()) {
				callInactivityNotification();
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Returns true only when the NV notice was posted for packageId. The package is recorded in
	 * preferences before the install check, so an installed app is recorded too and never checked
	 * again. The notice appears only if the shared-file record succeeds.
	 */
	public boolean tryToNotifyNV(String packageId) {
		if (isAppAlreadyNotifiedByThisOrAnotherApp(packageId)) {
			doLog();
			return false;
		}
		saveAppAsNotified(packageId);
		if (isAppInstalled(packageId)) {
			return false;
		}
		
		if (!markAppAsNotified(packageId)) {
			doLog();
			return false;
		}
		callNotificationNV();
		
		return true;
	}
	
	/**
	 * Adds pId with this app's package id and the current time to the shared JSON file, creating
	 * the file with an empty ShUp first if absent. Returns true when the storage permission is
	 * missing, so the notice still proceeds, and false on any file or parse failure.
	 */
	public boolean markAppAsNotified(String pId) {
		File out = getSharedUpdateFile();
		if (out == null) { 
			return true; 
		}
		
		try {	
			final Gson gson = new Gson();
			out.getParentFile().mkdirs();
			if (!out.exists()) {
				doLog();
				if (out.createNewFile()) {
					FileUtils.writeStringToFile(out, gson.toJson(new ShUp()), StandardCharsets.UTF_8);
				} else {
					return false;
				}
			}
			ShUp um = gson.fromJson(FileUtils.readFileToString(out, StandardCharsets.UTF_8), ShUp.class);
			um.getUp().put(pId, getThisAppPackageId() + "_" + System.currentTimeMillis());
			FileUtils.writeStringToFile(out, gson.toJson(um), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks local preferences first, then the shared file that other apps using the same file
	 * name may also write. An error while locating the file counts as already notified; a read or
	 * parse error counts as not notified.
	 */
	public boolean isAppAlreadyNotifiedByThisOrAnotherApp(String pId) {
		SharedPreferences prefs = getPreferences();
		if (prefs.getString(KEY_PREFIX_NOTIFIED_APP + pId, null) != null) {
			return true;
		}
		
		File f = null;
		
		try {	
			f = getSharedUpdateFile();
			if (f == null) {
				doLog();
				return false;
			}
			if (!f.exists()) { 
				return false; 
			}
		} catch (Exception e) {
			return true;
		}
		
		try {	
			String updaterInfo = FileUtils.readFileToString(f, StandardCharsets.UTF_8);
			doLog();
			Gson g = new Gson();
			ShUp um = g.fromJson(updaterInfo, ShUp.class);
			doLog();
			if (um.getUp().containsKey(pId)) {
				return true;
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	/**
	 * The value is the time as a string; only the key's presence is checked.
	 */
	private void saveAppAsNotified(String pId) {
		getPreferences().edit().putString(KEY_PREFIX_NOTIFIED_APP + pId, System.currentTimeMillis() + "").commit();
	}

	public SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public String getLogPrefix() {
		return logPrefix;
	}
	
	/**
	 * True when the hour of time falls outside hourMin..hourMax inclusive, the same cases that
	 * snooseTimeFromNight shifts.
	 */
	public static boolean needSnooseTimeFromNight(long time, int hourMin, int hourMax) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return hour < hourMin || hour > hourMax;
	}
	
	/**
	 * Arms one inactivity alarm; num is both the extra and the request code, so each number has
	 * its own replaceable alarm.
	 */
	public void restartInactivityNotification(long time, int num) {
		try {
			AlarmManager alm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
			if (alm != null) {
				Intent intent = new Intent(getContext(), getInactivityNotificationClass());
				intent.putExtra(INTENT_INACTIVITY_PARAM_NAME_NUM, num);
				int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 
					PendingIntent.FLAG_CANCEL_CURRENT | // An existing PendingIntent is canceled before the new one is made.
					PendingIntent.FLAG_MUTABLE // Android 12 and up require the mutability to be stated.
					 
				: PendingIntent.FLAG_CANCEL_CURRENT;

				PendingIntent pi = PendingIntent.getBroadcast(getContext(), num, intent, flags);
				alm.cancel(pi);
				alm.set(AlarmManager.RTC_WAKEUP, time, pi); 
			}	
		} catch (Exception e) { }
	}
	
	/**
	 * Only the first time is moved into the day window; the second and third are whole-day offsets
	 * added to it, so they keep its hour.
	 */
	public void restartInactivityNotifications() {
		long TIME = System.currentTimeMillis();
		doLog();
		final int HOUR_MIN = getUpdateMinHour();
		final int HOUR_MAX = getUpdateMaxHour();
		long time = TIME + 86400000L * Constants.INACTIVITY_NOTIFICATION_FIRST_OVER_DAYS; time = snooseTimeFromNight(time, HOUR_MIN, HOUR_MAX, rnd);
		restartInactivityNotification(time, INTENT_INACTIVITY_NUM_FIRST);
		time = time + 86400000L * Constants.INACTIVITY_NOTIFICATION_SECOND_OVER_DAYS;
		restartInactivityNotification(time, INTENT_INACTIVITY_NUM_SECOND);
		time = time + 86400000L * Constants.INACTIVITY_NOTIFICATION_LAST_OVER_DAYS;
		restartInactivityNotification(time, INTENT_INACTIVITY_NUM_LAST);
	}
	
	public void createNotificationChannel(String name, String description) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from Android 8.0; the builders pass the same channel id on older
			// versions, where it has no effect.
			NotificationChannel serviceChannel = new NotificationChannel(getChannelId(), name, NotificationManager.IMPORTANCE_LOW);
			serviceChannel.setDescription(description);
	
			NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
			nm.createNotificationChannel(serviceChannel);
		}
	}
	
	public boolean isActAsInactivityOnly() {
		return actAsInactivityOnly;
	}
	
	/**
	 * A permission check that throws counts as granted.
	 */
	public boolean isPostNotificationGranted() {
		try {
			return getSystemPermissionManager().isPermissionGranted(Constants.SystemPermission.POST_NOTIFICATIONS);
		} catch (Exception e) {
			return true;
		}
	}
	
}
