/*
 * Shows the contacts of one group, named by the "group_id" intent extra, in a grid, and lets the
 * user add a typed number, delete a row, open a contact picker, or go on to
 * GroupRecordChatActivity. Rows come from the shared HandlerUtil.dbUtil on a worker thread and
 * reach the main thread through the Handler, where showRecords builds a fresh RecordAdapter. Each
 * change (add, row delete, return from the picker with request code 1) calls reloadRecords, whose
 * generation counter lets only the newest query replace records. Leaving by the edit button, call
 * button or back key works only while records is non-empty.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.ContactPhotoLoader;
import myobfuscated.DatabaseHelper;
import myobfuscated.Logger;

import org.jivesoftware.smack.util.StringUtils;

public class GroupRecordDetailActivity extends Activity implements
		View.OnClickListener {

	private final String logTag = "GroupRecordDetailActivity";

	private TextView titleView;
	private EditText searchInput;
	private ImageView searchDelButton;
	private ImageView contactButton;
	private TextView addButton;
	private TextView editButton;
	private RelativeLayout callButton;
	private GridView gridView;
	/**
	 * Starts as an empty list so the size checks in openChat and onKeyDown work before the first
	 * load; each load assigns a new list to it.
	 */
	private ArrayList<ContentValues> records = new ArrayList<ContentValues>();
	/**
	 * Holds the holder of whichever row getView is binding at that moment.
	 */
	private ContactViewHolder viewHolder;
	private RecordAdapter adapter;
	private Context context;
	private Handler handler;
	private String username;
	private String localPhone;
	private SharedPreferences prefs;
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_record_detail);
		context = this;
		// Created on the main thread in onCreate, so Runnables posted to it from worker threads
		// run on the UI thread.
		handler = new Handler();
		// Opens a database only when no open shared handle exists, so this screen reuses a
		// connection that is already open.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this)
					.open();
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		username = StringUtils.parseName(prefs.getString("account_username",
				null));
		localPhone = prefs.getString("local_phone", "");
		groupId = getIntent().getStringExtra("group_id");

		titleView = (TextView) findViewById(R.id.group_call_detail_title);
		titleView.setText("电话留言");

		searchInput = (EditText) findViewById(R.id.group_call_detail_search);
		searchDelButton = (ImageView) findViewById(R.id.group_call_detail_search_del);
		searchDelButton.setOnClickListener(this);
		contactButton = (ImageView) findViewById(R.id.group_call_detail_contact_btn);
		contactButton.setOnClickListener(this);
		addButton = (TextView) findViewById(R.id.group_call_detail_add_btn);
		addButton.setOnClickListener(this);
		editButton = (TextView) findViewById(R.id.group_call_detail_edit);
		editButton.setOnClickListener(this);
		callButton = (RelativeLayout) findViewById(R.id.group_call_detail_call_btn);
		callButton.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.group_call_detail_gridview);
		gridView.setOnScrollListener(scrollListener);

		// Initial load assigns records directly and posts reloadTask, which shows whatever records
		// holds when it runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				records = HandlerUtil.dbUtil.getGroupContacts(groupId);
				handler.post(reloadTask);
			}
		}).start();
	}

	/**
	 * Incremented by each reloadRecords call; a finished query is applied only if no newer reload
	 * was requested after it.
	 */
	private int reloadGeneration = 0;

	public void reloadRecords() {
		// Example: two quick deletes take generations 1 and 2; if query 1 returns after query 2,
		// its check 1 == 2 fails and its older list is dropped.
		final int generation = ++reloadGeneration;
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ArrayList<ContentValues> result = HandlerUtil.dbUtil.getGroupContacts(groupId);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The increment in reloadRecords and this check both run on the main
						// thread, so reloadGeneration here is the latest requested value.
						if (generation == reloadGeneration) {
							records = result;
							showRecords(records);
						}
					}
				});
			}
		}).start();
	}

	Runnable reloadTask = new Runnable() {

		@Override
		public void run() {
			showRecords(records);
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State 0 is SCROLL_STATE_IDLE: the first visible position is saved only once
			// scrolling stops.
			if (scrollState == 0) {
				scrollPosition = gridView.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private void showRecords(List<ContentValues> list) {

		// A new adapter is built for every load instead of updating the old one, so the grid
		// always binds the list just passed in.
		adapter = new RecordAdapter(list);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		// Restores the position saved by scrollListener, since a newly set adapter starts the grid
		// from its first item.
		gridView.setSelection(scrollPosition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The edit and call buttons both lead to openChat and share its non-empty rule.
		case R.id.group_call_detail_edit:
			openChat();
			break;
		case R.id.group_call_detail_call_btn:
			openChat();
			break;
		case R.id.group_call_detail_contact_btn:
			Intent intent = new Intent(this, GroupRecordAddContactActivity.class);
			intent.putExtra("group_id", groupId);
			// onActivityResult reloads for request code 1 whatever the result code, so the grid
			// refreshes even if the picker added nothing.
			intent.putExtra("jump_addcontact_flag", 2);
			startActivityForResult(intent, 1);
			break;
		case R.id.group_call_detail_add_btn:
			// Checks run in order: own number, group already holding 30 or more contacts, empty
			// input, number already in this group; only then is the row inserted and the grid
			// reloaded. Example: at 29 contacts one more is accepted, making 30, and the next add
			// is refused.
			if (searchInput.getText().toString().equals(localPhone)) {
				Toast.makeText(context, "不要添加本机号码！", Toast.LENGTH_SHORT)
						.show();
			} else {
				int i = HandlerUtil.dbUtil.getGroupContactCount(groupId);
				if (i >= 30) {
					Toast.makeText(context, "此分组已存在30个好友！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (TextUtils.isEmpty(searchInput.getText().toString())) {
						Toast.makeText(context, "号码不能为空！", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (!HandlerUtil.dbUtil.containsGroupContact(searchInput
								.getText().toString(), groupId)) {
							HandlerUtil.dbUtil.addGroupContact(groupId, searchInput
									.getText().toString(), getContentResolver());
							reloadRecords();
						} else {
							Toast.makeText(context, "此电话号码已存在！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
			// The input is cleared after every add attempt, whether it was accepted or refused.
			searchInput.getText().clear();
			break;
		case R.id.group_call_detail_search_del:
			String search = searchInput.getText().toString();
			// Acts as a backspace: removes only the last character, and does nothing on empty
			// input.
			if (search != null && search.length() > 0) {
				searchInput.getEditableText().delete(search.length() - 1,
						search.length());
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the return from the contact picker, so a half-typed
		// number is discarded.
		searchInput.setText("");

		MobclickAgent.onPageStart("GroupRecordDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("GroupRecordDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter stays null if the activity is destroyed before any load reached showRecords.
		if (adapter != null) {
			adapter.imageLoader.clear();
		}
	}

	public int scrollPosition = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			reloadRecords();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: with no contacts a toast is shown and the screen stays
		// open instead of closing.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			if (records != null && records.size() > 0) {
				Intent intent = new Intent(this, GroupRecordChatActivity.class);
				intent.putExtra("group_id", groupId);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(context, "联系人不能为空，请添加联系人后发起电话留言。",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * finish() after starting the chat screen removes this screen from the back stack.
	 */
	public void openChat() {
		if (records != null && records.size() > 0) {
			Intent intent = new Intent(this, GroupRecordChatActivity.class);
			intent.putExtra("group_id", groupId);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(context, "联系人不能为空，请添加联系人后发起电话留言。",
					Toast.LENGTH_SHORT).show();
		}

	}

	class ContactViewHolder {
		TextView nameView;
		TextView phoneView;
		ImageView photoView;
		ImageView deleteView;
	}

	/**
	 * Keeps the list it is given, not a copy; selected is sized to that list when the adapter is
	 * built.
	 */
	class RecordAdapter extends BaseAdapter {
		private List<ContentValues> records;
		private LayoutInflater inflater = LayoutInflater.from(context);
		/**
		 * Public so onDestroy can clear the loader when the activity ends.
		 */
		public ContactPhotoLoader imageLoader = new ContactPhotoLoader(context);

		private boolean selected[] = null;

		public RecordAdapter(List<ContentValues> records) {
			this.records = records;
			selected = new boolean[this.records.size()];
			for (int i = 0; i < this.records.size(); i++) {
				selected[i] = false;
			}
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.group_record_detail_item, null);
				viewHolder = new ContactViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.group_call_detail_contactname);
				viewHolder.phoneView = (TextView) convertView
						.findViewById(R.id.group_call_detail_phonenumber);
				viewHolder.photoView = (ImageView) convertView
						.findViewById(R.id.group_call_detail_photo);
				viewHolder.deleteView = (ImageView) convertView
						.findViewById(R.id.group_call_detail_detele_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContactViewHolder) convertView.getTag();
			}

			imageLoader.displayPhoto(records.get(position), viewHolder.photoView);

			final ContentValues values = records.get(position);
			// With the CONTACT_READ_CONTROL preference true the first line shows the contact name,
			// otherwise both lines show the phone number.
			if (prefs.getBoolean("CONTACT_READ_CONTROL", false)) {
				viewHolder.nameView.setText(values
						.getAsString("group_contact_name"));
			} else {
				viewHolder.nameView.setText(values
						.getAsString("group_contact_phone"));
			}
			viewHolder.phoneView.setText(values
					.getAsString("group_contact_phone"));
			// A new listener is set on every bind and captures this position's values, so a
			// recycled view deletes the row it currently shows.
			viewHolder.deleteView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					Logger.log("zh", "click me~~~~"+values.getAsInteger("group_detail_id"));
					// Deletes by the row's group_detail_id, then reloads the whole list from the
					// database rather than editing the adapter.
					HandlerUtil.dbUtil.deleteGroupContact(
							values.getAsInteger("group_detail_id").intValue());
					
					reloadRecords();
				}});

			return convertView;
		}
	}
}
