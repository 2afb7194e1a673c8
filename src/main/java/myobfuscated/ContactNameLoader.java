package myobfuscated;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/** The name shown on a contact's round avatar: its last character (the given name), or "#" when empty. */
public class ContactNameLoader {
	public ContactNameLoader(Context context) {
	}

	public void loadName(ContactItem item, TextView view) {
		String name = item.getName() == null ? "" : item.getName().trim();
		view.setText(TextUtils.isEmpty(name) ? "#" : name.substring(name.length() - 1));
	}
}
