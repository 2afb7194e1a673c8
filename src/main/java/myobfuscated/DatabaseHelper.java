package myobfuscated;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database (wewe.db), shared by the screens through HandlerUtil.dbUtil: open, close,
 * and the members each area uses (one section an area, below).
 */
public class DatabaseHelper {
    private static final String DB_NAME = "wewe.db";
    private static final int DB_VERSION = 1;
    /** The tables, one CREATE TABLE statement a line. */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS group_message_setting (group_id TEXT PRIMARY KEY, enabled INTEGER)",
            "CREATE TABLE IF NOT EXISTS new_user (phone TEXT PRIMARY KEY, wewe_id TEXT, is_new INTEGER)",
            "CREATE TABLE IF NOT EXISTS tb_stranger (_id INTEGER PRIMARY KEY AUTOINCREMENT, wewe_id TEXT, photo TEXT)",
    };

    private final Context context;
    private OpenHelper openHelper;
    protected SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    public DatabaseHelper open() {
        db = getOpenHelper().getWritableDatabase();
        return this;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void close() {
        if (openHelper != null) {
            openHelper.close();
        }
        db = null;
    }

    public SQLiteOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = new OpenHelper(context);
        }
        return openHelper;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
    // --- services ---
    /** Whether messages of that voice-message group are taken (a group not set is). */
    public boolean isGroupMessageEnabled(String groupId) { android.database.Cursor c = db.rawQuery("SELECT enabled FROM group_message_setting WHERE group_id=?", new String[] { groupId });
        try { return !c.moveToFirst() || c.getInt(0) != 0; } finally { c.close(); } } // isGroupMessageEnabled
    /** A user the server announced as newly joined (phone, wewe id). */
    public void addNewUser(String phone, String weweId, int isNew) { android.content.ContentValues v = new android.content.ContentValues(); v.put("phone", phone); v.put("wewe_id", weweId); v.put("is_new", isNew);
        db.insertWithOnConflict("new_user", null, v, SQLiteDatabase.CONFLICT_REPLACE); } // addNewUser
}
