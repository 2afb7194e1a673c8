/*
 * Shows the in-call screen over the lock screen and reads the current call from the CallManager
 * singleton. For non-PSTN calls it binds to IMService, gets an IJingle session object and
 * registers a WeweJingleListener on it. Binder callbacks are handed to the main-thread handler,
 * and a session-closed message removes the listener, marks the call finished and closes the
 * screen. A request to add video can raise an agree/refuse dialog that closes itself after 20
 * seconds. An ACTION_RECALL broadcast hangs up and then places the same call again on a worker
 * thread.
 */
package com.galtedex.wewe.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.services.aidl.IJingle;
import com.galtedex.wewe.services.aidl.IWeweJingleListener;
import com.galtedex.wewe.services.aidl.IXmppFacade;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewesdk.sdkCore;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.DialogButton;
import myobfuscated.CallMenuHeader;
import myobfuscated.DialogCallback;
import myobfuscated.CallManager;
import myobfuscated.CallBackUtil;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;

import org.jivesoftware.smackx.jingle.JingleReasonEnum;
import org.linphone.core.Version;

@SuppressLint("NewApi")
public class CallScreenBase extends Activity {
	Chronometer chronometerMain;
	Chronometer chronometerSecondary;
	Chronometer chronometerTertiary;
	
	
	/**
	 * The static block below fixes this intent's component, so bindService targets IMService in
	 * the app's own package.
	 */
	static final Intent jingleServiceIntent = new Intent("com.galtedex.wewe.service.jingleService");// 关联绑定Jingleservice服务
	CallerInfo callInfo;
	IJingle jingleService;
	IXmppFacade xmppFacade;
	String callSessionId;
	AudioManager audioManager;
	boolean autoChoice;// 是否自动选择
	WeweJingleListener jingleListener;
	/**
	 * True only between a successful bindService and the matching unbindService; both unbind paths
	 * check it so the connection is never unbound twice.
	 */
	boolean serviceBound;

	static {
		jingleServiceIntent.setComponent(new ComponentName("com.galtedex.wewe", "com.galtedex.wewe.services.IMService"));
	}
	private final String screenName = "CallScreenBase";
	
	CallManager callManager;

