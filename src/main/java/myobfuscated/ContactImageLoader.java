/*
 * Looks a number up in the phone book, opens the matched contact's photo and decodes it. Each
 * result is remembered per number, so later rows skip the lookup, and the app's own icon is shown
 * when no photo is found. The cache lives until clearCache is called.
 */
package myobfuscated;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.galtedex.wewe.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Shows a conference member's phone-book photo (by group_contact_phone), cached by number. */
public class ContactImageLoader {
	private final Context context;
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public ContactImageLoader(Context c) {
		context = c;
	}

	public void displayPhoto(ContentValues contact, ImageView view) {
		String phone = contact == null ? null : contact.getAsString("group_contact_phone");
		// A cached null still counts as a hit, so a number without a photo is not looked up again.
		Bitmap b = phone == null ? null : cache.containsKey(phone) ? cache.get(phone) : load(phone);
		if (b != null) view.setImageBitmap(b);
		else view.setImageResource(R.drawable.wewe);
	}

	private Bitmap load(String phone) {
		Bitmap b = null;
		try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phone)), new String[] { ContactsContract.PhoneLookup._ID }, null, null, null)) {
			if (c != null && c.moveToFirst()) {
				try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
						ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)))) {
					if (in != null) b = BitmapFactory.decodeStream(in);
				}
			}
		} catch (Exception e) {
			Logger.e("ContactImageLoader", "" + e);
		}
		// Stored even when null or after an error, so a failed number is not retried until
		// clearCache.
		cache.put(phone, b);
		return b;
	}

	public void clearCache() {
		cache.clear();
	}
}
