/*
 * Carries out the Android calls for the permission manager. Both methods convert the enum with
 * toAndroidPermission and then act on the Activity returned by the provider: one queries whether
 * to show a rationale, the other starts a request with the caller's code. Below API 23, or for
 * permissions without a mapping, the rationale answer is false and no request is made. The user's
 * answer arrives through the Activity's permission-result callback, not through this class.
 */
package com.brirelin.common.permission;

import android.os.Build;

import com.brirelin.common.Constants;
import com.brirelin.common.IActivityProvider;

public class SystemPermissionManagerHelperAndroidImpl implements ISystemPermissionManagerHelper {

    private IActivityProvider activityProvider;


    public SystemPermissionManagerHelperAndroidImpl(IActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }


    @Override
    public boolean doShowRequestPermissionRationale(Constants.SystemPermission permission) {
        // The Activity's rationale and request methods exist only from API 23 (M), hence this
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String androidPermission = SystemPermissionManagerAndroidImpl.toAndroidPermission(permission);
            if (androidPermission != null)
                return activityProvider.getActivity().shouldShowRequestPermissionRationale(androidPermission);
        }
        return false;
    }

    @Override
    public void requestPermissions(Constants.SystemPermission permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String androidPermission = SystemPermissionManagerAndroidImpl.toAndroidPermission(permission);
            if (androidPermission != null)
                activityProvider.getActivity().requestPermissions(new String[] {androidPermission}, requestCode);
        }
    }

}
