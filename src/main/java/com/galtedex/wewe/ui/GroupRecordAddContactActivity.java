/*
 * Shows the device's contacts as a multi-select, letter-indexed list. What happens with the picked
 * contacts depends on the "jump_addcontact_flag" extra: mode 2 adds them to an existing group,
 * mode 3 sends them to a blacklist over HTTP, mode 4 writes one tapped contact into a
 * fixed-dialing slot, and any other value creates a new group and opens the chat screen. Contacts
 * load on a background thread and are posted to loadContacts on the main thread. The adapter's
 * getView reconciles the ListView's check state into checkedMap and selectedContacts, under a cap
 * of 30 that also counts existing members. A floating letter overlay is attached to the window in
 * onCreate, detached in onPause and reattached in onResume.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galtedex.wewe.R;
import com.galtedex.wewe.model.FixedDialingNumber;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myobfuscated.ApiUrls;
import myobfuscated.ContactItem;
import myobfuscated.DialogButton;
import myobfuscated.DialogCallback;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.AvatarLoader;
import myobfuscated.ContactNameLoader;
import myobfuscated.PhoneLoader;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.UrlBuilder;
import myobfuscated.FixedDialingStore;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupRecordAddContactActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ListView listView;
	private List<ContactItem> contacts;
	public AvatarLoader photoLoader; // 联系人头像加载对象
	public PhoneLoader phoneLoader; // 联系人电话加载对象
	public ContactNameLoader nameLoader; // 取联系人名字
	private MyLetterListView letterListView; // 自定义字母排序
	private TextView overlayView; // 半透明字母
	private HashMap<String, Integer> letterIndexMap; // 分组标签_索引map
	private String[] sectionLetters; // 组标签
	private ContactAdapter adapter;
	private Handler handler;
	private OverlayHideTask hideOverlayTask;
	private WindowManager windowManager;
	private int pendingCount = 0;
	/**
	 * Last known check state per contact id. Because it is keyed by id, the state survives when a
	 * search swaps the list and row positions no longer line up with the ListView's checked
	 * positions.
	 */
	private Map<String, Boolean> checkedMap = new HashMap<>(); // 是否勾选
	private String groupId;
	private String groupName;
	/**
	 * Mode selector read from the intent: 2, 3 and 4 have their own paths, and other values create
	 * a new group.
	 */
	private int jumpFlag;
	private TextView countView;
	private TextView finishButton;
	private TextView returnButton;
	private EditText searchEdit;
	private boolean searching = false;
	private SharedPreferences prefs;
	private TextView readControlView; // 禁止读取联系人
	/**
	 * Members already in the group, read only in mode 2. It is added to the selection size for the
	 * 30 cap and for the count label.
	 */
	private int existingCount = 0;
	private String localPhone;
	private int tempCount = 0;
	/**
	 * Index into the stored fixed-dialing list that a tap overwrites in mode 4.
	 */
	private int fdnPosition;
	private FixedDialingStore fdnStore;
	/**
	 * Tracks whether overlayView is attached to windowManager. initOverlay sets it, so the first
	 * onResume skips a second addView.
	 */
	private boolean overlayAdded = false;

	/**
	 * One ContentValues per selected contact with contact_id, contact_name and a formatted
	 * contact_phone. getView fills it, and the save, create and blacklist paths read it.
	 */
	private ArrayList<ContentValues> selectedContacts = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_record_contactlist);
		context = GroupRecordAddContactActivity.this;
		contacts = new ArrayList<>();
		// The shared database helper is reopened if it is missing or closed, because the loader
		// and search threads below call it.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		photoLoader = new AvatarLoader(context);
		phoneLoader = new PhoneLoader(context);
		nameLoader = new ContactNameLoader(context);
		letterIndexMap = new HashMap<>();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Sent as the "called" value and put into the digest of the blacklist request; it defaults
		// to empty.
		localPhone = prefs.getString("local_phone", "");
		handler = new Handler();

		Intent intent = getIntent();
		groupId = intent.getStringExtra("group_id");
		groupName = intent.getStringExtra("group_name");
		jumpFlag = intent.getIntExtra("jump_addcontact_flag", 0);
		fdnPosition = intent.getIntExtra("FIXED_DIALING_NUMBER_POSITION", 0);

		listView = (ListView) findViewById(R.id.list_view);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
		hideOverlayTask = new OverlayHideTask();
		// The overlay must be attached before onResume, which only adds it when overlayAdded is
		// false.
		initOverlay();

		countView = (TextView) findViewById(R.id.group_record_contact_count);
		// Mode 4 picks a single contact, so the counter is hidden and fdnStore opens the list
		// stored under "fdn_list".
		if (jumpFlag == 4) {
			fdnStore = new FixedDialingStore(context, "fdn_list");
			countView.setVisibility(View.GONE);
		} else {
			countView.setVisibility(View.VISIBLE);
			countView.setText(getString(R.string.group_record_contact_count, "0")); // 默认先拿0
		}
		readControlView = (TextView) findViewById(R.id.contact_read_control);

		// Reading the provider happens off the main thread; the result is posted through handler
		// because loadContacts touches views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Modes 1, 3 and 4 show every contact. Other modes first drop contacts that are
				// already members of groupId.
				if (jumpFlag == 1 || jumpFlag == 3 || jumpFlag == 4) {
					if (contacts.size() == 0) {
						contacts = HandlerUtil.dbUtil.getContacts(getContentResolver());
					}
					handler.post(loadRunnable);
				} else {
					if (contacts.size() == 0) {
						contacts = HandlerUtil.dbUtil.getContacts(getContentResolver());
					}
					// 去掉已在群组中的联系人
					if (!TextUtils.isEmpty(groupId)) {
						ArrayList<String> ids = HandlerUtil.dbUtil.getGroupMemberIds(groupId);

						// Each member id removes at most one matching contact from the list.
						for (int i = 0; i < ids.size(); i++) {
							removeContactById(contacts, ids.get(i));
						}
					}
					handler.post(loadRunnable);
				}
			}
		}).start();

		finishButton = (TextView) findViewById(R.id.group_record_contact_finish);
		finishButton.setOnClickListener(this);

		returnButton = (TextView) findViewById(R.id.group_record_contact_return_btn);
		returnButton.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.group_record_contact_search);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Single quotes and surrounding spaces are stripped; the same normalization is
				// repeated when results arrive so the two keys compare equal.
				final String key = searchEdit.getText().toString().replace("'", "").trim();

				// Each keystroke starts its own thread, so results can arrive out of order; the
				// check in the posted runnable discards results for an older key.
				new Thread(new Runnable() {

					@Override
					public void run() {
						List<ContactItem> found;
						// Both branches run the same search. Only the second also removes current
						// group members, and mode 4 takes that branch.
						if (jumpFlag == 1 || jumpFlag == 3) {
							found = HandlerUtil.dbUtil.searchContacts(key, context.getContentResolver());
						} else {
							found = HandlerUtil.dbUtil.searchContacts(key, context.getContentResolver());

							if (!TextUtils.isEmpty(groupId)) {
								ArrayList<String> ids = HandlerUtil.dbUtil.getGroupMemberIds(groupId);

								for (int i = 0; i < ids.size(); i++) {
									removeContactById(found, ids.get(i));
								}
							}
						}

						final List<ContactItem> result = found;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Results for a key the box no longer shows are dropped.
								if (!key.equals(searchEdit.getText().toString().replace("'", "").trim())) return;
								// Setting searching makes getView restore check states from
								// checkedMap, since the ListView's checked positions still refer
								// to the previous list.
								searching = true;
								contacts = result;
								loadContacts(contacts);
							}
						});
					}
				}).start();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Mode 2 reads the member count on the main thread and shows it before any selection is
		// made.
		if (jumpFlag == 2) {

			existingCount = HandlerUtil.dbUtil.getGroupMemberCount(groupId);
			countView.setText(getString(R.string.group_record_contact_count, existingCount + ""));
		}

		if (jumpFlag == 3) { // 添加黑名单
			finishButton.setText(getString(R.string.add_blacklist));
		}

		// Mode 4 completes on a row tap, so the finish button is hidden.
		if (jumpFlag == 4) {
			finishButton.setVisibility(View.GONE);
		} else {
			finishButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the contacts field when it runs, so it shows whatever the loader thread assigned last.
	 */
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			loadContacts(contacts);
		}
	};

	/**
	 * The loop keeps the last item whose id string matches, and remove() then drops one element
	 * from the given list.
	 */
	public void removeContactById(List<ContactItem> contacts, String id) {
		// Starts as a fresh placeholder so remove still gets an argument when no id matches. Ids
		// compare as strings, so id "12" matches an item whose getId() gives 12.
		ContactItem removeContactItem = new ContactItem();

		for (ContactItem item : contacts) {
			if (String.valueOf(item.getId()).equals(id)) removeContactItem = item;
		}

		contacts.remove(removeContactItem);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Any exception from detaching the overlay is printed and swallowed, so onPause always
		// completes.
		try {
			overlayView.setVisibility(View.INVISIBLE);
			windowManager.removeView(overlayView);
			// Cleared so the next onResume reattaches the overlay.
			overlayAdded = false;
			// The photo loader is cleared only once an adapter has been built.
			if (adapter != null) photoLoader.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!overlayAdded) {
			// Reuses the WindowManager.LayoutParams the view kept from its first addView in
			// initOverlay.
			windowManager.addView(overlayView, overlayView.getLayoutParams());
			overlayAdded = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void saveSelectedContacts() {
		// An empty selection only shows a toast and keeps the screen open.
		if (selectedContacts.size() == 0) {
			Toast.makeText(this, "请先选择联系人！", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<ContentValues> temps = new ArrayList<>();
		// The cap includes existing members. For example, 25 existing plus 6 selected gives 31 and
		// is rejected, while 25 plus 5 gives 30 and is saved, after which the activity finishes.
		if ((selectedContacts.size() + existingCount) > 30) {
			Toast.makeText(this, "电话留言好友不能超过30人", Toast.LENGTH_SHORT).show();
		} else {
			HandlerUtil.dbUtil.addGroupMembers(selectedContacts, groupId);
			finish();
		}
	}

	private void createGroupFromSelection() {
		if (selectedContacts.size() == 0) {
			Toast.makeText(this, "请先选择联系人！", Toast.LENGTH_SHORT).show();
			return;
		}

		StringBuilder builder = new StringBuilder();
		StringBuilder phoneBuilder = new StringBuilder();
		int size = selectedContacts.size();

		// Joins names and phones with a trailing comma, which is trimmed later; names "Ann" and
		// "Bo" become "Ann,Bo," and then "Ann,Bo".
		for (int i = 0; i < size; i++) {
			builder.append(selectedContacts.get(i).getAsString("contact_name"));
			builder.append(",");

			phoneBuilder.append(phoneLoader.getPhone(selectedContacts.get(i).getAsInteger("contact_id")));
			phoneBuilder.append(",");
		}

		// A new group has no prior members, so only the selection size is checked against 30.
		if (size > 30) {
			Toast.makeText(this, "电话留言好友不能超过30人", Toast.LENGTH_SHORT).show();
		} else {
			builder.deleteCharAt(builder.length() - 1);
			phoneBuilder.deleteCharAt(phoneBuilder.length() - 1);
			Intent intent = new Intent(this, GroupRecordChatActivity.class);

			// Without a group name from the intent, the joined names become the group name, for
			// example "Ann,Bo".
			if (!TextUtils.isEmpty(groupName)) {
				HandlerUtil.dbUtil.createGroup(selectedContacts, groupName);
				intent.putExtra("group_name", groupName);
			} else {
				groupName = builder.toString();
				HandlerUtil.dbUtil.createGroup(selectedContacts, groupName);
				intent.putExtra("group_name", groupName);
			}

			intent.putExtra("jump_select_contact_flag", "yes");
			// The new group's id is looked up by its name after creation and passed to the chat
			// screen.
			intent.putExtra("group_id", HandlerUtil.dbUtil.getRecordGroupId(groupName));
			startActivity(intent);

			finish();
		}
	}

	/**
	 * Linear scan on contact_phone. Stored phones are already formatted, so callers must pass a
	 * formatted phone for a match; two contacts sharing one number give one entry.
	 */
	public boolean containsPhone(List<ContentValues> datas, String phone) {
		boolean flag = false;

		for (ContentValues item : datas) {
			if (item.getAsString("contact_phone").equals(phone)) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * The list is built only when the CONTACT_READ_CONTROL preference is true. Otherwise the list
	 * stays hidden behind readControlView, and clicking it asks to enable reading.
	 */
	private void loadContacts(List<ContactItem> contacts) {
		boolean controlFlag = prefs.getBoolean("CONTACT_READ_CONTROL", false);

		if (controlFlag) {
			letterListView.setVisibility(View.VISIBLE);
			readControlView.setVisibility(View.GONE);
			// Each call creates a new adapter, which also rebuilds the letter index from the
			// current contacts field.
			adapter = new ContactAdapter(GroupRecordAddContactActivity.this.contacts);
			listView.setAdapter(adapter);
			listView.setItemsCanFocus(false);
			// Multiple-choice mode lets the ListView track checked positions itself; getView reads
			// that state to keep selectedContacts in sync.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap clears searching so getView trusts the ListView's own check state.
					// invalidateViews then reruns getView for the visible rows, which is where the
					// toggle is recorded.
					searching = false;
					listView.invalidateViews();

					// Mode 4 writes the tapped contact into slot fdnPosition, using the phone as
					// the name when the name is empty. An empty phone only toasts. In every case
					// the activity returns RESULT_OK and goes back.
					if (jumpFlag == 4) { // 固定拨号设置
						ContactItem item = (ContactItem) parent.getItemAtPosition(position);
						List<FixedDialingNumber> fixedDialingNumberList = new ArrayList<>(9);
						fixedDialingNumberList = fdnStore.getList("fdn_list");

						if (item != null) {
							if (!TextUtils.isEmpty(item.getPhone())) {
								if (TextUtils.isEmpty(item.getName())) {
									fixedDialingNumberList.get(fdnPosition).setContactName(item.getPhone());
								} else {
									fixedDialingNumberList.get(fdnPosition).setContactName(item.getName());
								}

								fixedDialingNumberList.get(fdnPosition).setContactPhone(item.getPhone());
								fdnStore.saveList("fdn_list", fixedDialingNumberList);
							} else {
								Toast.makeText(context, "号码不能为空", Toast.LENGTH_SHORT).show();
							}
						}

						setResult(RESULT_OK);
						onBackPressed();
						return;
					}
				}
			});
		} else {
			letterListView.setVisibility(View.GONE);
			readControlView.setVisibility(View.VISIBLE);

			readControlView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enableContactReading();
				}
			});
		}
	}

	private void initOverlay() {
		overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.contact_list_overlay_letter, null);
		overlayView.setVisibility(View.INVISIBLE);
		// The overlay is neither touchable nor focusable, so the floating letter never takes
		// touches from the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayView, lp);
		overlayAdded = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_record_contact_return_btn:
				this.onBackPressed();
				break;
			case R.id.group_record_contact_finish:
				// Finish dispatches by mode. Mode 3 limits one batch to 30 numbers and does not
				// count existingCount.
				if (jumpFlag == 2) {
					saveSelectedContacts();
				} else if (jumpFlag == 3) { // 加入黑名单
					if (selectedContacts.size() == 0) {
						Toast.makeText(this, "请先选择联系人！", Toast.LENGTH_SHORT).show();
					} else if (selectedContacts.size() > 30) {
						Toast.makeText(this, "黑名单一次添加不能超过30人", Toast.LENGTH_SHORT).show();
					} else {
						showBlacklistDialog();
					}
				} else {
					createGroupFromSelection();
				}
				break;
		}
	}

	private void showBlacklistDialog() {
		final View customView = View.inflate(context, R.layout.dialog_contact_restore, null);
		final Dialog dialog = DialogUtil.createDialog(context, customView);
		TextView titleView = (TextView) customView.findViewById(R.id.dialog_title);
		titleView.setText("加入黑名单");
		TextView textView = (TextView) customView.findViewById(R.id.dialog_restore_text_view);
		textView.setText("确定要将选中的号码加入黑名单吗？");
		TextView confirmButton = (TextView) customView.findViewById(R.id.dialog_edit_confim_btn);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone string is built and sent from the confirm button only; cancel just
				// dismisses the dialog.
				String phones = joinSelectedPhones();
				sendAddRequest(phones);
				dialog.dismiss();
			}
		});

		TextView cancelButton = (TextView) customView.findViewById(R.id.dialog_edit_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 拼接选中号码形成号码字符串
	private String joinSelectedPhones() {
		int size = selectedContacts.size();
		StringBuilder phones = new StringBuilder();

		for (int i = 0; i < size; i++) {
			ContentValues item = selectedContacts.get(i);
			String phone = item.getAsString("contact_phone");
			// Spaces are removed from each number, so "138 0000 1111" becomes "13800001111".
			String phoneStr = phone.replaceAll(" ", "");
			phones.append(phoneStr);
			phones.append(",");
		}

		// Drops the trailing comma. This needs at least one selected contact, which onClick
		// ensures before the dialog is shown.
		phones.deleteCharAt(phones.length() - 1);
		return String.valueOf(phones);
	}

	// 添加黑名单
	private void sendAddRequest(final String phone) {
		// Without a network the request is skipped and only a toast is shown.
		boolean isAvailable = NetworkUtil.isNetworkAvailable(context);

		if (isAvailable) {
			new BaseAsyncTask(context) {
				@Override
				protected Object doInBackground(Object... params) {
					return runInBackground(params);
				}

				@Override
				protected void onPostExecute(Object result) {
					onResult((String) result);
				}

				@Override
				protected String runInBackground(Object... params) {
					String url = UrlBuilder.build(ApiUrls.ADD_BLACKLIST);
					String response = HttpHelper.post(url, buildAddParams(phone), GroupRecordAddContactActivity.this.context);
					Logger.debug("dj", "result:====" + response);
					return response;
				}

				@Override
				protected void onPreExecute() {
					// progressDialog comes from BaseAsyncTask; it is shown before the request and
					// dismissed in onResult.
					progressDialog.setMessage(getString(R.string.subscribe_progress_prompt2));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

				@Override
				protected void onResult(String result) {
					if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

					if (!TextUtils.isEmpty(result)) {
						JSONObject resultObj = JSON.parseObject(result);

						// ErrNo "0" or "4" counts as success: the server's ErrMsg is shown and
						// RESULT_OK is set, but the screen stays open. Any other ErrNo only shows
						// ErrMsg, and an empty response shows nothing.
						if (TextUtils.equals(resultObj.getString("ErrNo"), "0") || TextUtils.equals(resultObj.getString("ErrNo"), "4")) {
							Toast.makeText(GroupRecordAddContactActivity.this.context, resultObj.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
						} else if (!TextUtils.equals(resultObj.getString("ErrNo"), "0")) {
							Toast.makeText(GroupRecordAddContactActivity.this.context, resultObj.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
						}
					}

					super.onResult(result);
				}
			}.execute();
		} else {
			Toast.makeText(context, R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
		}
	}

	// 构建添加黑名单参数
	public List<NameValuePair> buildAddParams(String phone) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("action", "add"));
		params.add(new BasicNameValuePair("called", localPhone));
		params.add(new BasicNameValuePair("caller", phone));
		params.add(new BasicNameValuePair("Type", "3"));
		// The digest input joins the same action, called, caller and Type values that are sent, so
		// any change to those parameters must be mirrored here.
		String validcode = StringUtil.digest("add&" + localPhone + "&" + phone + "&3service.example");
		params.add(new BasicNameValuePair("VaildCode", validcode));
		return params;
	}

	// 启动联系人读取
	private void enableContactReading() {
		// The confirm callback saves CONTACT_READ_CONTROL as true with commit before reloading, so
		// loadContacts already sees the new value. It then sends message 2 to serviceHandler when
		// one is registered.
		DialogButton okBtn = new DialogButton("", new DialogCallback() {
			@Override
			public void onClick() {
				readControlView.setVisibility(View.GONE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("CONTACT_READ_CONTROL", true); // 开启读取联系人
				editor.commit();
				loadContacts(GroupRecordAddContactActivity.this.contacts);

				if (HandlerUtil.serviceHandler != null) {
					HandlerUtil.serviceHandler.sendEmptyMessage(2);
				}
			}
		});

		DialogButton cancelBtn = new DialogButton("", null);
		DialogUtil.showConfirmDialog(this, okBtn, cancelBtn);
	}

	class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String letter) {
			// Only letters present in the index react; touching "Q" when no name starts with Q
			// does nothing.
			if (letterIndexMap.get(letter) != null) {
				int position = letterIndexMap.get(letter);
				listView.setSelection(position);
				// The section's first position holds its letter in sectionLetters, so this shows
				// the letter that was jumped to.
				overlayView.setText(sectionLetters[position]);
				overlayView.setVisibility(View.VISIBLE);
				// Removing before reposting makes the overlay hide 1.5 seconds after the last
				// touch rather than the first.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1500);
			}
		}
	}

	class OverlayHideTask implements Runnable {
		@Override
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
	}

	class ContactAdapter extends BaseAdapter {
		private List<ContactItem> contacts;
		private LayoutInflater inflater;

		public ContactAdapter(List<ContactItem> contacts) {
			this.contacts = contacts;
			inflater = LayoutInflater.from(context);
			// Rebuilds the shared index for this list. sectionLetters holds a letter only at the
			// first position of each run of equal initials and null elsewhere. For sort keys
			// "adam", "alex" and "bob" the map is {A:0, B:2} and the array is [A, null, B].
			letterIndexMap = new HashMap<>();
			sectionLetters = new String[contacts.size()];
			int contactsNum = contacts.size();
			long startTime = System.currentTimeMillis();

			for (int index = 0; index < contactsNum; index++) {
				String currentStr = getInitial(contacts.get(index).getSortKey());
				// Row 0 is compared with " ", which no initial equals, so it always starts a
				// section. If an initial appears in more than one run, the map keeps the start of
				// the last run.
				String previewStr = (index - 1) >= 0 ? getInitial(contacts.get(index - 1).getSortKey()) : " ";

				if (!previewStr.equals(currentStr)) {
					String name = getInitial(contacts.get(index).getSortKey());
					letterIndexMap.put(name, index);
					sectionLetters[index] = name;
				}
			}

			Logger.debug("zh", "---" + (System.currentTimeMillis() - startTime));
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Null or blank keys map to "#". Otherwise the first trimmed character is upper-cased if
		 * it is an ASCII letter and becomes "#" if not: " zoe" gives "Z", "3rd" gives "#".
		 */
		private String getInitial(String name) {
			if (name == null) {
				return "#";
			} else if (name.trim().length() == 0) {
				return "#";
			} else {
				name = name.trim().substring(0, 1);
				char header = name.charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				Matcher matcher = pattern.matcher(header + "");

				if (matcher.matches()) {
					return (header + "").toUpperCase();
				} else {
					return "#";
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContactItem contactItem;
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.group_record_contact_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.alphaView = (TextView) convertView.findViewById(R.id.group_record_contact_alpha);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.group_record_contact_contactname);
				viewHolder.phoneView = (TextView) convertView.findViewById(R.id.group_record_contact_phonenumber);
				viewHolder.photoView = (ImageView) convertView.findViewById(R.id.group_record_contact_photo);
				viewHolder.photoNameView = (TextView) convertView.findViewById(R.id.contact_photo_name);
				viewHolder.checkLayout = (CheckableRelativeLayout) convertView.findViewById(R.id.group_record_check_layout);
				viewHolder.checkedImage = (ImageView) convertView.findViewById(R.id.group_call_contact_checked_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			contactItem = contacts.get(position);
			viewHolder.nameView.setText(contactItem.getName());
			String currentStr = getInitial(contacts.get(position).getSortKey());
			String previewStr = (position - 1) >= 0 ? getInitial(contacts.get(position - 1).getSortKey()) : " ";

			// Same rule as the constructor: the letter header shows only on the first row of each
			// run.
			if (!previewStr.equals(currentStr)) {
				String name = getInitial(contacts.get(position).getSortKey());
				viewHolder.alphaView.setVisibility(View.VISIBLE);
				viewHolder.alphaView.setText(name);
			} else {
				viewHolder.alphaView.setVisibility(View.GONE);
			}

			photoLoader.loadAvatar(contacts.get(position), viewHolder.photoView);
			phoneLoader.loadPhone(contactItem, viewHolder.phoneView, null);
			nameLoader.loadName(contactItem, viewHolder.photoNameView);

			// Mode 4 selects by tapping a row, so no check mark is shown.
			if (jumpFlag == 4) {
				viewHolder.checkedImage.setVisibility(View.GONE);
			} else {
				viewHolder.checkedImage.setVisibility(View.VISIBLE);
			}

			ListView listView = (ListView) parent;

			// 已满30人时，移除未勾选项
			if (((selectedContacts.size() + existingCount) == 30) && !listView.isItemChecked(position)) {
				ArrayList<ContentValues> checks = new ArrayList<>();
				String contactPhone = StringUtil.formatPhone(contacts.get(position).getPhone());
				ContentValues cv = new ContentValues();
				cv.put("contact_id", contacts.get(position).getId());
				cv.put("contact_name", contacts.get(position).getName());
				cv.put("contact_phone", contactPhone);
				checks.add(cv);
				selectedContacts.removeAll(checks);
				Logger.info("zh", "删除list：" + String.valueOf(selectedContacts));
			}

			// This branch blocks a new check beyond 30. With 20 existing and 10 selected, 10+1+20
			// is 31, so the row's state is restored from checkedMap, or set to false, undoing the
			// tap. Unchecked rows also toast, except in mode 3.
			if ((selectedContacts.size() + 1 + existingCount) > 30) {
				if (!listView.isItemChecked(position) && jumpFlag != 3) {
					Toast.makeText(context, "不能超过30人！", Toast.LENGTH_SHORT).show();
				}

				if (checkedMap != null) {
					if (checkedMap.containsKey(contacts.get(position).getId())) {
						listView.setItemChecked(position, checkedMap.get(contacts.get(position).getId()));
					} else {
						listView.setItemChecked(position, false);
					}
				}
			} else {
				// While a search result is shown, the state comes from checkedMap by id, because
				// the ListView's positions belong to the old list.
				if (searching) {
					if (checkedMap != null) {
						if (checkedMap.containsKey(contacts.get(position).getId())) {
							listView.setItemChecked(position, checkedMap.get(contacts.get(position).getId()));
						} else {
							listView.setItemChecked(position, false);
						}
					}
				}

				// Records the row's state by id, then adds or removes the matching entry in
				// selectedContacts. Adding is skipped when an entry with the same formatted phone
				// already exists.
				checkedMap.put(contacts.get(position).getId(), listView.isItemChecked(position));
				if (checkedMap.get(contacts.get(position).getId())) {
					String phone = StringUtil.formatPhone(contacts.get(position).getPhone());
					ContentValues cv = new ContentValues();
					cv.put("contact_id", contacts.get(position).getId());
					cv.put("contact_name", contacts.get(position).getName());
					cv.put("contact_phone", phone);

					if (!containsPhone(selectedContacts, phone)) selectedContacts.add(cv);
				} else {
					ArrayList<ContentValues> checks = new ArrayList<>();
					String phone = StringUtil.formatPhone(contacts.get(position).getPhone());
					ContentValues cv = new ContentValues();
					cv.put("contact_id", contacts.get(position).getId());
					cv.put("contact_name", contacts.get(position).getName());
					cv.put("contact_phone", phone);
					checks.add(cv);
					selectedContacts.removeAll(checks);
				}

				// The label shows selected plus existing members.
				countView.setText(getString(R.string.group_record_contact_count, (selectedContacts.size() + existingCount) + ""));
			}

			// The row's checkable layout mirrors whatever state the ListView ended with after the
			// steps above.
			viewHolder.checkLayout.setChecked(listView.isItemChecked(position));
			return convertView;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView alphaView;
			TextView nameView;
			TextView phoneView;
			ImageView photoView;
			TextView photoNameView;
			CheckableRelativeLayout checkLayout;
			ImageView checkedImage;
		}
	}
}
