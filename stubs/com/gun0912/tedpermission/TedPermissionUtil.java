// Stand-in for TedPermission's TedPermissionUtil (the library is not served whole): real grant
// checks against the app's context.
package com.gun0912.tedpermission;

import android.app.ActivityThread;
import android.content.pm.PackageManager;

public class TedPermissionUtil {
    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ActivityThread.currentApplication().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
