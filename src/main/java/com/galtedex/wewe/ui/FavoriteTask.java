/*
 * In the background, sets the STARRED column to the given value on the phone-book contact whose
 * _ID equals the page's contactId. The result is true only if at least one row changed, and any
 * exception gives false.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.provider.ContactsContract;

/** Stars (1) or un-stars (0) the details page's contact in the phone book. */
public class FavoriteTask extends AsyncTask<Object, Void, Boolean> {
	private final CallDetailsActivity page;
	private final int starred;

	public FavoriteTask(CallDetailsActivity page, Activity host, int starred) {
		this.page = page;
		this.starred = starred;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.STARRED, starred);
		try {
			return page.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, v, ContactsContract.Contacts._ID + "=?",
					new String[] { "" + page.contactId }) > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
