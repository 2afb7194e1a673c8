/*
 * Wraps PackageManager and ActivityManager lookups about other apps: whether a package is
 * installed, launching it through its launch intent, and whether a service with a given class name
 * is running. Each method takes the Context to query and returns a plain boolean.
 */
package myobfuscated;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Other apps and services on the device: installed, running, opened. */
public class NetworkUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // return means the package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    /** Starts an installed app by its package name; false when it cannot be started. */
    public static boolean openApp(Context context, String packageName) {
        // This is null when the package is missing or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets a non-Activity context start the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * getRunningServices is deprecated, and on newer Android versions it lists only the calling
     * app's own services.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            // The service's full class name must match exactly.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
