/*
 * Lets the user tick messages from one conversation and delete them, together with the image or
 * voice file a message points to. The contact id comes from the launching intent. loadMessages
 * binds a MessageAdapter over the shared messages list and starts an asynchronous query through
 * its QueryHandler. onQueryComplete refills the list, rebuilds the checked flags to the new size
 * and refreshes the view. A ContentObserver registered in onStart and removed in onStop reruns
 * that query whenever the message data changes, so deletions appear without a manual reload.
 * onPause marks the conversation read and broadcasts a missed-count change.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.services.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import myobfuscated.ContactMessageStore;
import myobfuscated.ProviderContract;
import myobfuscated.StoragePaths;
import myobfuscated.ActivityManager2;

public class EditMessageActivity extends Activity {
	private TextView backButton;
	private TextView contactNameView;
	private RelativeLayout deleteButton;
	private ListView messageList;
	private MessageAdapter adapter;
	private String contactJid;
	private String contactDisplayName;
	private MessageObserver messageObserver;
	private String TAG = "EditMessageActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		ActivityManager2.getInstance().addActivity(this);
		// Extras are read first because contactDisplayName is needed for the title text set below.
		readIntentExtras();
		setContentView(R.layout.edit_messages);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.chatting_title_bar);
		
		backButton = (TextView)findViewById(R.id.chatting_bar_back);
		contactNameView = (TextView)findViewById(R.id.chatting_contact_name);
		contactNameView.setText(contactDisplayName);
		messageList = (ListView)findViewById(R.id.chatting_history_lv);
		deleteButton = (RelativeLayout) findViewById(R.id.delete_ms_button);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditMessageActivity.this.onBackPressed();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the ticked rows; with none, a toast replaces the dialog. Otherwise, e.g.
				// three ticked rows give a prompt formatted from R.string.dialog_delete_msgnum
				// with 3.
				int count = adapter.getCheckedCount();
				if (count > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							EditMessageActivity.this);
					builder.setTitle(R.string.chatting_delete_content);
					builder.setMessage(getString(R.string.dialog_delete_msgnum,
							count));
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// After the rows are deleted the flags are cleared; the list
									// itself is refreshed when the observer sees the provider
									// change and queries again.
									adapter.deleteCheckedMessages();
									adapter.resetChecked();
								}
							}).setNegativeButton(R.string.chatting_cancel, null).show();
				} else {
					Toast.makeText(EditMessageActivity.this, R.string.dialog_select_msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		loadMessages();
	}
	
	@Override
	protected void onStart() {
		// A new observer on each start, paired with the unregister in onStop, so changes are
		// followed only while the screen is started.
		messageObserver = new MessageObserver(new Handler());
		Uri uri = ProviderContract.Chat.Messages.CONTENT_URI;
		// Passing true also reports changes on URIs below CONTENT_URI, such as the per-contact URI
		// that deleteCheckedMessages deletes through.
		getContentResolver().registerContentObserver(uri, true,
				messageObserver);
		super.onStart();
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
		// Every pause marks this contact's messages read, then sends the count-change broadcast
		// action.
		new ContactMessageStore(getContentResolver())
                .markAsRead(contactJid); 
		sendBroadcast(new Intent(
				"com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		getContentResolver().unregisterContentObserver(messageObserver);
	}
	
	class MessageObserver extends ContentObserver {
		public MessageObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Reruns the same contact query; the rows arrive in QueryHandler.onQueryComplete.
			queryMessages(adapter.getQueryHandler(), contactJid);

		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_editmessage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit_item_all:
			AlertDialog.Builder builder = new AlertDialog.Builder(EditMessageActivity.this);
			builder.setTitle(R.string.chatting_delete_content);
			builder.setMessage(R.string.dialog_delete_allmsg);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {  
							// Every position from 0 to getCount()-1 is set true in checkedItems,
							// and the same delete and reset as the delete button then run.
							for (int i=0; i<adapter.getCount(); i++) {
								adapter.holder.checkBox.setImageResource(R.drawable.check_message);
								adapter.checkedItems.put(i, true);
							}
							adapter.deleteCheckedMessages();
							adapter.resetChecked();
						}
					}).setNegativeButton(R.string.chatting_cancel, null).show();
			break;
		default:
			break;
		}  
		return super.onOptionsItemSelected(item);    
	}  
	
	// RELOADS THE MESSAGES WHEN AN ASYNCHRONOUS QUERY COMPLETES
	class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Builds a map sized to the reloaded list with every value false, then copies true flags
		 * at positions still in range. Flags follow position, not message: a tick at position 5
		 * survives a reload only if the list still has at least six rows.
		 */
		private void updateCheckedItems() {
			SparseBooleanArray sp = new SparseBooleanArray();
			for (int i=0; i<messages.size(); i++) {
				sp.put(i, false);
			}
			for (int i=0; i<sp.size(); i++) {
				if (adapter.checkedItems.get(i)) {
					sp.put(i, true);
				}
			}
			adapter.setCheckedItems(sp);
		}
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			readMessages(cursor);
			updateCheckedItems();
			// Runs only after both the list and the flags are replaced, so getView reads matching
			// sizes.
			adapter.notifyDataSetChanged();
		}
	}

	class MessageAdapter extends BaseAdapter {
		private List<Message> messages;
		private AsyncQueryHandler queryHandler;
		private Context context;
		/**
		 * Keyed by list position. getCheckedCount and deleteCheckedMessages loop i from 0 to
		 * size()-1 and call get(i), so they rely on the keys being exactly those positions, which
		 * resetChecked and updateCheckedItems set up.
		 */
		public SparseBooleanArray checkedItems = new SparseBooleanArray();
		/**
		 * Holds the holder of the most recently bound row; getView reassigns it on every call.
		 */
		ViewHolder holder = null;
		
		public MessageAdapter(Context context, List<Message> list) {
			this.context = context;
			this.messages = list;
			queryHandler = new QueryHandler(context.getContentResolver());
		}

		public AsyncQueryHandler getQueryHandler() {
			return queryHandler;
		}
		
		public int getCheckedCount() {
			int count = 0;
			for (int i=0; i<checkedItems.size(); i++) {
				if (checkedItems.get(i)) count++;
			}
			return count;
		}
		/**
		 * Clears, then stores false for every position, so the key set again matches 0..size()-1.
		 */
		public void resetChecked() {
			checkedItems.clear();
			for (int i=0; i<messages.size(); i++) {
				checkedItems.put(i, false);
			}
		}
		
		public void setCheckedItems(SparseBooleanArray sp) {
			checkedItems = sp;
		}
		
		/**
		 * For each ticked position, deletes at most one file: the voice path if set, otherwise the
		 * picture path. For example, an image message with an empty voice path and a set picture
		 * path loses that picture file. It then deletes the database row on the contact's URI.
		 */
		public void deleteCheckedMessages() {
			Uri uri = Uri.withAppendedPath(ProviderContract.Chat.Messages.CONTENT_URI,
					contactJid); 
			for (int i=0; i<checkedItems.size(); i++) {
				Message message = messages.get(i); 
				String imgPath = message.getSummary();
				String voicePath = message.getDetail();
				// REMOVE THE ATTACHED FILE, THEN THE RECORD IN THE DB
				if (checkedItems.get(i)) {
					if (imgPath == null || "".equals(imgPath)) {
						imgPath = null;
					}
					if (voicePath == null || "".equals(voicePath)) {
						voicePath = imgPath;
					}
					if (voicePath != null) {
						File f = new File(voicePath);
						if (f.exists()) {
							f.delete();
						} 
					}
					// readMessages stores each row's _id in the message's retry count, so this
					// selection targets that one row.
					String selection = "_id=="+message.getRetryCount();
					getContentResolver().delete(uri, selection, null);
				}
			}
		}
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override 
		public long getItemId(int position) {
			// The position doubles as the id; the rows have no stable id here.
			return position;
		}

		/**
		 * Rows use one of six layouts: picture (200), voice (300) or text for any other type, each
		 * in a from layout for direction 0 and a to layout otherwise.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			final Message message = messages.get(position);
			// REUSE THE VIEW WHEN ITS HOLDER MATCHES THE MESSAGE'S TYPE AND DIRECTION
			if (view == null || (holder = (ViewHolder) view.getTag()).direction != message.getState()
					|| (holder = (ViewHolder) view.getTag()).type != message.getChatType()) {
				holder = new ViewHolder();
				
				holder.type = message.getChatType();
				// IMAGE MESSAGES
				if (message.getChatType() == 200) {
					if (message.getState() == 0) {
						holder.direction = 0;
						view = LayoutInflater.from(context)
								.inflate(R.layout.check_chatting_item_from_picture, null);
					}
					else {
						holder.direction = 1;
						view = LayoutInflater.from(context)
								.inflate(R.layout.check_chatting_item_to_picture, null);
					}
					holder.imageView = (ImageView)view.findViewById(R.id.chatting_content_iv);
				} 
				// VOICE MESSAGES
				else if (message.getChatType() == 300) {
					if (message.getState() == 0) {
						holder.direction = 0;
						view = LayoutInflater.from(context)
								.inflate(R.layout.check_chatting_item_from_voice, null);
					} else {
						holder.direction = 1;
						view = LayoutInflater.from(context)
								.inflate(R.layout.check_chatting_item_to_voice, null);
					}
					holder.textView = (TextView)view.findViewById(R.id.chatting_content_itv);
					holder.animView = (TextView)view.findViewById(R.id.chatting_voice_play_anim_tv);
				}
				// TEXT MESSAGES
				else {
					if (message.getState() == 0) {
						holder.direction = 0;
						view = LayoutInflater.from(context)
								.inflate(R.layout.check_chatting_item_from, null);
					} else {
						holder.direction = 1;
						view = LayoutInflater.from(context)
								.inflate(R.layout.check_chatting_item_to, null);
					}
					holder.textView = (TextView)view.findViewById(R.id.chatting_content_itv);
				}
				
				holder.checkBox = (ImageView)view.findViewById(R.id.messsage_check_box);
				view.setTag(holder);
			}
		    
			// SET DATA TO HOLDER -------------------
			if (message.getChatType() == 200) {
				// Decodes the picture from its pic_path at 64 by 64 each time the row is bound.
				holder.imageView.setImageBitmap(StoragePaths.decodeScaledBitmap(message.getSummary(), 64, 64));
			}
			
			if (message.getChatType() == 300) {
				String voiceSpan = message.getVoiceDuration() + "''";
				FrameLayout.LayoutParams lym = (FrameLayout.LayoutParams)holder.animView.getLayoutParams();
				// The width grows 2 per unit of voice duration above a base of 80: a duration of
				// 10 gives 10*2+80 = 100, with the label 10''.
				lym.width = message.getVoiceDuration() * 2 + 80;
				holder.animView.setLayoutParams(lym);
				holder.textView.setText(voiceSpan);
			} 
				
			if (message.getChatType() == 100) {
				holder.textView.setText(message.getBody());
			}
			
			// Copied into a final local so the listener toggles this row's checkbox, with this
			// bind's position captured.
			final ImageView checkBox = holder.checkBox; 
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleItem(checkBox, position);
				}
			});
			
			// The image is set from checkedItems on every bind, so recycled views show the state
			// of the row they now display.
			if (checkedItems.get(position)) {
				holder.checkBox.setImageResource(R.drawable.check_message);
			} else {
				holder.checkBox.setImageResource(R.drawable.uncheck_message);
			}
			return view; 
		}
		
		/**
		 * Flips the flag at position (a missing key reads as false) and swaps the image. The
		 * checkbox's own listener and the row click listener in loadMessages both use it.
		 */
		public void toggleItem(ImageView checkBox, int position) {
			if (!checkedItems.get(position)) {
				checkBox.setImageResource(R.drawable.check_message);
				checkedItems.put(position, true);
			} else {
				checkBox.setImageResource(R.drawable.uncheck_message);
				checkedItems.put(position, false);
			}
		}
		
		class ViewHolder {
			int direction;
			int type;
			TextView textView;
			ImageView imageView;
			ImageView checkBox;
			TextView animView;
		}
	}
	
	/**
	 * Shared by reference with the adapter; readMessages replaces its contents in place, so the
	 * adapter sees new rows without being rebuilt.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();  
	
	private void loadMessages() {
		adapter = new MessageAdapter(this, messages);
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				ImageView checkBox = (ImageView) view
						.findViewById(R.id.messsage_check_box);  
				adapter.toggleItem(checkBox, position);
			}
		});
		queryMessages(adapter.getQueryHandler(), contactJid);
	}     
	
	/**
	 * Queries the contact-specific URI with contact_id bound as an argument, ordered by
	 * message_time. onQueryComplete ignores the token 0 and the null cookie.
	 */
	private void queryMessages(AsyncQueryHandler queryHandler, String contactJid) {
		StringBuilder selection = new StringBuilder(); 
		selection.append("contact_id==?");
		String[] selectionArgs = new String[] { contactJid };
		Uri queryUri = ProviderContract.Chat.Messages.buildContactUri(contactJid); 
		queryHandler.startQuery(0, null, queryUri, ContactMessageStore.PROJECTION, selection.toString(), selectionArgs, "message_time");
	}
	
	/**
	 * Builds a new list from the cursor and then swaps it into messages. If reading stops partway,
	 * the rows read so far are kept, and the cursor is closed either way. Columns go into Message
	 * fields by name: _id into retry count, pic_path into summary, voice_path into detail and
	 * direction into state, which deleteCheckedMessages and getView read back.
	 */
	private void readMessages(Cursor cursor) {
		ArrayList<Message> contacts = new ArrayList<Message>();
		try { 						 
			while (cursor.moveToNext()) {
				Message message = new Message();
				message.setRetryCount(cursor.getInt(cursor.getColumnIndex("_id")));
				message.setChatType(cursor.getInt(cursor.getColumnIndex("chat_type")));
				message.setSummary(cursor.getString(cursor.getColumnIndex("pic_path")));
				message.setDetail(cursor.getString(cursor.getColumnIndex("voice_path")));
				message.setVoiceDuration(cursor.getInt(cursor.getColumnIndex("voice_duration")));
				message.setSendTime(cursor.getLong(cursor.getColumnIndex("chat_time")));
				message.setServerTime(cursor.getLong(cursor.getColumnIndex("message_time"))); 
				message.setBody(cursor.getString(cursor.getColumnIndex("text_content")));
				message.setState(cursor.getInt(cursor.getColumnIndex("direction")));
				contacts.add(message);
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		messages.clear();
		messages.addAll(contacts);
	}
	
	/**
	 * key_jid picks the conversation for queries, deletes and markAsRead; key_display_name fills
	 * the title bar.
	 */
	private void readIntentExtras() {
		contactJid = this.getIntent().getExtras().getString("key_jid");
		contactDisplayName = this.getIntent().getExtras().getString("key_display_name");
	}

}
