/*
 * Reads the phone number stored under "local_phone" in the default shared preferences, returning
 * def when the key is absent.
 */
package myobfuscated;

import android.content.Context;
import android.preference.PreferenceManager;

/** The signed-in account's settings. */
public class AccountConfig {
	public static String getLocalPhone(Context c, String def) {
		return PreferenceManager.getDefaultSharedPreferences(c).getString("local_phone", def);
	}
}
