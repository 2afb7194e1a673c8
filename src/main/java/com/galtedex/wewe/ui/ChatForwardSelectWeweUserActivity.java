/*
 * Lets the user pick several contacts and forwards one text, picture or video to each of them,
 * with the content and its type arriving as intent extras. Contacts load into contactList, either
 * synchronously or on a worker thread, and are redrawn on the main thread through refreshList and
 * ListAdapter.updateContacts, which also rebuilds the letter index. The side letter bar,
 * letterPositions/letterTitles and a floating overlay TextView together let the user jump to a
 * section. When the finish button is pressed, each checked row is turned into a Message that is
 * stored locally, has its conversation entry updated and is handed to the app's send service.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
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

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.MessageContact;
import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.CheckableRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import myobfuscated.ContactItem;
import myobfuscated.ContactMessageStore;
import myobfuscated.DialogButton;
import myobfuscated.DialogCallback;
import myobfuscated.AvatarLoader;
import myobfuscated.ContactNameLoader;
import myobfuscated.PhoneLoader;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;

/**
 *转发多选用户
 */
public class ChatForwardSelectWeweUserActivity extends Activity implements View.OnClickListener {

	private ListView listView;

	private MyLetterListView letterListView;

	private Handler handler;
	private HideOverlayTask hideOverlayTask;

	private WindowManager windowManager;
	private TextView overlayText;
	private TextView finishButton, returnButton;
	/**
	 * Maps an upper-case letter or "#" to the first row of that section; it is rebuilt by
	 * buildLetterIndex every time the list changes.
	 */
	private HashMap<String, Integer> letterPositions;
	/**
	 * Sized to the list and holding a letter only at rows that start a section, so it is read only
	 * with positions taken from letterPositions.
	 */
	private String[] letterTitles;
	private ListAdapter adapter;

	private String forwardFilePath;
	private String forwardText;
	private String forwardPicDesc;
	/**
	 * Expected to be 100 (text), 200 (picture) or 300 (video); any other value makes
	 * forwardSelected send nothing.
	 */
	private int forwardType;
	private int voiceDuration;
	/**
	 * accountId, contactName and contactJid are overwritten for each selected contact in
	 * forwardSelected, and later read by buildMessage, saveMessage and updateMessageContact.
	 */
	private String accountId;
	private String contactName;
	private String contactJid;
	public  ContactNameLoader nameLoader;

	public  PhoneLoader phoneLoader;

	private ContactMessageStore messageStore;

	private TextView readControlView;

	private SharedPreferences prefs;
	private String localPhone;

	private Context context;
	public AvatarLoader avatarLoader;

	private EditText searchEdit;

	private List<ContactItem> contactList = new ArrayList<ContactItem>();

