/*
 * Builds the lookup database the first time it is opened and answers single-value queries against
 * it. open() must run before any lookup, because db is set only there. Every lookup goes through
 * one(), which substitutes the app's fallback string when no row or no value is found.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsavo.wecall.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Phone-number location lookups. Tables: area(code, name) for 0-prefixed area codes, segment(prefix,
 * location, type) for the first 3 or 7 digits of mobile numbers, filled from res/raw/phoneland.txt when
 * created (no types there). Unknown numbers give chat_user_isnull.
 */
public class CopyAndZipFileFromRaw extends SQLiteOpenHelper {
    private final Context context;
    private SQLiteDatabase db;

    public CopyAndZipFileFromRaw(Context context) {
        super(context, "phoneland.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase d) {
        d.execSQL("CREATE TABLE area(code TEXT PRIMARY KEY, name TEXT)");
        d.execSQL("CREATE TABLE segment(prefix TEXT PRIMARY KEY, location TEXT, type TEXT)");
        // res/raw/phoneland.txt: "code,place", a 7-digit mobile prefix or an area code without its 0
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.phoneland), "UTF-8"))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] p = line.split(",");
                // The line is split before the comment check, but comment lines are skipped either
                // way.
                if (line.startsWith("#") || p.length < 2) continue;
                // A 7-character code is stored as a mobile prefix, and anything else as an area
                // code with a 0 added, for example "10" becomes "010". With INSERT OR REPLACE, the
                // last line for a repeated key wins.
                if (p[0].trim().length() == 7) d.execSQL("INSERT OR REPLACE INTO segment(prefix, location) VALUES(?, ?)", new Object[]{p[0].trim(), p[1].trim()});
                else d.execSQL("INSERT OR REPLACE INTO area(code, name) VALUES(?, ?)", new Object[]{"0" + p[0].trim(), p[1].trim()});
            }
        } catch (IOException e) {
            // The failure escapes getReadableDatabase. Because the helper runs onCreate inside a
            // transaction, the version is not set and creation is tried again on the next open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase d, int o, int n) {
    }

    public void open() {
        db = getReadableDatabase();
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    private String one(String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            // Only the first column of the first row counts; a row whose value is null gives the
            // fallback just like no row.
            if (c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        }
        return context.getString(R.string.chat_user_isnull);
    }

    public String getAreaOfPhone(String code) {
        return one("SELECT name FROM area WHERE code=?", code);
    }

    public String getLocationOfPhone(String prefix7) {
        return one("SELECT location FROM segment WHERE prefix=?", prefix7);
    }

    public String getPhoneType(String prefix3) {
        return one("SELECT type FROM segment WHERE prefix=?", prefix3);
    }
}
