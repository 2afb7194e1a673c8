/*
 * Places a callback call to a number and shows a waiting screen while it is set up. onCreate opens
 * the shared databases in HandlerUtil if needed and reads the caller, called name and called
 * number from the intent extras. It then resolves a location label for the called number, fills
 * the views and calls startCallback. startCallback plays a ring sound in call audio mode on the UI
 * thread, starts AutoAnswerIntentService and posts a signed request in the background, then turns
 * an error reply into a dialog that closes the screen. onPause finishes the activity, and
 * onDestroy restores normal audio mode and releases the ring player.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.services.AutoAnswerIntentService;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import myobfuscated.ApiUrls;
import myobfuscated.TencentConfig;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.NetworkUtils;
import myobfuscated.LocationDbUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.StringUtil;
import myobfuscated.StringUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 回拨
 */
public class CallBackActivity extends Activity implements View.OnClickListener {

	/**
	 * Set to this in onCreate before startCallback runs, because the async task, the
	 * service-stopping thread and the error dialog all read it.
	 */
	private Context context;
	/**
	 * Filled from the intent extras callback_caller, callback_called and callback_phone;
	 * calledPhone is both displayed and sent as the called request parameter.
	 */
	private String callerNumber, calledName, calledPhone;
	private TextView calledNameView,locationView, callerView;
	private ImageView closeButton;
	private ImageView iconAnimationView;

	private AudioManager audioManager;
	/**
	 * Created and started when the callback task begins; onDestroy stops and releases it.
	 */
	private MediaPlayer ringPlayer = null;
	private AnimationDrawable iconAnimation;

