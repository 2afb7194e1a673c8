package myobfuscated;

import android.os.Build;

/** The running platform's API level. */
public class ApiLevel {
    public static boolean isAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
