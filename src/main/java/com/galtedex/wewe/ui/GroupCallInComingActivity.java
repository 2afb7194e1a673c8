/*
 * Runs the screen for a live multi-party call. It shows each member in a grid with that member's
 * call state, polls the server every five seconds, and lets the user add, mute or hang up members
 * or end the whole call. The poll task runs on a timer thread: it parses the XML reply, writes
 * call_state into the shared static selectedCalls list and sends message 1, which rebuilds the
 * grid on the main thread. Add, mute and hang-up each build a parameter list signed with a digest,
 * post it from a background task and read msg or error from the XML reply. Members added during
 * the call collect in newContacts, and a multi-step dialog can save them into a new or existing
 * local group. A sentinel row whose name and phone are both addMemberPhone stays last in the list
 * and is drawn as the add-member cell.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.utils.HandlerUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import myobfuscated.ApiUrls;
import myobfuscated.CallStatus;
import myobfuscated.TencentConfig;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ContactImageLoader;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GroupCallInComingActivity extends Activity implements OnClickListener
{
	private GridView gridView;
	private Context context;
	/**
	 * Shared list behind the grid. It is replaced from the intent in onCreate, changed by the poll
	 * task on the timer thread and by the add paths on the main thread. Each row carries
	 * group_contact_name, group_contact_phone and, once known, call_state, and the add-member
	 * sentinel is kept last.
	 */
	public static ArrayList<ContentValues> selectedCalls = new ArrayList();
	/**
	 * Rows to insert into the local group table when the finish dialog saves; it is cleared when
	 * that dialog reaches its name step.
	 */
	public static ArrayList<ContentValues> saveList = new ArrayList();
	public ContactImageLoader imageLoader;
	private SharedPreferences prefs;
	private String sessionId;
	private int groupId;
	private String groupName;
	private String mutedPhone;
	/**
	 * Daemon timer (created with true) that runs pollTask; onDestroy cancels it.
	 */
	private Timer pollTimer;
	/**
	 * Only one muted member is tracked. mutedPhone names the last member whose mute or unmute
	 * reply held msg, and muted tells which of the two it was. Example: mute A, then mute B, and
	 * A's button shows the mute label again.
	 */
	private boolean muted = false;
	private TextView titleView;
	private CallListAdapter adapter;
	private ItemViewHolder holder;
	NotificationManager notificationManager;
	private RelativeLayout finishButton;
	/**
	 * Cleared while the finish dialog is open so that the poll task's finish paths leave the
	 * screen alone; the dialog's save and cancel paths set it back before finishing.
	 */
	private boolean canFinish;
	/**
	 * Members added during this call, in the order added. When it is not empty, the end of the
	 * call goes through the save dialog instead of finishing directly. onCreate gives it a fresh
	 * list and onDestroy nulls it.
	 */
	public static ArrayList<ContentValues> newContacts;
	/**
	 * Own phone number from preferences. The poll task compares it with the first status row's
	 * number, minus that number's first four characters, to follow the host's own leg.
	 */
	private String localPhone;
	/**
	 * Marker used as both name and phone of the add-member row, so any row whose phone equals it
	 * is the sentinel and not a real member.
	 */
	private String addMemberPhone = "groupcalladdmember";
	/** Size of newContacts when the picker was opened: the ones after it are the picked ones. */
	private int pickedFrom;
	/**
	 * Set once the host's leg reports status 1. Until then the add-member cell is disabled and the
	 * finish button does nothing.
	 */
	private boolean canAddMember = false;
	/**
	 * Phone or name input of whichever dialog was opened last; showKeyboard reads it.
	 */
	private EditText inputEdit;

	/**
	 * Cached child views of one grid cell, stored as the cell's tag so that recycled views skip
	 * the findViewById lookups.
	 */
	class ItemViewHolder
	{
		TextView contactName;
		TextView phoneNumber;
		TextView stateText;
		ImageView photo;
		TextView hangupButton;
		TextView muteButton;
		TextView callButton;
		RelativeLayout checkLayout;
		RelativeLayout stateLayout;
		RelativeLayout addMemberLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_call_incoming);
		context = this;
		// Reuses the shared database helper when it is open; the finish dialog later reads and
		// writes groups through it.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen())
		{
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		newContacts = new ArrayList<ContentValues>();
		canFinish = true;
		// onDestroy sets this flag back to false.
		WeweApplication.groupCallShowing = true;
		imageLoader = new ContactImageLoader(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// parseName keeps the user part of the account address, the text before '@'. It is sent as
		// weweid and goes into the add-member digest.
		username = StringUtils.parseName(prefs.getString("account_username",
				null));
		localPhone = prefs.getString("local_phone", "");
		gridView = (GridView) findViewById(R.id.group_call_incoming_gridview);
		finishButton = (RelativeLayout) findViewById(R.id.group_call_incoming_finish_btn);
		finishButton.setOnClickListener(this);
		Intent i = getIntent();
		// The starting intent must supply this list, because the sentinel is appended to it below.
		selectedCalls = i
				.getParcelableArrayListExtra("group_select_call");
		sessionId = i.getStringExtra("session_id");
		ipId = i.getStringExtra("ip_id");
		groupId = i.getIntExtra("group_id", -1);
		groupName = i.getStringExtra("group_name");
		titleView = (TextView) findViewById(R.id.group_call_incoming_title);
		titleView.setText(groupName);

		// Append the add-member sentinel as the last cell before the first draw.
		ContentValues values = new ContentValues();
		values.put("group_contact_name", addMemberPhone);
		values.put("group_contact_phone", addMemberPhone);
		selectedCalls.add(values);

		initList(selectedCalls);
		// First poll at once, then one every 5000 ms; pollTask reaches the UI only through
		// handlers bound to the main thread.
		pollTimer = new Timer(true);
		pollTimer.schedule(pollTask, 0, 5000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		WeweApplication.groupCallShowing = false;
		// Both the task and its timer are cancelled so that no later poll posts to this activity's
		// handlers.
		pollTask.cancel();
		pollTimer.cancel();
		// The image cache is cleared only once a list has been built, that is after initList has
		// run.
		if (adapter != null)
		{
			imageLoader.clearCache();
		}
		if (notificationManager != null)
		{
			// Removes the notification that onPause posted under the same id 1.
			notificationManager.cancel(1);
		}
		// newContacts is static, so clearing and nulling it here leaves nothing behind for the
		// next instance, which makes its own list in onCreate.
		newContacts.clear();
		newContacts = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the contact picker started from the add dialog's "more" option; the result
		// code and data are not read.
		switch (requestCode)
		{
			case 1:
				Logger.warn("zh", "incoming return------");

				// Move the sentinel back to the end: remove every row with the marker phone, then
				// append one new marker row.
				for (Iterator<ContentValues> iterator = selectedCalls.iterator(); iterator
						.hasNext();)
				{
					ContentValues contactInfo = iterator.next();
					String phoneStr = contactInfo.getAsString("group_contact_phone");
					if (phoneStr.equals(addMemberPhone))
					{
						iterator.remove();
					}
				}

				ContentValues values = new ContentValues();
				values.put("group_contact_name", addMemberPhone);
				values.put("group_contact_phone", addMemberPhone);
				selectedCalls.add(values);
				// Message 1 makes the handler rebuild the grid from selectedCalls.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

				// Without network the picked members stay listed, but none of them is dialled.
				if (NetworkUtil.isNetworkAvailable(context))
				{
					// only the members picked this time: the earlier ones are in the call already
					for (int i = pickedFrom; i < newContacts.size(); i++)
					{
						String phone = newContacts.get(i)
								.getAsString("group_contact_phone");
						// Example: if pickedFrom was 2 and newContacts now holds five entries,
						// indices 2, 3 and 4 are dialled. A number that contains '#' gets a toast
						// and is skipped.
						if (phone.contains("#"))
						{
							Toast.makeText(context, "您输入的某个号码非法！",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							// formatPhone normalises the number before it goes into the request
							// and its digest.
							String addPhone = StringUtil.formatPhone(newContacts.get(i)
									.getAsString("group_contact_phone"));
							addCall(buildAddParams(addPhone));
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.init_reg_not_net, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Each pause posts notification id 1, so the user can come back while the call goes on.
		showNotification("多人通话进行中，点击可返回微微");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed, so the screen can only be left through the finish flows.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds notification id 1 and posts it; tapping it starts this activity again through a
	 * launcher-style main intent.
	 */
	public void showNotification(String text)
	{
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Builder builderNotifer = null;
		builderNotifer = new Notification.Builder(this);
		Intent viewIntent = new Intent(Intent.ACTION_MAIN);
		viewIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Component name is the package name joined with getLocalClassName, which gives this
		// class's name relative to the package.
		viewIntent.setComponent(new ComponentName(getPackageName(), getPackageName()
				+ "." + getLocalClassName()));
		// A PendingIntent starts the activity from outside any activity context, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent,
				0);
		builderNotifer.setContentTitle(getString(R.string.app_name));
		builderNotifer.setContentText(text);
		builderNotifer.setSmallIcon(R.drawable.wewe);
		builderNotifer.setContentIntent(viewPendingIntent);
		builderNotifer.setWhen(System.currentTimeMillis());
		// Auto-cancel removes the notification once it is tapped. The getNotification call below
		// is the builder's older build method.
		builderNotifer.setAutoCancel(true);
		builderNotifer.setDefaults(Notification.DEFAULT_SOUND);
		@SuppressWarnings("deprecation")
		Notification notification = builderNotifer.getNotification();
		notificationManager.notify(1, notification);
	}

	/*
	 * 收到消息后刷新列表
	 */
	Handler handler = new Handler()
	{
		// Created with the activity on the main thread, so it handles messages there. The timer
		// thread and other callbacks send message 1 to it to refresh the grid.
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 1:
					initList(selectedCalls);
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call builds a new adapter over the given list instead of notifying the old one, sets
	 * the listeners again and then restores the scroll position.
	 */
	private void initList(List<ContentValues> contacts)
	{
		adapter = new CallListAdapter(contacts);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{

			}
		});
		gridView.setOnScrollListener(scrollListener);
		// scrollPosition is the first visible index recorded when scrolling last stopped; without
		// this line every refresh would jump back to the top.
		gridView.setSelection(scrollPosition); // 滚动条回到之前的位置
	}

	public int scrollPosition = 0;
	/**
	 * Records the first visible position only when scrolling comes to rest, so initList has a
	 * settled index to restore.
	 */
	private OnScrollListener scrollListener = new OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				scrollPosition = gridView.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
		{

		}

	};

	/*
	 * 轮询会议内所有人的状态
	 */
	TimerTask pollTask = new TimerTask()
	{
		@Override
		public void run()
		{
			// Each tick POSTs the status request for this session, parses the XML reply and acts
			// on the first row, which it matches against the local phone.
			if (NetworkUtil.isNetworkAvailable(context))
			{
				String result = HttpHelper.post(ApiUrls.CALL_STATUS_URL,
						buildStatusParams(), context);
				if (!TextUtils.isEmpty(result))
				{
					ArrayList<CallStatus> statusInfos = parseStatusXml(result);
					if (statusInfos.size() > 0)
					{
						Logger.debug("zh", "==============status:" + statusInfos.get(0).getStatus());
						// Row 0 is the host's own leg when its number, with the first four
						// characters dropped, equals localPhone. Status 3 there stops polling and
						// shows a call-failed toast, then finishes unless the finish dialog has
						// set canFinish false.
						if (statusInfos.get(0).getCalled().substring(4).equals(localPhone) && statusInfos.get(0).getStatus() == 3)
						{
							cancel(); // the host's call has ended: nothing more to poll
							Message msg = new Message();
							// The timer thread has no looper, so a handler on the main looper
							// carries the toast and finish onto the UI thread.
							Handler h = new Handler(Looper.getMainLooper())
							{
								public void handleMessage(Message msg)
								{
									super.handleMessage(msg);
									Toast.makeText(getApplicationContext(), "呼叫失败，请稍后再拨", Toast.LENGTH_SHORT)
											.show();
									if (canFinish)
									{
										finish();
									}
								};
							};
							h.sendMessage(msg);
						}
						else if (statusInfos.get(0).getCalled().substring(4).equals(localPhone) && statusInfos.get(0).getStatus() == 0)
						{
							// Status 0 on the host's leg also stops polling. Once on the main
							// thread, the save dialog opens if members were added; otherwise the
							// screen closes.
							Logger.warn("zh", "发起呼叫号码已挂断……");
							cancel(); // the host's call has ended: nothing more to poll
							Message msg = new Message();
							Handler h = new Handler(Looper.getMainLooper())
							{
								public void handleMessage(Message msg)
								{
									super.handleMessage(msg);
									if (canFinish)
									{
										if (newContacts.size() > 0)
										{
											showFinishDialog();
										}
										else
										{
											finish();
										}
									}
								};
							};
							h.sendMessage(msg);
						}
						else
						{
							// Status 1 on the host's leg enables the add-member cell and the
							// finish button.
							if (statusInfos.get(0).getCalled().substring(4).equals(localPhone) && statusInfos.get(0).getStatus() == 1)
							{
								canAddMember = true;
							}
							// Copies each status onto every row with the same phone and skips the
							// sentinel. Example: a row with called "xxxx13800000000" and status 1
							// sets call_state 1 on the row whose phone is "13800000000".
							for (CallStatus status : statusInfos)
							{
								for (int i = 0; i < selectedCalls.size(); i++)
								{
									if (!selectedCalls.get(i)
											.getAsString("group_contact_phone")
											.equals(addMemberPhone))
									{
										if (selectedCalls.get(i)
												.getAsString("group_contact_phone")
												.equals(status.getCalled().substring(4)))
										{
											// A new ContentValues replaces the row instead of
											// editing it; it keeps only name and phone and adds
											// the new state.
											ContentValues call = new ContentValues();
											call.put("group_contact_name", selectedCalls.get(i)
													.getAsString("group_contact_name"));
											call.put("group_contact_phone",
													selectedCalls.get(i).getAsString(
															"group_contact_phone"));
											Logger.info("zh", "phone:"
													+ selectedCalls.get(i).getAsString(
															"group_contact_phone")
													+ ">>>CALL_STATE: "
													+ status.getStatus());
											call.put("call_state", status.getStatus());
											selectedCalls.set(i, call);
										}
									}
								}
							}
							// Any status set that does not end the host's leg triggers a grid
							// rebuild, even when no row matched.
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	};

	/*
	 * 发送获取状态请求的参数
	 */
	public List<NameValuePair> buildStatusParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionID", sessionId));
		// validate is the digest of sessionId followed by the salt string.
		String validate = StringUtil.digest(sessionId + "VALIDATE_SALT");
		params.add(new BasicNameValuePair("validate", validate));
		return params;
	}

	/*
	 * 解析获取的会议状态信息
	 */
	public ArrayList<CallStatus> parseStatusXml(String result)
	{
		// Returns null if parsing fails before the document start is seen. If it fails later, the
		// rows read so far are returned, one per closed person element.
		ArrayList<CallStatus> statusInfos = null;
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();
			CallStatus status = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						// The list is created at document start, so it exists before any person
						// element closes.
						statusInfos = new ArrayList<CallStatus>();
						break;
					case XmlPullParser.START_TAG:
						if ("person".equals(parser.getName()))
						{
							status = new CallStatus();
						}
						else if ("called".equals(parser.getName()))
						{
							// called and status fill the CallStatus opened by the most recent
							// person tag.
							status.setCalled(parser.nextText());
						}
						else if ("status".equals(parser.getName()))
						{
							// The status text is parsed as an int. A non-numeric value throws,
							// which ends parsing and keeps the rows already closed.
							status.setStatus(Integer.parseInt(parser.nextText()));
						}
						else if ("error".equals(parser.getName()))
						{
						}
						break;
					case XmlPullParser.END_TAG:
						// A person is added only when its end tag arrives, and status is reset for
						// the next one.
						if ("person".equals(parser.getName()))
						{
							statusInfos.add(status);
							status = null;
						}
						break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return statusInfos;
	}

	/*
	 * 发送加人请求
	 */
	public void addCall(final List<NameValuePair> params)
	{
		// Add-member request. doInBackground and onPostExecute forward to runInBackground and
		// onResult, so the POST runs in the background and the reply is handled afterwards.
		new BaseAsyncTask(context){

			@Override
			protected Object doInBackground(Object... args)
			{
				return runInBackground(args);
			}

			@Override
			protected void onPostExecute(Object result)
			{
				onResult((String) result);
			}

			@Override
			protected void onPreExecute()
			{

			}

			@Override
			protected String runInBackground(Object... args)
			{
				// 日志中不输出密码
				StringBuilder logged = new StringBuilder();
				// The log line lists every parameter except pwd.
				for (NameValuePair pair : params)
				{
					if (!"pwd".equals(pair.getName()))
					{
						logged.append(pair).append(' ');
					}
				}
				Logger.info("zh", "AddCall params: " + logged);
				return HttpHelper.post(ApiUrls.ADD_CALL_URL, params, context);
			}

			@Override
			protected void onResult(String result)
			{
				Logger.debug("zh", "result:" + result);
				// An empty reply shows the generic failure toast. A reply without msg shows its
				// error text as a toast. A reply with msg counts as success, and the next poll
				// shows the new member's state.
				if (!TextUtils.isEmpty(result))
				{
					HashMap<String, String> map = parseAddResult(result);
					if (map.get("msg") == null)
					{
						if (map.get("error") != null)
						{
							Logger.debug("zh", map.get("error"));
							Toast.makeText(context, map.get("error"),
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							Logger.debug("zh", "未知错误");
						}
					}
				}
				else
				{
					Toast.makeText(context, R.string.init_reg_failture,
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute(new Object());
	}

	/*
	 * 发送挂断请求的参数
	 */
	public List<NameValuePair> buildHangupParams(String phoneNumber)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionID", sessionId));
		// callNO is either one member's phone or "all" for every leg. validate is the digest of
		// sessionId, callNO and the salt string, in that order.
		params.add(new BasicNameValuePair("callNO", phoneNumber));
		params.add(new BasicNameValuePair("ipID", ipId));
		if (phoneNumber.equals("all"))
		{
			String validate = StringUtil.digest(sessionId + phoneNumber + "VALIDATE_SALT");
			params.add(new BasicNameValuePair("validate", validate));
		}
		else
		{
			String validate = StringUtil.digest(sessionId + phoneNumber + "VALIDATE_SALT");
			params.add(new BasicNameValuePair("validate", validate));
		}
		return params;
	}

	/*
	 * 解析挂断结果
	 */
	public HashMap<String, String> parseDeleteResult(String result)
	{
		// Collects the text of the msg and error elements; a later element with the same name
		// overwrites an earlier one, and a parse failure keeps what was read so far.
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						if ("msg".equals(parser.getName()))
						{
							map.put("msg", parser.nextText());
						}
						else if ("error".equals(parser.getName()))
						{
							map.put("error", parser.nextText());
						}
						break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;
	}

	/*
	 * 发送挂断请求
	 */
	public void deleteCall(final List<NameValuePair> params, final String type)
	{
		// Hang-up request for one member (type "single") or the whole call (type "all"); only
		// "all" shows the task's progress dialog.
		new BaseAsyncTask(context){

			@Override
			protected Object doInBackground(Object... args)
			{
				return runInBackground(args);
			}

			@Override
			protected void onPostExecute(Object result)
			{
				onResult((String) result);
			}

			@Override
			protected void onPreExecute()
			{
				if (type.equals("all"))
				{
					progressDialog.setMessage(getString(R.string.group_call_finish_tips));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.show();
				}
			}

			@Override
			protected String runInBackground(Object... args)
			{
				Logger.info("zh", "deletecall params: " + params.toString());
				return HttpHelper.post(ApiUrls.DELETE_CALL_URL, params, context);
			}

			@Override
			protected void onResult(String result)
			{
				Logger.debug("zh", "result:" + result);
				try
				{
					// The dialog is dismissed before the reply is read; an error while dismissing
					// is printed and ignored.
					if ((null != progressDialog) && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(result))
				{
					HashMap<String, String> map = parseDeleteResult(result);
					if (map.get("msg") == null)
					{
						if (map.get("error") != null)
						{
							Logger.debug("zh", map.get("error"));
							Toast.makeText(context, map.get("error"),
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							Logger.debug("zh", "未知错误");
						}
					}
					else
					{
						// Only the whole-call hang-up closes the screen on success; a single
						// hang-up leaves the next poll to show the member's new state.
						if (type.equals("all"))
						{
							finish();
						}
					}
				}
				else
				{
					// On an empty reply, the toast text depends on whether the whole call was
					// being ended.
					if (type.equals("all"))
					{
						Toast.makeText(context,
								R.string.group_call_finish_failtrue,
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(context, R.string.init_reg_failture,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		}.execute(new Object());
	}

	/*
	 * 静音参数
	 */
	public List<NameValuePair> buildMuteParams(String phone, String mute)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionID", sessionId));
		params.add(new BasicNameValuePair("calledNO", phone));
		params.add(new BasicNameValuePair("ipID", ipId));
		// flag "1" asks for mute and "2" for unmute, as the mute button chooses.
		params.add(new BasicNameValuePair("flag", mute));
		// Digest input order is sessionId, phone, flag, ipId, then the salt string.
		String validate = StringUtil.digest(sessionId + phone + mute + ipId + "VALIDATE_SALT");
		params.add(new BasicNameValuePair("validate", validate));
		return params;
	}

	/**
	 * Same msg/error extraction as parseDeleteResult, used for mute replies.
	 */
	public HashMap<String, String> parseMuteResult(String result)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						if ("msg".equals(parser.getName()))
						{
							map.put("msg", parser.nextText());
						}
						else if ("error".equals(parser.getName()))
						{
							map.put("error", parser.nextText());
						}
						break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;
	}

	/*
	 * 解析加人结果
	 */
	public HashMap<String, String> parseAddResult(String result)
	{
		// Same msg/error extraction, used for add replies; addCall treats a present msg as
		// success.
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						if ("msg".equals(parser.getName()))
						{
							map.put("msg", parser.nextText());
						}
						else if ("error".equals(parser.getName()))
						{
							map.put("error", parser.nextText());
						}
						break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return map;
	}

	/*
	 * 添加成员参数
	 */
	private String username;
	/**
	 * Taken from the intent extra ip_id and sent with hang-up, mute and add requests.
	 */
	private String ipId;

	public List<NameValuePair> buildAddParams(String phone)
	{
		// The stored account password is sent as pwd and goes into the digest, whose order is
		// username, sessionId, password, phone, then the salt string.
		String password = prefs.getString("account_password", "");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("weweid", username));
		params.add(new BasicNameValuePair("sessionID", sessionId));
		params.add(new BasicNameValuePair("calledNO", phone));
		params.add(new BasicNameValuePair("ipID", ipId));
		params.add(new BasicNameValuePair("pwd", password));
		String validate = StringUtil.digest(username + sessionId + password + phone
				+ "VALIDATE_SALT");
		params.add(new BasicNameValuePair("validate", validate));
		return params;
	}

	/**
	 * Draws each row of the list it holds: member cells with a state and action buttons, and the
	 * sentinel as the add-member cell. It keeps the list reference, so changes to selectedCalls
	 * show on the next getView.
	 */
	class CallListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<ContentValues> contacts;

		public CallListAdapter(List<ContentValues> contacts)
		{
			inflater = LayoutInflater.from(context);
			this.contacts = contacts;
		}

		@Override
		public int getCount()
		{
			return contacts.size();
		}

		@Override
		public Object getItem(int position)
		{
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a cell only when no recycled view is passed in; otherwise its holder tag is
			// reused. The activity-level holder field is overwritten on every call.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.group_call_incoming_item, null);
				holder = new ItemViewHolder();
				holder.contactName = (TextView) convertView
						.findViewById(R.id.group_call_incoming_contactname);
				holder.phoneNumber = (TextView) convertView
						.findViewById(R.id.group_call_incoming_phonenumber);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.group_call_incoming_photo);
				holder.muteButton = (TextView) convertView
						.findViewById(R.id.group_call_incoming_mute_btn);
				holder.hangupButton = (TextView) convertView
						.findViewById(R.id.group_call_incoming_hangup_btn);
				holder.stateText = (TextView) convertView
						.findViewById(R.id.group_call_incoming_state);
				holder.callButton = (TextView) convertView
						.findViewById(R.id.group_call_incoming_call_btn);
				holder.checkLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_call_incoming_check_layout);
				holder.stateLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_call_incoming_state_rly);
				holder.addMemberLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_call_incoming_add_member);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemViewHolder) convertView.getTag();
			}
			final ContentValues contact = contacts.get(position);
			// Any row whose phone is not the marker is a member cell.
			if (!addMemberPhone.equals(contact.getAsString("group_contact_phone")))
			{
				holder.checkLayout.setVisibility(View.VISIBLE);
				holder.stateLayout.setVisibility(View.VISIBLE);
				holder.addMemberLayout.setVisibility(View.GONE);
				imageLoader.displayPhoto(contact, holder.photo);
				boolean isReadControl = prefs.getBoolean("CONTACT_READ_CONTROL", false);
				if (isReadControl)
				{
					holder.contactName.setText(contact.getAsString("group_contact_name"));
				}
				else
				{
					holder.contactName.setText(contact.getAsString("group_contact_phone"));
				}
				holder.contactName.setText(contact.getAsString("group_contact_name"));
				holder.phoneNumber.setText(contact.getAsString("group_contact_phone"));
				holder.stateText.setText(StringUtil.callStateText(contact
						.getAsInteger("call_state")));
				// Member rows are expected to carry call_state, because it is unboxed to int here;
				// rows added through the dialog start at 2.
				int callState = contact.getAsInteger("call_state");
				// State 0 shows only the call button, in red; 1 shows mute and hang-up, in green;
				// 2 hides all three, in orange.
				if (callState == 0)
				{
					holder.callButton.setVisibility(View.VISIBLE);
					holder.muteButton.setVisibility(View.GONE);
					holder.hangupButton.setVisibility(View.GONE);
					holder.stateText.setTextColor(context.getResources().getColor(
							R.color.red));
				}
				else if (callState == 1)
				{
					holder.muteButton.setVisibility(View.VISIBLE);
					holder.hangupButton.setVisibility(View.VISIBLE);
					holder.callButton.setVisibility(View.GONE);
					holder.stateText.setTextColor(context.getResources().getColor(
							R.color.limegreen));
				}
				else if (callState == 2)
				{
					holder.callButton.setVisibility(View.GONE);
					holder.muteButton.setVisibility(View.GONE);
					holder.hangupButton.setVisibility(View.GONE);
					holder.stateText.setTextColor(context.getResources().getColor(
							R.color.orange));
				}
				// The first row never shows call, mute or hang-up buttons, whatever its state.
				if (position == 0)
				{
					holder.callButton.setVisibility(View.GONE);
					holder.muteButton.setVisibility(View.GONE);
					holder.hangupButton.setVisibility(View.GONE);
				}

				// Hang-up sends a single-member request with this row's phone as callNO.
				holder.hangupButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Logger.warn("zh", "hangup:"
								+ contact.getAsString("group_contact_phone"));
						if (NetworkUtil.isNetworkAvailable(context))
						{
							deleteCall(
									buildHangupParams(contact
											.getAsString("group_contact_phone")),
									"single");
						}
						else
						{
							Toast.makeText(context, R.string.init_reg_not_net,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				// The unmute label appears only on the row of the member currently recorded as
				// muted.
				if (muted && !TextUtils.isEmpty(mutedPhone)
						&& mutedPhone.equals(contact.getAsString("group_contact_phone")))
				{
					holder.muteButton.setText("解除静音");
				}
				else
				{
					holder.muteButton.setText("静音");
				}
				holder.muteButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Logger.warn("zh", "开始静音or解除");
						if (NetworkUtil.isNetworkAvailable(context))
						{
							// unmute only the member muted, as the button's label shows
							if (muted && contact.getAsString("group_contact_phone").equals(mutedPhone))
							{
								muteCall(
										buildMuteParams(
												contact.getAsString("group_contact_phone"),
												"2"),
										contact.getAsString("group_contact_phone"), 2);
							}
							else
							{
								muteCall(
										buildMuteParams(
												contact.getAsString("group_contact_phone"),
												"1"),
										contact.getAsString("group_contact_phone"), 1);
							}
						}
						else
						{
							Toast.makeText(context, R.string.init_reg_not_net,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				holder.callButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The call button dials the member again through the add request; a number
						// that contains '#' is refused with a toast.
						if (contact.getAsString("group_contact_phone").contains("#"))
						{
							Toast.makeText(context, "您输入的某个号码非法！",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							String addPhone = StringUtil.formatPhone(contact
									.getAsString("group_contact_phone"));
							addCall(buildAddParams(addPhone));
						}
					}
				});
			}
			else
			{
				// Sentinel cell: hides the member parts and shows the add-member layout, enabled
				// only once canAddMember is set.
				holder.checkLayout.setVisibility(View.GONE);
				holder.stateLayout.setVisibility(View.GONE);
				holder.addMemberLayout.setVisibility(View.VISIBLE);
				if (canAddMember)
				{
					holder.addMemberLayout.setEnabled(true);
				}
				else
				{
					holder.addMemberLayout.setEnabled(false);
				}
				holder.addMemberLayout.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showAddContactDialog();
						// Asks for the keyboard 200 ms later, after the dialog has had time to
						// show its input.
						handler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								showKeyboard();
							}
						}, 200);
					}
				});
			}
			return convertView;
		}
	}

	/*
	 * 发送静音请求
	 */
	public void muteCall(final List<NameValuePair> params, final String phone,
			final int flag)
	{
		// Mute or unmute request; flag 1 or 2 decides which state is recorded when the reply holds
		// msg.
		new BaseAsyncTask(context){

			@Override
			protected Object doInBackground(Object... args)
			{
				return runInBackground(args);
			}

			@Override
			protected void onPostExecute(Object result)
			{
				onResult((String) result);
			}

			@Override
			protected void onPreExecute()
			{

			}

			@Override
			protected String runInBackground(Object... args)
			{
				Logger.info("zh", "StopCall params: " + params.toString());
				return HttpHelper.post(ApiUrls.MUTE_CALL_URL, params, context);
			}

			@Override
			protected void onResult(String result)
			{
				Logger.debug("zh", "result:" + result);
				if (!TextUtils.isEmpty(result))
				{
					HashMap<String, String> map = parseMuteResult(result);
					if (map.get("msg") == null)
					{
						if (map.get("error") != null)
						{
							Logger.debug("zh", map.get("error"));
							Toast.makeText(context, "禁言失败！",
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							Logger.debug("zh", "未知错误");
						}
					}
					else
					{
						// Only a reply with msg changes muted and mutedPhone; the grid is then
						// redrawn so the labels follow.
						if (flag == 1)
						{
							muted = true;
						}
						else if (flag == 2)
						{
							muted = false;
						}
						// mutedPhone is set for unmute too, so after unmuting A it still names A,
						// with muted false.
						mutedPhone = phone;
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(context, R.string.init_reg_failture,
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute(new Object());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.group_call_incoming_finish_btn:
				if (NetworkUtil.isNetworkAvailable(context))
				{
					// Nothing happens until the host's leg has reported status 1. After that,
					// added members lead to the save dialog; otherwise every leg is hung up.
					if (canAddMember)
					{
						if (newContacts.size()>0)
						{
							showFinishDialog();
						}
						else
						{
							deleteCall(buildHangupParams("all"), "all");
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.init_reg_not_net, Toast.LENGTH_SHORT)
							.show();
				}
				break;
		}
	}

	// 列表中是否已经存在
	public boolean containsPhone(List<ContentValues> list, String contactPhone)
	{
		// Linear search by phone that stops at the first match; an empty list gives false.
		boolean isExist = false;
		for (ContentValues i : list)
		{
			if (i.getAsString("group_contact_phone").equals(contactPhone))
			{
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Dialog with three choices: add the typed number, open the contact picker, or close.
	 */
	private void showAddContactDialog()
	{
		View view = View.inflate(context, R.layout.dialog_add_groupcall_contact, null);
		final Dialog dialog = DialogUtil.createDialog(context, view);
		inputEdit = (EditText) view.findViewById(R.id.dialog_groupcall_edit);
		TextView addOne = (TextView) view.findViewById(R.id.dialog_groupcall_add_one);
		addOne.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				String phone = inputEdit.getText().toString();
				// An empty input just closes the dialog.
				if (!TextUtils.isEmpty(phone))
				{
					// A phone already present in the list, the sentinel's marker included, is
					// refused with a toast.
					if (!(containsPhone(selectedCalls, phone)))
					{
						ContentValues newContact = new ContentValues();
						newContact.put("group_contact_name", phone);
						newContact.put("group_contact_phone", phone);
						// New rows start at state 2 until a poll reports on them.
						newContact.put("call_state", 2);
						selectedCalls.add(newContact);
						newContacts.add(newContact);

						// Same sentinel move as in onActivityResult, so the add cell stays last
						// after the append above.
						for (Iterator<ContentValues> iterator = selectedCalls.iterator(); iterator
								.hasNext();)
						{
							ContentValues contactInfo = iterator.next();
							String phoneStr = contactInfo
									.getAsString("group_contact_phone");
							if (phoneStr.equals(addMemberPhone))
							{
								iterator.remove();
							}
						}
						ContentValues values = new ContentValues();
						values.put("group_contact_name", addMemberPhone);
						values.put("group_contact_phone", addMemberPhone);
						selectedCalls.add(values);

						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

						// Without network the row stays listed and only the add request is
						// skipped.
						if (NetworkUtil.isNetworkAvailable(context))
						{
							if (phone.contains("#"))
							{
								Toast.makeText(context, "您输入的某个号码非法！",
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								String addPhone = StringUtil.formatPhone(phone);
								addCall(buildAddParams(addPhone));
							}
						}
						else
						{
							Toast.makeText(context, R.string.init_reg_not_net,
									Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(context, "此号码已存在当前列表！",
								Toast.LENGTH_SHORT).show();
					}
				}
				dialog.dismiss();
			}
		});
		TextView more = (TextView) view.findViewById(R.id.dialog_groupcall_add_more);
		more.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(context, GroupCallAddContactActivity.class);
				i.putExtra("jump_addcontact_flag", 2);
				// Records where the picker's additions will start in newContacts, so
				// onActivityResult dials only those.
				pickedFrom = newContacts.size();
				startActivityForResult(i, 1);
				dialog.dismiss();
			}
		});

		TextView close = (TextView) view.findViewById(R.id.dialog_groupcall_cancel);
		close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * Focuses the dialog's input and asks the input method to show the keyboard; it does nothing
	 * before a dialog has set inputEdit.
	 */
	public void showKeyboard()
	{
		if (inputEdit != null)
		{
			inputEdit.setFocusable(true);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
			InputMethodManager im = (InputMethodManager) inputEdit.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(inputEdit, 0);
		}
	}

	/**
	 * step counts clicks on the finish dialog's confirm button. savedGroupId holds the id of an
	 * existing group that has the entered name.
	 */
	int step = 1;
	int savedGroupId = -1;

	private void showFinishDialog()
	{
		// While this dialog is open, the poll task's finish paths do nothing; save and cancel
		// restore canFinish.
		canFinish = false;
		View view = View.inflate(context, R.layout.dialog_add_group_and_member, null);
		final Dialog dialog = DialogUtil.createDialog(context, view);
		// Touching outside does not dismiss it, so one of its buttons has to end the flow.
		dialog.setCanceledOnTouchOutside(false);
		final TextView title = (TextView) dialog.findViewById(R.id.dialog_groupcall_finish_title);
		final TextView content = (TextView) dialog.findViewById(R.id.dialog_groupcall_finish_content);
		inputEdit = (EditText) view.findViewById(R.id.dialog_groupcall_edit);
		TextView next = (TextView) view.findViewById(R.id.dialog_groupcall_confirm);
		next.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Each click runs at most one of the three step blocks, since step changes only at
				// the end. Step 1 swaps the text for the name input.
				if (step == 1)
				{
					content.setVisibility(View.GONE);
					inputEdit.setVisibility(View.VISIBLE);
					title.setText(R.string.dialog_groupcall_finish_title2);
				}
				if (step == 2)
				{
					saveList.clear();
					String name = inputEdit.getText().toString();
					// An empty name returns before step++, so the next click repeats step 2.
					if (TextUtils.isEmpty(name))
					{
						Toast.makeText(context, "会议组名称不能为空！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					else
					{
						// New name: create the group and save every listed member except the
						// sentinel, anyone already in the group and the local phone, then close.
						if (!(HandlerUtil.dbUtil.isGroupNameExists(name)))
						{
							int groupId = HandlerUtil.dbUtil.createGroup(name);
							Logger.info("zh", "groupId:"+groupId+"============saveList: "+selectedCalls.size());
							for (ContentValues contactInfo : selectedCalls)
							{
								String phoneStr = contactInfo
										.getAsString("group_contact_phone");
								Logger.info("zh", "phone:"+phoneStr);
								if (HandlerUtil.dbUtil.isContactInGroup(phoneStr,
										groupId) || addMemberPhone.equals(phoneStr) ||TencentConfig.getPhone(context, "").equals(phoneStr))
								{

								}
								else
								{
									ContentValues values = new ContentValues();
									values.put("group_id", groupId);
									values.put("contact_name", contactInfo.getAsString("group_contact_name"));
									values.put("contact_phone", contactInfo.getAsString("group_contact_phone"));
									saveList.add(values);
								}
							}
							Logger.info("zh", "saveList after: "+saveList.size());
							HandlerUtil.dbUtil.saveContacts(saveList);
							canFinish = true;
							dialog.dismiss();
							finish();
						}
						else
						{
							// Existing name: remember its id and show the second prompt; the next
							// click, step 3, adds members to that group.
							savedGroupId = HandlerUtil.dbUtil.getGroupId(name);
							content.setVisibility(View.VISIBLE);
							inputEdit.setVisibility(View.GONE);
							title.setText(R.string.dialog_groupcall_finish_title1);
							content.setText(R.string.dialog_groupcall_finish_content2);
						}
					}
				}
				// Step 3 saves only the members added during this call into the existing group,
				// with the same exclusions; saveList is still empty after step 2's clear.
				if (step == 3)
				{
					Logger.info("zh", "saveList: "+saveList.size());
					for (ContentValues contactInfo : newContacts)
					{
						String phoneStr = contactInfo
								.getAsString("group_contact_phone");
						Logger.info("zh", "phone:"+phoneStr);
						if (HandlerUtil.dbUtil.isContactInGroup(phoneStr,
								savedGroupId) || addMemberPhone.equals(phoneStr) ||TencentConfig.getPhone(context, "").equals(phoneStr))
						{

						}
						else
						{
							ContentValues values = new ContentValues();
							values.put("group_id", savedGroupId);
							values.put("contact_name", contactInfo.getAsString("group_contact_name"));
							values.put("contact_phone", contactInfo.getAsString("group_contact_phone"));
							saveList.add(values);
						}
					}
					HandlerUtil.dbUtil.saveContacts(saveList);
					canFinish = true;
					dialog.dismiss();
					finish();
				}
				step++;
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.dialog_groupcall_cancel);
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Cancel closes the screen without saving anything.
				canFinish = true;
				dialog.dismiss();
				finish();
			}
		});
	}

}