	boolean isCaller;
	private boolean isNewCall;
	boolean enableVideo;
	String callerNumber;
	String calleeNumber;
	boolean isPstn;
	String calleeName;
	boolean isVideoCall;
	long startTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let an incoming call wake the display and show above the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Set here and cleared in onDestroy, so it is true while an instance of this screen is
		// alive.
		WeweApplication.callScreenActive = true;
		// Intent extras act only as defaults: isCaller and enableVideo are overwritten from
		// CallerInfo when one exists.
		isNewCall = getIntent().getBooleanExtra("isNewCall", true);
		isCaller = getIntent().getBooleanExtra("isCaller", false);
		enableVideo = getIntent().getBooleanExtra("enableVideo",
				false);
		callManager = CallManager.getInstance();
		callInfo = callManager.getCallerInfo();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Registered before the possible finish() below, so the unconditional unregister in
		// onDestroy always has a matching registration.
		registerReceiver(recallReceiver, new IntentFilter(ACTION_RECALL));
		Logger.verbose("zh", "isAutoChoice:" + autoChoice);
		if (null != callInfo) {
			callerNumber = callInfo.getCallerNumber();
			isPstn = callInfo.isPstn();
			callSessionId = callInfo.getCallSessionId(); 
			isCaller = callInfo.isCaller(); 
			isVideoCall = callInfo.isVideoCall(); 
			calleeName = callInfo.getCalleeName();
			startTime = callInfo.getStartTime(); 
			// Only non-PSTN calls bind; for PSTN calls jingleService stays null, so the listener
			// and Jingle hang-up paths are skipped.
			if (!isPstn) {
				calleeNumber = callInfo.getCalleeNumber();
				enableVideo = callInfo.isVideoCall();
				// Posted rather than run inline, so binding happens after onCreate returns and
				// onStop can still cancel it.
				handler.post(bindServiceTask);// 绑定服务
			}
		} else {
			// With no call info there is nothing to show; onDestroy still runs and unregisters the
			// receiver.
			finish();
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();

		handler.removeCallbacks(bindServiceTask);
		// Unbinds only once the connection has delivered a facade; a bind still waiting for its
		// connection is left for onDestroy.
		if (serviceBound && xmppFacade != null) {
			unbindService(serviceConnection);
			serviceBound = false;
			xmppFacade = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			// Cancels a pending auto-dismiss so it cannot touch a dialog of a destroyed activity.
			handler.removeCallbacks(dialogDismisser);
		}
		
		// The listener is removed before unbinding so the service stops calling into this
		// activity's binder.
		if (jingleService != null && jingleListener != null) {
			try {
				jingleService.removeListener(jingleListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		unregisterReceiver(recallReceiver);
		WeweApplication.callScreenActive = false;
	}

   @Override
   protected void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd(screenName);
      MobclickAgent.onPause(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      MobclickAgent.onPageStart(screenName);
      MobclickAgent.onResume(this);
   }

   DialogDismisser dialogDismisser;
	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	   // Back is consumed, so the call screen cannot be left with the Back key.
    	   if(keyCode == KeyEvent.KEYCODE_BACK ) {
    	       return true;
    	   }
    	   
    	   return super.onKeyDown(keyCode, event);	
    	}
	 
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Agree enables mode 1 on the Jingle service and Refuse mutes stream 1; both do nothing if
		// the service is not connected.
		List<DialogButton> list = new ArrayList<DialogButton>();
		list.add(new DialogButton(getString(R.string.agree),
				new DialogCallback() {

					@Override
					public void onClick() {
						if (jingleService != null) {
							try {
								jingleService.setModeEnabled(
										1, true);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}, true));
		list.add(new DialogButton(getString(R.string.refuse),
				new DialogCallback() {

					@Override
					public void onClick() {
						if (jingleService != null) {
							try {
								jingleService.setStreamMuted(
										1, true);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}));

		// DialogUtil shows the dialog itself; the value returned below comes from the superclass,
		// not videoDialog.
		Dialog videoDialog = DialogUtil.showMenuDialog(this, new CallMenuHeader(
				getString(R.string.change_to_video_message)), list);
		
		// Auto-dismiss after 20000 ms; the runnable is kept in a field so onDestroy can cancel it.
		if (videoDialog.isShowing()) {
			dialogDismisser = new DialogDismisser(videoDialog);
			handler.postDelayed(dialogDismisser, 20000);
		}
		return super.onCreateDialog(id, args);
	}

	class DialogDismisser implements Runnable {
		Dialog dialog;

		DialogDismisser(final Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void run() {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Clearing the reference makes a second run a no-op.
				dialog = null;
			}
		}
	}
	
	
	
	public void showToast(String message) {
		Toast.makeText(CallScreenBase.this, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * These callbacks arrive on a binder thread, so UI work is sent to handler or posted to it.
	 */
	class WeweJingleListener extends IWeweJingleListener.Stub {
		
		@Override
		public void onMediaState(boolean isLocal, boolean isConnected, long time) {
			if (CallScreenBase.this.handler != null) {
				// Example: a remote side connecting at time 5000 gives arg1 0, arg2 1 and obj
				// 5000L; the handler here acts only on msgSessionClosed.
				Message msg = Message.obtain();
				msg.what = msgStateChanged;
				msg.arg1 = isLocal ? 1 : 0;
				msg.arg2 = isConnected ? 1 : 0;
				msg.obj = time;// 打电话的时间
				CallScreenBase.this.handler.sendMessage(msg);
			}
		}

		@Override
		public void onStreamStateChanged(int stream, boolean added)
				throws RemoteException {
			if (jingleService != null) {
				// For stream 1, non-ARMv7 devices mute or unmute the stream directly from the
				// added flag, while ARMv7 devices ask the user through dialog id 1; any other
				// stream enables mode 2.
				if (stream == 1
						&& CallScreenBase.this.handler != null) {
					if (!Version.isArmv7()) {
						jingleService.setStreamMuted(stream, added);// 关闭视频接收流
					} else {
						handler.post(new Runnable() {
									@Override
									public void run() {
										// Skips showing the dialog on an activity that is already
										// closing.
										if (!CallScreenBase.this.isFinishing()) {
											showDialog(1);
										}
									}
								});
					}

				} else {
					jingleService.setModeEnabled(
										2, true);// 设置音频模式
				}
			}
			
		}

		@Override
		public void onTrackToggled(int stream, boolean added) {

		}

		@Override
		public void onCallRinging(String sessionId) {
		}

		@Override
		public void onCallFailed(String sessionId) {
			int resourid = 0;
			// sessionId carries a failure-stage name here; a null or empty value means the peer
			// rejected the video invite.
			if (sessionId != null && !"".equals(sessionId)) {
				if ("SESSION_INITIATE".equals(sessionId)) {
					resourid = R.string.failed_invite;
				} else if ("TRANSPORT_INFO".equals(sessionId)) {
					resourid = R.string.failed_transport;

				} else if ("CONTENT_ADD".equals(sessionId)) {
					resourid = R.string.failed_add;
				} else if ("CONTENT_ACCEPT".equals(sessionId)) {
					resourid = R.string.failed_accept;
				}
			} else {
				resourid = R.string.reject_video_invite;
			}

			Toast.makeText(CallScreenBase.this, resourid, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCallTerminated(String sessionId) {
			Logger.info("zh", "WeweJingleListener sessionClosed.................."
							+ sessionId);
			if (handler != null) {
				// obj carries the termination reason, which the handler compares against
				// JingleReasonEnum names.
				Message.obtain(handler, msgSessionClosed, sessionId)
						.sendToTarget();
			}
		}

		@Override
		public void onCallAccepted(String sessionId) {

		}

		@Override
		public void onCallInitiated(String sessionId) {

		}

	}
	
	final int msgStateChanged = 1;
	final int msgSessionClosed = 2;
	public boolean callFinished = false;
	/**
	 * Built at field initialisation with the Callback constructor, so it runs on the looper of the
	 * thread that creates the activity.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
		Logger.info("zh", "callscreenbase handler:" + msg);
		if (msg.what == msgSessionClosed) {
				// String.valueOf turns a null obj into "null", so the equals checks below cannot
				// throw.
				final String sessionId = String.valueOf(msg.obj);
				Logger.info("zh", "callscreenbase session_close:" + sessionId);
				// Only BUSY shows a toast and TIMEOUT only logs; CANCLE sets status 0 and saves
				// the call log through a posted CallLogRefresher.
				if (JingleReasonEnum.BUSY.toString().equals(sessionId))
					Toast.makeText(CallScreenBase.this, R.string.wewe_user_busy, Toast.LENGTH_LONG).show();
				if (JingleReasonEnum.TIMEOUT.toString().equals(sessionId)) {
					Logger.info("zh", "超时处理。。。");
				}
				if (JingleReasonEnum.CANCLE.toString().equals(sessionId)) {
					Logger.info("zh", "主叫挂断！");
					callInfo.setCallStatus(0L);
					handler.post(new CallLogRefresher(callInfo, CallScreenBase.this));
				}
				if (null != jingleService && jingleListener != null) {
					try {
						Logger.debug("zh","handl2 jingleLinstener");
						jingleService.removeListener(jingleListener);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// Every session-closed message ends the screen, whatever the reason.
				callFinished = true;
				WeweApplication.callInProgress = false;
				finish();
			
			}
			// Returning false lets the Handler also call its own handleMessage.
			return false;
		}
	});
	class CallLogRefresher implements Runnable {
		Context context;
		CallerInfo callerInfo;

		CallLogRefresher(final CallerInfo callerInfo, final Context context) {
			this.callerInfo = callerInfo;
			this.context = context;
		}

		@Override
		public void run() {
			// The log is saved before the refresh handlers are notified, so the screens re-query
			// after the write; each notice is an empty message with what 0.
			CallBackUtil.saveCallLog(callerInfo, context);

			if (HandlerUtil.refreshCallLogHandler != null) {
				HandlerUtil.refreshCallLogHandler.sendEmptyMessage(0);
			}

			if (HandlerUtil.refreshCallDetailHandler != null) {
				HandlerUtil.refreshCallDetailHandler.sendEmptyMessage(0);
			}

		}
	}
	
	protected static final String ACTION_RECALL = "com.galtedex.wewe.ACTION_RECALL";
	private RecallReceiver recallReceiver = new RecallReceiver();
	boolean isRecalling =false;
	class RecallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_RECALL.equals(intent.getAction())) {
			 
				// Runs off the main thread because hangUp and placeCall are remote calls;
				// isRecalling is set but not reset here.
				new Thread( new Runnable() {
					
					@Override
					public void run() {
						isRecalling =true;
						//挂断
						endCall();
						
						//重拨
						try {
							if (jingleService != null)
								jingleService.placeCall(callerNumber, "" + calleeNumber + "@" + "im.example", enableVideo);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
				
			}
			
		}
		
	}
	
	Runnable bindServiceTask = new Runnable() {

		@Override
		public void run() {
			// Skips binding when a facade has already been delivered; the bindService result
			// decides whether unbind is needed later.
			if (xmppFacade == null)
				serviceBound = bindService(jingleServiceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
	};

	/**
	 * Hangs up the Jingle session if one is connected and swallows any exception; for PSTN calls
	 * it also hangs up the SDK call, but only when the SDK is ready and a call is active.
	 */
	private void endCall() {
		// 挂断
		if (jingleService != null) {
			try {
				jingleService.hangUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isPstn) {// PSTN 通话
			Logger.info("zh", "callEnd()------pstn");
			if (CallManager.isSdkReady() && CallManager.isSdkCallActive()) {
				sdkCore.hangUp();
			}
		}

	}
	
	
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// If the facade or its Jingle object is null, no listener is registered and Jingle
			// callbacks never reach this screen.
			xmppFacade = IXmppFacade.Stub.asInterface(service);
			try {
				jingleService = xmppFacade == null ? null : xmppFacade.getJingle(); // no facade before sign-in
				if (jingleService != null) {
					jingleListener = new WeweJingleListener();
					jingleService.addListener(jingleListener);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

}
