package myobfuscated;

import android.net.Uri;

/** Table URIs of db.MessageProvider as GroupRecordChatActivity names them. */
public final class MessageProvider {
	public static final class Tables {
		public static final class Messages {
			public static final Uri uri = ContactMessageStore.MESSAGES;
		}
	}
}
