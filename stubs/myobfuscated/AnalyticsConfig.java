package myobfuscated;

import android.content.Context;

/** Stand-in for the analytics SDK's init (app key, channel, device type, push secret): records nothing. */
public class AnalyticsConfig {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
