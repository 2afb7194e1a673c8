package com.galtedex.wewe.ui;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.CircleImageView;

import myobfuscated.DataContract;
import myobfuscated.ContactInfo2;
import myobfuscated.AvatarUtil;
import myobfuscated.CallBackUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.Logger;
import myobfuscated.StringUtil;
import myobfuscated.ActivityManager2;

/**
 * Incoming-call screen offering audio or video answer, refuse, and the only-Wi-Fi reject. The call
 * state fields are inherited from CallScreenBase.
 */
public class InCallActivity extends CallScreenBase implements View.OnClickListener {
	ImageView refuseButton, acceptAudioButton;
	TextView acceptVideoButton,onlyWifiButton;
	private CallLogObserver observer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager2.getInstance().addActivity(this);
		setContentView(R.layout.incoming_call);
		overridePendingTransition(R.anim.fade, R.anim.hold);

		LinearLayout btnContainer;
		// Only the container for the call type is shown. accept_audio and refuse are looked up
		// inside it, so each container needs its own copies of those ids.
		if (isVideoCall) {
			((TextView) findViewById(R.id.incoming_tv))
					.setText(R.string.video_incoming);
			btnContainer = (LinearLayout) findViewById(R.id.video_incoming);
			acceptVideoButton = (TextView) btnContainer
					.findViewById(R.id.accept_video);
			acceptVideoButton.setOnClickListener(this);
		} else {
			btnContainer = (LinearLayout) findViewById(R.id.audio_incoming);
		}

		TextView callername = (TextView) findViewById(R.id.name);
		callername.setText(calleeName);

		btnContainer.setVisibility(View.VISIBLE);

		acceptAudioButton = (ImageView) btnContainer
				.findViewById(R.id.accept_audio);
		acceptAudioButton.setOnClickListener(this);

		refuseButton = (ImageView) btnContainer
				.findViewById(R.id.refuse);
		refuseButton.setOnClickListener(this);

		onlyWifiButton = (TextView) findViewById(R.id.only_wifi_incoming);
		onlyWifiButton.setOnClickListener(this);
		
		loadCallerPhoto(calleeNumber);

		/**
		 * 数据变化时重新加载来电者头像
		 */
		observer = new CallLogObserver(handler, calleeNumber);
		// Reloads the caller photo whenever anything under the call-log URI changes, descendants
		// included. The observer is unregistered in onDestroy.
		InCallActivity.this.getContentResolver().registerContentObserver(
				DataContract.CallLogs.CONTENT_URI, true, observer);
		Logger.debug("zh", "Incall oncreate....");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refuse:
			if (jingleService != null) {
				try {
					jingleService.rejectCall();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			if (handler != null) {
				// Refusing stores a call-log entry with zero duration. The save is posted to the
				// handler, and the screen closes even when no service is bound.
				callInfo.setDuration(0L);
				handler.post(new CallLogSaver(callInfo, this));
			}
			finish();
			break;
		case R.id.accept_audio:
			if (jingleService != null) {
				try {
					// Once callFinished is set, accepting does nothing and the screen stays open.
					if(!callFinished){
						jingleService.acceptCall(false);
						Intent intent = new Intent();
						intent.setClass(this, CallScreen.class);
						startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						finish();
					}
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.only_wifi_incoming:
			if (jingleService != null) {
					try {
						jingleService.rejectOnlyWifi();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			}
			if (handler != null) {
				// Logged like a refusal, with zero duration.
				callInfo.setDuration(0L);
				handler.post(new CallLogSaver(callInfo, this));
			}
			finish();
			break;
		case R.id.accept_video:
			if (jingleService != null) {
				try {
					jingleService.acceptCall(true);
					Intent intent = new Intent();
					intent.setClass(this, CallScreen.class);
					startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Closes even if accepting threw or no service is bound.
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (jingleService != null) {
			try {
				Logger.debug("zh", "finish jingleLinstener");
				// Runs after super.finish(), so the listener is removed on every exit that goes
				// through finish().
				jingleService.removeListener(jingleListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so the call must be handled with the on-screen buttons.
		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Every key is reported as unhandled, without reaching the base Activity key handling.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("zh", "Incall ondestory....");
		InCallActivity.this.getContentResolver()
				.unregisterContentObserver(observer);
		// Resets the flag that blocks the audio accept button.
		callFinished = false;
	}

	private void loadCallerPhoto(String callerId) {
		// An empty number keeps the layout's image. The number is normalized before lookup, and
		// the shared database helper is reused when present and opened if closed.
		if (!StringUtil.isEmpty(callerId)) {
			String validNum = StringUtil.formatPhone(callerId);
			DatabaseHelper dbUtil = HandlerUtil.dbUtil;
			if (dbUtil == null) {
				dbUtil = new DatabaseHelper(this);
			}
			if (!dbUtil.isOpen()) {
				dbUtil.open();
			}
			ContactInfo2 contact = dbUtil.queryContact(validNum);
			CircleImageView icon = (CircleImageView) findViewById(R.id.photo);
			Bitmap bm = AvatarUtil.getContactPhoto(contact, this, defaultPhoto);
			icon.setImageBitmap(bm);
		}
	}

	class PhotoLoadTask implements Runnable {
		String number;

		PhotoLoadTask(String number) {
			this.number = number;
		}

		public void run() {
			loadCallerPhoto(number);
		}
	}

	class CallLogObserver extends ContentObserver {
		Handler handler;
		String number;

		public CallLogObserver(Handler handler, String number) {
			super(handler);
			this.handler = handler;
			this.number = number;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Each change triggers a full photo reload for the number fixed at construction.
			handler.post(new PhotoLoadTask(number));
		}
	}

	class CallLogSaver implements Runnable {
		CallerInfo callerInfo;
		Context context;

		CallLogSaver(CallerInfo callerInfo, Context context) {
			this.callerInfo = callerInfo;
			this.context = context;
		}

		@Override
		public void run() {
			// Saves first, then asks any registered call-log and call-detail handlers to refresh
			// with message 0.
			CallBackUtil.saveCallLog(callerInfo, context);
			if (HandlerUtil.refreshCallLogHandler != null) {
				HandlerUtil.refreshCallLogHandler.sendEmptyMessage(0);
			}
			if (HandlerUtil.refreshCallDetailHandler != null) {
				HandlerUtil.refreshCallDetailHandler.sendEmptyMessage(0);
			}
		}

	}
}
