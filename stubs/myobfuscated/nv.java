package myobfuscated;

import android.content.Context;

/**
 * Stand-in for the carrier one-click sign-in SDK's entry point (init with an app id and secret).
 * No carrier service can be had here: init answers at once that it is not available.
 */
public class nv {
    private static final nv instance = new nv();

    public static nv a() {
        return instance;
    }

    public void a(Context context, String appId, String appSecret, oi callback) {
        if (callback != null) {
            callback.a(LoginManager.CODE_UNAVAILABLE, "sign-in SDK not available");
        }
    }
}
