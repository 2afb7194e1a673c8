/*
 * Saves and loads speed-dial lists as JSON strings in a private SharedPreferences file, one list
 * per key; getList parses what saveList wrote.
 */
package myobfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.galtedex.wewe.model.FixedDialingNumber;

import java.util.ArrayList;
import java.util.List;

/** Keeps the speed-dial slots as JSON in a preferences file. */
public class FixedDialingStore {
	private final SharedPreferences prefs;

	public FixedDialingStore(Context c, String name) {
		prefs = c.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public List<FixedDialingNumber> getList(String key) {
		String s = prefs.getString(key, null);
		List<FixedDialingNumber> l = s == null ? null : JSON.parseArray(s, FixedDialingNumber.class);
		// A missing key or a null parse gives an empty list; otherwise the parsed items are copied
		// into a fresh ArrayList.
		return l == null ? new ArrayList<FixedDialingNumber>() : new ArrayList<FixedDialingNumber>(l);
	}

	public void saveList(String key, List<FixedDialingNumber> list) {
		// commit writes synchronously, so a getList right after this call already sees the new
		// list.
		prefs.edit().putString(key, JSON.toJSONString(list)).commit();
	}
}
