/*
 * Hooks the game into AUpdateSystem: it supplies the context, the activity and handler classes,
 * notification ids and the check schedule. doReceiveUpdateData parses the server's JSON reply into
 * UpdateInfo. A new package id leads to the new-game notification. Otherwise, a level-packs
 * version above both the installed one and the last one announced leads to the new-levels
 * notification. The current round is stored under progress and sent back as the specific update
 * parameter.
 */
package com.macapps.ftdmac3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.brirelin.common.permission.ISystemPermissionManager;
import com.brirelin.common.rest.ServerChooser;
import com.brirelin.common.update.AInactivityHandler;
import com.brirelin.common.update.AUpdateHandler;
import com.brirelin.common.update.AUpdateSystem;

// The game's update checker: answers of check/<id>/<api> name new levels or a new game to announce.
public class FTDUpdateSystem extends AUpdateSystem {

    /**
     * Gson fills these fields from the reply's JSON by name; fields the reply lacks stay 0 or
     * null.
     */
    public static class UpdateInfo {
        public int levelPacksVersion;
        public String newPackageId;
    }

    public final FTDApplication app;

    public FTDUpdateSystem(FTDApplication app) {
        this.app = app;
    }

    @Override
    public void onCreate() {
        createNotificationChannel(getAppName(), app.getString(R.string.new_levels_desc));
        super.onCreate();
    }

    @Override
    public String getAppName() {
        return app.getString(R.string.app_name);
    }

    @Override
    public Context getContext() {
        return app;
    }

    @Override
    public Class getActivityClass() {
        return MainMenuActivity.class;
    }

    @Override
    public Class getNotificationClass() {
        return AUpdateHandler.class;
    }

    @Override
    public Class getInactivityNotificationClass() {
        return AInactivityHandler.class;
    }

    @Override
    public String getUpdateServerApiVerison() {
        return "1";
    }

    @Override
    public String getThisAppPackageId() {
        return app.getPackageId();
    }

    @Override
    public boolean isAppInstalled(String packageId) {
        return app.isAppInstalled(packageId);
    }

    @Override
    public ServerChooser getServerChooser() {
        return app.serverChooser;
    }

    @Override
    public ISystemPermissionManager getSystemPermissionManager() {
        return app.getPermissionManager();
    }

    @Override
    public String getChannelId() {
        return "ftdmac3_updates";
    }

    /**
     * New levels, new game and inactivity each have their own id, so a notification of one kind
     * replaces only its own kind.
     */
    @Override
    public int getNotificationId() {
        return 1;
    }

    @Override
    public int getNotificationNVId() {
        return 2;
    }

    @Override
    public int getNotificationInactivityId() {
        return 3;
    }

    @Override
    public long getUpdateSleepPeriod() {
        // 86,400,000 ms, one day.
        return 86400000L;
    }

    @Override
    public int getUpdateMinHour() {
        return 10;
    }

    @Override
    public int getUpdateMaxHour() {
        return 21;
    }

    @Override
    public int getNetworkDispersionRange() {
        return 600000;
    }

    @Override
    public int getBootDispersionRange() {
        return 600000;
    }

    public void fill(NotificationCompat.Builder nb, int textRes) {
        // All three notification kinds share this setup and differ only in the text resource;
        // auto-cancel removes a notification once it is tapped.
        nb.setSmallIcon(R.drawable.ic_stub).setContentTitle(getAppName()).setContentText(app.getString(textRes)).setAutoCancel(true);
    }

    @Override
    public void fillNotification(NotificationCompat.Builder nb, Intent notIntent) {
        fill(nb, R.string.new_levels_are_available);
    }

    @Override
    public void fillNotificationNV(NotificationCompat.Builder nb, Intent notIntent) {
        fill(nb, R.string.need_game_update);
    }

    @Override
    public void fillNotificationInactivity(NotificationCompat.Builder nb, Intent notIntent) {
        fill(nb, R.string.new_levels_desc);
    }

    @Override
    public void relaunchUpdateWithNewValues() {
        // Schedules the next check one sleep period, a day, from now.
        restartNotify(getNotificationClass(), System.currentTimeMillis() + getUpdateSleepPeriod());
    }

    @Override
    public void doReceiveUpdateData(String response) {
        UpdateInfo info = app.gson.fromJson(response, UpdateInfo.class);
        // A new package id takes precedence: such a reply announces no levels, even with a higher
        // version.
        if (info.newPackageId != null && !info.newPackageId.isEmpty()) {
            tryToNotifyNV(info.newPackageId);
        } else if (info.levelPacksVersion > Math.max(app.currentVersion.getLevelPacksVersion(), getPreferences().getInt("n_lpv", 0))) {
            // each new level-packs version is announced once
            getPreferences().edit().putInt("n_lpv", info.levelPacksVersion).commit();
            // commit() writes synchronously, so the version is stored before the notification goes
            // out. Example with 4 installed and 5 announced: a reply of 6 notifies and stores 6,
            // while a reply of 5 does nothing.
            callNotification();
        }
    }

    @Override
    public void changeSpecificUpdateParams() {
        SharedPreferences.Editor editor = getPreferences().edit();
        putSpecificUpdateParams(editor);
        // Stores the current round under progress.
        editor.commit();
    }

    @Override
    public String ___getSpecificUpdateParam() {
        // Reads back what putSpecificUpdateParams stored, as text; 0 if nothing has been stored
        // yet.
        return String.valueOf(getPreferences().getInt("progress", 0));
    }

    @Override
    public boolean needNotifyInactivity() {
        return true;
    }

    @Override
    public String getSharedUpdateFileName() {
        return "ftdmac3.json";
    }

    @Override
    public void putSpecificUpdateParams(SharedPreferences.Editor editor) {
        // The application's round at the moment of the call.
        editor.putInt("progress", app.getCurrentRound());
    }

    @Override
    public boolean doLog() {
        return false;
    }

    @Override
    public boolean needRelaunchUpdateDueToNewGameConfigValues() {
        return false;
    }

    @Override
    public void storeSomePreviousValuesBeforeNewGameDataApplied() {
    }
}
