package myobfuscated;

import android.net.Uri;

/** URIs of db.MessageProvider. */
public class ChatContract {
    public static final Uri BASE = Uri.parse("content://com.galtedex.wewe.db.MessageProvider");

    public static class Chats {
        public static class Messages {
            public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "messages");
        }
    }

    public static class Messages {
        /** The stored chat messages (the history a chat screen lists). */
        public static class History {
            public static final Uri CONTENT_URI = Chats.Messages.CONTENT_URI;
        }
    }
}
