/*
 * Performs the platform-level rationale query and permission request on behalf of the manager.
 */
package com.brirelin.common.permission;

import com.brirelin.common.Constants;

public interface ISystemPermissionManagerHelper {

    boolean doShowRequestPermissionRationale(Constants.SystemPermission permission);

    void requestPermissions(Constants.SystemPermission permission, int requestCode);

}
