/*
 * Builds a SystemPermissionManagerAndroidImpl from the Robolectric application, a helper that
 * wraps a live activity, and a "perm" SharedPreferences. It then follows POST_NOTIFICATIONS from
 * never requested, to requested through the activity, to granted.
 */
package com.brirelin.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brirelin.common.permission.SystemPermissionManagerAndroidImpl;
import com.brirelin.common.permission.SystemPermissionManagerHelperAndroidImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void countsPermissionRequestsAndAsksTheActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = app.getSharedPreferences("perm", Context.MODE_PRIVATE);
        SystemPermissionManagerAndroidImpl manager = new SystemPermissionManagerAndroidImpl(
                () -> app, new SystemPermissionManagerHelperAndroidImpl(() -> activity), prefs);

        // A fresh preferences file means no request is on record and nothing is granted.
        assertFalse(manager.isPermissionEverRequested(Constants.SystemPermission.POST_NOTIFICATIONS));
        assertFalse(manager.isPermissionGranted(Constants.SystemPermission.POST_NOTIFICATIONS));

        manager.requestPermissions(Constants.SystemPermission.POST_NOTIFICATIONS, 100, true);
        // The request is recorded, and the activity receives it as the platform's
        // POST_NOTIFICATIONS permission string.
        assertTrue(manager.isPermissionEverRequested(Constants.SystemPermission.POST_NOTIFICATIONS));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Granting on the application's shadow is enough for the manager to report the permission
        // as granted.
        assertTrue(manager.isPermissionGranted(Constants.SystemPermission.POST_NOTIFICATIONS));
    }
}
