package myobfuscated;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The saved account the requests send (weweid, password, bound phone), read from the preferences the
 * login screens write ("account_username" holds "weweid@domain"), and the QQ app id.
 */
public class TencentConfig {
    /** The QQ open-platform app id (a placeholder: QQ sign-in is a stand-in here). */
    public static final String appId = "YOUR_QQ_APP_ID";
    /** The subscription messages' type in the message store. */
    public static final String SUBSCRIBE_TYPE = "1";

    public static String getWeweId(Context context, String defaultValue) {
        String name = StringUtil.parseName(prefs(context, "account_username", defaultValue));
        return name == null || name.length() == 0 ? defaultValue : name;
    }

    /** The saved password; a saved "password,extra" keeps only the password. */
    public static String getPassword(Context context, String defaultValue) {
        String password = prefs(context, "account_password", defaultValue);
        return password == null ? null : password.split(",")[0];
    }

    public static String getPhone(Context context, String defaultValue) {
        return prefs(context, "local_phone", defaultValue);
    }

    private static String prefs(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
