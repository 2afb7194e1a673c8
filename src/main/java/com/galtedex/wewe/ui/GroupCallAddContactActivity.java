/*
 * Builds one checkable list from the device's phone numbers, in name order, plus numbers typed
 * into the input, which arrive already checked. The contacts list and the adapter grow together,
 * so position i in the ListView is always entry i in contacts. On confirm, the checked entries are
 * either queued into GroupCallInComingActivity's static lists or written to the shared database
 * through HandlerUtil.dbUtil. The screen then closes with RESULT_OK.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.DatabaseHelper;

/**
 * Conference picker: phone-book numbers and typed ones. jump_addcontact_flag 1 adds the picked ones to
 * the group group_id, 2 to the running conference (GroupCallInComingActivity's lists).
 */
public class GroupCallAddContactActivity extends Activity implements View.OnClickListener {
	private final List<ContentValues> contacts = new ArrayList<ContentValues>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_call_add_contact);
		// The helper is shared through a static field. It is opened here only when it is absent or
		// closed, because onClick needs it.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		input = (EditText) findViewById(R.id.group_call_add_input);
		listView = (ListView) findViewById(R.id.group_call_add_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
		listView.setAdapter(adapter);
		findViewById(R.id.group_call_add_btn).setOnClickListener(this);
		findViewById(R.id.group_call_add_confirm).setOnClickListener(this);
		try (Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME)) {
			while (c != null && c.moveToNext()) add(c.getString(0), c.getString(1), false);
		} catch (Exception e) {
			// no phone book: typed numbers only
		}
	}

	private void add(String name, String phone, boolean checked) {
		ContentValues v = new ContentValues();
		v.put("group_contact_name", TextUtils.isEmpty(name) ? phone : name);
		// Spaces and hyphens are removed so later comparisons match, e.g. "555 01-23" becomes
		// "5550123". The shown row keeps the original text.
		v.put("group_contact_phone", phone.replaceAll("[ -]", ""));
		v.put("call_state", 2);
		contacts.add(v);
		adapter.add(v.getAsString("group_contact_name") + "  " + phone);
		// The new row is the last one, so its position is contacts.size() - 1.
		listView.setItemChecked(contacts.size() - 1, checked);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.group_call_add_btn) {
			String phone = input.getText().toString().trim();
			// A blank entry is ignored, and the field is cleared either way.
			if (phone.length() > 0) add(phone, phone, true);
			input.setText("");
			return;
		}
		// Without extras, the flag defaults to 1 and the group id to -1.
		int flag = getIntent().getIntExtra("jump_addcontact_flag", 1);
		int groupId = getIntent().getIntExtra("group_id", -1);
		ArrayList<ContentValues> save = new ArrayList<ContentValues>();
		for (int i = 0; i < contacts.size(); i++) {
			if (!listView.isItemChecked(i)) continue;
			ContentValues c = contacts.get(i);
			String phone = c.getAsString("group_contact_phone");
			if (flag == 2) {
				// Runs only when the conference's newContacts list exists. Each accepted number
				// goes into selectedCalls at once, so a number checked twice in one pass is added
				// only once.
				if (GroupCallInComingActivity.newContacts != null && !contains(GroupCallInComingActivity.selectedCalls, phone)) {
					GroupCallInComingActivity.selectedCalls.add(c);
					GroupCallInComingActivity.newContacts.add(c);
				}
			} else if (!HandlerUtil.dbUtil.isContactInGroup(phone, groupId)) {
				// Numbers already stored for this group were skipped above; each remaining one
				// becomes a row with group_id, contact_name and contact_phone.
				ContentValues s = new ContentValues();
				s.put("group_id", groupId);
				s.put("contact_name", c.getAsString("group_contact_name"));
				s.put("contact_phone", phone);
				save.add(s);
			}
		}
		// With flag 2 the save list stays empty, so this call stores nothing.
		HandlerUtil.dbUtil.saveContacts(save);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * A null list counts as not containing the number.
	 */
	private static boolean contains(List<ContentValues> l, String phone) {
		if (l != null) for (ContentValues c : l) if (phone.equals(c.getAsString("group_contact_phone"))) return true;
		return false;
	}
}