	/**
	 * Incremented on the main thread for each search; a search result is applied only if its
	 * number is still the latest.
	 */
	private int searchSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_forward_contactlist);
		context = this;
		// The database helper is shared through HandlerUtil, so it is reopened here only if it is
		// missing or closed.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		messageStore = new ContactMessageStore(getContentResolver());
		avatarLoader = new AvatarLoader(context);
		phoneLoader = new PhoneLoader(context);
		nameLoader = new ContactNameLoader(context);

		letterPositions = new HashMap<String, Integer>();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		localPhone = prefs.getString("local_phone", "");

		handler = new Handler();

		Intent intent = getIntent();
		forwardType = intent.getIntExtra("forward_type", 0);
		forwardFilePath = intent.getStringExtra("forward_filepath");
		forwardText = intent.getStringExtra("forward_text");
		forwardPicDesc = intent.getStringExtra("forward_pic_des");
		voiceDuration = intent.getIntExtra("forward_voice_duration", 0);

		listView = (ListView) findViewById(R.id.list_view);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterScrollListener());
		hideOverlayTask = new HideOverlayTask();

		initOverlay();
		readControlView = (TextView) findViewById(R.id.contact_read_control);

		finishButton = (TextView) findViewById(R.id.message_forward_contact_finish);
		finishButton.setOnClickListener(this);

		returnButton = (TextView) findViewById(R.id.message_forward_contact_return_btn);
		returnButton.setOnClickListener(this);

		// loadContacts may fill contactList synchronously; the worker below queries only if the
		// list is still empty, then posts refreshTask back to the main thread.
		loadContacts();
		new Thread(new Runnable() {

			public void run() {
				if (contactList.size() == 0) {
					contactList = HandlerUtil.dbUtil.getContacts(getContentResolver());
				}
				handler.post(refreshTask);
			}
		}).start();

		searchEdit = (EditText) findViewById(R.id.message_forward_contact_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Single quotes are stripped before the text is passed to searchContacts.
				final String searchText = searchEdit.getText().toString().replace("'", "").trim();
				// For example, typing "a" starts search 1 and then "ab" starts search 2; if the
				// results for "a" arrive last, seq 1 no longer equals searchSeq and they are
				// dropped.
				final int seq = ++searchSeq;
				new Thread(new Runnable() {

					public void run() {
						final List<ContactItem> result = HandlerUtil.dbUtil.searchContacts(searchText, context.getContentResolver());
						handler.post(new Runnable() {
							public void run() {
								if (seq == searchSeq) {
									contactList = result;
									refreshList(contactList);
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	/**
	 * Runs on the main thread after the background contact load, so the adapter and views are only
	 * touched from that thread.
	 */
	Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			refreshList(contactList);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			overlayText.setVisibility(View.INVISIBLE);
			// The overlay was added straight to the WindowManager in initOverlay, so it stays
			// attached until it is removed here.
			windowManager.removeView(overlayText);
			if (adapter != null) {
				avatarLoader.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void forwardSelected() {
		// In multiple-choice mode this array can still hold rows whose value is false after they
		// were unchecked, which is why valueAt is tested below.
		SparseBooleanArray positions = listView.getCheckedItemPositions();
		if (positions != null) {
			final int total = positions.size();
			if (total != 0) {
				for (int i = 0; i < total; i++) {
					final int key = positions.keyAt(i);
					if (positions.valueAt(i)) {
						// Checked positions index into contactList, which is the same list the
						// adapter received in updateContacts.
						contactName = contactList.get(key).getName();
						contactJid = contactList.get(key).getWeweId();
						accountId = HandlerUtil.dbUtil.getAccountId(contactJid);
						// A match shows a toast and returns, so finish() is skipped and any
						// contacts handled earlier in the loop have already been sent.
						if ("69705".equals(accountId)) {
							Toast.makeText(context, R.string.chatting_kefu_not_click_recording, Toast.LENGTH_SHORT).show();
							return;
						}
						// Each branch builds, saves and sends a separate message for the current
						// contact.
						if (forwardType == 100) {
							forwardText(forwardText);
						} else if (forwardType == 200) {
							forwardPicture(forwardFilePath);
						} else if (forwardType == 300) {
							forwardVideo(forwardFilePath);
						}

					}
				}
				// The activity closes only after every checked row has been processed.
				finish();
			} else {
				showAlert("请选择好友");
			}

		} else {
			showAlert("请选择好友");
		}

	}

	public void loadContacts() {
		// The list is filled only after the user has allowed contact reading; otherwise the letter
		// bar is hidden and the prompt view opens the permission dialog.
		final boolean showContactsNow = prefs.getBoolean("CONTACT_READ_CONTROL", false);
		if (showContactsNow) {
			if (contactList.size() == 0) {
				contactList = HandlerUtil.dbUtil.getContacts(getContentResolver());
			}
		} else {
			letterListView.setVisibility(View.GONE);
			readControlView.setVisibility(View.VISIBLE);
			readControlView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showReadControlDialog();
				}
			});
		}
		// The adapter is created even for an empty list, so refreshList can call updateContacts on
		// it later.
		adapter = new ListAdapter(contactList);
		listView.setAdapter(adapter);
	}

	private void refreshList(List<ContactItem> contacts) {
		// The preference is read again because showReadControlDialog may have turned it on since
		// loadContacts ran.
		boolean showContactsNow = prefs.getBoolean("CONTACT_READ_CONTROL", false);
		if (showContactsNow) {
			letterListView.setVisibility(View.VISIBLE);
			readControlView.setVisibility(View.GONE);
			listView.setItemsCanFocus(false);
			// Multiple-choice mode is what makes getCheckedItemPositions in forwardSelected report
			// the selected rows.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Old choices are cleared because their positions refer to the list that is being
			// replaced.
			listView.clearChoices();
			adapter.updateContacts(contactList);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
		} else {
			letterListView.setVisibility(View.GONE);
			readControlView.setVisibility(View.VISIBLE);
			readControlView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showReadControlDialog();
				}
			});
		}
	}

	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlayText = (TextView) inflater.inflate(R.layout.contact_list_overlay_letter, null);
		overlayText.setVisibility(View.INVISIBLE);

		// With the not-focusable and not-touchable flags the floating letter never takes input, so
		// touches reach the list beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, lp);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_forward_contact_return_btn:
			onBackPressed();
			break;
		case R.id.message_forward_contact_finish:
			forwardSelected();
			break;
		}

	}

	class ListAdapter extends BaseAdapter {
		private List<ContactItem> contacts;
		private LayoutInflater inflater;

		/**
		 * Swaps the backing list, rebuilds the letter index for it and redraws the rows.
		 */
		public void updateContacts(List<ContactItem> contacts) {
			this.contacts = contacts;
			buildLetterIndex(contacts);
			ListAdapter.this.notifyDataSetChanged();
		}

		/**
		 * The letter index is built from the list passed in, and rebuilt by updateContacts when
		 * the list is swapped.
		 */
		public ListAdapter(List<ContactItem> contacts) {
			this.inflater = LayoutInflater.from(context);
			this.contacts = contacts;
			buildLetterIndex(contacts);
		}

		/**
		 * For sort keys "Amy", "Anna", "Bob", the letters are A, A, B, giving A→0 and B→2, with
		 * letterTitles[0]="A" and letterTitles[2]="B".
		 */
		private void buildLetterIndex(List<ContactItem> contacts) {
			letterPositions = new HashMap<String, Integer>();
			letterTitles = new String[contacts.size()];
			for (int i = 0; i < contacts.size(); i++) {
				String currentLetter = getLetterIndex(contacts.get(i).getSortKey());

				// Row 0 is compared with " ", which getLetterIndex never returns, so the first row
				// always starts a section.
				String previousLetter = i - 1 >= 0 ? getLetterIndex(contacts.get(i - 1).getSortKey()) : " ";
				if (!previousLetter.equals(currentLetter)) {
					String letterIndex = getLetterIndex(contacts.get(i).getSortKey());
					letterPositions.put(letterIndex, i);
					letterTitles[i] = letterIndex;
				}
			}

		}

		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			return contacts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ContactViewHolder tag, so every field, the header
		 * visibility and the check state are set again on each call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ContactViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.message_forward_contact_list_item, null);
				viewHolder = new ContactViewHolder();

				viewHolder.alphaView = (TextView) convertView.findViewById(R.id.message_forward_contact_alpha);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.message_forward_contact_contactname);
				viewHolder.phoneView = (TextView) convertView.findViewById(R.id.message_forward_contact_phonenumber);
				viewHolder.photoView = (ImageView) convertView.findViewById(R.id.message_forward_contact_photo);
				viewHolder.photoNameView = (TextView) convertView.findViewById(R.id.contact_photo_name);
				viewHolder.checkLayout = (CheckableRelativeLayout) convertView.findViewById(R.id.message_forward_check_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContactViewHolder) convertView.getTag();
			}
			ContactItem item = contacts.get(position);
			viewHolder.nameView.setText(item.getName());
			// The section header is shown only when this row's letter differs from the row above,
			// using the same rule as buildLetterIndex.
			String currentStr = getLetterIndex(contacts.get(position).getSortKey());
			String previewStr = position - 1 >= 0 ? getLetterIndex(contacts.get(position - 1).getSortKey()) : " ";
			if (!previewStr.equals(currentStr)) {
				viewHolder.alphaView.setVisibility(View.VISIBLE);
				viewHolder.alphaView.setText(currentStr);
			} else {
				viewHolder.alphaView.setVisibility(View.GONE);
			}
			avatarLoader.loadAvatar(item, viewHolder.photoView);
			nameLoader.loadName(item, viewHolder.photoNameView);
			phoneLoader.loadPhone(item, viewHolder.phoneView, null);
			ListView list = (ListView) parent;
			// The check state comes from the ListView's choice state rather than from the recycled
			// view.
			viewHolder.checkLayout.setChecked(list.isItemChecked(position));
			return convertView;
		}

		private class ContactViewHolder {
			TextView alphaView;
			TextView nameView;
			TextView phoneView;
			ImageView photoView;
			TextView photoNameView;
			CheckableRelativeLayout checkLayout;
		}

		/**
		 * Null or blank keys give "#"; otherwise the first non-space character decides, e.g. "
		 * bob" gives "B" and "1abc" gives "#".
		 */
		private String getLetterIndex(String str) {
			String letter;
			if (str == null) {
				letter = "#";
			} else {
				if (str.trim().length() == 0) {
					letter = "#";
				} else {
					char section = str.trim().substring(0, 1).charAt(0);
					Pattern pattern = Pattern.compile("^[A-Za-z]+$");
					if (pattern.matcher(section + "").matches()) {
						letter = (section + "").toUpperCase();
					} else {
						letter = "#";
					}
				}
			}
			return letter;
		}

	}

	public void showAlert(String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			// Confirm only closes the dialog so the user can choose again; cancel closes the whole
			// activity.
			builder.setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showReadControlDialog() {
		// Confirming saves the permission flag, redraws the list with the current contactList and,
		// if the service handler exists, sends it message 2.
		DialogButton confirmButton = new DialogButton("", new DialogCallback() {
			@Override
			public void onClick() {
				readControlView.setVisibility(View.GONE);
				// allow show contacts
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("CONTACT_READ_CONTROL", true);
				editor.commit();
				// refresh list view
				refreshList(contactList);
				if (HandlerUtil.serviceHandler != null) {
					HandlerUtil.serviceHandler.sendEmptyMessage(2);
				}
			}
		});
		DialogButton cancelButton = new DialogButton("", null);
		DialogUtil.showConfirmDialog(this, confirmButton, cancelButton);
	}

	private Message buildMessage(Integer type) {
		// The recipient address is built from the accountId that forwardSelected looked up for the
		// current contact.
		String jid = accountId + "@im.example";
		Message message = new Message(jid, 200);
		message.setType(type);
		message.setDirection(1);
		// The same millisecond timestamp serves as the message id, the chat time and the message
		// time.
		long messageId = System.currentTimeMillis();
		long timeNow = Long.valueOf(messageId);
		message.setMessageId(messageId);
		message.setChatTime(messageId);
		message.setMessageTime(timeNow);
		message.setStatus(1);
		message.setLocalPhone(localPhone);
		return message;
	}

	/**
	 * The message is stored before updateMessageContact, which uses the message time as the
	 * conversation's latest time.
	 */
	private void saveMessage(Message message) {
		message.setContactId(accountId);
		messageStore.saveMessage(message);
		updateMessageContact(accountId, message.getMessageTime());
	}

	class LetterScrollListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no contacts have no entry, so touching them neither scrolls nor shows
			// the overlay.
			if (letterPositions.get(s) != null) {
				int position = letterPositions.get(s);
				listView.setSelection(position);
				overlayText.setText(letterTitles[position]);
				overlayText.setVisibility(View.VISIBLE);
				// Removing the pending hide task first means each new touch keeps the overlay
				// visible for another 1500 ms.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1500);
			}
		}

	}

	class HideOverlayTask implements Runnable {

		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}

	}

	/**
	 * The conversation entry is saved with zero unread and status 0, using the name and contact
	 * jid of the contact currently being forwarded to.
	 */
	private void updateMessageContact(String jid, long time) {
		Logger.info("zh", "updateMessageContact jid:" + jid);
		MessageContact contact = new MessageContact(jid);
		contact.setTime(time);
		contact.setStatus(0);
		contact.setUnreadCount(0);
		contact.setName(contactName);
		contact.setJid(jid);
		contact.setContactJid(contactJid);
		messageStore.saveContact(contact, true);
	}

	private void sendMessage(Message message) {
		// The analytics event name depends on the global call-recording flag; the message is sent
		// in both cases.
		if (WeweApplication.isCallRecording) {
			MobclickAgent.onEvent(ChatForwardSelectWeweUserActivity.this, "callrecording");
		} else {
			MobclickAgent.onEvent(ChatForwardSelectWeweUserActivity.this, "message");
		}
		Intent i = new Intent("com.galtedex.wewe.intent.action.SEND_MESSAGE");
		i.putExtra("message", message);
		i.setPackage(context.getPackageName()); // deliver only to this app's service
		startService(i);
	}

	private void forwardText(String text) {
		final Message message = buildMessage(100);
		message.setBody(text);
		saveMessage(message);
		sendMessage(message);
	}

	private void forwardPicture(String imagePath) {
		// If the file is missing, only a toast is shown and no message is stored or sent for this
		// contact.
		if (new File(imagePath).exists()) {
			final Message message = buildMessage(200);
			message.setPicPath(imagePath);
			if (!TextUtils.isEmpty(forwardPicDesc)) {
				message.setPicDescription(forwardPicDesc);
			}
			saveMessage(message);
			sendMessage(message);
		} else {
			Toast.makeText(this, R.string.chatting_getpic_fail, Toast.LENGTH_SHORT).show();
		}

	}

	private void forwardVideo(String videopath) {
		if (new File(videopath).exists()) {
			final Message message = buildMessage(300);
			// The video path and length are stored in the message's voice path and duration
			// fields.
			message.setVoicePath(videopath);
			message.setVoiceDuration(voiceDuration);
			saveMessage(message);
			sendMessage(message);
		} else {
			Toast.makeText(this, R.string.chatting_getvedio_fail, Toast.LENGTH_SHORT).show();
		}

	}
}
