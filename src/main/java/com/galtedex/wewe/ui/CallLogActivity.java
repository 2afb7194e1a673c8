/*
 * Shows the call history for either one phone number or every number of one contact, chosen from
 * the launching Intent's "phone" or "contactId" extra, and lets the user redial an entry or clear
 * the whole history. Each onResume calls loadCallLogs, which queries the system call log through
 * the ContentResolver into CallLogEntry lists and hands them to a new CallLogAdapter. The adapter
 * groups rows by day, using the yyyy-MM-dd text stored on each entry. Clearing asks for
 * WRITE_CALL_LOG, confirms with a dialog and deletes on a background thread, then posts message 0
 * to the handler so the list reloads on the main thread.
 */
package com.galtedex.wewe.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import myobfuscated.CallLogEntry;
import myobfuscated.ContactPhone;
import myobfuscated.DialogCallback;
import myobfuscated.DialogButton;
import myobfuscated.CallManager;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.PermissionGrantListener;
import myobfuscated.PermissionRationale;
import myobfuscated.PermissionRequest;
import myobfuscated.PermissionRequest2;
import myobfuscated.StringUtil;
import myobfuscated.ActivityManager2;

public class CallLogActivity extends Activity implements OnClickListener {
	
	private Button returnButton;
	private TextView cleanButton;
	private BaseAdapter adapter;
	ListView listView;
	/**
	 * Filter taken from the Intent on each load; a non-empty phone number takes precedence over
	 * contactId.
	 */
	private String phoneNumber;
	/**
	 * 0 is the getLongExtra default, so any value of 0 or below means no contact was passed.
	 */
	private long contactId;
	private RelativeLayout emptyLayout;
	private final String pageName = "CallDetailsActivity"; 
	private Context context;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log);
		MainTabActivity.refreshBadges();
		ActivityManager2.getInstance().addActivity(this);
		// Opens the shared database helper if it is missing or closed, because the clear path
		// reads contact phones from it.
		if(HandlerUtil.dbUtil==null||!HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		context = this;
		returnButton = (Button) findViewById(R.id.call_detail_return_btn);
		returnButton.setOnClickListener(this);
		cleanButton = (TextView) findViewById(R.id.detail_clean_calllogs);
		cleanButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.call_detail_list);
		emptyLayout = (RelativeLayout) findViewById(R.id.call_log_empty_layout);
		// Publishes this screen's handler in a static slot so other code can ask it to reload;
		// onDestroy clears the slot.
		HandlerUtil.refreshCallDetailHandler = handler;
	}
	
	/**
	 * Rebuilds the list from scratch on every call; it is run from onResume and again when the
	 * handler receives message 0.
	 */
	public void loadCallLogs() {
			Intent intent = getIntent();
			phoneNumber = intent.getStringExtra("phone");
			contactId = intent.getLongExtra("contactId", 0);
			if(!TextUtils.isEmpty(phoneNumber)) {
				List<CallLogEntry> itemList = getCallLogsByNumber(StringUtil.formatPhone(phoneNumber));
				showCallLogs(itemList);
			} else if(contactId>0) {
				List<CallLogEntry> itemList = getContactCallLogs(String.valueOf(contactId));
				// Entries for a contact are concatenated one number at a time, so they must be
				// re-sorted newest first across all numbers.
				Collections.sort(itemList, new Comparator() {
					public int compare(Object lhs, Object rhs) {
						return comparCallLogEntry((CallLogEntry) lhs,
								(CallLogEntry) rhs);
					}
					private int comparCallLogEntry(CallLogEntry entry1, CallLogEntry entry2) {
						// Compares the millisecond timestamps as decimal strings, with entry2
						// first, which gives descending order.
						return String.valueOf(entry2.getDate())
								.compareTo(String.valueOf(entry1.getDate()));
					}
				});
				showCallLogs(itemList);
			}
			
			// If neither extra is usable, no adapter is set and the list shows the empty layout.
			listView.setEmptyView(emptyLayout);
			listView.setOnItemClickListener(new OnItemClickListener(){

				public void onItemClick(AdapterView<?> adapterView, View itemView,
						int position, long id) {
					CallLogEntry entry = (CallLogEntry) adapterView.getItemAtPosition(position);
					// Tapping a row dials the number stored on the entry, which is the formatted
					// number that was queried.
					CallManager.getInstance().dial(entry.getNumber(), CallLogActivity.this, false);
				}
				
			});

	}
	
	private String formatDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}
	
	/**
	 * Missed calls always get the fixed missed-call text; otherwise 0 seconds means the call was
	 * cancelled. For 125 s, 125/60=2 and 125%60=5 give "2分5秒"; exactly 60 s is not greater than
	 * 60, so it shows "60秒".
	 */
	public String formatCallDuration(int callType,long duration) {
		String callDuration;
		if(callType==CallLog.Calls.MISSED_TYPE) {
			callDuration = "未接来电";
		} else {
			if(duration==0) {
				callDuration = "取消通话";
			} else {
				if(duration>60) {
					callDuration = duration/60 + "分" + duration%60 + "秒";
				} else {
					callDuration = duration + "秒";
				}
			}
		}
		return callDuration;
	}
	
	/**
	 * Starts with the incoming icon, so any type other than incoming, outgoing or missed also
	 * shows it.
	 */
	private int getCallTypeIcon(int callType) {  
        int id = R.drawable.call_in;  
        if(CallLog.Calls.INCOMING_TYPE == callType) {  
            id = R.drawable.call_in;
        } else if(CallLog.Calls.OUTGOING_TYPE == callType) {  
            id = R.drawable.call_out;  
        } else if(CallLog.Calls.MISSED_TYPE == callType) {  
            id = R.drawable.call_missed;  
        }  
        return id;  
    } 
	
	/**
	 * Looks up every phone number of the contact in the contacts provider, then appends that
	 * number's call log rows; errors are printed and whatever was gathered so far is returned.
	 */
	public List<CallLogEntry> getContactCallLogs(String contactId) {
		List<CallLogEntry> callLogList = new ArrayList<CallLogEntry>();
		Cursor phoneCursor = null;
		try {
			String[] colPn = { ContactsContract.CommonDataKinds.Phone.NUMBER };
			// Limits Data rows to phone entries so that other data kinds of the same contact are
			// skipped.
			String selection = ContactsContract.Data.MIMETYPE + "='"
					+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
					+ "' and " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID
					+ "=?";
			phoneCursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, colPn, selection,
					new String[] { contactId }, null);
			if (phoneCursor != null) {
                phoneCursor.moveToFirst();
                while (!phoneCursor.isAfterLast()) {
                	String phoneNumber = phoneCursor
							.getString(phoneCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                	// Formats each number the same way as the single-number path so the
                	// exact-match call log query can find it.
                	phoneNumber = StringUtil.formatPhone(phoneNumber);
                	callLogList.addAll(getCallLogsByNumber(phoneNumber));
					phoneCursor.moveToNext();
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (phoneCursor != null)
				phoneCursor.close();
		}
		return callLogList;
	}
	
	/**
	 * Call log rows match only when the stored number equals the given string exactly; results
	 * come back newest first, and an empty list is returned on failure.
	 */
	@SuppressWarnings("deprecation")
	public List<CallLogEntry> getCallLogsByNumber(String phoneNumber) {
		
		List<CallLogEntry> callLogList = new ArrayList<CallLogEntry>();
		Cursor cursor = null;
		try {
			// 查询通话记录
			cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
					 new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE,
						CallLog.Calls.DURATION },
					"duration>-1 and number=?", new String[] { phoneNumber },
					"date DESC");
			if (cursor != null) {
				// 设置光标到首位
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					// 获取记录信息
					CallLogEntry callLogEntry = new CallLogEntry();
					// Stores the queried number rather than the number column, so every entry of
					// this list carries the same text.
					callLogEntry.setNumber(phoneNumber);
					callLogEntry.setType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
					long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
					callLogEntry.setDate(date);
					// Day text is kept with the entry so the adapter can compare neighbours for
					// date headers.
					callLogEntry.setFormattedDate(this.formatDate(new Date(date)));
					callLogEntry.setDuration(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)));
					callLogList.add(callLogEntry);
					// 移到下一条记录
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return callLogList;
	}

	@Override
	protected void onDestroy() {
		// Clears the static slot only if it still holds this handler, leaving any handler that
		// replaced it untouched.
		if(HandlerUtil.refreshCallDetailHandler==handler) {
			HandlerUtil.refreshCallDetailHandler = null;
		}
		// Drops pending reload messages so none arrive after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	protected void onPause() {
		super.onPause();
		DialogUtil.dismissLoading();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
		// Reloading on every resume picks up calls made while the screen was in the background.
		loadCallLogs();
	}
	
	public void showCallLogs(List<CallLogEntry> itemList) {
		// A new adapter is created on each load instead of updating the old one.
		adapter = new CallLogAdapter(this, itemList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Deletes with the same phone formatting used for queries; returns true when at least one row
	 * was removed.
	 */
	public boolean deleteCallLogsByNumber(String number) {
		int i = getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number=?",
				new String[]{StringUtil.formatPhone(number)});
		return i>0;
	}
	
	public void onClick(View view) {
		if(view==returnButton) {
			onBackPressed();
		} else if(view==cleanButton) {
			// Clearing needs WRITE_CALL_LOG; only the granted branch shows the confirmation
			// dialog.
			PermissionRequest.with(context).permission(
					Manifest.permission.WRITE_CALL_LOG).rationale(
							new PermissionRationale() {
								public void showRationale(Context context,
										List<String> data,
										PermissionRequest2 request) {
									// No explanation is shown; the request simply continues.
									request.execute();
								}
							}).onGranted(new PermissionGrantListener() {
								public void onAction(List<String> permissions) {
									DialogButton okButton = new DialogButton("",new DialogCallback(){
										public void onClick() {
											// Provider deletes run off the main thread; the UI
											// refresh is left to the handler messages below.
											new Thread(new Runnable(){
												@Override
												public void run() {
													if(!TextUtils.isEmpty(phoneNumber)) {
														deleteCallLogsByNumber(phoneNumber);
													} else if(contactId>0) {
														// For a contact, the numbers come from the app's own
														// database helper, not from the contacts provider
														// used when loading.
														for(ContactPhone cp : HandlerUtil.dbUtil.getContactPhones(String.valueOf(contactId), CallLogActivity.this)) {
															deleteCallLogsByNumber(cp.getNumber());
														}
													}
													// Message 0 makes this screen's handler call
													// loadCallLogs on the main thread.
													handler.sendEmptyMessage(0);
													if(HandlerUtil.refreshCallLogHandler!=null) {
														HandlerUtil.refreshCallLogHandler.sendEmptyMessage(0);
													}
												}
												
											}).start();
										}
									});
									DialogButton cancelButton = new DialogButton("",null);
									// Only the OK button's callback starts the delete; cancel
									// passes no callback.
									DialogUtil.showConfirmDialog(context, R.layout.clear_calllog, okButton, cancelButton);
								}
				}).onDenied(new PermissionGrantListener() {
					public void onAction(List<String> permissions) {
						// Opens the settings screen when a denied permission can no longer be asked for.
						if(PermissionRequest.hasAlwaysDeniedPermission(context, permissions)) {
							context.startActivity(DialogUtil.buildSettingsIntent((Activity)context));
							return;
						}
					}
				}).start();
			
		}
	}
	
	class CallLogAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<CallLogEntry> items;

		public CallLogAdapter(Context context, List<CallLogEntry> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through ViewHolder tags and decides header and divider visibility by
		 * comparing this entry's day with the previous entry's.
		 */
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.call_log_item,
						null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.call_log_group_title);
				holder.divider = (LinearLayout) convertView
						.findViewById(R.id.call_log_divider);
				holder.typeIcon = (ImageView) convertView
						.findViewById(R.id.call_log_type);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.call_log_number);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.call_log_time);
				holder.durationView = (TextView) convertView
						.findViewById(R.id.call_log_duration);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows show only the time of day because the day itself is shown in the group header.
			DateFormat sdf = new SimpleDateFormat("HH:mm");
			CallLogEntry entry = items.get(position);
			String formattedDate = entry.getFormattedDate();
			String lastFormattedDate = null;
			if (position > 0) {
				CallLogEntry lastLogsEntry = items.get(position - 1);
				lastFormattedDate = lastLogsEntry.getFormattedDate();
			}

			// A date header is shown only for the first entry of each day
			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			}
			// Same day as the previous row: hide the header and show the divider. A new day shows
			// the header with the date and hides the divider.
			if (lastFormattedDate != null&&lastFormattedDate.equals(formattedDate)) {
				holder.titleView.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(formattedDate);
				if (lastFormattedDate != null) {
					holder.divider.setVisibility(View.GONE);
				}
			}
			holder.numberView.setText(entry.getNumber());
			if (entry.getType()==CallLog.Calls.MISSED_TYPE) {
				// Missed calls are drawn in red and all other types in black, reset every time
				// because the views are recycled.
				holder.numberView.setTextColor(getResources().getColor(R.color.red));
			} else {
				holder.numberView.setTextColor(getResources().getColor(R.color.black));
			}
			holder.typeIcon.setImageResource(getCallTypeIcon(entry.getType()));
			holder.timeView.setText(sdf.format(new Date(entry.getDate())));
			holder.durationView.setText(formatCallDuration(entry.getType(),entry.getDuration()));
			return convertView;
		}
		
		class ViewHolder {
			TextView titleView;
			LinearLayout divider;
			ImageView typeIcon;
			TextView numberView;
			TextView timeView;
			TextView durationView;
		}
	}
	
	public List<String> callLogs = new ArrayList();;
	/**
	 * Created on the main thread, so messages sent from the delete thread or from other screens
	 * are handled there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					// The break under default also ends case 0, so the fall-through does nothing
					// more.
					loadCallLogs();
				default:
				break;
			}
		}
	};
	
}
