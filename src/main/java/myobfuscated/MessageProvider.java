package myobfuscated;

import android.net.Uri;

/** Table URIs of db.MessageProvider as GroupRecordChatActivity and MessageListActivity name them. */
public final class MessageProvider {
	public static final class Uris {
		public static final Uri CONTACTS = ContactMessageStore.CONTACTS;
		/** Messages joined with their contacts, one row a contact (the message list). */
		public static final Uri CONTACTS_WITH_MESSAGES = Uri.withAppendedPath(CONTACTS, "messages");

		public static final class contactByJid {
			public static Uri forJid(String jid) {
				return Uri.withAppendedPath(CONTACTS, jid);
			}
		}
	}

	public static final class Tables {
		public static final class Messages {
			public static final Uri uri = ContactMessageStore.MESSAGES;
		}
	}
}
