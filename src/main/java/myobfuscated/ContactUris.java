/*
 * Republishes ContactMessageStore.CONTACTS under the nested name ContactUris.Contacts.uri for
 * callers.
 */
package myobfuscated;

import android.net.Uri;

/** Conversation rows of db.MessageProvider. */
public final class ContactUris {
	public static final class Contacts {
		public static final Uri uri = ContactMessageStore.CONTACTS;
	}
}
