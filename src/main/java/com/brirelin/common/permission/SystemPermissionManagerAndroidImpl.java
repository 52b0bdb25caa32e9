/*
 * Maps the app's permission enum to Android permission strings, checks grants through
 * ContextCompat, and counts requests per permission in SharedPreferences. The actual request and
 * the rationale query are handed to a helper that can be replaced. Public methods swallow
 * exceptions and fall back to false, "granted" or doing nothing. requestPermissions can bump the
 * counter before calling the helper, so isPermissionEverRequested turns true even if the helper
 * then throws.
 */
package com.brirelin.common.permission;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.brirelin.common.Constants;
import com.brirelin.common.IContextProvider;

public class SystemPermissionManagerAndroidImpl implements ISystemPermissionManager {

    /**
     * The permission's id is appended to this prefix, so each permission gets its own counter key.
     */
    private static final String KEY_PREF_SUFFIX_PERM_REQ_COUNT = "KEY_PREF_SUFFIX_PERM_REQ_COUNT_";

    private SharedPreferences preferences;
    private ISystemPermissionManagerHelper helper;
    private IContextProvider contextProvider;


    public SystemPermissionManagerAndroidImpl(IContextProvider contextProvider,
            ISystemPermissionManagerHelper helper, SharedPreferences preferences) {
        this.contextProvider = contextProvider;
        this.helper = helper;
        this.preferences = preferences;
    }


    private String getKeyPrefSuffixPermReqCount(Constants.SystemPermission perm) {
        return KEY_PREF_SUFFIX_PERM_REQ_COUNT + perm.getId();
    }

    /**
     * Returns null for null input, for enum values without a case, and for POST_NOTIFICATIONS
     * below API 33 (TIRAMISU). Callers read null as nothing to check or request.
     */
    public static String toAndroidPermission(Constants.SystemPermission permission) {
        String ret = null;
        if (permission != null) {
            switch (permission) {
                case USE_EXTERNAL_STORAGE:
                    ret = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                case POST_NOTIFICATIONS:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ret = Manifest.permission.POST_NOTIFICATIONS;
                    }
                    break;
            }
        }
        return ret;
    }

    @Override
    public boolean isPermissionEverRequested(Constants.SystemPermission permission) {
        boolean ret = false;
        if (preferences != null && permission != null) {
            try {
                // A missing key reads as 0 and so means never requested. If the stored value is
                // not an int, getInt throws, and the method returns false.
                int cnt = preferences.getInt(getKeyPrefSuffixPermReqCount(permission), 0);
                ret = (cnt > 0);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    @Override
    public boolean isPermissionGranted(Constants.SystemPermission permission) {
        // Unmapped permissions and lookup failures count as granted
        int result = PackageManager.PERMISSION_GRANTED;
        try {
            String androidPermission = toAndroidPermission(permission);
            if (androidPermission != null) {
                // Runs only for mapped permissions. If getContext or the check throws, result
                // keeps its granted default.
                result = ContextCompat.checkSelfPermission(contextProvider.getContext(), androidPermission);
            }
        } catch (Exception e) {
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void removeHelper(ISystemPermissionManagerHelper helper) {
        // Compares by identity, so a stale helper cannot clear a newer one that replaced it.
        if (this.helper == helper) this.helper = null;
    }

    @Override
    public void requestPermissions(Constants.SystemPermission permission, int requestCode,
            boolean setWasRequested) {
        if (helper != null && permission != null) {
            try {
                // The counter is written before the helper runs, so the request counts even if the
                // helper call throws.
                if (setWasRequested) setPermissionWasRequested(permission);

                helper.requestPermissions(permission, requestCode);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setHelper(ISystemPermissionManagerHelper helper) {
        this.helper = helper;
    }

    @Override
    public void setPermissionWasRequested(Constants.SystemPermission permission) {
        if (preferences != null && permission != null) {
            try {
                // This is a read-then-write increment; for example, a stored 2 becomes 3. apply()
                // updates the in-memory value at once and writes to disk asynchronously.
                int cnt = preferences.getInt(getKeyPrefSuffixPermReqCount(permission), 0);
                preferences.edit().putInt(getKeyPrefSuffixPermReqCount(permission), ++cnt).apply();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(Constants.SystemPermission permission) {
        // The field is copied to a local so that a removeHelper between the null check and the
        // call cannot leave a null reference in use.
        ISystemPermissionManagerHelper helper = this.helper;
        if (helper != null) {
            try {
                return helper.doShowRequestPermissionRationale(permission);
            } catch (Exception e) {
            }
        }
        return false;
    }

}
