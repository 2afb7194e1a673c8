/*
 * Owns the app database holding the call_record table, and also queries the system contacts
 * provider. storeCallRecordInfo needs open() to have been called first. The contact lookups use
 * only the Context they are given, not db.
 */
package com.alsavo.wecall.uitls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alsavo.wecall.bean.Contact;

/** The app's own database (call recordings) and contact lookups. */
public class DatabaseUtil extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public DatabaseUtil(Context context) {
        super(context, "alsavo_wecall.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase d) {
        d.execSQL("CREATE TABLE call_record(_id INTEGER PRIMARY KEY, file TEXT, duration INTEGER, time INTEGER, name TEXT, phone TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase d, int o, int n) {
    }

    public DatabaseUtil open() {
        db = getWritableDatabase();
        return this;
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public int getContactIdByPhone(String phone, Context c) {
        try (Cursor cur = c.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            // -1 means no contact matched or the query failed, for example because contacts
            // permission is missing.
            return cur != null && cur.moveToFirst() ? cur.getInt(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public Contact getContactDetailOfContactId(Context c, String id) {
        Contact contact = new Contact();
        try (Cursor cur = c.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + "=?", new String[]{id}, null)) {
            // Only the name is filled in; an unknown id or a failed query returns a Contact with
            // no name set.
            if (cur != null && cur.moveToFirst()) contact.setName(cur.getString(0));
        } catch (RuntimeException ignored) {
        }
        return contact;
    }

    public void storeCallRecordInfo(String file, int duration, long time, String name, String phone, String path) {
        ContentValues v = new ContentValues();
        v.put("file", file);
        v.put("duration", duration);
        v.put("time", time);
        v.put("name", name);
        v.put("phone", phone);
        v.put("path", path);
        // The insert result is not checked; _id is assigned by SQLite as the integer primary key.
        db.insert("call_record", null, v);
    }
}
