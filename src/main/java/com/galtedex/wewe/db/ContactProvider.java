/*
 * Content provider that exposes one SQLite table, tb_stranger, either as the whole table or as one
 * row addressed by a numeric id in the last path segment. onCreate must run first, because every
 * other method reads dbHelper from it. Each operation matches the URI, limits the work to the row
 * id when one is given, and after a change notifies observers. Cursors returned by query are
 * registered on their request URI, so they can refresh on those notifications.
 */
package com.galtedex.wewe.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import myobfuscated.ContactContract;
import myobfuscated.DatabaseHelper;

public class ContactProvider extends ContentProvider {

    /**
     * Set by onCreate to the open helper from DatabaseHelper, and null until then.
     */
    public SQLiteOpenHelper dbHelper = null;
    
	private static final UriMatcher uriMatcher;
	
	static {
        // Code 1 is the whole table and code 2 is one row; '#' matches digits only, so the row id
        // read from segment 1 is always numeric.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.galtedex.wewe.db.ContactProvider", "tb_stranger", 1);
        uriMatcher.addURI("com.galtedex.wewe.db.ContactProvider", "tb_stranger/#", 2);
	}
	
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case 1:
            count = db.delete("tb_stranger", selection, selectionArgs);
            break;
        case 2:
            // For tb_stranger/7 the segments are [tb_stranger, 7], so index 1 is the id. A
            // non-empty caller selection is ANDed on in parentheses: selection name=? gives _id=7
            // AND (name=?).
            String rowId = uri.getPathSegments().get(1);
            count = db.delete("tb_stranger",
                    "_id=" + rowId
                            + (!TextUtils.isEmpty(selection) ? " AND ("
                                    + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified only when at least one row was removed, and only on the URI the
        // caller used.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 1:
            return "vnd.android.cursor.dir/tb_stranger";
        case 2:
            return "vnd.android.cursor.item/tb_stranger";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Validate the requested uri
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Make sure that the fields are all set
        if (!values.containsKey("wewe_id")) {
            values.put("wewe_id", "");
        }
        if (!values.containsKey("photo")) {
            values.put("photo", "");
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // wewe_id is the null-column hack SQLite needs to insert an otherwise empty row. insert
        // returns -1 on failure, which skips the branch and reaches the SQLException below.
        long rowId = db.insert("tb_stranger", "wewe_id", values);
        if (rowId > 0) {
            // The returned and notified URI is built on ContactContract's CONTENT_URI plus the new
            // row id, not on the request URI.
            Uri contactUri = ContentUris.withAppendedId(
            		ContactContract.ContactColumns.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(contactUri, null);
            return contactUri;
        }

        throw new SQLException("Failed to insert row into " + uri);

    }

    @Override
    public boolean onCreate() {
        // Only the open helper is kept; the DatabaseHelper object itself is not stored.
        dbHelper = new DatabaseHelper(getContext()).getOpenHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String rowId = null;
        switch (uriMatcher.match(uri)) {
        case 1:
            qb.setTables("tb_stranger");
            break;
        case 2:
            rowId = uri.getPathSegments().get(1);
            qb.setTables("tb_stranger");
            // SQLiteQueryBuilder ANDs this appended id test with the caller's selection, so a
            // single-row query can only narrow further.
            qb.appendWhere("_id=" + rowId);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            // Registering the request URI lets this cursor see the notifyChange calls that delete
            // and update send for the same URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case 1:
            count = db.update("tb_stranger", values, selection, selectionArgs);
            break;
        case 2:
            String rowId = uri.getPathSegments().get(1);
            // This uses the same rule as delete: the id test is combined with any caller
            // selection, and values are written only to rows that pass both.
            count = db.update("tb_stranger", values,
            		"_id=" + rowId
                            + (!TextUtils.isEmpty(selection) ? " AND ("
                                    + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        
        return count;
    }
    
}
