package myobfuscated;

import android.net.Uri;

/** The contacts table of the message store, where the VCards (avatar, note) are kept. */
public class ContactsUris {
    public static class Contacts {
        public static final Uri CONTENT_URI = Uri.parse("content://com.galtedex.wewe.db.MessageProvider/contacts");
    }
}
