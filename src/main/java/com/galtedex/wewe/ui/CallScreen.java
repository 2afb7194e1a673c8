/*
 * Runs the in-call screen for two kinds of call: friend calls carried by jingleService, and
 * network phone calls (isPstn) carried by callManager and sdkCore. onCreate builds the views,
 * picks the layout for the call kind, registers the proximity sensor and loads the callee's
 * avatar. Button clicks and service callbacks are turned into message codes for handler, and
 * CallMessageHandler acts on them: hang-up, session close, video or voice switches and session
 * setup. Recording is coordinated through recordPending, recordHandle and
 * WeweApplication.callConnected, so a recording asked for before the call connects starts once the
 * session is established. When a friend call closes as timed out, rejected, offline, busy or on a
 * connectivity error, the screen can turn into a network call by setting isPstn and calling
 * callManager.placeCall.
 */
package com.galtedex.wewe.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.Digit;
import com.galtedex.wewesdk.sdkCore;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.BalanceInfo;
import myobfuscated.ContactInfo2;
import myobfuscated.HttpHelper;
import myobfuscated.CallManager;
import myobfuscated.BaseAsyncTask;
import myobfuscated.AvatarUtil;
import myobfuscated.CallBackUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.StoragePaths;
import myobfuscated.Logger;
import myobfuscated.StorageUtil;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;
import myobfuscated.ActivityManager2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smackx.jingle.JingleReasonEnum;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fields used here but not declared here, such as callInfo, isPstn, isVideoCall, isCaller,
 * handler, jingleService, jingleListener, audioManager, callManager and the chronometers, come
 * from CallScreenBase.
 */
