package myobfuscated;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtedex.wewe.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Where a phone number is from: a small database (phoneland.db) filled by load() from the raw data
 * file (lines "code,place": an area code without its leading 0, or a mobile number's first 7 digits).
 */
public class LocationDbUtil {
    private final Context context;
    private final int rawId;
    private SQLiteDatabase db;

    public LocationDbUtil(Context context) {
        this(context, 0);
    }

    /** rawId is the data file; 0 takes R.raw.phoneland. */
    public LocationDbUtil(Context context, int rawId) {
        this.context = context;
        this.rawId = rawId == 0 ? R.raw.phoneland : rawId;
    }

    public LocationDbUtil open() {
        db = context.openOrCreateDatabase("phoneland.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS phoneland (code TEXT PRIMARY KEY, location TEXT)");
        return this;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    /** Fills the table from the data file, once. */
    public void load() {
        if (countRows() > 0) {
            return;
        }
        db.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(rawId), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.split(",");
                if (line.startsWith("#") || parts.length < 2) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("code", parts[0].trim());
                values.put("location", parts[1].trim());
                db.insertWithOnConflict("phoneland", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("LocationDbUtil", "load: " + e);
        } finally {
            db.endTransaction();
        }
    }

    private long countRows() {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM phoneland", null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** The place of an area code given without its leading 0 ("10", "755"), or the unknown text (chat_user_isnull). */
    public String getLocationByAreaCode(String areaCode) {
        return queryLocation(areaCode);
    }

    /** The place of a mobile number's first 7 digits, or the unknown text (chat_user_isnull), as the callers test for. */
    public String getLocationByNumberPrefix(String prefix) {
        return queryLocation(prefix);
    }

    private String queryLocation(String code) {
        if (code == null || !isOpen()) {
            return context.getString(R.string.chat_user_isnull);
        }
        try (Cursor c = db.rawQuery("SELECT location FROM phoneland WHERE code = ?", new String[]{code})) {
            return c.moveToFirst() ? c.getString(0) : context.getString(R.string.chat_user_isnull);
        }
    }
}
