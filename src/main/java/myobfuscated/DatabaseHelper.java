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
}