public class CallScreen extends CallScreenBase implements OnClickListener,
		OnLongClickListener, CallManager.Listener {
	/**
	 * These codes are read by CallMessageHandler, which also handles the bare codes 1, 15 and 16,
	 * so a new code must not reuse any of them. animHandler has its own separate codes.
	 */
	private final int MSG_SESSION_CLOSE = 2;
	private final int MSG_HANGUP_CODE = 4;
	private final int MSG_AUDIO_CODE = 5;
	private final int MSG_VIDEO_CODE = 6;
	private final int MSG_CAMERA_CODE = 7;
	/**
	 * A static initializer copies the application's threshold once, when the class loads. Later
	 * changes to WeweApplication.proximityThreshold do not reach the sensor listener.
	 */
	private static float proximityThreshold = WeweApplication.proximityThreshold;

	private boolean speakerOn = false;
	private boolean remoteVideoAttached = false;
	private boolean micMuted = false;
	private boolean cameraClosed = false;
	/**
	 * Holds the record button's toggle state. recordPending takes the newly requested state, and a
	 * pending request may wait until the call connects before sdkCore records.
	 */
	private boolean recordingRequested = false;
	/**
	 * -1 means no recording. startRecording stores the value returned by sdkCore.startRecord, and
	 * stopRecording stops and saves only when that value is 0, then resets it to -1. The deferred
	 * starts check for a value other than 0, so a recording already running is not started twice.
	 */
	private int recordHandle = -1;
	/**
	 * Result of sdkCore.stopRecord. A negative value means no row is written and no toast is
	 * shown.
	 */
	private int recordDuration = -1;
	/**
	 * A 14-digit yyyyMMddHHmmss stamp set in startRecording. It is both the mp3 file name and the
	 * key passed to insertRecord, so two recordings started in the same second share one name.
	 */
	private String recordTimestamp = "-1";
	private String recordPath = "";
	private boolean recordPending = false;
	private SensorEventListener proximityListener;
	private SensorManager sensorManager;

	TextView remainTimeText;
	TextView showNumberText;
	TextView nameVideo;
	TableLayout localCameraWrapper;
	ImageView hangupButton;
	ImageView hiddenKeyboardButton;
	ImageView switchCameraButton;
	ImageView closeCameraButton;
	ImageView recordButton;
	ImageView endCallButton;

	FrameLayout callRootLayout;
	LinearLayout aboveLayout;
	LinearLayout dtmfKeyboardLayout;
	EditText nameAudioInput;
	RelativeLayout keyboardLayout;
	RelativeLayout closeCameraLayout;
	RelativeLayout functionLayout;
	RelativeLayout videoCallLayout;
	RelativeLayout audioCallLayout;

	ImageView audioButton;
	ImageView videoButton;
	ImageView muteButton;
	ImageView speakerButton;
	ImageView showKeyboardButton;

	SurfaceView localCameraView;
	SurfaceView remoteVideoView;
	SharedPreferences prefs;

	RelativeLayout callbackLayout;
	Toast toast;

	// 拨打中动画
	private AnimationDrawable callingAnimDrawable;
	private ImageView callingAnimView;

	// 联系人头像
	ImageView photoView;
	ImageView photoView1;
	ImageView photoView2;
	ImageView photoView3;
	ImageView photoView4;
	/**
	 * Staggers the avatar pulse rings. Message 2 starts ring 2 and message 3 starts ring 3, both
	 * sent by startCallingAnimation. It is a different Handler from handler, so its codes never
	 * reach CallMessageHandler.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				photoView2.startAnimation(photoPulseSet2);
				break;
			case 3:
				photoView3.startAnimation(photoPulseSet3);
				break;
			}
		}

	};
	/**
	 * Built in loadContactPhoto. They must exist before startCallingAnimation runs or before
	 * animHandler's delayed messages arrive.
	 */
	private AnimationSet photoPulseSet;
	private AnimationSet photoPulseSet2;
	private AnimationSet photoPulseSet3;

	int minStorageMb = 150;
	/**
	 * Read from callInfo in onCreate and null when callInfo is null. It feeds the avatar lookup,
	 * the balance query and the fallback placeCall.
	 */
	String calledPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// callInfo is read right after super.onCreate and guarded against null, since every later
		// use depends on it.
		calledPhone = callInfo != null ? callInfo.getPhone() : null;
		ActivityManager2.getInstance().addActivity(this);
		// The no-title feature has to be requested before setContentView; Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.call_screen);

		MainTabActivity.refreshBadges();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only network calls listen to callManager here. finish and onBackPressed remove the
		// listener under the same isPstn check, and the fallback path sets isPstn before it
		// registers through showIntentMessage.
		if (isPstn) {
			// 网络电话监听回调
			callManager.addListener(this);
			String message = getIntent().getStringExtra("message");
			if (!StringUtil.isEmpty(message)) {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
		// The service callbacks check handler for null, so events that arrive before this line are
		// dropped.
		handler = new Handler(new CallMessageHandler());
		initViews();
		// Must run after initViews because it sets the visibility and text of the views found
		// there. For network calls the lines below then override videoCallLayout.
		updateCallState(isVideoCall, startTime);

		// Network calls show the dial keyboard area. Friend calls hide the extra avatar rings and
		// show a fixed notice in showNumberText instead.
		if (isPstn) { // 网络电话显示电话按键盘
			keyboardLayout.setVisibility(View.VISIBLE);
			videoCallLayout.setVisibility(View.GONE);
		} else { // 好友通话默认不显示键盘
			photoView1.setVisibility(View.GONE);
			photoView2.setVisibility(View.GONE);
			photoView3.setVisibility(View.GONE);
			photoView4.setVisibility(View.GONE);
			keyboardLayout.setVisibility(View.GONE);
			showNumberText.setVisibility(View.VISIBLE);
			showNumberText.setText("本次通话不扣时长");
		}

		// The listener blanks the whole layout when the phone is near the face. finish unregisters
		// it.
		registerProximitySensor(); // 注册距离传感器
		// Sets images on the photo views, so it must follow initViews.
		loadContactPhoto(calleeNumber);
	}

	/**
	 * 显示初始化提示信息
	 */
	public void showIntentMessage() {
		// 网络电话监听回调
		callManager.addListener(this);
		// Shows the "message" extra of the Intent that launched this screen, so each call repeats
		// that same text. The fallback path and message code 15 call this after the screen has
		// become a network call.
		String message = getIntent().getStringExtra("message");
		if (!StringUtil.isEmpty(message)) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset so that the recording logic of a later call screen does not start before that
		// call's own session is established.
		WeweApplication.callConnected = false;
		if (callingAnimDrawable != null) {
			callingAnimDrawable.stop();
		}

		if (specialCallDialog != null && specialCallDialog.isShowing()) {
			specialCallDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// After super.finish this removes the CallManager listener for network calls, including
		// friend calls that fell back. It also clears callManager's caller info and stops
		// proximity events.
		if (isPstn) {
			callManager.removeListener(this);
		}
		if (callManager != null) {
			callManager.setCallerInfo(null);
		}
		unregisterProximitySensor(); // 解除距离传感器
	}

	@Override
	public void onBackPressed() {
		// Leaving with Back detaches the CallManager and jingle listeners but sends no hang-up.
		// RemoteException from the service is only printed.
		if (isPstn) {
			callManager.removeListener(this);
		}
		if (jingleService != null) {
			if (jingleListener != null) {
				try {
					Logger.debug("zh", "onBackPressed jingleLinstener");
					jingleService.removeListener(jingleListener);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		super.onBackPressed();
	}

	/**
	 * 根据拨打电话查询联系人信息，并加载头像
	 */
	private void loadContactPhoto(String calleeNumber) {
		// Reuses the shared DatabaseHelper kept in HandlerUtil.dbUtil, creating and storing one
		// when it is absent and opening it when closed.
		DatabaseHelper dbHelper = HandlerUtil.dbUtil;
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(this);
			HandlerUtil.dbUtil = dbHelper;
		}
		if (!dbHelper.isOpen()) {
			dbHelper.open();
		}
		ContactInfo2 contact = null;
		// An empty callee number skips the lookup, so AvatarUtil receives a null contact together
		// with calledPhone.
		if (!TextUtils.isEmpty(calleeNumber)) {
			contact = dbHelper.queryContact(StringUtil
					.formatPhone(calleeNumber));
		}
		photoView.setImageBitmap(AvatarUtil.getAvatar(contact, this,
				calledPhone));
		photoView1.setImageBitmap(AvatarUtil.getAvatar(contact, this,
				calledPhone));
		photoView2.setImageBitmap(AvatarUtil.getAvatar(contact, this,
				calledPhone));
		photoView3.setImageBitmap(AvatarUtil.getAvatar(contact, this,
				calledPhone));

		// The sets are built for both call kinds, but only network calls start them here. Friend
		// calls hide the extra rings in onCreate.
		photoPulseSet = createPulseAnimation(1.0f);
		photoPulseSet2 = createPulseAnimation(0.6f);
		photoPulseSet3 = createPulseAnimation(0.3f);
		if (isPstn) {
			startCallingAnimation();
		}

	}

	/**
	 * 创建动画集合（缩放、渐变）
	 */
	private AnimationSet createPulseAnimation(float toXY) {
		// Each set grows the view to 1.3 times its size around its centre while fading it from
		// opaque to clear. Both parts last 1500 ms and repeat forever, and the set shares one
		// interpolator.
		AnimationSet photoPulseSet = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1, 1 + 0.3f, 1, 1 + 0.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(1500);
		scale.setRepeatCount(Animation.INFINITE);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(1500);
		alpha.setRepeatCount(Animation.INFINITE);
		photoPulseSet.addAnimation(scale);
		photoPulseSet.addAnimation(alpha);
		return photoPulseSet;
	}

	/**
	 * 开启拨打中动画
	 */
	private void startCallingAnimation() {
		// Ring 1 starts now, ring 2 after 1500 ms and ring 3 after 3000 ms, through animHandler's
		// messages 2 and 3.
		photoView1.startAnimation(photoPulseSet);
		animHandler.sendEmptyMessageDelayed(2, 1500);
		animHandler.sendEmptyMessageDelayed(3, 3000);
	}

	/**
	 * 初始化控件、监听事件
	 */
	private void initViews() {
		// Looks up every view, attaches the click listeners that are wired in code, and sets the
		// speaker icon and the DTMF key target. onCreate calls it once, before any code that
		// touches the views.
		callRootLayout = (FrameLayout) findViewById(R.id.call_screen);
		dtmfKeyboardLayout = (LinearLayout) findViewById(R.id.keyboard_dtmf);
		functionLayout = (RelativeLayout) findViewById(R.id.function_rlayout);
		keyboardLayout = (RelativeLayout) findViewById(R.id.call_keyboard_layout);
		closeCameraLayout = (RelativeLayout) findViewById(R.id.call_close_camera_layout);
		videoCallLayout = (RelativeLayout) findViewById(R.id.call_video_layout);
		audioCallLayout = (RelativeLayout) findViewById(R.id.call_audio_layout);
		audioButton = (ImageView) findViewById(R.id.call_audio);
		videoButton = (ImageView) findViewById(R.id.call_video);
		muteButton = (ImageView) findViewById(R.id.call_mute);
		speakerButton = (ImageView) findViewById(R.id.call_speaker);
		recordButton = (ImageView) findViewById(R.id.call_record);
		switchCameraButton = (ImageView) findViewById(R.id.call_switch_camera);
		showKeyboardButton = (ImageView) findViewById(R.id.call_show_keyboard);
		closeCameraButton = (ImageView) findViewById(R.id.call_close_camera);
		localCameraView = (SurfaceView) findViewById(R.id.local_camera);
		// Push-buffer surfaces are needed by older Android versions for camera preview output.
		localCameraView.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		localCameraWrapper = (TableLayout) findViewById(R.id.local_camera_warpper);
		remoteVideoView = (SurfaceView) findViewById(R.id.remote_video);
		endCallButton = (ImageView) findViewById(R.id.call_end);
		// Only the end, callback, hide-keyboard and hang-up views get onClick here. The other
		// buttons are handled by myViewClick, whose public View parameter fits a layout click
		// handler.
		endCallButton.setOnClickListener(this);
		callbackLayout = (RelativeLayout) findViewById(R.id.call_callback_layout);
		callbackLayout.setOnClickListener(this);

		chronometerMain = (Chronometer) findViewById(R.id.time_audio);
		chronometerSecondary = (Chronometer) findViewById(R.id.time_video);
		chronometerTertiary = (Chronometer) findViewById(R.id.time_call_record);
		// The record timer shows a label until a recording starts, and stopRecording puts the
		// label back.
		chronometerTertiary.setText(R.string.call_record);
		nameAudioInput = (EditText) findViewById(R.id.name_audio);
		nameVideo = (TextView) findViewById(R.id.name_video);
		photoView = (ImageView) findViewById(R.id.call_photo);
		photoView1 = (ImageView) findViewById(R.id.call_photo1);
		photoView2 = (ImageView) findViewById(R.id.call_photo2);
		photoView3 = (ImageView) findViewById(R.id.call_photo3);
		photoView4 = (ImageView) findViewById(R.id.call_photo4);

		aboveLayout = (LinearLayout) findViewById(R.id.call_above_layout);
		hiddenKeyboardButton = (ImageView) findViewById(R.id.call_hidden_keyboard);
		hiddenKeyboardButton.setOnClickListener(this);
		hangupButton = (ImageView) findViewById(R.id.call_hangup);
		hangupButton.setOnClickListener(this);

		showNumberText = (TextView) findViewById(R.id.call_show_number);
		remainTimeText = (TextView) findViewById(R.id.call_remain_time);
		callingAnimView = (ImageView) findViewById(R.id.anim_calling_iv);
		// Needs speakerButton and audioManager, so it runs after the lookups.
		refreshSpeakerState();

		// wire key listeners
		bindDigitsToInput(nameAudioInput, dtmfKeyboardLayout);
	}

	private void refreshSpeakerState() {
		// setSpeakerIcon takes "speaker off", so the current speakerphone state is negated. The
		// call also syncs the speakerOn field.
		setSpeakerIcon(speakerButton, !audioManager.isSpeakerphoneOn());
	}

	/**
	 * 为键盘按键设置textview
	 */
	private void bindDigitsToInput(EditText inputView, LinearLayout keyboardLayout) {
		// Every Digit under the keyboard layout, at any depth, gets the same target input.
		for (Digit digit : collectDigits(keyboardLayout)) {
			digit.setTextView(inputView);
		}
	}

	/**
	 * 查找所有键盘按键
	 */
	private Collection<Digit> collectDigits(ViewGroup root) {
		// Walks the tree depth first in child order. A Digit is collected as a leaf even if it is
		// itself a ViewGroup, and other ViewGroups are searched recursively.
		Collection<Digit> digits  = new ArrayList<Digit>();
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup && !(child instanceof Digit)) {
				digits.addAll(collectDigits((ViewGroup) child));
			} else if (child instanceof Digit) {
				digits.add((Digit) child);
			}
		}
		return digits;
	}

	/**
	 * Switches every mode-dependent view between video (true) and audio (false). videoCallLayout
	 * is visible only in audio mode and audioCallLayout only in video mode. The timers update
	 * first, so the remote-view check in updateCallTimers still sees the previous mode.
	 */
	private void updateCallState(boolean istVideoCall, long startTime) {
		updateCallTimers(istVideoCall, startTime);

		switchCameraButton.setVisibility(istVideoCall ? View.VISIBLE
				: View.GONE);
		closeCameraLayout.setVisibility(istVideoCall ? View.VISIBLE : View.GONE);
		callbackLayout.setVisibility(istVideoCall ? View.GONE : View.VISIBLE);
		videoCallLayout.setVisibility(istVideoCall ? View.GONE : View.VISIBLE);
		audioCallLayout.setVisibility(istVideoCall ? View.VISIBLE : View.GONE);
		remoteVideoView.setVisibility(istVideoCall ? View.VISIBLE : View.GONE);
		localCameraView.setVisibility(istVideoCall ? View.VISIBLE : View.GONE);
		localCameraWrapper.setVisibility(istVideoCall ? View.VISIBLE
				: View.GONE);
		nameAudioInput.setVisibility(istVideoCall ? View.GONE : View.VISIBLE);
		nameVideo.setVisibility(istVideoCall ? View.VISIBLE : View.GONE);
		chronometerMain.setVisibility(istVideoCall ? View.GONE : View.VISIBLE);
		chronometerSecondary.setVisibility(istVideoCall ? View.VISIBLE
				: View.GONE);
		aboveLayout
				.setVisibility(istVideoCall ? View.GONE : View.VISIBLE);

		nameAudioInput.setText(calleeName);
		nameVideo.setText(calleeName);

		updateVideoView(istVideoCall);
	}

	/**
	 * startTime is a Chronometer base, so it is on the SystemClock.elapsedRealtime clock. A value
	 * above zero means the session is established. A value of zero or below leaves the timers
	 * alone, and for the caller it shows callSessionId text and runs the calling animation. The
	 * view's drawable must be an AnimationDrawable or the cast fails.
	 */
	void updateCallTimers(boolean videoCall, long startTime) {
		callingAnimDrawable = (AnimationDrawable) callingAnimView
				.getDrawable();
		if (startTime > 0) {
			remoteVideoView.setBackgroundDrawable(null);
			// Restarts the timers only when the base changes. If message 1 arrives twice with the
			// same start time, the second pass does nothing, so the count does not jump and the
			// toast is not repeated.
			if (startTime != chronometerSecondary.getBase()) {
				chronometerSecondary.setBase(startTime);
				chronometerSecondary.start();
				chronometerMain.setBase(startTime);
				chronometerMain.start();
				callingAnimView.setVisibility(View.GONE);
				// The toast appears when the caller's call connects as audio while the remote
				// video view is still shown from the earlier video layout.
				if (isCaller && !videoCall && remoteVideoView.isShown()) {
					showToast(R.string.accept_audio);
				}
			}
		} else {
			if (isCaller) {
				chronometerMain.setText(callSessionId);
				chronometerSecondary.setText(callSessionId);
				callingAnimDrawable.start();
			}
		}
	}

	private void updateVideoView(boolean videoCall) {
		// Attaches the SDK video surfaces once. remoteVideoAttached is never cleared here, so a
		// later return to video does not attach again. The local preview is put on top so its
		// SurfaceView draws over the remote one.
		if (videoCall && CallManager.isSdkReady() && !remoteVideoAttached) {
			localCameraView.setZOrderOnTop(true);
			sdkCore.attachVideoWindow(remoteVideoView, localCameraView);
			remoteVideoAttached = true;
		}
	}

	private void setFunctionLayoutVisible(boolean visible) {
		functionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 开启录音
	 */
	private void startRecording() {
		// Builds the file path as root path + recordsDir + "/" + a 14-digit timestamp + ".mp3" and
		// starts the SDK recorder. The record timer starts whatever value startRecord returns;
		// stopRecording acts only if that value was 0.
		Logger.debug("test", "startRecord !!!");
		String rootPath = StoragePaths.getRootPath();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		recordTimestamp = sdf.format(new Date());

		recordPath = rootPath + WeweApplication.recordsDir + "/"
				+ recordTimestamp + ".mp3";
		Logger.info("zh", "录音路径：" + recordPath);
		recordHandle = sdkCore.startRecord(recordPath);

		chronometerTertiary.setBase(SystemClock.elapsedRealtime());
		chronometerTertiary.start();

		Logger.info("zh", "录音开始返回值：" + recordHandle);
	}

	/**
	 * Handles the buttons not wired in initViews. Video and voice switches and remote-view taps go
	 * through handler as message codes, while mute, speaker, record, camera and keyboard act
	 * directly.
	 */
	public void myViewClick(View view) {

		switch (view.getId()) {

		case R.id.call_audio:
			if (handler != null) {
				handler.sendEmptyMessage(MSG_AUDIO_CODE);
			}
			break;

		case R.id.call_video:
			MobclickAgent.onEvent(this, "clickvediocall");
			if (handler != null) {
				handler.sendEmptyMessage(MSG_VIDEO_CODE);
			}
			break;

		case R.id.call_mute: {
			// flag is the new muted state. The icon takes "mic on", so it gets !flag.
			boolean flag = !micMuted;
			sdkCore.muteMic(flag);
			setMuteIcon(muteButton, !flag);
			micMuted = flag;
			break;

		}

		case R.id.call_speaker:
			// flag is the old speaker state. After the flip, the old "on" equals the new "off",
			// which is what setSpeakerIcon expects.
			boolean flag = audioManager.isSpeakerphoneOn();
			audioManager.setSpeakerphoneOn(!flag);
			setSpeakerIcon(speakerButton, flag);
			break;

		case R.id.call_record: {
			MobclickAgent.onEvent(this, "clickcallrecord");
			if (!StorageUtil.isStorageAvailable()) {
				Toast.makeText(CallScreen.this, R.string.call_record_toast2, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Integer division rounds down to whole megabytes, so 150.9 MB reads as 150 and passes
			// the check below, while 149.9 MB reads as 149 and is refused.
			long storageMb = StorageUtil.getAvailableBytes(CallScreen.this)
					/ 1024 / 1024;
			if (storageMb < 150) {
				DialogUtil.showAlert(CallScreen.this,
						getString(R.string.init_reg_dialog_title),
						getString(R.string.call_record_not_enough_store),
						getString(R.string.confirm));
				break;
			}
			// Toggles the request. If the call is connected recording starts now. Otherwise it
			// waits for onSessionTimeSync or message 1, which start it when recordPending is still
			// set. For example, free space of 180 MB shows the low-storage warning and then starts
			// or defers recording. Exactly 150 or 200 MB shows no warning, because both bounds are
			// exclusive.
			recordPending = !recordingRequested;
			if (recordPending) {
				if (storageMb < 200 && storageMb > 150) {
					DialogUtil.showAlert(CallScreen.this,
							getString(R.string.init_reg_dialog_title),
							getString(R.string.call_record_store_warning),
							getString(R.string.confirm));
				}
				if (WeweApplication.callConnected) {
					startRecording();
				}
			} else {
				stopRecording();
			}
			// The icon shows idle when no recording is requested.
			setRecordIcon(recordButton, !recordPending);
			recordingRequested = recordPending;
			break;
		}

		case R.id.call_switch_camera:
			sdkCore.switchCamera(-1);
			break;

		case R.id.call_show_keyboard:

			// The DTMF keyboard is offered only for network calls. Friend calls get a fixed toast.
			if (isPstn) {
				setKeyboardVisible(true);
			} else {
				Toast.makeText(CallScreen.this, "好友通话不支持此功能！",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.call_close_camera: {
			// Same toggle pattern as mute: closeCamera is the new state and the icon takes "camera
			// on".
			boolean closeCamera = !cameraClosed;
			sdkCore.muteCam(closeCamera);
			setCameraIcon(closeCameraButton, !closeCamera);
			cameraClosed = closeCamera;
			break;
		}

		case R.id.remote_video:
			if (handler != null) {
				handler.sendEmptyMessage(MSG_CAMERA_CODE);
			}
			break;
		}
	}

	/**
	 * Network calls cannot switch to video. For friend calls, videoAllowed is cleared before the
	 * request and set back to true only when requestVideo returns false. Without a callable
	 * callInfo a toast is shown instead.
	 */
	private void requestVideoUpgrade() {
		if (isPstn) {
			showToast(R.string.unsupport_video);
			return;
		}

		if (callInfo != null && callInfo.isCallable()) {
			try {
				if (jingleService != null) {
					callInfo.setVideoAllowed(false);
					if (!jingleService.requestVideo(true)) {
						callInfo.setVideoAllowed(true);
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			showToast(R.string.forbid_click);
		}
	}

	/**
	 * Unlike the video request there is no isPstn check here. videoAllowed is cleared only when
	 * requestVoiceOnly returns true.
	 */
	private void requestVoiceOnly() {
		if (callInfo != null && callInfo.isCallable()) {
			try {
				if (jingleService != null) {

					if (jingleService.requestVoiceOnly(true)) {
						callInfo.setVideoAllowed(false);
					}
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			showToast(R.string.forbid_click);
		}
	}

	/**
	 * 吐司提示
	 */
	void showToast(int resId) {
		// Cancels the previous toast, so rapid messages replace one another instead of queueing.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.show();
	}

	private void closeJingleCall() {
		// Detaches the listener before hanging up, so this screen does not get the service's
		// events for its own hang-up. Any exception is printed and ignored.
		if (jingleService != null) {
			try {
				if (jingleListener != null) {
					Logger.debug("zh", "closeJingleCall jingleLinstener");
					jingleService.removeListener(jingleListener);
				}
				jingleService.hangUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void endCall2() {
		// Runs on a separate thread started by the hang-up message, so the remote service calls do
		// not block the UI thread. For network calls, the SDK call is hung up only when the SDK is
		// ready and a call is active.
		if (jingleService != null) {
			try {
				if (jingleListener != null) {
					Logger.debug("zh", "callEnd jingleLinstener");
					jingleService.removeListener(jingleListener);
				}
				jingleService.hangUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isPstn) {
			Logger.info("zh", "callEnd()------pstn");
			if (CallManager.isSdkReady() && CallManager.isSdkCallActive()) {
				sdkCore.hangUp();
			}
		}
	}

	private void setKeyboardVisible(boolean visible) {
		// Digits typed while the keyboard was open are lost here, because the name field gets
		// calleeName back. The keyboard and its hang-up and hide buttons take the place of the
		// function bar, avatars and end button.
		if (!visible) { // 键盘隐藏后输入框恢复显示名称
			nameAudioInput.setText(calleeName);
			WeweApplication.flagAd = false;
		}
		dtmfKeyboardLayout.setVisibility(visible ? View.VISIBLE : View.GONE); // 显示、隐藏键盘
		functionLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
		photoView.setVisibility(visible ? View.GONE : View.VISIBLE);
		photoView1.setVisibility(visible ? View.GONE : View.VISIBLE);
		photoView2.setVisibility(visible ? View.GONE : View.VISIBLE);
		photoView3.setVisibility(visible ? View.GONE : View.VISIBLE);
		photoView4.setVisibility(visible ? View.GONE : View.VISIBLE);
		endCallButton.setVisibility(visible ? View.GONE : View.VISIBLE);
		hiddenKeyboardButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		hangupButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setMuteIcon(ImageView button, boolean micOn) {
		if (micOn) {
			button.setImageResource(R.drawable.call_mute_normal);
		} else {
			button.setImageResource(R.drawable.call_mute_open);
		}
	}

	/**
	 * Keeps speakerOn in step with the icon. The fallback in CallMessageHandler reads it to
	 * restore the speakerphone.
	 */
	private void setSpeakerIcon(ImageView button, boolean speakerOff) {
		if (speakerOff) {
			button.setImageResource(R.drawable.call_speaker_normal);
			speakerOn = false;
		} else {
			button.setImageResource(R.drawable.call_speaker_open);
			speakerOn = true;
		}
	}

	private void setRecordIcon(ImageView button, boolean idle) {
		if (idle) {
			button.setImageResource(R.drawable.call_record_normal);
		} else {
			button.setImageResource(R.drawable.call_record_open);
		}
	}

	private void setCameraIcon(ImageView button, boolean cameraOn) {
		if (cameraOn) {
			button.setImageResource(R.drawable.call_close_video_normal);
		} else {
			button.setImageResource(R.drawable.call_close_video_pressed);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Returns false for every view, so long presses are never consumed.
		switch (view.getId()) {
		case R.id.call_audio:
		case R.id.call_video:
			return false;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// The end and hang-up buttons send the same code. The callback area needs a logged-in user
		// and skips the explanation dialog when its "don't remind" preference is stored.
		switch (view.getId()) {
		case R.id.call_end:
			handler.sendEmptyMessage(MSG_HANGUP_CODE);
			break;
		case R.id.call_hangup:
			handler.sendEmptyMessage(MSG_HANGUP_CODE);
			break;
		case R.id.call_hidden_keyboard:
			setKeyboardVisible(false); // 隐藏键盘
			break;
		case R.id.call_callback_layout:
			if (!LoginChecker.isLoggedIn(this)) {
				LoginChecker.goToLogin(this);
				return;
			}
			boolean flag = prefs.getBoolean("special_call_dialog_check", false);
			if (flag) { // 不再提示时直接进入回拨页面
				// The callback request is posted so it runs after this click returns. Meanwhile
				// CallBackActivity starts, and the current call is hung up through
				// MSG_HANGUP_CODE.
				handler.post(new Runnable() {
					@Override
					public void run() {
						CallBackUtil.placeCallback(callInfo.getPhone(),
								TextUtils.isEmpty(callInfo.getName()) ? callInfo
										.getPhone() : callInfo.getName(),
								CallScreen.this);
					}
				});
				Intent intent = new Intent(this, CallBackActivity.class);
				intent.putExtra("callback_caller", CallManager.callerScreenName);

				// When the contact has no name, callback_called_name stays empty while
				// callback_called falls back to the phone number.
				String calledName = "";
				if (!TextUtils.isEmpty(callInfo.getName())) {
					calledName = callInfo.getName();
				}
				intent.putExtra("callback_called_name", calledName);

				String calledScreenName = TextUtils.isEmpty(callInfo.getName()) ? callInfo
						.getPhone() : callInfo.getName();
				intent.putExtra("callback_called", calledScreenName);
				String calledPhone = StringUtil
						.formatPhone(callInfo.getPhone());
				intent.putExtra("callback_phone", calledPhone);
				// NEW_TASK lets the callback screen outlive this activity, which finishes on the
				// hang-up message sent next.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				handler.sendEmptyMessage(MSG_HANGUP_CODE);
			} else {
				showSpecialCallDialog(); // 显示回拨弹框提示页面
			}
		}
	}

	/**
	 * 注册距离传感器
	 */
	synchronized void registerProximitySensor() {
		// Shares the lock with unregisterProximitySensor. The listener is created even when the
		// device has no proximity sensor, so it is registered only if one exists, and a second
		// call finds the field set and does nothing.
		if (proximityListener == null) {
			List<Sensor> sensors = sensorManager
					.getSensorList(Sensor.TYPE_PROXIMITY);
			proximityListener = new SensorEventListener() {
				public void onSensorChanged(final SensorEvent event) {
					// Events with a zero timestamp are ignored. A reading counts as near only when
					// it is below both the threshold and the sensor's maximum range. For example,
					// with a threshold of 3 and a maximum range of 5, a reading of 0 blanks the
					// screen and a reading of 5 restores it.
					if (event.timestamp != 0) {
						float f = event.values[0];
						if (f < proximityThreshold
								&& f < event.sensor.getMaximumRange()) {
							setScreenDimmed(true);
						} else {
							setScreenDimmed(false);
						}
					}
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			if (sensors.size() > 0) {
				sensorManager.registerListener(proximityListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 * 解除距离传感器
	 */
	private synchronized void unregisterProximitySensor() {
		// Clears the field so a later registerProximitySensor builds and registers a new listener.
		if (sensorManager != null) {
			sensorManager.unregisterListener(proximityListener);
			proximityListener = null;
		}

	}

	/**
	 * Dims screen . This is useful for the proximity sensor.
	 */
	void setScreenDimmed(boolean dimmed) {
		// Dims by hiding the whole call layout; the window brightness is not changed. INVISIBLE
		// keeps the layout's size, so showing it again does not rearrange the screen.
		if (callRootLayout != null) {
			if (dimmed)
				callRootLayout.setVisibility(View.INVISIBLE);
			else {
				callRootLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCallMessage(String message) {
		// The message text is not passed on, so msg.obj is null and the session-close branch reads
		// the reason as the string "null". That matches none of the jingle reasons, so it takes
		// the normal end path.
		Logger.info("zh", "mHandler:" + handler);
		if (handler != null) {
			if(handler!=null)
			handler.sendEmptyMessage(MSG_SESSION_CLOSE);
		}
	}

	/**
	 * Kept as a field so onDestroy can dismiss a dialog still showing.
	 */
	Dialog specialCallDialog = null; // 回拨提示弹窗
	public long parseDurationSeconds(String timerString) {
		// Turns timer text into seconds. For example, "01:02:03" gives 3723 and "02:05" gives 125.
		// Text that does not split into two or three parts, such as a status string shown before
		// connection, gives 0. Parts that are not integers throw NumberFormatException.
		long totalSecs = 0;
		String[] arr = timerString.split(":");
		if (arr.length == 3) {
			int hour = Integer.parseInt(arr[0]);
			int minute = Integer.parseInt(arr[1]);
			int second = Integer.parseInt(arr[2]);
			totalSecs = hour * 60 * 60 + minute * 60 + second;
		} else if (arr.length == 2) {
			int minute = Integer.parseInt(arr[0]);
			int second = Integer.parseInt(arr[1]);
			totalSecs = minute * 60 + second;
		}
		return totalSecs;
	}

	@Override
	public void endCall() {
		// A CallManager callback. The balance query is posted to handler's thread before the task
		// starts.
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					queryRemainTime();
				}

			});
		}

	}

	@Override
	public void onSessionTimeSync(final long pcmSessionStartTime) {
		if (handler != null) {
			// Uses the SDK's session start as the main timer base, marks the call as connected and
			// starts a pending recording. It then hides the remaining-time text and the calling
			// animation.
			handler.post(new Runnable() {

				@Override
				public void run() {
					chronometerMain.setBase(pcmSessionStartTime);
					chronometerMain.start();
					WeweApplication.callConnected = true;
					if (recordPending && recordHandle != 0) {
						startRecording();
					}
					remainTimeText.setVisibility(View.INVISIBLE);
					callingAnimView.setVisibility(View.GONE);
				}

			});
		}
	}

	/**
	 * 停止录音，更新录音界面信息，录音数据存入数据库
	 */
	public void stopRecording() {
		// Called on every hang-up and session close. The timer label is always reset, but the SDK
		// is stopped and a row saved only when recordHandle is 0.
		chronometerTertiary.stop();
		chronometerTertiary.setText(R.string.call_record);

		if (recordHandle == 0) {
			recordDuration = sdkCore.stopRecord();
			recordHandle = -1;
			// Reopens the shared database if it is missing or closed, so the insert below has a
			// live helper.
			if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
				HandlerUtil.dbUtil = new DatabaseHelper(this).open();
			}
			// The record is tagged with the contact name, or with the phone number when the name
			// is empty.
			String callTag = TextUtils.isEmpty(callInfo.getName()) ? callInfo
					.getPhone() : callInfo.getName();
			Date date = new Date();
			// The row's date is only the day, yyyy-MM-dd, at stop time. The file key is the full
			// timestamp taken when recording started.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String callDate = sdf.format(date);

			if (recordDuration >= 0) {
				HandlerUtil.dbUtil.insertRecord(recordTimestamp,
						recordDuration, callDate, callTag, recordPath);
				Toast.makeText(
						this,
						getString(R.string.call_record_time, recordDuration),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取用户余额与显示号码
	 */
	public void queryRemainTime() {
		// BaseAsyncTask calls doInBackground, which delegates to runInBackground, and
		// onPostExecute passes its string to onResult. The request sends the user id, local phone,
		// called phone and a digest of user id, local phone and a fixed constant.
		new BaseAsyncTask(this) {

			@Override
			protected Object doInBackground(Object... args) {
				String result = runInBackground(args);
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String runInBackground(Object... args) {
				String username = StringUtil.parseName(prefs.getString(
						"account_username", ""));
				String localPhone = prefs.getString("local_phone", "");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("weweid", username));
				params.add(new BasicNameValuePair("phone", localPhone));
				params.add(new BasicNameValuePair("calledphone", calledPhone));
				String validate = StringUtil.digest(username + localPhone
						+ "VALIDATE_SALT_PLACEHOLDER");
				params.add(new BasicNameValuePair("validate", validate));
				return HttpHelper.post(ApiUrls.remainTimeUrl, params,
						CallScreen.this);
			}

			@Override
			protected void onResult(String result) {
				// Each parsed entry can set the show-number text and the remaining-time text, so
				// with several entries the last one carrying a value wins. An empty response only
				// clears the show-number text.
				if (!TextUtils.isEmpty(result)) {
					Logger.verbose("zh", result);
					ArrayList<BalanceInfo> balanceList = parseRemainTimeXml(result);
					for (BalanceInfo b : balanceList) {
						if (!TextUtils.isEmpty(b.getShowName())) {
							showNumberText.setVisibility(View.VISIBLE);
							showNumberText.setText(getString(
									R.string.call_show_number, b.getShowName()));
						}
						if (!TextUtils.isEmpty(b.getTimeBalance())) {
							remainTimeText.setVisibility(View.VISIBLE);
							remainTimeText.setText(getString(
									R.string.call_remain_time, b.getTimeBalance()));
						}
					}
				} else {
					try {
						if (showNumberText != null) {
							showNumberText.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onResult(result);
			}

		}.execute();
	}

	/**
	 * Builds one BalanceInfo per content element. For example,
	 * <r><content><showname>A</showname><timebalance>12</timebalance></content></r> gives one
	 * entry with show name "A" and time balance "12". The list is created on START_DOCUMENT.
	 */
	public ArrayList<BalanceInfo> parseRemainTimeXml(String xml) {
		ArrayList<BalanceInfo> infoList = null;
		BalanceInfo info = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					infoList = new ArrayList<BalanceInfo>();
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlPullParser.getName();
					if (tag.equals("content")) {
						info = new BalanceInfo();
					} else if (tag.equals("showname")) {
						// Moves to the element's text event. The loop's own next() then steps onto
						// the closing tag.
						eventType = xmlPullParser.next();
						info.setShowName(xmlPullParser.getText());
					} else if (tag.equals("timebalance")) {
						eventType = xmlPullParser.next();
						info.setTimeBalance(xmlPullParser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (xmlPullParser.getName().equals("content")) {
						infoList.add(info);
						info = null;
					}
					break;
				default:
					break;
				}

				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoList;
	}

	/**
	 * 回拨提示弹窗
	 */
	private void showSpecialCallDialog() {
		// The checkbox writes its preference at once on every toggle, so "don't remind" sticks
		// even if the user then cancels. Confirm does what onClick does when the preference is
		// set: it places the callback, opens CallBackActivity and hangs up. Cancel only dismisses.
		View view = View.inflate(this, R.layout.dialog_special_call, null);
		specialCallDialog = DialogUtil.createDialog(this, view);
		specialCallDialog.setCanceledOnTouchOutside(false);
		// CheckBox不再提醒
		CheckBox dontAlertCb = (CheckBox) view
				.findViewById(R.id.dialog_special_call_check);
		dontAlertCb
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Both branches store the checkbox's new checked state, and commit
							// writes it synchronously.
							Editor edit = prefs.edit();
							edit.putBoolean("special_call_dialog_check", true);
							edit.commit();
						} else {
							Editor edit = prefs.edit();
							edit.putBoolean("special_call_dialog_check", false);
							edit.commit();
						}
					}
				});
		// 确定按钮
		TextView confirmBtn = (TextView) view
				.findViewById(R.id.dialog_special_call_confim_btn);
		confirmBtn.requestFocus();
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				specialCallDialog.dismiss();
				handler.post(new Runnable() {
					@Override
					public void run() {
						CallBackUtil.placeCallback(callInfo.getPhone(),
								TextUtils.isEmpty(callInfo.getName()) ? callInfo
										.getPhone() : callInfo.getName(),
								CallScreen.this);
					}
				});
				Intent intent = new Intent(CallScreen.this,
						CallBackActivity.class);
				intent.putExtra("callback_caller", CallManager.callerScreenName);

				String calledName = "";
				if (!TextUtils.isEmpty(callInfo.getName())) {
					calledName = callInfo.getName();
				}
				intent.putExtra("callback_called_name", calledName);

				String calledScreenName = TextUtils.isEmpty(callInfo.getName()) ? callInfo
						.getPhone() : callInfo.getName();
				intent.putExtra("callback_called", calledScreenName);
				String calledPhone = StringUtil
						.formatPhone(callInfo.getPhone());
				intent.putExtra("callback_phone", calledPhone);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				handler.sendEmptyMessage(MSG_HANGUP_CODE);
			}
		});
		// 取消按钮
		TextView cancelBtn = (TextView) view
				.findViewById(R.id.dialog_special_call_cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				specialCallDialog.dismiss();
			}
		});

	}

	/**
	 * Posted to handler, so it runs after the current message finishes. It saves callerInfo to the
	 * call log and then sends message 0 to whichever refresh handlers are registered.
	 */
	class CallLogRefresher implements Runnable {
		Context context;
		CallerInfo callerInfo;

		CallLogRefresher(CallerInfo info, Context context) {
			this.callerInfo = info;
			this.context = context;
		}

		public void run() {
			CallBackUtil.saveCallLog(callerInfo, context);
			if (HandlerUtil.refreshCallLogHandler != null) {
				HandlerUtil.refreshCallLogHandler.sendEmptyMessage(0);
			}
			if (HandlerUtil.refreshCallDetailHandler != null) {
				HandlerUtil.refreshCallDetailHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Returns false for every message, so Handler then calls its own handleMessage, which does
	 * nothing for a Handler built from a callback.
	 */
	class CallMessageHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CAMERA_CODE:
				setFunctionLayoutVisible(!functionLayout.isShown());
				break;
			case MSG_HANGUP_CODE:
				// Stops and saves any recording before leaving. finish only schedules destruction,
				// so the timer text is still readable for the duration, for example "02:05" giving
				// 125 seconds. The service and SDK hang-up runs on a new thread.
				Logger.info("zh", "主叫主动挂断。。。");
				stopRecording();
				finish();
				if (handler != null) {
					callInfo.setDuration(parseDurationSeconds(chronometerMain
							.getText().toString()));
					handler.post(new CallLogRefresher(callInfo, CallScreen.this));
				}
				(new Thread(new Runnable() {
					public void run() {
						endCall2();
					}
				})).start();

				break;
			case MSG_SESSION_CLOSE:
				Logger.info("zh", "被叫主动挂断。。。");
				stopRecording();
				Logger.warn("zh", "session close:" + msg.obj);
				// String.valueOf turns a null obj into "null", which matches none of the reasons
				// below.
				String reason = String.valueOf(msg.obj);

				if (JingleReasonEnum.TIMEOUT.toString().equals(reason)
						|| JingleReasonEnum.REJECT.toString().equals(reason)
						|| JingleReasonEnum.NOT_ONLINE.toString().equals(reason)
						|| JingleReasonEnum.BUSY.toString().equals(reason)
						|| JingleReasonEnum.CONNECTIVITY_ERROR.toString()
								.equals(reason)) {
					Logger.info("zh", "超时或者服务器判断对方不在线或者被叫仅在使用流量通话或者吧被叫正忙");
					closeJingleCall();

					// A status of 0 or -2 ends the screen after showing any error text instead of
					// falling back. For status 0 this happens unless the phone equals a fixed
					// number string.
					if (callInfo.getStatus() == 0
							&& !"10000000000".equals(callInfo.getPhone())) {
						if (!StringUtil.isEmpty(callInfo.getErrorMessage())) {
							showToast(callInfo.getErrorMessage());
						}
						finish();
						break;
					}
					if (callInfo.getStatus() == -2) {
						if (!StringUtil.isEmpty(callInfo.getErrorMessage())) {
							showToast(callInfo.getErrorMessage());
						}
						finish();
						break;
					}
					// Switches to the audio layout and marks the call as a network call. This lets
					// showIntentMessage register the CallManager listener and lets finish remove
					// it.
					if (isVideoCall) {
						updateCallState(false, 0);
					}
					isVideoCall = false;
					isPstn = true;

					// Replaces callSessionId with a calling notice, which the caller sees in both
					// timers until the new call connects.
					callSessionId = getString(R.string.free_voip_calling);
					showIntentMessage();

					if (isCaller) {
						chronometerMain.setText(callSessionId);
						chronometerSecondary.setText(callSessionId);
					}

					if (callInfo.getStatus() > 0 && !StringUtil.isEmpty(callInfo.getErrorMessage())) {
						showToast(callInfo.getErrorMessage());
					}
					// If the speaker icon says on but the audio manager reports it off, the
					// speakerphone is turned back on before dialing.
					if (audioManager != null
							&& !audioManager.isSpeakerphoneOn() && speakerOn) {
						audioManager.setSpeakerphoneOn(true);
					}
					// Dials the number captured in onCreate with the friend call's type and info.
					callManager.placeCall(calledPhone, callInfo.getCallType(),
							callInfo);
					break;
				}

				// While a recall is under way the close is absorbed. isRecalling is then cleared,
				// so the next close takes this path and ends the screen.
				if (!isRecalling) {
					if (jingleService != null) {
						if (jingleListener != null) {
							try {
								Logger.debug("zh", "handlemessage jingleLinstener");
								jingleService.removeListener(jingleListener);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

					}
					if (handler != null) {
						callInfo.setDuration(parseDurationSeconds(chronometerMain
								.getText().toString()));
						handler.post(new CallLogRefresher(callInfo,
								CallScreen.this));
					}
					finish();
				}
				isRecalling = false;

				break;
			case MSG_VIDEO_CODE:
				requestVideoUpgrade();
				break;
			case MSG_AUDIO_CODE:
				requestVoiceOnly();
				break;
			// Session established. arg2 equal to 1 means video and 0 means audio, and obj is the
			// start time as a Long. The function bar shows only for audio, and a recording
			// requested earlier starts now.
			case 1:
				// 隐藏拨号键盘
				setKeyboardVisible(false);

				Logger.debug("zh", "SESSION_ESTABLISHED：" + (Long) msg.obj);
				updateCallState(msg.arg2 == 1, (Long) msg.obj);
				setFunctionLayoutVisible(msg.arg2 == 0);
				WeweApplication.callConnected = true;
				if (recordPending && recordHandle != 0) {
					startRecording();
				}
				break;
				
			case 15:
				showIntentMessage();
				break;
				
			// Shows the current callSessionId in both timers, for the caller only.
			case 16:
				if(isCaller){
					chronometerMain.setText(callSessionId);
					chronometerSecondary.setText(callSessionId);
				}
				break;
			default:
				break;
			}
			return false;
		}
	}

}
