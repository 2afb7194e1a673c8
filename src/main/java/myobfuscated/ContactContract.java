/*
 * Holds one content URI, pointing at the tb_stranger table of the app's contact provider.
 */
package myobfuscated;

import android.net.Uri;

/** URIs of db.ContactProvider. */
public class ContactContract {
    public static class ContactColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.galtedex.wewe.db.ContactProvider/tb_stranger");
    }
}
