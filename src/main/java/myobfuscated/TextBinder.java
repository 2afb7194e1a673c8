/*
 * Names the sender of a group message row: senderPhone turns the row's remark into a phone number,
 * and bind looks that number up in the address book through the content resolver kept from the
 * constructor, writing the contact name, the bare phone, or empty text into the view.
 */
package myobfuscated;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.TextView;

import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.utils.HandlerUtil;

/** Shows who sent a group message: the address-book name of the sender's phone, else the phone. */
public class TextBinder {
	private final ContentResolver resolver;

	public TextBinder(Context context) {
		resolver = context.getContentResolver();
	}

	/** Sender's phone of a group row: contact_id is "groupnotwewe"+phone or "groupwewe"+jid. */
	static String senderPhone(Message message) {
		String id = message.getRemark();
		// 12 and 9 are the lengths of the two prefixes; without the app database a "groupwewe" row
		// falls back to the message's own phone number.
		if (id != null && id.startsWith("groupnotwewe")) return id.substring(12);
		if (id != null && id.startsWith("groupwewe") && HandlerUtil.dbUtil != null) return HandlerUtil.dbUtil.queryPhoneByJid(id.substring(9));
		return message.getPhoneNumber();
	}

	public void bind(Message message, TextView view) {
		String phone = senderPhone(message);
		String name = null;
		if (!TextUtils.isEmpty(phone)) {
			Cursor c = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (c != null) {
				// Only the first matching contact is used, and the cursor is closed whether or not
				// a row was found.
				if (c.moveToFirst()) name = c.getString(0);
				c.close();
			}
		}
		view.setText(name != null ? name : phone == null ? "" : phone);
	}
}
