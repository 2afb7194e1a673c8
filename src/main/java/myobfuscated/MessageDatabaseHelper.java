/*
 * Creates the chat database file messages.db at version 1 with two tables. contacts holds one row
 * per conversation, and messages holds the chat lines that point back to it.
 */
package myobfuscated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The chat database of db.MessageProvider: conversations (contacts) and their messages. */
public class MessageDatabaseHelper extends SQLiteOpenHelper {
    public MessageDatabaseHelper(Context context) {
        super(context, "messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // jid is the primary key, so each conversation has at most one row. miss_numbers starts at
        // 0 for a new contact.
        db.execSQL("CREATE TABLE contacts (jid TEXT PRIMARY KEY, name TEXT, user_phone_number TEXT, latest_message_time INTEGER, miss_numbers INTEGER DEFAULT 0, kf_plat TEXT, record_group_id TEXT)");
        // contact_id links a message to the jid of its contacts row. _id is AUTOINCREMENT, so ids
        // of deleted rows are never reused.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id TEXT, message_id INTEGER, original_message_id INTEGER, chat_type INTEGER, message_type TEXT, text_content TEXT, pic_path TEXT, voice_path TEXT, voice_duration INTEGER, chat_time INTEGER, message_time INTEGER, chat_status INTEGER, direction INTEGER, vip_account TEXT, vip_proid TEXT, latitude TEXT, longitude TEXT, address TEXT, message_group_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
