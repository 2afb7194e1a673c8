package myobfuscated;

import android.content.Context;
import android.preference.PreferenceManager;

/** The signed-in user's own number (pref local_phone), or def. */
public class PhoneInfo {
    public static String getLocalNumber(Context context, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("local_phone", def);
    }
}
