/*
 * Shows address-book photos in image views. Both loadAvatar overloads reduce their input to a
 * contact id, from the item directly or through a PhoneLookup on the sender's number, and pass it
 * to show. show reads a small in-memory cache first and opens and decodes the contact's photo
 * stream only on a miss.
 */
package myobfuscated;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.galtedex.wewe.services.Message;

import java.io.InputStream;

/** Address-book photos for list rows, cached by contact id; no photo leaves the row's own background. */
public class AvatarLoader {
	private final ContentResolver resolver;
	/**
	 * LruCache counts entries here, since sizeOf is not overridden, so it holds up to 64 bitmaps.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

	public AvatarLoader(Context context) {
		resolver = context.getContentResolver();
	}

	public void loadAvatar(ContactItem item, ImageView view) {
		show(String.valueOf(item.getId()), view);
	}

	/** Avatar of a group message's sender, found by the sender's phone number. */
	public void loadAvatar(Message message, ImageView view) {
		String phone = TextBinder.senderPhone(message);
		String id = null;
		if (!TextUtils.isEmpty(phone)) {
			Cursor c = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
					new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
			if (c != null) {
				// Only the first matching contact is used when several share the number.
				if (c.moveToFirst()) id = c.getString(0);
				c.close();
			}
		}
		show(id, view);
	}

	private void show(String id, ImageView view) {
		// A null id skips the cache; the view then gets a null bitmap, which clears its image.
		Bitmap bitmap = id == null ? null : cache.get(id);
		if (bitmap == null && id != null) {
			try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)))) {
				// Only a successful decode is cached, so a contact without a photo is queried
				// again on every call.
				if (in != null && (bitmap = BitmapFactory.decodeStream(in)) != null) cache.put(id, bitmap);
			} catch (Exception e) {
				bitmap = null;
			}
		}
		view.setImageBitmap(bitmap);
	}

	public void clear() {
		cache.evictAll();
	}
}