	/**
	 * Counts completions of the ring sound. The completion listener restarts playback only while
	 * this is 0, so the sound plays twice in total.
	 */
	private int completionCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback);
		
		// HandlerUtil holds database handles shared across screens; each is reopened here only
		// when missing or closed, and the location data is loaded before the lookups below use it.
		if (HandlerUtil.dbUtil==null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		if (HandlerUtil.locationDbUtil==null || !HandlerUtil.locationDbUtil.isOpen()) {
			HandlerUtil.locationDbUtil = new LocationDbUtil(this);
			HandlerUtil.locationDbUtil.open();
		}
		HandlerUtil.locationDbUtil.load();
		
		context = this;

		callerNumber = getIntent().getStringExtra("callback_caller");
		calledName = getIntent().getStringExtra("callback_called");
		calledPhone = getIntent().getStringExtra("callback_phone");

		calledNameView = (TextView) findViewById(R.id.callback_called_name);
		locationView = (TextView) findViewById(R.id.callback_called_nulber_or_location);
		iconAnimationView = (ImageView) findViewById(R.id.callback_icon_animation);
		callerView = (TextView) findViewById(R.id.callback_caller);
		closeButton = (ImageView) findViewById(R.id.callback_close_btn);
		closeButton.setOnClickListener(this);
		
		// An empty number, or one of at most 7 characters after formatting, gets the unknown
		// label, e.g. "1234567"; longer numbers are safe for the substrings below.
		String normalNumber = StringUtil.formatPhone(calledPhone);
		String location;
		if(TextUtils.isEmpty(normalNumber) || normalNumber.length() <= 7){
			location = getString(R.string.chat_user_isnull);
		}else{
			// International numbers try area-code prefixes of 3, 4, 5 and 6 characters in turn,
			// e.g. "0044..." checks "004" and then "0044", stopping at the first non-empty name;
			// only when all four are empty does it fall back to the unknown label.
			if(normalNumber.startsWith("00")){  //00国外的区域
				location = StringUtil.getAreaCodeName(normalNumber.substring(0,3),context);
				if(TextUtils.isEmpty(location))
					location = StringUtil.getAreaCodeName(normalNumber.substring(0,4), context);
				if(TextUtils.isEmpty(location)){
					location = StringUtil.getAreaCodeName(normalNumber.substring(0,5), context);
					if(TextUtils.isEmpty(location)){
						location = StringUtil.getAreaCodeName(normalNumber.substring(0,6), context);
					}
					if(TextUtils.isEmpty(location)){
						location = getString(R.string.chat_user_isnull);
					}
				}
			}else if(normalNumber.startsWith("0")){  //0国内的区域
				// Domestic numbers drop the leading 0 and look up a two-digit area code first,
				// e.g. "01012345678" gives "10"; when that returns the unknown label, it retries
				// with three digits, e.g. "0755..." gives "755".
				location = HandlerUtil.locationDbUtil.getLocationByAreaCode(normalNumber.substring(1,3));
				if(getString(R.string.chat_user_isnull).equals(location))
					location = HandlerUtil.locationDbUtil.getLocationByAreaCode(normalNumber.substring(1,4));
			}else{
				// Other numbers are matched on their first seven digits, e.g. "13800138000" uses
				// "1380013".
				location = HandlerUtil.locationDbUtil.getLocationByNumberPrefix(normalNumber.substring(0,7));
			}
		}
		// Without a name, the phone becomes the title. A name that itself formats as a mobile
		// number is shown without repeating the phone, while any other name puts the phone before
		// the location inside the brackets.
		if(TextUtils.isEmpty(calledName)){
			calledNameView.setText(calledPhone);
			locationView.setText("[ "+location+" ]");
		}else{
			String normalCrlName = StringUtil.formatPhone(calledName);
			if(StringUtil.isMobileNumber(normalCrlName)){  //备注名字是号码  显示不同格式
				calledNameView.setText(calledName);
				locationView.setText("[ "+location+" ]");
			}else{
				calledNameView.setText(calledName);
				locationView.setText("[ "+calledPhone+" "+location+" ]");
			}
		}
		

		// Spins the icon a full turn about its center every 5000 ms at constant speed, repeating
		// without end.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(5000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setStartOffset(10);
		iconAnimationView.setAnimation(rotateAnimation);
		
		callerView.setText(String.format(
				getString(R.string.callback_caller_number), callerNumber));

		// Called last, so context, callerNumber and calledPhone are already set when the task
		// reads them.
		startCallback();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callback_close_btn:
			finish();
			break;
		default:
			break;
		}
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
		Log.i("zh", "callback onPause...");
		// Finishing on pause means that leaving this screen for any reason ends it, which triggers
		// the audio and player cleanup in onDestroy.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the audio mode that onPreExecute switched to a call mode.
		if (audioManager != null)
			audioManager.setMode(AudioManager.MODE_NORMAL);
		// The player is stopped and released at destroy time, whether or not it is still playing.
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer.release();
		}
		if(iconAnimation != null)
			iconAnimation.stop();
	}

	/**
	 * Drives the request through BaseAsyncTask: onPreExecute runs on the UI thread,
	 * runInBackground runs from doInBackground, and onResult gets the reply cast to String from
	 * onPostExecute.
	 */
	void startCallback(){
		new BaseAsyncTask(context) {

			@Override
			protected void onPreExecute() {
				// Audio setup and ring start happen here on the UI thread, before onDestroy can run.
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				ringPlayer = MediaPlayer.create(context, R.raw.callback);
				// Both branches turn the speaker off and route the volume keys to the voice call
				// stream; Lollipop and later use MODE_IN_COMMUNICATION, and older releases use
				// MODE_IN_CALL.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				}else{
					audioManager.setSpeakerphoneOn(false);
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
				ringPlayer.start();
				ringPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mPlayer) {
								try {
									if (completionCount == 0) {
										ringPlayer.start();
										completionCount++;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}

			@Override
			protected Object doInBackground(Object... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			@Override
			protected String runInBackground(Object... params) {
				// This runs in doInBackground, off the UI thread.
				startAutoAnswerService();

				// The wewe id, password, called number and a fixed string are joined in this order
				// before StringUtil.digest; changing the order or any part changes the validate
				// value sent below.
				String resStr = TencentConfig.getWeweId(context, "")
						+ TencentConfig.getPassword(context, "") + calledPhone
						+ "YOUR_VALIDATE_SALT";

				String pw = StringUtil.getUserPassword(context);

				// lau is "1" when the device language is Chinese and "2" for every other language.
				String language = "zh".equals(Locale.getDefault().getLanguage()) ? "1" : "2";

				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("weweid", TencentConfig.getWeweId(context, "")));
				paramList.add(new BasicNameValuePair("caller", callerNumber));
				paramList.add(new BasicNameValuePair("called", calledPhone));
				paramList.add(new BasicNameValuePair("pwd", pw));
				paramList.add(new BasicNameValuePair("validate", StringUtil.digest(resStr)));
				paramList.add(new BasicNameValuePair("plat", "android"));
				paramList.add(new BasicNameValuePair("lau", language));
				
				// The reply string from this post becomes the task result that onPostExecute hands
				// to onResult.
				return HttpHelper.post(ApiUrls.callbackUrl,
						paramList, context,  15000);
			}

			@Override
			protected void onResult(String result) {
				Log.i("lyf",result);
				if(!StringUtil.isBlank(result)){
					if(result.contains("<error>")){
						String errorString = result.substring(result.indexOf("<error>") + 7,result.indexOf("</error>"));
						showErrorDialog(errorString);
					}
				}else{
					showErrorDialog(getString(R.string.init_reg_failture));
				}
			}
		}.execute();
	}
	
	/**
	 * Starts the auto-answer service, then a separate thread waits 15000 ms and stops the service
	 * if it is still running, which bounds how long it stays active.
	 */
	private void startAutoAnswerService() {
		startService(new Intent(this, AutoAnswerIntentService.class));
		new Thread(){
			public void run() {
				try {
					sleep(15000);//自动结束自动接听服务
					if(NetworkUtils.isServiceRunning(context, AutoAnswerIntentService.class.getName()))
						context.stopService(new Intent(context,AutoAnswerIntentService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * The confirm button dismisses the dialog and finishes the activity; exceptions raised while
	 * building or showing the dialog are printed and ignored.
	 */
	public void showErrorDialog(String message) {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
