package myobfuscated;

import android.content.Context;

/**
 * Stand-in for the carrier one-click sign-in SDK's entry point (init with an app id and secret).
 * No carrier service can be had here: init answers at once that it is not available.
 */
public class SignInSdk {
    private static final SignInSdk instance = new SignInSdk();

    public static SignInSdk getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret, SignInInitCallback callback) {
        if (callback != null) {
            callback.onResult(LoginManager.CODE_UNAVAILABLE, "sign-in SDK not available");
        }
    }
}
