package myobfuscated;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.TextView;

/** Phone numbers of address-book contacts. */
public class PhoneLoader {
	private final ContentResolver resolver;

	public PhoneLoader(Context context) {
		resolver = context.getContentResolver();
	}

	/** Shows the item's phone, read from the address book when the item has none. */
	public void loadPhone(ContactItem item, TextView view, Object unused) {
		String phone = item.getPhone();
		view.setText(TextUtils.isEmpty(phone) ? getPhone(Integer.valueOf(String.valueOf(item.getId()))) : phone);
	}

	/** First number of the contact, spaces and dashes removed; "" when it has none. */
	public String getPhone(Integer contactId) {
		Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
		try {
			return c != null && c.moveToFirst() && c.getString(0) != null ? c.getString(0).replaceAll("[ -]", "") : "";
		} finally {
			if (c != null) c.close();
		}
	}
}
