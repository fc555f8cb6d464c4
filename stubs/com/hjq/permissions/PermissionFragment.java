// Stand-in for XXPermissions (com.hjq.permissions) request fragment: no system dialog; reports the current grant state.
package com.hjq.permissions;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment {

    public static void launch(Activity activity, ArrayList<String> permissions, IPermissionInterceptor interceptor, OnPermissionCallback callback) {
        // No system dialog asks the user, unlike XXPermissions. The current grant state is
        // reported, and doNotAskAgain is always false.
        List<String> denied = XXPermissions.getDenied(activity, permissions);
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            interceptor.deniedPermissionRequest(activity, permissions, denied, false, callback);
        }
        interceptor.finishPermissionRequest(activity, permissions, false, callback);
    }
}
