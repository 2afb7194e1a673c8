package com.galtedex.wewe.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import myobfuscated.DialogCallback;

/** Agreeing lets the app use the phone book and opens "new contact" with the page's number. */
public class AddContactListener implements DialogCallback {
	private final CallDetailsActivity page;

	public AddContactListener(CallDetailsActivity page) {
		this.page = page;
	}

	@Override
	public void onClick() {
		PreferenceManager.getDefaultSharedPreferences(page).edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
		page.startActivityForResult(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
				.putExtra(ContactsContract.Intents.Insert.PHONE, page.phoneNumber), 1);
	}
}
