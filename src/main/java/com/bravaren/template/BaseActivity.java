/*
 * Shared base for the app's activities. On create it applies the game locale to resources. On each
 * start it notifies the application, launches a StartupThread at most once, opens an analytics
 * session and registers a new permission helper with the application's permission manager. onStop
 * ends the session and removes that same helper, so a helper is registered only while its activity
 * is started.
 */
package com.bravaren.template;

import util.ErrorLogger;
import a4.StartupThread;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.brirelin.common.IActivityProvider;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.common.permission.ISystemPermissionManagerHelper;
import com.brirelin.common.permission.SystemPermissionManagerHelperAndroidImpl;

public class BaseActivity extends Activity {

    /**
     * Replaced on every onStart; onStop removes whichever instance is current, so it must not be
     * reassigned between the two calls.
     */
    public ISystemPermissionManagerHelper permissionHelper;


    public void updateResourcesLocale() {

        try {
            final String locale = TemplateApplication.instance.getGameLocale();
            // A null game locale falls back to applying the application's locale aliases instead
            // of one fixed locale.
            if (locale != null) {
                LocaleUtils.applyResoucesLocale(locale, BaseActivity.this);
            } else {
                LocaleUtils.applyResoucesAliaces(TemplateApplication.instance.getLocaleAliases(), BaseActivity.this);
            }
        } catch (Exception e) {

            // Locale failures are logged, not rethrown, so onCreate carries on either way.
            ErrorLogger.logError("updateResoucesLocale e:", e, "game_template", e);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate and before subclasses call setContentView in their own
        // onCreate, so their layouts inflate with the localized resources.
        updateResourcesLocale();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onStart() {
        super.onStart();
        TemplateApplication.instance.onActivityStart();
        // The flag is set before the thread starts, so later starts skip it; while offers are
        // disabled the flag stays false and no StartupThread runs.
        if (!TemplateApplication.instance.initialized && !TemplateApplication.instance.offersDisabled) {
            TemplateApplication.instance.initialized = true;
            (new StartupThread(TemplateApplication.instance)).start();
        }

        FlurryAgent.onStartSession(this);



        permissionHelper = new SystemPermissionManagerHelperAndroidImpl(new IActivityProvider() {
            @Override
            public Activity getActivity() {
                return BaseActivity.this;
            }
        });

        try {
            TemplateApplication.instance.permissionManager.setHelper(permissionHelper);
        } catch (Exception e) { }

    }

    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        try {
            TemplateApplication.instance.permissionManager.removeHelper(permissionHelper);
        } catch (Exception e) { }
    }

}
