/*
 * Permission helpers whose Activity calls exist only from Android 6 (API 23), so callers gate them
 * with isOverMarshmallow.
 */
package com.alsavo.wecall.uitls;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class PermissionUtil {
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPermissionValid(Activity a, String p) {
        return a.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity a, int code, List<String> ps) {
        // The answer arrives in the activity's onRequestPermissionsResult with code.
        a.requestPermissions(ps.toArray(new String[0]), code);
    }
}
