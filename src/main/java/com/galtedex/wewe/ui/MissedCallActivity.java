/*
 * Shows the list of missed calls over the lock screen and leaves for the main tab screen when the
 * delete button or a row is tapped. The list is loaded once in onCreate and loaded again whenever
 * message 0 reaches handler. That handler is published through
 * HandlerUtil.refreshMissedCallHandler so other code can ask for a refresh. onDestroy unpublishes
 * it only if the field still points to this instance's handler, and drops any pending refresh.
 */
package com.galtedex.wewe.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;

import myobfuscated.MissedCallCounter;
import myobfuscated.MissedCallListAdapter;

/**
 * 未接来电提醒界面，可在锁屏上显示。
 * 
 */
public class MissedCallActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private Button deleteButton;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	private MissedCallCounter callLogAdapter;
	private MissedCallListAdapter callListAdapter;
	/**
	 * Message 0 reloads the missed calls through callListAdapter and hands them to callLogAdapter;
	 * other values are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("zh", "未接来电记录变化，刷新页面！");
				callLogAdapter.update(callListAdapter.loadMissedCalls());
			default:
				break;
			}
		};
	};
	private final String[] callLogColumns = {"name", "number", "type", "new", "date"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the window appear above the keyguard, dismiss a non-secure keyguard,
		// turn the screen on and keep it on while the activity is shown.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.missed_call_activity);
		callLogAdapter = new MissedCallCounter(this);
		// The list adapter is given the counter, and the first load below takes the same path that
		// a refresh message takes later.
		callListAdapter = new MissedCallListAdapter(null,this, callLogAdapter);
		callLogAdapter.update(callListAdapter.loadMissedCalls());
		HandlerUtil.refreshMissedCallHandler = handler;
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Comparing before clearing keeps an older instance being destroyed from unregistering the
		// handler that a newer instance has already published.
		if (HandlerUtil.refreshMissedCallHandler == handler) {
			HandlerUtil.refreshMissedCallHandler = null;
		}
		handler.removeMessages(0);
		stopService(new Intent(this, KeyguardService.class));
	}

	private void initViews() {

		deleteButton = (Button) findViewById(R.id.activity_missed_call_delete);
		listView = (ListView) findViewById(R.id.missed_call_listview);
		listView.setAdapter(callListAdapter);
		callListAdapter.notifyDataSetChanged();
	}

	private void bindListeners() {
		deleteButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}

	/**
	 * Disables the keyguard for as long as the service lives and re-enables it in onDestroy; the
	 * activity's onDestroy stops this service.
	 */
	static class KeyguardService extends Service {
		private KeyguardManager keyguardManager;
		private KeyguardManager.KeyguardLock keyguardLock;

		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}

		@Override
		public void onCreate() {
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock("");
			keyguardLock.disableKeyguard();
		}

		@Override
		public void onDestroy() {
			keyguardLock.reenableKeyguard();
		}

	}

	/**
	 * Unlike the delete button, a row tap first disables the keyguard so that the main screen
	 * opens unlocked; the lock object is kept in this activity's fields.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 解除锁屏后进入主界面
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("");
		keyguardLock.disableKeyguard();
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}

	
}
