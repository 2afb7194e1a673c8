/*
 * Content provider over two SQLite tables, contacts and messages, whose URI patterns select a
 * table and can take a contact id, a message id or a group id from the path. query builds its own
 * filters. delete and update share buildSelection, which turns a URI into a table name and a WHERE
 * clause held in a TableSelection. insert goes through insertRecord, which writes the contact id
 * from the path into each new message row. Changes notify observers on the request URI, except
 * when delete or update runs inside a database transaction.
 */
package com.galtedex.wewe.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import myobfuscated.MessageDatabaseHelper;

public class MessageProvider extends ContentProvider {

	private static String logTag = MessageProvider.class.getSimpleName();

	/**
	 * A plain holder that buildSelection fills with the target table and the final WHERE clause
	 * for delete and update.
	 */
	static final class TableSelection {
		public String table;
		public String where;

		private TableSelection() {}
	}

	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "contacts", 1); // All rows in contacts table
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "messages", 6); // All rows in messages table
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "contacts/messages", 5); // Messages joined with contacts, grouped by contact id
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "contacts/*", 2);
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "contacts/*/messages", 3);
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "contacts/#/messages/#", 4);
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "messages/*", 7);
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "messages/*/message_group_id", 8); // Message rows with the given message group id
		uriMatcher.addURI("com.galtedex.wewe.db.MessageProvider", "contacts/*/record_group_id", 9); // Contact rows with the given record group id
	}

	/**
	 * Created in onCreate, and needed by every other method.
	 */
	public MessageDatabaseHelper dbHelper = null;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int type = uriMatcher.match(uri);
		int count = 0;
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		TableSelection sel = new TableSelection();
		// buildSelection throws UnsupportedOperationException for contacts/messages and for
		// unmatched URIs, so no delete happens for them.
		buildSelection(uri, type, selection, sel);
		count = db.delete(sel.table, sel.where, selectionArgs);
		// No notification is sent while this connection is inside a transaction, so a batch run in
		// one transaction gets none from here.
		if (count > 0 && !db.inTransaction()) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return count;
	}

    @Override
	public String getType(Uri uri) {
		int n = uriMatcher.match(uri);
		switch (n) {
		case 1:
			return "vnd.android.cursor.dir/contacts";
		case 2:
			return "vnd.android.cursor.item/contacts";
		case 3:
			return "chat_type";
		case 4:
			return "vnd.android.cursor.item/messages";
		case 5:
			return "vnd.android.cursor.dir/contacts/messages";
		case 6:
			return "vnd.android.cursor.dir/messages";
		case 7:
			return "vnd.android.cursor.item/messages";
		case 8:
			return "vnd.android.cursor.item/messages";
		case 9:
			return "vnd.android.cursor.item/contacts";
		default:
			// Unlike the other methods, an unmatched URI here raises IllegalStateException.
			throw new IllegalStateException("Unknown URL");
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri newUri = insertRecord(uri, values);
		// insertRecord returns null when the row was not inserted, and then nothing is notified.
		// On success observers get the request URI, not the new row's URI.
		if (newUri != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return newUri;
	}

	private Uri insertRecord(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowID = 0;
		ContentValues v = null;
		Uri u = null;
		String s = null;
	    
		switch (uriMatcher.match(uri)) {
		case 1:
			// A contacts row is inserted as given; name is the null-column hack used when values
			// is empty.
			rowID = db.insert("contacts", "name", values);
			if (rowID > 0) {
				u = ContentUris.withAppendedId(uri, rowID);
			}
			break;
		case 2:
			s = uri.getPathSegments().get(1);
			v = new ContentValues(values);
			v.put("contact_id", s);
			rowID = db.insert("messages", "contact_id", v);
			if (rowID > 0) {
				u = ContentUris.withAppendedId(uri, rowID);
			}
			break;
		case 3:
			s = uri.getPathSegments().get(1);
			v = new ContentValues(values);
			v.put("contact_id", s);
			rowID = db.insert("messages", "contact_id", v);
			if (rowID > 0) {
				u = ContentUris.withAppendedId(uri, rowID);
			}
			break;
		case 7:
			s = uri.getPathSegments().get(1);
			v = new ContentValues(values);
			v.put("contact_id", s);
			rowID = db.insert("messages", "contact_id", v);
			if (rowID > 0) {
				u = ContentUris.withAppendedId(uri, rowID);
			}
			break;
		default:
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}
		
		return u;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new MessageDatabaseHelper(this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int type = uriMatcher.match(uri);
		String groupBy = null;
		
        SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// An optional ?limit= query parameter is passed through as the SQL LIMIT; without it
		// limitParam is null and no limit applies.
		String limitParam = uri.getQueryParameter("limit");
		
		// Only codes 1, 3, 5, 6 and 7 are served here; single-row and group-id URIs reach the
		// throw below.
		switch (type) {
		case 1:
			qb.setTables("contacts");
			break;
		case 3: // "contacts/*/messages"
			qb.setTables("messages");
			// sqlEscapeString quotes the segment as a string literal, so abc becomes 'abc'.
			qb.appendWhere("contact_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
			break;
		case 5:
			// Every message is paired with every contact, and the rows are grouped on
			// messages.contact_id. The result has one row per distinct contact id, and any
			// condition linking the two tables has to come from the caller's selection.
			qb.setTables("messages cross join contacts");
			groupBy = "messages.contact_id";
			break;
		case 6:
			qb.setTables("messages");
			break;
		case 7: // messages/*: the messages of one contact
			qb.setTables("messages");
			qb.appendWhere("contact_id=?");
			// The contact id goes in as the first bound argument because SQLiteQueryBuilder places
			// this appended clause before the caller's selection. A null args array becomes empty
			// first, and messages/abc with args [x] gives [abc, x].
			String[] args = selectionArgs == null ? new String[0] : selectionArgs;
			selectionArgs = new String[args.length + 1];
			selectionArgs[0] = uri.getPathSegments().get(1);
			System.arraycopy(args, 0, selectionArgs, 1, args.length);
			break;
		default:
			throw new UnsupportedOperationException("Invalid URI " + uri);
		}

		Cursor cursor = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limitParam);
		
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int type = uriMatcher.match(uri);
		int count = 0;
		
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
		TableSelection sel = new TableSelection();
		buildSelection(uri, type, selection, sel);
		// This follows the same table and WHERE rules as delete, and notification is likewise
		// skipped inside a transaction.
		count = db.update(sel.table, values, sel.where, selectionArgs);
		if (count > 0 && !db.inTransaction()) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return count;
	}

	/**
	 * Sets sel.table from the URI code. sel.where becomes the URI's own condition, the caller's
	 * selection, or both joined by AND with the selection in parentheses. When both are empty,
	 * where stays null and every row of the table is affected.
	 */
	private void buildSelection(Uri uri, int type, String selection, TableSelection sel) {
		String myWhere = null;
		
		switch (type) {
		case 1:
			sel.table = "contacts";
			break;
		case 2: // contacts/*
			sel.table = "contacts";
			myWhere = "_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
			break;
		case 3: // "contacts/*/messages"
			sel.table = "messages";
			myWhere = "contact_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
			break;
		case 4: // contacts/#/messages/#"
			sel.table = "messages";
			// Both ids come from '#' segments, which hold digits only, so they go in unquoted:
			// contacts/3/messages/8 gives contact_id=3 AND _id=8.
			myWhere = "contact_id=" + uri.getPathSegments().get(1) + " AND " + "_id=" + uri.getPathSegments().get(3);
			break;
		case 6:
			sel.table = "messages";
			break;
		case 7: // messages/*
			sel.table = "messages";
			myWhere = "contact_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
			break;
		case 8: // messages/*/message_group_id
			sel.table = "messages";
			myWhere = "message_group_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
			break;
		case 9: // contacts/*/record_group_id
			sel.table = "contacts";
			myWhere = "record_group_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1));
			break;
		default:
			throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
		}

		// For example, contacts/abc with selection read=0 gives _id='abc' AND (read=0), while
		// messages with the same selection gives just read=0.
		if (TextUtils.isEmpty(selection)) {
			sel.where = myWhere;
		} else {
			if (!TextUtils.isEmpty(myWhere)) {
				sel.where = myWhere + " AND " + "(" + selection + ")";
			} else {
				sel.where = selection;
			}
		}
	}
}
