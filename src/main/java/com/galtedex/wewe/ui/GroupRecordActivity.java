/*
 * Lists the voice-message groups from the shared database and opens either a group's chat or the
 * contact picker for a new group. The list is rebuilt in onResume, so it is current on first
 * display and after returning from those screens. The groups field and the adapter rows are
 * replaced together, so the click handler's position indexes the row that was tapped.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.DatabaseHelper;

/** Voice-message ("call messages") groups: a tap opens the group's chat; "new" picks contacts for a new group. */
public class GroupRecordActivity extends Activity {
	private ListView listView;
	private List<ContentValues> groups = new ArrayList<ContentValues>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_record_list);
		// Opens the shared helper only when it is absent or closed, because onResume reads from
		// it.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		listView = (ListView) findViewById(R.id.group_record_list);
		listView.setEmptyView(findViewById(R.id.group_record_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupRecordActivity.this, GroupRecordChatActivity.class);
				// The id is passed as a string, taken with getAsString from the stored values.
				intent.putExtra("group_id", groups.get(position).getAsString("group_id"));
				intent.putExtra("group_name", groups.get(position).getAsString("group_name"));
				startActivity(intent);
			}
		});
		findViewById(R.id.group_record_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GroupRecordActivity.this, GroupRecordAddContactActivity.class).putExtra("jump_addcontact_flag", 1));
			}
		});
		findViewById(R.id.group_record_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		groups = HandlerUtil.dbUtil.getRecordGroups();
		List<String> rows = new ArrayList<String>();
		for (ContentValues g : groups) {
			// Each row shows the group's name and its member count, e.g. "Family (3)".
			rows.add(g.getAsString("group_name") + " (" + g.getAsInteger("group_count") + ")");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
