/*
 * Shows the signed-in user's conversations as a searchable list, newest first, and opens the
 * chosen conversation. queryContacts builds a filter and starts an asynchronous query; the
 * adapter's ChangeCursorHandler swaps the returned cursor in, and bindView draws each row from it.
 * A content observer, the search box, resume, and the two network loaders all re-run that query,
 * so every change reaches the list through the same path. The subscription conversation, jid
 * "-9999", is built locally from two server replies and opens a subscription screen instead of a
 * chat. Row data comes from the content provider, while avatars and subscription state come from
 * the shared HandlerUtil.dbUtil helper.
 */
package com.galtedex.wewe.ui;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.model.MessageContact;
import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.utils.HandlerUtil;

import java.io.StringReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myobfuscated.ActivityManager2;
import myobfuscated.ApiUrls;
import myobfuscated.AvatarUtil;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ContactInfo2;
import myobfuscated.ContactMessageStore;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.HttpHelper;
import myobfuscated.LoginChecker;
import myobfuscated.MessageProvider.Uris;
import myobfuscated.PubContent;
import myobfuscated.SubscribeItem;
import myobfuscated.TencentConfig;
import myobfuscated.TimeFormatter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageListActivity extends BaseActivity {

	private EditText searchBox;
	private ListView messageListView;
	/**
	 * When true, queryContacts adds contacts.missed_ms=1 to the filter, so only rows flagged as
	 * missed are listed.
	 */
	private boolean missedOnly = false;
	private int selectedPosition = -1;
	/**
	 * Owns the list cursor and the AsyncQueryHandler that every queryContacts call in this class
	 * passes in.
	 */
	private ContactAdapter contactAdapter;
	private SharedPreferences prefs;
	private Context context;
	private ContactObserver contactObserver;
	private String userName;
	private String localPhone;

	/**
	 * Opens the shared database helper before initViews. bindView and openChat read
	 * HandlerUtil.dbUtil without opening it themselves, so it must be ready before the first query
	 * can return.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager2.getInstance().addActivity(this);
		setContentView(R.layout.messagelist);
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		userName = StringUtils.parseName(prefs.getString("account_username", ""));
		localPhone = prefs.getString("local_phone", "");
		// The helper is static and shared across screens, so it may have been closed elsewhere; a
		// fresh one is opened in that case and replaces the old reference.
		if (HandlerUtil.dbUtil == null || HandlerUtil.dbUtil.isOpen() == false) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		if (!HandlerUtil.dbUtil.isInitialized()) {
			HandlerUtil.dbUtil.initialize();// 判断是否需要初始化
		}
		initViews();
	}

	/**
	 * 
	 * 方法描述：初始化界面控件，并设置监听器
	 */

	private void initViews() {
		searchBox = (EditText) findViewById(R.id.search_box);
		// Each keystroke starts a new filtered query with the current text. The matching rows
		// arrive later through ChangeCursorHandler.
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				queryContacts(contactAdapter.getQueryHandler(), s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contactAdapter.notifyDataSetChanged();
			}
		});
		messageListView = (ListView) findViewById(R.id.messagelist);
		// The adapter starts with no cursor, so the list stays empty until the first asynchronous
		// query returns.
		contactAdapter = new ContactAdapter(this, null);
		queryContacts(contactAdapter.getQueryHandler(), null);
		messageListView.setAdapter(contactAdapter);
		registerForContextMenu(messageListView);
		// Returning true marks the long press as handled whatever the row is. For the subscription
		// row nothing else happens.
		messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final MessageContact contact = getContactAt(position);
				// getContactAt returns null for a position it cannot read, and getJid is called on
				// the result here before any null check.
				if (!"-9999".equals(contact.getJid())) {// 不是“订阅号”
					final View v1 = View.inflate(context, R.layout.dialog_one_item_of_long_click, null);
					final Dialog dialog = DialogUtil.createDialog(context, v1);
					TextView item0Text = (TextView) v1.findViewById(R.id.item0_tx_dialog);
					LinearLayout item0 = (LinearLayout)v1.findViewById(R.id.item0_ll_dialog);
					item0Text.setText("删除聊天记录");
					item0.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (contact != null) {
								ContactMessageStore messageStore = new ContactMessageStore(context.getContentResolver());
								messageStore.deleteMessagesByJid(contact.getJid());
							}
							// The broadcast goes out after every dismissal, even when no contact
							// was found, so listeners recount missed messages.
							context.sendBroadcast(new Intent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
						}
					});
				}
				return true;
			}
		});
		// Rows that cannot be read from the cursor are ignored.
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageContact contact = getContactAt(position);
				if (contact != null) {
					openChat(contact);
				}
			}
		});

		//判断是否有动态内容需要显示，如果有，则刷新动态内容对接界面
		loadDynamicMessages();
		// Both loaders post to the server and, when the reply arrives, insert into the
		// subscription conversation and re-query. Neither one waits for the other.
		loadSubscribeMessages();
	}

	/**
	 * The observer watches the joined contacts/messages URI and its descendants. It is created
	 * here and removed in onStop, so it only refreshes the list while the screen is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		contactObserver = new ContactObserver(new Handler());
		getContentResolver().registerContentObserver(Uris.CONTACTS_WITH_MESSAGES, true, contactObserver);
	}

	@Override
	protected void onStop() {
		// Unregisters the same instance created in onStart. Each start creates a new observer, so
		// the two calls must stay paired.
		getContentResolver().unregisterContentObserver(contactObserver);
		super.onStop();
	}

	/**
	 * Clears the search text, and through the TextWatcher that also starts an unfiltered query.
	 * The store is then refreshed, and the list is queried again so the rows reflect the refreshed
	 * state.
	 */
	@Override
	protected void onResume() {
		queryContacts(contactAdapter.getQueryHandler(), null);
		contactAdapter.notifyDataSetChanged();
		HandlerUtil.dbUtil.setCurrentUser(userName);
		searchBox.setText("");
		try {
			ContactMessageStore messageStore = new ContactMessageStore(getContentResolver());
			messageStore.refreshAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This second query runs after refreshAll, so a failure in refreshAll still leaves the
		// list re-queried.
		queryContacts(contactAdapter.getQueryHandler(), null);
		contactAdapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("MessageListActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("MessageListActivity");
		MobclickAgent.onPause(this);
		DialogUtil.dismissLoading();
		super.onPause();
	}

	/**
	 * Passing null to changeCursor makes the CursorAdapter close the cursor it holds.
	 */
	@Override
	protected void onDestroy() {
		contactAdapter.changeCursor(null);
		super.onDestroy();
	}

	/**
	 * Handles three cases. The subscription row clears its unread flag and opens the subscription
	 * screen. Any other row except "69705" needs a login first. Otherwise the row must end up with
	 * a phone number before a chat opens.
	 */
	private void openChat(MessageContact contact) {
		if ("-9999".equals(contact.getJid())) {
			MobclickAgent.onEvent(context, "wewedynamic");//加入到友盟云统计中
			try {
				ContactMessageStore messageStore = new ContactMessageStore(getContentResolver());
				messageStore.setUnreadFlag("-9999", 0);
				queryContacts(contactAdapter.getQueryHandler(), null);
				contactAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<SubscribeItem> subscribeList = HandlerUtil.dbUtil.querySubscribes(TencentConfig.SUBSCRIBE_TYPE);
			Intent intent = new Intent(context, SubscribeDetailActivity.class);
			// Each pass overwrites the same four extras, so the intent carries the values of the
			// last subscription returned. If the list is empty, it carries none.
			for (SubscribeItem item : subscribeList) {
				intent.putExtra("subscribe_name", item.getName());
				intent.putExtra("subscribe_old_id", item.getOldId());
				intent.putExtra("subscribe_new_id", item.getNewId());
				intent.putExtra("subscribe_type_id", item.getTypeId());
			}
			startActivity(intent);
			context.sendBroadcast(new Intent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
		} else if (!LoginChecker.isLoggedIn(context) && !"69705".equals(contact.getJid())) {
			LoginChecker.showLoginPrompt(context);
		} else {
			// A row without a phone gets one from saveUserPhone. If that fails, the contact row
			// may have been deleted and the user only sees a toast.
			if (TextUtils.isEmpty(contact.getPhone())) {
				String phone = saveUserPhone(contact.getName(), contact.getJid());
				contact.setPhone(phone);
			}
			if (TextUtils.isEmpty(contact.getPhone())) {
				Toast.makeText(this, R.string.forein_reg_phone_not_null, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, ChattingActivity.class);
			Log.d("zh", "weweid:"+contact.getJid());
			// Jids containing "phoneMsg" open the chat by number alone. Other jids pass the jid,
			// the phone, and a display name that falls back to the phone, plus a flag when kf_plat
			// is set.
			if(contact.getJid().contains("phoneMsg")){
				intent.putExtra("jump_messagelist_flag", "yes");
				intent.putExtra("number", contact.getPhone());
			}else{
				intent.putExtra("key_jid", contact.getJid());
				intent.putExtra("key_phone_number", contact.getPhone());
				intent.putExtra("key_kefu_name", TextUtils.isEmpty(contact.getName()) ? contact.getPhone() : contact.getName());
				if (!TextUtils.isEmpty(contact.getKfPlat())) {
					intent.putExtra("jump_customer_service_flag", "yes");
				}
			}
			startActivity(intent);
		}
	}

	/**
	 * Resolves a phone for a jid. A number already stored for the jid wins. Otherwise the first
	 * argument is used if PhoneNumberUtils accepts it as a global number, and either choice is
	 * written to the contact row. If neither works, the contact row is deleted and null is
	 * returned. Any exception also yields null.
	 */
	private String saveUserPhone(String phone, String jid) {
		try {
			DatabaseHelper databaseHelper = HandlerUtil.dbUtil;
			String storedPhone = databaseHelper.getPhoneByJid(jid);
			if (!TextUtils.isEmpty(storedPhone)) {
				ContentValues values = new ContentValues();
				values.put("user_phone_number", storedPhone);
				getContentResolver().update(Uris.CONTACTS, values, "jid==?", new String[] { jid });
				return storedPhone;
			} else if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
				ContentValues values = new ContentValues();
				values.put("user_phone_number", phone);
				getContentResolver().update(Uris.CONTACTS, values, "jid==?", new String[] { jid });
				return phone;
			} else {
				// Reached when no usable number exists. Removing the row means it disappears from
				// the list on the next query.
				Uri uri = Uris.contactByJid.forJid(jid);
				getContentResolver().delete(uri, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the WHERE clause for the contacts/messages join and starts an asynchronous query
	 * ordered by latest_message_time, newest first. The rows reach the adapter through
	 * ChangeCursorHandler.onQueryComplete, and this method itself always returns null.
	 */
	private Cursor queryContacts(AsyncQueryHandler messageHandler, String search) {
		String[] args = null;
		StringBuilder where = new StringBuilder();
		// Joins on the contact's jid and excludes chat_type 101 as well as rows that carry a
		// record or message group id.
		String joinString = "contacts.jid" + "==" + "messages.contact_id";
		where.append(joinString).append(" AND ").append("messages.chat_type<>101");
		where.append(" AND ").append("contacts.record_group_id is null AND messages.message_group_id is null");

		if (!TextUtils.isEmpty(search)) {
			Collator.getInstance().setStrength(Collator.PRIMARY);
			String searchString = "%";
			final int numCols = 2;
			// Every character is escaped and surrounded by wildcards, so the characters match in
			// order with anything between them. For example, "a_b" becomes "%a%\_%b%", which
			// matches "a1_2b" but not "ab".
			for (int i = 0; i < search.length(); ++i) {
				searchString += search.substring(i, i + 1).replace("\\", "\\\\")
						.replace("%", "\\%").replace("_", "\\_")
						+ "%";
			}

			args = new String[numCols];
			// The same pattern is bound twice, once for the name and once for the phone column, in
			// the order the placeholders appear below.
			for (int i = 0; i < numCols; ++i) {
				args[i] = searchString;
			}

			StringBuilder sb = new StringBuilder();
			sb.append(" AND ").append(
					"(contacts.name LIKE ? ESCAPE '\\' OR contacts.user_phone_number LIKE ? ESCAPE '\\')");
			where.append(sb);
		}

		if (this.missedOnly) {
			where.append(" AND ").append("contacts.missed_ms=1");
		}
		final String order = "contacts.latest_message_time DESC";
		// Token 0 and a null cookie are passed, so onQueryComplete treats every reply the same
		// way. Later replies replace earlier ones in the order they complete.
		messageHandler.startQuery(
				0,
				null,
				Uris.CONTACTS_WITH_MESSAGES,
				ContactMessageStore.contactProjection,
				where.toString(),
				args,
				order);
		return null;
	}

	/**
	 * Deletes the selected row's messages for the delete item, broadcasts a count change, and then
	 * falls through to the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_contactmessage:
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			MessageContact contact = getContactAt(menuInfo.position);
			if (contact != null) {
				ContactMessageStore messageStore = new ContactMessageStore(getContentResolver());
				messageStore.deleteMessagesByJid(contact.getJid());
			}
			sendBroadcast(new Intent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Reads jid, name, phone and kf_plat at the given position. It returns null when the position
	 * is out of range, and any exception, such as a missing cursor, is swallowed into null as
	 * well.
	 */
	public MessageContact getContactAt(int pos) {
		Cursor c = contactAdapter.getCursor();
		try {
			if (c.moveToPosition(pos)) {
				String jid = c.getString(c.getColumnIndex("jid"));
				String name = c.getString(c.getColumnIndex("name"));
				String phone = c.getString(c.getColumnIndex("user_phone_number"));
				String kfPlat = c.getString(c.getColumnIndex("kf_plat"));
				MessageContact con = new MessageContact(jid);
				con.setName(name);
				con.setPhone(phone);
				con.setKfPlat(kfPlat);
				return con;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Re-runs the query on any provider change and keeps whatever text is in the search box, so an
	 * active filter survives updates.
	 */
	class ContactObserver extends ContentObserver {

		public ContactObserver(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			queryContacts(contactAdapter.getQueryHandler(), searchBox.getText().toString());
		}
	}

	/**
	 * Its cursor comes only from ChangeCursorHandler. changeCursor closes the previous cursor, so
	 * rows must not be read from a cursor kept across queries.
	 */
	class ContactAdapter extends CursorAdapter {

		private AsyncQueryHandler queryHandler;
		LayoutInflater inflater;

		public ContactAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			inflater = LayoutInflater.from(context);
			queryHandler = new ChangeCursorHandler(context.getContentResolver());
		}

		/**
		 * Holds each row's views so bindView can skip findViewById. newView stores one holder per
		 * inflated row in the view's tag.
		 */
		class ViewHolder {
			ImageView avatar;
			TextView photoName;
			TextView contactName;
			TextView numbersView;
			TextView lastTimeView;
			TextView lastTextView;
			ImageView dynamicNewIcon;
		}

		/**
		 * Fills one row. It reads the cursor columns, picks an avatar, chooses a name, builds a
		 * preview from chat_type, sets the time and the unread badge, and shows a saved draft
		 * instead of the preview when one exists.
		 */
		public void bindView(View view, Context context, Cursor cursor) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			final String name = cursor.getString(cursor.getColumnIndex("name"));
			final long timestamp = cursor.getLong(cursor.getColumnIndex("message_time"));
			final int numbers = cursor.getInt(cursor.getColumnIndex("miss_numbers"));
			final String mjid = cursor.getString(cursor.getColumnIndex("jid"));
			final int direction = cursor.getInt(cursor.getColumnIndex("direction"));
			String phone = cursor.getString(cursor.getColumnIndex("user_phone_number"));
			// Reopens the shared helper here as well, because rows can be bound after another
			// screen has closed it.
			if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
				HandlerUtil.dbUtil = new DatabaseHelper(MessageListActivity.this.context).open();
			}
			DatabaseHelper dbHelper = HandlerUtil.dbUtil;
			String photoNameStr = "";
			ContactInfo2 contactInfo = dbHelper.getContactInfo(mjid);
			// The stored contact photo is used only when it has more than 10 bytes. Smaller arrays
			// fall through to the phone-contact lookup.
			if (contactInfo != null && contactInfo.getPhoto() != null && contactInfo.getPhoto().length > 10) {
				Log.i("zh", "photo size:" + contactInfo.getPhoto().length);
				holder.avatar.setImageBitmap(AvatarUtil.decode(contactInfo.getPhoto()));
			} else {
				// The fallback looks up the phone contact's photo by number. Without it, a default
				// avatar is drawn and initials are taken from the name.
				int photoId = dbHelper.getPhotoId(phone, MessageListActivity.this.context);//对方的微聊号没有设置头像或手机联系人无头像
				if (photoId > 0) {
					byte[] photoBytes = dbHelper.getPhotoBytes(String.valueOf(photoId), MessageListActivity.this.context);
					if (photoBytes != null) {
						holder.avatar.setImageBitmap(AvatarUtil.decode(photoBytes));
					} else {
						holder.avatar.setImageBitmap(AvatarUtil.createDefault(null, MessageListActivity.this.context, phone));
						if (!TextUtils.isEmpty(name)) {
							String tempName = name.replaceAll(" ", "");
							if (!TextUtils.isEmpty(tempName)) {
								// With spaces removed, an all-ASCII letter or digit name gives its
								// first two characters, such as "Tom Lee" giving "To", or "A"
								// giving "A". Any other name gives its last character, so a
								// two-character Chinese name gives its second character.
								Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
								Matcher matcher = pattern.matcher(tempName);
								if (matcher.matches()) {
									if (tempName.length() > 1) {
										photoNameStr = tempName.substring(0, 2);
									} else {
										photoNameStr = tempName.substring(0, 1);
									}
								} else {
									photoNameStr = tempName.substring(tempName.length() - 1, tempName.length());
								}
							}
						}
					}
				} else {
					holder.avatar.setImageBitmap(AvatarUtil.createDefault(null, MessageListActivity.this.context, phone));
					if (!TextUtils.isEmpty(name)) {
						String tempName = name.replaceAll(" ", "");
						if (!TextUtils.isEmpty(tempName)) {
							Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
							Matcher matcher = pattern.matcher(tempName);
							if (matcher.matches()) {
								if (tempName.length() > 1) {
									photoNameStr = tempName.substring(0, 2);
								} else {
									photoNameStr = tempName.substring(0, 1);
								}
							} else {
								photoNameStr = tempName.substring(tempName.length() - 1, tempName.length());
							}
						}
					}
				}
			}
			if (!photoNameStr.isEmpty()) { // a named row's drawn avatar: its initials alone on the disc, not the number's digits
				holder.avatar.setImageBitmap(AvatarUtil.createDisc(photoNameStr, ""));
			}
			holder.photoName.setText(photoNameStr);
			String showName = name;
			// Unless CONTACT_READ_CONTROL is true, a row with a phone shows the number instead of
			// the name.
			if (!prefs.getBoolean("CONTACT_READ_CONTROL", false) && !TextUtils.isEmpty(phone)) {
				showName = String.valueOf(phone);
			}
			final int type = cursor.getInt(cursor.getColumnIndex("chat_type"));
			String lastText = "";
			// Chat type 200 shows a location label when latitude is set, and otherwise a picture
			// label that depends on direction. Type 300 shows a video label, 100 shows the text,
			// and 400, 500 and 600 share one label. Any other type leaves the preview empty.
			switch (type) {
			case 200:
				String address = cursor.getString(cursor.getColumnIndex("latitude"));
				if (!TextUtils.isEmpty(address)) {
					lastText = getString(R.string.chat_location);
				} else {
					lastText = direction == 0 ? getString(R.string.msglist_picmsg) : getString(R.string.msglist_to_picmsg);
				}
				break;
			case 300:
				lastText = direction == 0 ? getString(R.string.msglist_videomsg) : getString(R.string.msglist_to_videomsg);
				break;
			case 100:
				lastText = cursor.getString(cursor.getColumnIndex("text_content"));
				break;
			case 400:
				lastText =  getString(R.string.traceless_messagelist_last_msg);
				break;
			case 500:
				lastText =  getString(R.string.traceless_messagelist_last_msg);
				break;
			case 600:
				lastText =  getString(R.string.traceless_messagelist_last_msg);
				break;
			default:
				break;
			}
			// The jid "69705" always shows the kefu_name string, whatever the name or phone is.
			if (mjid.equals("69705")) {
				holder.contactName.setText(context.getString(R.string.kefu_name));
			} else {
				holder.contactName.setText(showName);
			}
			try {
				holder.lastTimeView.setText("" + TimeFormatter.formatChatTime(timestamp, context));
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// A zero count hides both indicators. The subscription row shows an icon instead of a
			// number, and other rows cap the badge, so 12 appears as "9+".
			if (numbers == 0) {
				holder.numbersView.setVisibility(View.GONE);
				holder.dynamicNewIcon.setVisibility(View.GONE);
			} else {
				if (mjid.equals("-9999")) {//订阅号
					holder.dynamicNewIcon.setVisibility(View.VISIBLE);
					holder.dynamicNewIcon.setImageResource(R.drawable.subscribe_new);
					holder.numbersView.setVisibility(View.GONE);
				} else {
					holder.numbersView.setVisibility(View.VISIBLE);
					holder.numbersView.setText(numbers > 9 ? "9+" : String.valueOf(numbers));
					holder.dynamicNewIcon.setVisibility(View.GONE);
				}
			}
			// Drafts live in a preferences file named after the jid, under temp_content. A
			// non-empty draft replaces the last-message preview.
			final SharedPreferences sp = MessageListActivity.this.context.getSharedPreferences(mjid, Context.MODE_PRIVATE);
			final String tempstr = sp.getString("temp_content", "");
			if (!TextUtils.isEmpty(tempstr)) {
				String temp = sp.getString("temp_content", "");
				SpannableStringBuilder style = new SpannableStringBuilder("[草稿]" + temp);
				// Colors characters 0 to 4, which is exactly the four-character "[草稿]" prefix.
				style.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.lastTextView.setText(style);
			} else {
				holder.lastTextView.setText(lastText);
			}
		}

		public AsyncQueryHandler getQueryHandler() {
			return queryHandler;
		}

		/**
		 * Inflates a row and caches its views once. bindView depends on the tag being a
		 * ViewHolder.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.avatar = (ImageView) view.findViewById(R.id.message_contact_icon);
			holder.photoName = (TextView) view.findViewById(R.id.message_photo_name);
			holder.contactName = (TextView) view.findViewById(R.id.message_contact_name);
			holder.numbersView = (TextView) view.findViewById(R.id.message_numbers);
			holder.lastTimeView = (TextView) view.findViewById(R.id.message_last_time);
			holder.lastTextView = (TextView) view.findViewById(R.id.message_text_last);
			holder.dynamicNewIcon = (ImageView) view.findViewById(R.id.message_dynamic_new);
			view.setTag(holder);
			return view;
		}

		/**
		 * Runs queries through the ContentResolver and hands every returned cursor to the adapter,
		 * including a null one.
		 */
		class ChangeCursorHandler extends AsyncQueryHandler {
			public ChangeCursorHandler(ContentResolver cr) {
				super(cr);
			}

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				changeCursor(cursor);
			}
		}
	}

	/** The subscription conversation ("-9999") carries its name 订阅号. */
	private void nameSubscription(ContactMessageStore messageStore) {
		// Called after each message insert for this jid, so the row carries the msglist_subscribe
		// name.
		MessageContact subscription = new MessageContact("-9999");
		subscription.setName(getString(R.string.msglist_subscribe));
		messageStore.saveContact(subscription, false);
	}

	/**
	 * Posts the user's id to the dynamic-content URL. If the reply holds a pubcont element with
	 * non-empty content, that text is stored as a message in the "-9999" conversation, named, and
	 * the list is re-queried.
	 */
	public void loadDynamicMessages() {
		new BaseAsyncTask(context) {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String runInBackground(Object... params) {
				List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				pairList.add(new BasicNameValuePair("userid", StringUtils.parseName(prefs.getString("account_username", ""))));
				return HttpHelper.post(ApiUrls.dynamicUrl, pairList, context);
			}
			@Override
			protected void onResult(String result) {
				Log.i("zh", "wewe动态返回:" + result);
				if (!TextUtils.isEmpty(result)) {
					// Returns null for unparsable replies or replies without a pubcont element,
					// and nothing is inserted in that case.
					PubContent item = parsePubContent(result);
					if (item != null && !TextUtils.isEmpty(item.getContent())) {
						try {
							ContactMessageStore messageStore = new ContactMessageStore(context.getContentResolver());
							Message message = new Message();
							// The remark field routes the message into the subscription
							// conversation.
							message.setRemark("-9999");
							message.setBody(item.getContent());
							messageStore.insertMessage(message);
							nameSubscription(messageStore);
							queryContacts(contactAdapter.getQueryHandler(), null);
							contactAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				super.onResult(result);
			}

			// The background step and the result step are routed to runInBackground and onResult,
			// and the result is cast back to the posted reply string.
			@Override
			protected Object doInBackground(Object[] params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}
		}.execute();
	}

	/**
	 * 
	 * 方法描述：解析动态内容xml数据
	 */

	public PubContent parsePubContent(String xmlData) {
		// Creates a PubContent at each pubcont start tag and sets its content from the text after
		// a content tag. A later pubcont replaces an earlier one. A content tag before any pubcont
		// throws, and the catch makes the method return null.
		PubContent pubContent = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pp = factory.newPullParser();
			pp.setInput(new StringReader(xmlData));
			int eventType = pp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String nodeName = pp.getName();
					if (nodeName.equals("pubcont")) {
						pubContent = new PubContent();
					} else if (nodeName.equals("content")) {
						// Moves to the event after the start tag, which holds the element's text.
						pp.next();
						pubContent.setContent(pp.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					String sname = pp.getName();
					if (sname.equals("pubcont"))
						break;
				}
				eventType = pp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pubContent;
	}

	/**
	 * 
	 * 方法描述：加载订阅文章
	 */

	public void loadSubscribeMessages() {
		// Posts the user's id to the subscribe URL and stores each returned item's newId by
		// typeId. For every stored subscription whose oldId is below its newId, it then inserts an
		// empty "-9999" message at the current time, marks the row unread and broadcasts a count
		// change.
		new BaseAsyncTask(context) {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String runInBackground(Object... params) {
				List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				pairList.add(new BasicNameValuePair("userid", StringUtils.parseName(prefs.getString("account_username", ""))));
				return HttpHelper.post(ApiUrls.subscribeUrl, pairList, context);
			}
			@Override
			protected void onResult(String result) {
				if (!TextUtils.isEmpty(result)) {
					ArrayList<SubscribeItem> itemList = parseSubscribeList(result);
					// The -1 arguments go to updateSubscribe unchanged, alongside each item's
					// typeId and newId.
					for (SubscribeItem item : itemList) {
						HandlerUtil.dbUtil.updateSubscribe(item.getTypeId(), -1, item.getNewId(), -1);
					}
					ArrayList<SubscribeItem> subscribeList = HandlerUtil.dbUtil.querySubscribes(TencentConfig.SUBSCRIBE_TYPE);
					for (SubscribeItem item : subscribeList) {
						// For example, a stored oldId of 3 and newId of 5 adds one unread
						// placeholder. Each such subscription adds its own message, so two
						// qualifying items insert two.
						if (item.getOldId() < item.getNewId()) {
							try {
								long currentTime = System.currentTimeMillis();
								ContactMessageStore messageStore = new ContactMessageStore(context.getContentResolver());
								Message message = new Message();
								message.setRemark("-9999");
								message.setSendTime(currentTime);
								message.setServerTime(currentTime);
								messageStore.insertMessage(message);
								nameSubscription(messageStore);
								messageStore.setUnreadFlag("-9999", 1);
								queryContacts(contactAdapter.getQueryHandler(), null);
								contactAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							context.sendBroadcast(new Intent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
						}
					}
				}
				super.onResult(result);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}
		}.execute();
	}

	/**
	 * 
	 * 方法描述：解析订阅数据
	 */

	public ArrayList<SubscribeItem> parseSubscribeList(String xmlData) {
		// Builds one SubscribeItem per wewe_MsgCenterDTO element from its CategoryId, Id and Issub
		// children, and adds it at the closing tag. A parse error returns the items finished so
		// far, or null if it happens before the document starts.
		ArrayList<SubscribeItem> subscribeList = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pp = factory.newPullParser();
			pp.setInput(new StringReader(xmlData));
			int eventType = pp.getEventType();
			SubscribeItem subscribeItem = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created at START_DOCUMENT, so even a document with no items
					// returns an empty list rather than null.
					subscribeList = new ArrayList<SubscribeItem>();
					break;
				case XmlPullParser.START_TAG:
					String nodeName = pp.getName();
					if (nodeName.equals("wewe_MsgCenterDTO")) {
						subscribeItem = new SubscribeItem();
					} else if (nodeName.equals("CategoryId")) {
						pp.next();
						subscribeItem.setTypeId(pp.getText());
					} else if (nodeName.equals("Id")) {
						pp.next();
						subscribeItem.setId(Integer.parseInt(pp.getText()));
					} else if (nodeName.equals("Issub")) {
						pp.next();
						subscribeItem.setOldId(Integer.parseInt(pp.getText()));
					}
					break;
				case XmlPullParser.END_TAG:
					String sname = pp.getName();
					// Adding at the end tag keeps a half-read element out of the list when parsing
					// stops early.
					if (sname.equals("wewe_MsgCenterDTO")) {
						subscribeList.add(subscribeItem);
						subscribeItem = null;
					}
					break;
				}
				eventType = pp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subscribeList;
	}

}
