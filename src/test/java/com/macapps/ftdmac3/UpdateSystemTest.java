/*
 * Drives the app's update and inactivity alarms by hand under Robolectric and checks what they do.
 * Helpers pick scheduled alarms out of the shadow AlarmManager by receiver class, fire one by
 * sending its PendingIntent and idling the main looper, and count update checks in the server's
 * request log. Before each test the local hour is set to noon; afterwards the zone is restored and
 * the AdsTest server stopped. The first test follows one run through both kinds of notification, a
 * reboot and a lost network; the second feeds the check a down server and bad answers.
 */
package com.macapps.ftdmac3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brirelin.common.update.AInactivityHandler;
import com.brirelin.common.update.AUpdateHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/** The update system's alarms, receivers, update check and notifications against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = AdsTest.StandInPort.class)
public class UpdateSystemTest {

    static final long DAY = 86400000L;
    /**
     * Request path of the update check under the server folder; the logged request carries it with
     * a leading slash.
     */
    static final String CHECK = "ftdmac3/check/" + AdsTest.ENC_PKG + "/1";
    TimeZone zone = TimeZone.getDefault();

    /** The update system waits for day hours (10..21): the test runs at noon, local time. */
    @Before
    public void noon() {
        // Hour of day in UTC, 0 to 23, since epoch milliseconds count from midnight UTC.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        // An offset of 12 minus that hour puts local time at noon: at 15:00 UTC the zone is GMT-3,
        // at 02:00 UTC GMT+10; %+d writes the sign, so IDs run from GMT-11 to GMT+12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
    }

    @After
    public void stop() {
        TimeZone.setDefault(zone);
        AdsTest.server.stop();
    }

    static List<ScheduledAlarm> alarms(Context app, Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm belongs to a receiver when the intent saved in its PendingIntent names that
            // class as its component, so each alarm's intent must carry an explicit component.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) found.add(alarm);
        }
        return found;
    }

    static void fire(ScheduledAlarm alarm) throws Exception {
        // send() delivers the broadcast as the alarm would; idling the paused looper then lets the
        // receiver and anything it posts to the main thread run.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    static NotificationManager notifications(Context app) {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static int checks() {
        // Counts occurrences of /check/ in the request log: limit -1 keeps a trailing empty piece,
        // so a log ending in /check/ still counts it, e.g. "x/check/" splits into "x" and "" and
        // gives 1.
        return AdsTest.requests().split("/check/", -1).length - 1;
    }

    static void cancelAll(Context app) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) alarmManager.cancel(alarm.operation);
    }

    @Test
    public void alarmFromStartChecksForUpdatesNotifiesOnceAndReceiversSetTheAlarmsAgain() throws Exception {
        FTDApplication app = AdsTest.startServerAndApp("ftdmac3/config/AN2MWBy", CHECK);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = notifications(app);
        long now = System.currentTimeMillis();
        StartApp.startLauncher();

        // the update alarm is a day after the first start; when it fires the server's check file names level packs version 3 (the game config: 2)
        ScheduledAlarm update = alarms(app, AUpdateHandler.class).get(0);
        // The 60000 ms delta allows a minute between the test's clock reading and the one the app
        // scheduled from.
        assertEquals(now + DAY, update.triggerAtTime, 60000);
        fire(update);
        AdsTest.await(() -> shadowOf(manager).size() > 0);
        assertTrue(AdsTest.requests().contains("/ftdmac3/check/" + AdsTest.ENC_PKG + "/1\n"));
        Notification news = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.new_levels_are_available), news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(manager.getNotificationChannel(news.getChannelId()));
        // the next day's check names the same version: no second notification
        manager.cancelAll();
        fire(alarms(app, AUpdateHandler.class).get(0));
        AdsTest.await(() -> checks() == 2);
        // The check request reaching the server does not mean its answer was handled, so settle
        // comes before the notification count is asserted.
        AdsTest.settle();
        assertEquals(0, shadowOf(manager).size());

        // the inactivity notifications: 3, 11 and 31 days after the menu was shown
        List<ScheduledAlarm> inactivity = alarms(app, AInactivityHandler.class);
        // sort(null) uses ScheduledAlarm's natural order, by trigger time, so the list runs
        // earliest first.
        inactivity.sort(null);
        assertEquals(3, inactivity.size());
        assertEquals(now + 3 * DAY, inactivity.get(0).triggerAtTime, 60000);
        assertEquals(now + 11 * DAY, inactivity.get(1).triggerAtTime, 60000);
        assertEquals(now + 31 * DAY, inactivity.get(2).triggerAtTime, 60000);
        fire(inactivity.get(0));
        assertEquals(app.getString(R.string.new_levels_desc),
                shadowOf(manager).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // after a boot the alarms are set again
        cancelAll(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms(app, AUpdateHandler.class).size());
        assertEquals(3, alarms(app, AInactivityHandler.class).size());

        // a check missed offline is made up minutes after the network comes back
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device offline, so the alarm fired next makes no check
        // request; the count is still 2 at the end.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fire(alarms(app, AUpdateHandler.class).get(0));
        // The alarms are cleared again so the update alarm found after CONNECTIVITY_ACTION is one
        // set in answer to it.
        cancelAll(app);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(alarms(app, AUpdateHandler.class).get(0).triggerAtTime < System.currentTimeMillis() + 11 * 60000);
        assertEquals(2, checks());
    }

    @Test
    public void checkRotatesPastADownServerAndAnswersThatDoNotParsePostNothing() throws Exception {
        FTDApplication app = AdsTest.startServerAndApp();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AdsTest.downFirst(app.serverChooser);

        // the first server is down, the next one answers a page that is no update info
        AdsTest.write(CHECK, "<html>busy</html>");
        fire(alarms(app, AUpdateHandler.class).get(0));
        AdsTest.await(() -> checks() == 1);
        AdsTest.settle();
        assertTrue(app.serverChooser.currentlyUnavailableServersIp.isEmpty());
        // update info with a bad value, then info that names nothing new
        AdsTest.write(CHECK, "{\"levelPacksVersion\": \"many\"}");
        fire(alarms(app, AUpdateHandler.class).get(0));
        AdsTest.await(() -> checks() == 2);
        AdsTest.write(CHECK, "{\"levelPacksVersion\": 1}");
        fire(alarms(app, AUpdateHandler.class).get(0));
        AdsTest.await(() -> checks() == 3);
        AdsTest.settle();
        assertEquals(0, shadowOf(notifications(app)).size());
        // After three fired checks there is still one update alarm, not one per check.
        assertEquals(1, alarms(app, AUpdateHandler.class).size());
    }
}
