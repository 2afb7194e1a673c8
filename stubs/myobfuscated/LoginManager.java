package myobfuscated;

/**
 * Stand-in for the carrier one-click sign-in SDK (number prefetch). No carrier service can be had
 * here: a prefetch always answers that it failed, so the app goes on with its own login.
 */
public class LoginManager {
    /** The code a failed prefetch reports. */
    public static final int CODE_UNAVAILABLE = -1;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void setPrefetchCallback(PrefetchCallback callback) {
        if (callback != null) {
            callback.onResult(CODE_UNAVAILABLE, "number prefetch is not available");
        }
    }
}
