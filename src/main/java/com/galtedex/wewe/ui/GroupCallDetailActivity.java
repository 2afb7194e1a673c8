/*
 * Shows a saved call group's members in a grid, lets the user pick whom to ring, edit the
 * membership, save the members as a new group and start a group call over HTTP. Members are read
 * from the shared database helper on background threads and posted back through the handler, where
 * showMembers rebuilds the adapter and preselects the rows. MemberAdapter.toggleCheck keeps
 * selectedContacts in step with its checked array. The call button joins the selected numbers,
 * buildCallParams signs them, startCall posts them and parseResponse reads the msg or error
 * element of the XML reply. A reply with msg opens the in-call screen under request code 1, and
 * returning from it reloads the members.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.galtedex.wewe.wiget.smartpopupwindow.SmartPopupWindow;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myobfuscated.AccountConfig;
import myobfuscated.ApiUrls;
import myobfuscated.BaseAsyncTask;
import myobfuscated.CallBackUtil;
import myobfuscated.ContactPhotoLoader;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.ScreenUtil;
import myobfuscated.HttpHelper;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GroupCallDetailActivity extends Activity implements
		OnClickListener {
	/**
	 * Page name passed to the analytics start and end calls in onResume and onPause.
	 */
	private final String tag = GroupCallDetailActivity.class.getSimpleName();
	private SharedPreferences prefs;
	private TextView titleView, editButton;
	private RelativeLayout callButton;
	private TextView returnButton;
	private GridView memberGrid;
	/**
	 * Replaced with a new list by each background load rather than changed in place; a row whose
	 * group_contact_id is -1 is drawn as the add-member cell, not as a contact.
	 */
	private ArrayList<ContentValues> members = new ArrayList<ContentValues>();
	/**
	 * Contacts ticked for calling; filled by toggleCheck, cleared by showMembers before it
	 * reselects and again after a call screen has been opened.
	 */
	private ArrayList<ContentValues> selectedContacts = new ArrayList<ContentValues>();
	private String username, localPhone, groupName;
	private boolean editMode = false;
	private Handler handler;
	private int groupId;
	private EditText addContactInput;
	private Context context;
	/**
	 * Overwritten by every getView call and only read within that same call.
	 */
	private ViewHolder holder;
	private MemberAdapter adapter;
	private int[] screenSize;
	/**
	 * Sets a grid adapter, so it must run on the UI thread; the background loads post it through
	 * the handler.
	 */
	Runnable refreshRunnable = new Runnable() {
		public void run() {
			showMembers(members);
		}
	};
	/**
	 * Scroll position remembered so that a rebuilt adapter can return the grid to it through
	 * setSelection.
	 */
	public int firstVisiblePosition = 0;
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Recorded only once scrolling stops, so the position is not rewritten on every scroll
			// step.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				firstVisiblePosition = memberGrid.getFirstVisiblePosition();
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_call_detail);
		context = GroupCallDetailActivity.this;
		handler = new Handler();
		// The helper is shared static state; it is opened again here if it is missing or closed,
		// before the loader thread below uses it.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		screenSize = ScreenUtil.getScreenSize(this); // 获取屏幕高宽
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Smack's parseName keeps the part of the stored XMPP address before the '@'; that name is
		// sent as the caller id and fed into the request digest.
		username = StringUtils.parseName(prefs.getString("account_username",
				null));
		localPhone = prefs.getString("local_phone", "");
		Intent intent = getIntent();
		// A missing extra gives group 0.
		groupId = intent.getIntExtra("group_id", 0);
		groupName = intent.getStringExtra("group_name");
		titleView = (TextView) findViewById(R.id.group_call_detail_title);
		titleView.setText(groupName);
		editButton = (TextView) findViewById(R.id.group_call_detail_edit);
		editButton.setOnClickListener(this);
		callButton = (RelativeLayout) findViewById(R.id.group_call_detail_call_btn);
		callButton.setOnClickListener(this);
		returnButton = (TextView) findViewById(R.id.group_call_detail_return_btn);
		returnButton.setOnClickListener(this);
		// init gridview member
		memberGrid = (GridView) findViewById(R.id.group_call_detail_gridview);
		memberGrid.setOnScrollListener(scrollListener);
		// The first load also refreshes the group's contacts from the content resolver before
		// reading them; reloadMembers only reads.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HandlerUtil.dbUtil.refreshGroupContacts(groupId,
						getContentResolver());
				members = HandlerUtil.dbUtil.getGroupMembers(groupId, localPhone);
				handler.post(refreshRunnable);
			}
		}).start();

		// The tip keeps appearing until its second button stores false under this key.
		if(prefs.getBoolean("groupcall_tips", true)){
			showTipsDialog();
		}
	}

	/**
	 * Counts reload requests so that only the newest result is shown: if load 1 and load 2 are
	 * both running, load 2 sets this to 2, and load 1's result fails the 1 == 2 check and is
	 * dropped. The counter is read and written only in code that runs on the UI thread.
	 */
	private int reloadGeneration = 0;

	public void reloadMembers() {
		final int generation = ++reloadGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ContentValues> result = HandlerUtil.dbUtil.getGroupMembers(groupId, localPhone);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (generation == reloadGeneration) {
							members = result;
							refreshRunnable.run();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Releases the old adapter's photo loader before replacing it, then preselects rows by
	 * toggling every index. toggleCheck skips index 0 and does not add rows with id -1, so for
	 * rows [0, A, B, add-cell] only A and B end up in selectedContacts.
	 */
	private void showMembers(List<ContentValues> members) {
		if (adapter != null) {
			adapter.imageLoader.release();
		}
		adapter = new MemberAdapter(members);
		memberGrid.setAdapter(adapter);
		memberGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.toggleCheck(position);
			}
		});
		memberGrid.setSelection(firstVisiblePosition);
		// Emptied before reselection so the list matches the new adapter's states instead of
		// gaining duplicates.
		selectedContacts.clear();
		for (int i = 0; i < GroupCallDetailActivity.this.members.size(); i++) {
			adapter.toggleCheck(i);
		}
	}

	private int popupGravity;
	private int popupOffsetX;
	private int popupOffsetY;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_call_detail_return_btn: {
			onBackPressed();
			break;
		}
		case R.id.group_call_detail_edit: {
			// Leaving edit mode; the redraw hides the delete icons.
			if (editMode) {
				editMode = false;
				editButton
						.setText(getString(R.string.group_call_detail_operation));
				adapter.notifyDataSetChanged();
			} else {
				// This window is only used for its width and height, which toMeasureSpec turns
				// into measure specs for the popup content.
				SmartPopupWindow measureWindow = new SmartPopupWindow(this);
				View root = LayoutInflater.from(this).inflate(
						R.layout.popupwindow_group_call_detail, null, false);
				root.measure(toMeasureSpec(measureWindow.getWidth()),
						toMeasureSpec(measureWindow.getHeight()));
				popupGravity = Gravity.START;
				// Lines up the popup's right edge with the anchor's: an anchor 100 px wide and
				// content 160 px wide give -60.
				popupOffsetX = v.getWidth() - root.getMeasuredWidth();
				popupOffsetY = 0;
				final SmartPopupWindow popupWindow = SmartPopupWindow.Builder.build(this, root).createPopupWindow();
				popupWindow.showAtAnchorView(v, SmartPopupWindow.BELOW, SmartPopupWindow.ALIGN_RIGHT);

				((RelativeLayout) root
						.findViewById(R.id.group_call_member_edit_btn))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								editMode = true;
								editButton
										.setText(getString(R.string.group_call_detail_finish));
								adapter.notifyDataSetChanged();
							}
						});
				((RelativeLayout) root
						.findViewById(R.id.group_call_save_group_btn))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								showSaveGroupDialog();
							}
						});
			}
			break;
		}
		case R.id.group_call_detail_call_btn: { // 点击呼叫
			// Joins the formatted numbers with commas and skips entries with no phone; isFirst
			// puts a comma only between numbers, so A "123", B empty and C "456" give "123,456"
			// after formatting.
			StringBuffer callNumberBuffer = new StringBuffer();
			boolean isFirst = true;
			for (ContentValues member : selectedContacts) {
				if (!TextUtils.isEmpty(member
						.getAsString("group_contact_phone"))) {
					if (!isFirst)
						callNumberBuffer.append(",");
					callNumberBuffer.append(StringUtil.formatPhone(member
							.getAsString("group_contact_phone")));
					isFirst = false;
				}
			}
			Logger.info("zh",
					"callNumberBuffer: " + callNumberBuffer.toString());
			// Checks run in order: network first, then an empty selection, then any '#' in the
			// joined numbers, which blocks the call.
			if (NetworkUtil.isNetworkAvailable(context)) {
				if (!TextUtils.isEmpty(callNumberBuffer.toString())) {
					if (callNumberBuffer.toString().contains("#")) {
						Toast.makeText(context, "您输入的某个号码非法！",
								Toast.LENGTH_SHORT).show();
					} else {
						startCall(buildCallParams(callNumberBuffer.toString()));
					}
				} else {
					Toast.makeText(context, "请选择呼叫号码！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(GroupCallDetailActivity.this,
						R.string.init_reg_not_net, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(GroupCallDetailActivity.this);
		// Reloads on every resume so that changes made on other screens show up.
		reloadMembers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(GroupCallDetailActivity.this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (adapter != null) {
			adapter.imageLoader.release();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			break;
		// Request code 1 is used by both the call screen and the add-contact screen; the list is
		// reloaded whatever result code comes back.
		case 1:
			reloadMembers();
			break;
		default:
			break;
		}
	}

	/**
	 * @category 开始群呼通话
	 */
	public void startCall(final List<NameValuePair> params) {
		// execute gets a placeholder argument; the list that is posted is the params argument of
		// startCall, captured by the anonymous class.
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
			protected String runInBackground(Object... args) {
				MobclickAgent.onEvent(context, "groupcall");
				// 参数中含有密码，只记录参数个数
				Logger.debug("zh",
						"群呼params:" + params.size());
				// Returns the response body as a string, which onResult parses on the UI thread.
				return HttpHelper.post(ApiUrls.GROUP_CALL_URL, params, context);

			}

			@Override
			protected void onResult(String result) {
				Logger.verbose("zh", "result:" + result);
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An unparsable reply yields an empty map, so neither key is found and the generic
				// failure toast is shown.
				HashMap<String, String> xmlData = parseResponse(result);
				String msg = xmlData.get("msg");
				if (xmlData.get("msg") != null) {
					Logger.info("zh",
							"selelist:"
									+ String.valueOf(selectedContacts
											.size()));
					// 插入通话记录数据库
					if (selectedContacts != null && selectedContacts.size() == 1) {
						String calledName = selectedContacts.get(0)
								.getAsString("group_contact_name");
						String phone = selectedContacts.get(0)
								.getAsString("group_contact_phone");
						CallBackUtil.placeCallback(phone, TextUtils.isEmpty(calledName) ? phone
								: calledName, GroupCallDetailActivity.this);
					}
					// msg must contain at least one ':'; the part before the first colon goes out
					// as session_id and the part after it as ip_id.
					String[] msgInfo = msg.split(":");

					ContentValues contentValues = new ContentValues();
					contentValues.put("call_state",
							Integer.valueOf(2));// 标志位
					contentValues.put("group_contact_name", "发起人");
					contentValues.put("group_contact_phone", localPhone);
					// Puts an initiator entry carrying the local phone at index 0, with the same
					// call_state 2 that toggleCheck sets on chosen members.
					selectedContacts.add(0, contentValues);

					Intent intent = new Intent(context,
							GroupCallInComingActivity.class);
					intent.putParcelableArrayListExtra("group_select_call",
							selectedContacts);
					intent.putExtra("session_id", msgInfo[0]);
					intent.putExtra("ip_id", msgInfo[1]);
					intent.putExtra("group_id", groupId);
					intent.putExtra("group_name", groupName);
					startActivityForResult(intent, 1);
					// Cleared once it has been handed to the call screen; the grid's ticks stay
					// until the reload that follows the return.
					selectedContacts.clear();
				} else {
					if (xmlData.get("error") != null) {
							Toast.makeText(context, xmlData.get("error"),
									Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.init_reg_failture,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage(getString(R.string.group_call_start_progress));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}

		}.execute(new Object());

	}

	/**
	 * @category 构建群呼参数
	 */
	public List<NameValuePair> buildCallParams(String phoneNumbers) {
		// validate is a digest of username, numbers, password and a fixed suffix, in that order;
		// any change to a field or to the order gives a different digest.
		String password = prefs.getString("account_password", "");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("weweid", this.username));
		params.add(new BasicNameValuePair("pwd", password));
		params.add(new BasicNameValuePair("called", phoneNumbers));
		params.add(new BasicNameValuePair("validate", StringUtil.digest(this.username
				+ phoneNumbers + password + "<validate-salt>")));
		return params;
	}

	/**
	 * @category 解析群呼回复参数
	 */
	public HashMap<String, String> parseResponse(String xml) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			// Records the text of any msg or error element in the reply, with a later element of
			// the same name replacing an earlier one. Any exception, such as a null or malformed
			// reply, is caught, and whatever was collected so far is returned.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("msg".equals(xmlPullParser.getName())) {
						data.put("msg", xmlPullParser.nextText());
					} else if ("error".equals(xmlPullParser.getName())) {
						data.put("error", xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Caches one grid cell's subviews; it is stored on the cell with setTag and fetched again when
	 * the cell is reused.
	 */
	class ViewHolder {
		TextView nameText;
		TextView phoneText;
		ImageView photoView;
		ImageView checkedImage;
		ImageView deleteImage;
		RelativeLayout checkLayout;
		RelativeLayout addMemberLayout;

		private ViewHolder() {
		}
	}

	class MemberAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContentValues> contacts;
		/**
		 * Indexed by row position and sized once in the constructor, so a changed member list
		 * needs a new adapter, which showMembers supplies.
		 */
		private boolean[] checkedStates;
		public ContactPhotoLoader imageLoader;

		public MemberAdapter(List<ContentValues> contacts) {
			inflater = LayoutInflater.from(context);
			imageLoader = new ContactPhotoLoader(context);
			this.contacts = contacts;
			checkedStates = new boolean[this.contacts.size()];
			for (int i = 0; i < this.contacts.size(); i++) {
				checkedStates[i] = false;
			}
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.group_call_detail_item,
						null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.group_call_detail_contactname);
				holder.phoneText = (TextView) convertView
						.findViewById(R.id.group_call_detail_phonenumber);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.group_call_detail_photo);
				holder.checkedImage = (ImageView) convertView
						.findViewById(R.id.group_call_detail_checked_image);
				holder.deleteImage = (ImageView) convertView
						.findViewById(R.id.group_call_detail_detele_image);
				holder.checkLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_call_detail_check_layout);
				holder.addMemberLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_call_detail_add_member_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContentValues contact = contacts.get(position);
			// Every row must carry group_contact_id, since the Integer is unboxed for this
			// comparison; -1 marks the add-member cell.
			if (contact.getAsInteger("group_contact_id") != -1) {
				holder.checkLayout.setVisibility(View.VISIBLE);
				holder.addMemberLayout.setVisibility(View.GONE);
				imageLoader.loadPhoto(contact, holder.photoView);
				// With CONTACT_READ_CONTROL on, the top line shows the contact's name; otherwise
				// the phone number fills both lines.
				if (prefs.getBoolean("CONTACT_READ_CONTROL", false)) {
					holder.nameText.setText(contact
							.getAsString("group_contact_name"));
				} else {
					holder.nameText.setText(contact
							.getAsString("group_contact_phone"));
				}

				holder.phoneText.setText(contact
						.getAsString("group_contact_phone"));
				// Set on every call so a reused cell does not keep the check image of the row it
				// showed before.
				holder.checkedImage.setImageResource(checkedStates[position] ? R.drawable.group_call_check
						: R.drawable.group_call_uncheck); // viewholder重用问题
				// Row 0 can never be selected, because toggleCheck ignores it, so it gets no check
				// image and no delete icon.
				if (position == 0) {
					holder.checkedImage.setImageResource(0);
				}
				// editmode
				if (editMode) {
					holder.deleteImage.setVisibility(View.VISIBLE);
					if (position == 0) {
						holder.deleteImage.setVisibility(View.GONE);
					}
				} else {
					holder.deleteImage.setVisibility(View.GONE);
				}
			} else {
				holder.checkLayout.setVisibility(View.GONE);
				holder.addMemberLayout.setVisibility(View.VISIBLE);
				holder.addMemberLayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								showAddContactDialog();
								// focusInput runs 200 ms after the dialog is shown, to focus its
								// input and raise the keyboard.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										focusInput();
									}
								}, 200);
							}
						});
			}
			// Bound again on every getView so it holds this row's contact. It deletes the member
			// from the database, drops it from the selection and reloads, which rebuilds the
			// adapter.
			holder.deleteImage.setOnClickListener(new OnClickListener() { // 删除实体
						@Override
						public void onClick(View v) {
							Logger.info("zh",
									"click me~~~~"
											+ contact.getAsInteger("group_contact_id"));
							HandlerUtil.dbUtil.deleteGroupMember(contact
									.getAsInteger("group_contact_id"));
							selectedContacts.remove(contact);
							reloadMembers();
						}
					});

			return convertView;
		}

		/**
		 * Flips a row's state; index 0 and out-of-range values below it are ignored. Ticking a
		 * real member sets call_state 2 on its values and adds it to selectedContacts; unticking
		 * removes it if present; the redraw then updates the check images.
		 */
		public void toggleCheck(int position) {
			if (position > 0) {
				checkedStates[position] = !checkedStates[position];
				ContentValues contactValues = contacts.get(position);
				if (checkedStates[position]) {
					if (contactValues.getAsInteger("group_contact_id") != -1) {
						contactValues.put("call_state",
								Integer.valueOf(2));
						selectedContacts.add(contactValues);
					}
				} else {
					if (selectedContacts.contains(contactValues)) {
						selectedContacts.remove(contactValues);
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	private static int toMeasureSpec(int size) {
		// WRAP_CONTENT maps to UNSPECIFIED and any other value to EXACTLY, so a window width of
		// 300 becomes an exact spec of 300.
		int mode = (size == ViewGroup.LayoutParams.WRAP_CONTENT) ? View.MeasureSpec.UNSPECIFIED
				: View.MeasureSpec.EXACTLY;
		return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size),
				mode);
	}

	/**
	 * Adding one number goes through checks in order: not the local phone, fewer than 30 members
	 * (count 30 fails the > 29 test), not empty, and not already in the group. The dialog closes
	 * whichever branch is taken.
	 */
	private void showAddContactDialog() {
		View view = View.inflate(context, R.layout.dialog_add_groupcall_contact,
				null);
		final Dialog dialog = DialogUtil.createDialog(context, view);
		addContactInput = (EditText) view
				.findViewById(R.id.dialog_groupcall_edit);
		((TextView) view.findViewById(R.id.dialog_groupcall_add_one))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!addContactInput.getText().toString()
								.equals(localPhone)) {
							if (HandlerUtil.dbUtil
									.getGroupMemberCount(groupId) > 29) {
								Toast.makeText(context,
										"此分组已存在30个好友！",
										Toast.LENGTH_SHORT).show();
							} else if (!TextUtils.isEmpty(addContactInput
									.getText().toString())) {
								if (!HandlerUtil.dbUtil
										.isContactInGroup(addContactInput.getText().toString(),
												groupId)) {
									HandlerUtil.dbUtil
											.addGroupMember(groupId,
													addContactInput.getText()
															.toString(),
													getContentResolver());
									reloadMembers();
								} else {
									Toast.makeText(context, "此电话号码已存在！",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else
							Toast.makeText(context, "不要添加本机号码！", Toast.LENGTH_SHORT)
									.show();
						dialog.dismiss();
					}
				});
		((TextView) view.findViewById(R.id.dialog_groupcall_add_more))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the multi-select screen under request code 1, so onActivityResult
						// reloads the members on return.
						Intent intent = new Intent(context,
								GroupCallAddContactActivity.class);
						intent.putExtra("group_id", groupId);
						intent.putExtra("jump_addcontact_flag", 1);
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});
		((TextView) view.findViewById(R.id.dialog_groupcall_cancel))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	public void focusInput() {
		// Does nothing if the add-contact dialog has never been opened.
		if (addContactInput != null) {
			addContactInput.setFocusable(true);
			addContactInput.setFocusableInTouchMode(true);
			addContactInput.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) addContactInput
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(addContactInput, 0);
		}
	}

	private void showSaveGroupDialog() {
		View view = View
				.inflate(context, R.layout.dialog_group_detail_save_group, null);
		final Dialog dialog = DialogUtil.createDialog(context, view);
		// The name field and warning are looked up through the dialog, while the buttons are
		// looked up through the inflated view.
		final EditText nameEdit = (EditText) dialog
				.findViewById(R.id.group_detail_save_group_name);
		final TextView warnView = (TextView) dialog
				.findViewById(R.id.dialog_group_detail_save_warn);
		((TextView) view.findViewById(R.id.dialog_group_detail_save_confim_btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						String groupName = nameEdit.getText().toString();
						// Checks run in order: longer than 10 characters, a name already in use,
						// then an empty name; the first failing check sets the warning and the
						// dialog stays open.
						if (groupName.length() > 10) {
							warnView.setText("会议组名应小于10个字");
						} else if (HandlerUtil.dbUtil
								.isGroupNameExists(groupName)) {
							warnView.setText("会议组名已存在");
						} else if (TextUtils.isEmpty(groupName)) {
							warnView.setText("请输入会议组名");
						} else {
							ArrayList<ContentValues> insertContacts = new ArrayList<ContentValues>();
							// createGroup returns the new group's id, which every copied member
							// row refers to. Add-member cells and the local phone number are left
							// out of the copy.
							int insGroupId = HandlerUtil.dbUtil
									.createGroup(groupName);
							for (ContentValues contentValues : members) {
								String cellPhone = contentValues
										.getAsString("group_contact_phone");
								if (contentValues
										.getAsInteger("group_contact_id") != -1
										&& !AccountConfig.getLocalPhone(context, "").equals(
												cellPhone)) {
									ContentValues insertValues = new ContentValues();
									insertValues.put("group_id", insGroupId);
									insertValues.put("contact_name",
											contentValues
													.getAsString("group_contact_name"));
									insertValues.put("contact_phone",
											contentValues
													.getAsString("group_contact_phone"));
									insertContacts.add(insertValues);
								}
							}
							HandlerUtil.dbUtil
									.saveContacts(insertContacts);
							// Success is judged by the id alone; the dialog only closes when it is
							// positive.
							if (insGroupId > 0) {
								Toast.makeText(context, "保存会议组成功！",
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							} else {
								Toast.makeText(context,
										"会议组名称不能重复或插入失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		((TextView) view
				.findViewById(R.id.dialog_group_detail_save_cancel_btn))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
	}

	private void showTipsDialog(){
		View view = View.inflate(context, R.layout.dialog_contact_restore,
				null);
		final Dialog dialog = DialogUtil.createDialog(context, view);
		((TextView) view.findViewById(R.id.dialog_title)).setText("温馨提示");
		((TextView) view.findViewById(R.id.dialog_restore_text_view)).setText("接听来电后，返回微微该页面管理电话会议，可以增减参与人员，对特定人员静音处理等");
		TextView confimButton = ((TextView) view
				.findViewById(R.id.dialog_edit_confim_btn));
		confimButton.setText("确定");
		confimButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		TextView cancelButton = ((TextView) view
				.findViewById(R.id.dialog_edit_cancel_btn));
		cancelButton.setText("不再提示");
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before the dialog closes.
				Editor editor = prefs.edit();
				editor.putBoolean("groupcall_tips", false);
				editor.commit();
				dialog.dismiss();
			}
		});
	}

}
