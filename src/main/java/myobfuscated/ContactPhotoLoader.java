/*
 * Adds alias methods over ContactImageLoader: loadPhoto displays a photo, and both release and
 * clear empty the same per-number cache.
 */
package myobfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;

/** ContactImageLoader under the names the group screens use. */
public class ContactPhotoLoader extends ContactImageLoader {
	public ContactPhotoLoader(Context c) { super(c); }
	public void loadPhoto(ContentValues contact, ImageView v) { displayPhoto(contact, v); }
	public void release() { clearCache(); }
	public void clear() { clearCache(); }
}
