/*
 * Contract for checking and requesting system permissions and for remembering whether each one was
 * requested before. The actual request and the rationale query go through a helper that can be
 * attached and detached. The stored request history is read from and written to the preferences
 * that are set here.
 */
package com.brirelin.common.permission;

import android.content.SharedPreferences;

import com.brirelin.common.Constants;

public interface ISystemPermissionManager {

    /**
     * Request code to pass to requestPermissions for the notification permission, so the result
     * can be matched back to it.
     */
    int PERMISSION_REQUEST_CODE_POST_NOTIFICATIONS = 100;

    boolean isPermissionEverRequested(Constants.SystemPermission permission);

    boolean isPermissionGranted(Constants.SystemPermission permission);

    void removeHelper(ISystemPermissionManagerHelper helper);

    void requestPermissions(Constants.SystemPermission permission, int requestCode, boolean setWasRequested);

    void setHelper(ISystemPermissionManagerHelper helper);

    void setPermissionWasRequested(Constants.SystemPermission permission);

    void setPreferences(SharedPreferences preferences);

    boolean shouldShowRequestPermissionRationale(Constants.SystemPermission permission);

}
