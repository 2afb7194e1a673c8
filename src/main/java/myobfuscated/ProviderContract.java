package myobfuscated;

import android.net.Uri;

/** Content URIs of the chat history (db.MessageProvider). */
public final class ProviderContract {
	public static final class Chat {
		public static final class Messages {
			public static final Uri CONTENT_URI = ContactMessageStore.MESSAGES;

			/** Messages of one contact: contacts/&lt;jid&gt;/messages. */
			public static Uri buildContactUri(String jid) {
				return Uri.withAppendedPath(ContactMessageStore.CONTACTS, Uri.encode(jid) + "/messages");
			}
		}
	}
}
