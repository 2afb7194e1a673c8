/*
 * Runs the second registration step: it shows which number the code went to, collects digits from
 * an on-screen keypad, and registers once enough digits are in. Digits go through appendDigit and
 * padCode into the codeDisplay text, and the text-change callback starts the register request when
 * inputLength reaches codeLength. A 60-second CodeCountDownTimer locks the re-send button, and
 * when the timer ends that button calls requestVerifyCode. Both server calls run on BaseAsyncTask
 * and parse an XML reply into a map. Results are reported through the fading errorText, and a
 * successful registration stores credentials before moving to InitActivity.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import myobfuscated.ApiUrls;
import myobfuscated.DialogButton;
import myobfuscated.DialogCallback;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.DeviceInfo;
import myobfuscated.StringUtil;
import myobfuscated.ContactFetcher;
import com.alsavo.wecall.uitls.VersionUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegisterVerifyActivity extends Activity implements TextWatcher,
		View.OnClickListener {

	private Context context;
	private Button returnButton;
	private Button regetButton;
	private Animation errorAnimation;
	private TextView sentTipView;
	private SharedPreferences preferences;
	/**
	 * Only one timer is meant to run at a time. requestVerifyCode cancels the old one before
	 * creating a new one, and onDestroy cancels it so onFinish does not touch views after the
	 * screen is gone.
	 */
	private CodeCountDownTimer countDownTimer;

	private String phone;
	private String countryCode;

	/**
	 * Number of digits the code must have, read from the "code" int extra. If that extra is absent
	 * it reads as 0, and the first padCode call then triggers registration with an empty code.
	 */
	private int codeLength;
	/**
	 * Counts only typed digits. inputCode also carries the dash padding, so inputLength, not
	 * inputCode.length(), marks where the real digits end.
	 */
	private int inputLength = 0;
	private String inputCode = "";// store currently input code
	private TextView errorText;

	private TextView codeDisplay;
	private ImageView number1Image;
	private ImageView number2Image;
	private ImageView number3Image;
	private ImageView number4Image;
	private ImageView number5Image;
	private ImageView number6Image;
	private ImageView number7Image;
	private ImageView number8Image;
	private ImageView number9Image;
	private ImageView number0Image;
	private ImageView deleteImage;
	/**
	 * Holds the "msg" extra. The value "msg" (any case) selects the SMS wording of the sent tip,
	 * and any other value selects the voice wording.
	 */
	private String msgType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_verify);

		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Views must be bound before listeners are attached and before readIntentExtras writes to
		// sentTipView and codeDisplay.
		bindViews();
		// The text watcher is attached here, before readIntentExtras calls padCode, so even the
		// first dash-filled text passes through onTextChanged.
		bindClickListeners();
		readIntentExtras();
		// The first 60-second lockout starts at once, because the previous screen has already
		// asked for a code. Until onFinish swaps in its own listener, the re-send button's click
		// reaches onClick, which has no case for it, so clicks do nothing.
		countDownTimer = new CodeCountDownTimer(60000, 1000);
		countDownTimer.start();
	}

	private void readIntentExtras() {

		// getExtras() and the "msg" string must be present, because msgType.equalsIgnoreCase is
		// called directly on them.
		phone = getIntent().getExtras().getString("phone");
		countryCode = getIntent().getExtras().getString("countrycode");
		msgType = getIntent().getExtras().getString("msg");
		codeLength = getIntent().getExtras().getInt("code");
		if (msgType.equalsIgnoreCase("msg")) {
			sentTipView.setText("短信验证码已发送至" + countryCode + phone);
		} else {

			sentTipView.setText("语音验证码已发送至" + countryCode + phone);
		}
		// Starting from an empty inputCode, this shows one dash per expected digit, e.g.
		// codeLength 4 gives four dashes.
		padCode(inputCode);
	}

	private void bindClickListeners() {
		returnButton.setOnClickListener(this);
		regetButton.setOnClickListener(this);
		number0Image.setOnClickListener(this);
		number1Image.setOnClickListener(this);
		number2Image.setOnClickListener(this);
		number3Image.setOnClickListener(this);
		number4Image.setOnClickListener(this);
		number5Image.setOnClickListener(this);
		number6Image.setOnClickListener(this);
		number7Image.setOnClickListener(this);
		number8Image.setOnClickListener(this);
		number9Image.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		codeDisplay.addTextChangedListener(this);

	}

	private void bindViews() {
		returnButton = (Button) findViewById(R.id.verify_code_return_btn);
		regetButton = (Button) findViewById(R.id.reget_verify_code_btn);

		codeDisplay = (TextView) findViewById(R.id.reget_verify_code_tv);

		sentTipView = (TextView) findViewById(R.id.register_verify_tv);

		number0Image = (ImageView) findViewById(R.id.register_verify_number_0);
		number1Image = (ImageView) findViewById(R.id.register_verify_number_1);
		number2Image = (ImageView) findViewById(R.id.register_verify_number_2);
		number3Image = (ImageView) findViewById(R.id.register_verify_number_3);
		number4Image = (ImageView) findViewById(R.id.register_verify_number_4);
		number5Image = (ImageView) findViewById(R.id.register_verify_number_5);
		number6Image = (ImageView) findViewById(R.id.register_verify_number_6);
		number7Image = (ImageView) findViewById(R.id.register_verify_number_7);
		number8Image = (ImageView) findViewById(R.id.register_verify_number_8);
		number9Image = (ImageView) findViewById(R.id.register_verify_number_9);

		deleteImage = (ImageView) findViewById(R.id.register_verify_delete);

		errorText = (TextView) findViewById(R.id.register_verify_error_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_code_return_btn:
			finish();
			break;
		case R.id.register_verify_number_1:
			appendDigit("1");
			break;
		case R.id.register_verify_number_2:
			appendDigit("2");
			break;
		case R.id.register_verify_number_3:
			appendDigit("3");
			break;
		case R.id.register_verify_number_4:
			appendDigit("4");
			break;
		case R.id.register_verify_number_5:
			appendDigit("5");
			break;
		case R.id.register_verify_number_6:
			appendDigit("6");
			break;
		case R.id.register_verify_number_7:
			appendDigit("7");
			break;
		case R.id.register_verify_number_8:
			appendDigit("8");
			break;
		case R.id.register_verify_number_9:
			appendDigit("9");
			break;
		case R.id.register_verify_number_0:
			appendDigit("0");
			break;
		// Steps back one digit and rebuilds from the real digits. For example, "123－" with
		// inputLength 3 becomes "12" and then "12－－". At zero the substring is empty and the
		// display becomes all dashes.
		case R.id.register_verify_delete:
			if (inputLength > 0) {
				inputLength--;
			}
			inputCode = inputCode.substring(0, inputLength);
			padCode(inputCode);
			break;
		}
	}

	// Fills the code up to the expected length with placeholder dashes
	private void padCode(String code) {
		// Appends full-width dashes until the string reaches codeLength. A string already at or
		// beyond that length is left unchanged.
		for (int i = code.length(); i < codeLength; i++) {
			code += "－";
		}
		// inputCode is stored padded, so callers must cut it back to inputLength before appending
		// or removing digits.
		inputCode = code;
		// Setting the text fires onTextChanged, and that callback is where a completed code sends
		// the register request.
		codeDisplay.setText(inputCode);
	}

	private void appendDigit(String digit) {
		// Input beyond codeLength is ignored, so a full code cannot grow.
		if (inputLength < codeLength) {
			// Cuts off the dash padding before appending. For example, "12－－" with inputLength 2
			// and digit "3" gives "123", which padCode turns into "123－".
			inputCode = inputCode.substring(0, inputLength) + digit;
			inputLength++;
			padCode(inputCode);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the return button: it finishes without confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request server to send the verify code
	 */
	public void requestVerifyCode() {
		// Only blank values are rejected here. The format check below depends on the country code.
		if (countryCode.equals("") || phone.equals("")) {
			// if the country code or phone is empty

			errorText.setText(getResources().getString(
					R.string.forein_reg_getcode_failtrue));
			showFadingError(errorText);
		} else {
			// the phone number should match the rule
			if (countryCode.equals("+86")) {
				// Chinese mobile phone
				if (RegisterActivity.isMainlandPhone(phone)) {
					// Cancelling first stops the old timer's onTick from overwriting the button
					// text after the new countdown starts.
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					// The request runs asynchronously. Disabling the button and restarting the
					// timer below happen immediately, without waiting for the reply.
					sendCodeRequest(context, buildSendParams());
					regetButton.setEnabled(false);
					regetButton.setClickable(false);
					// show disabled button background while counting down
					regetButton.setBackgroundResource(R.drawable.shape_login);

					countDownTimer = new CodeCountDownTimer(60000, 1000);
					countDownTimer.start();
				} else {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.forein_reg_correct_phone),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// foreign phone
				if (RegisterActivity.isForeignPhone(phone)) {
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					sendCodeRequest(context, buildSendParams());
					regetButton.setEnabled(false);
					regetButton.setClickable(false);
					// show disabled button background while counting down
					regetButton.setBackgroundResource(R.drawable.shape_login);

					countDownTimer = new CodeCountDownTimer(60000, 1000);
					countDownTimer.start();
				} else {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.forein_reg_correct_phone),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Send verify code to a phone number
	 */
	public void sendCodeRequest(final Context context,
			final List<NameValuePair> params) {
		// doInBackground forwards to runInBackground, and onPostExecute forwards to onResult. The
		// HTTP call therefore runs off the UI thread, and the parsing and view updates run on it.
		new BaseAsyncTask(context) {

			@Override
			protected Object doInBackground(Object[] args) {
				return runInBackground(args);
			}

			@Override
			protected String runInBackground(Object... args) {
				return HttpHelper.request(ApiUrls.SEND_VERIFY_CODE_URL, params, RegisterVerifyActivity.this);
			}

			@Override
			protected void onResult(String result) {
				// The map goes into the responseMap field because handler case 1 reads successmsg
				// from it. For a null result, the StringReader constructor throws inside the
				// parser's try, so the map comes back empty.
				responseMap = parseSendResponse(result);
				DialogUtil.dismissLoading();

				// A non-empty reply with neither key leaves the button state and the tip
				// unchanged. Only the loading dialog is dismissed.
				if (result != null && !result.equals("")) {

					if (responseMap.get("successmsg") != null) {
						// Message 1 resets the typed code and rewrites the sent tip. It is handled
						// later on the main looper, after the error text below is already set.
						handler.sendEmptyMessage(1);
						errorText.setText(responseMap.get("successmsg"));
						showFadingError(errorText);

					} else if (responseMap.get("errormsg") != null) {
						// Message 0 re-enables the re-send button. The running countdown is not
						// cancelled, so onTick keeps changing the button label.
						handler.sendEmptyMessage(0);
						errorText.setText(responseMap.get("errormsg"));
						showFadingError(errorText);
					}
				} else {
					// response is empty
					handler.sendEmptyMessage(0);
					errorText
							.setText(getResources().getString(R.string.init_reg_failture));
					showFadingError(errorText);
				}

			}

			@Override
			protected void onPreExecute() {
				DialogUtil.showLoading(context, getString(R.string.loading));
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

		}.execute(new Object());
	}

	/**
	 * Register_Step1: Get built request parameters
	 * 
	 * @return List<NameValuePair>
	 */
	public List<NameValuePair> buildSendParams() {

		String local = Locale.getDefault().getLanguage();
		String language;
		// Any Chinese locale, regardless of region, sends "cn". All other languages send "en".
		if (Locale.CHINESE.getLanguage().equals(local)) {
			language = "cn";
		} else {

			language = "en";
		}
		// The area value comes from the stored "area_code" preference, not from the countryCode
		// extra, and it is empty when that preference was never written.
		String areaCode = preferences.getString("area_code", "");
		// start get request parameter
		int size = 7;
		// The size only sets the starting capacity. The list grows for the eighth pair added
		// below.
		List<NameValuePair> params = new ArrayList<NameValuePair>(size);
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("area", areaCode));
		params.add(new BasicNameValuePair("sign", ""));
		params.add(new BasicNameValuePair("lau", language));
		params.add(new BasicNameValuePair("plat", "android"));
		params.add(new BasicNameValuePair("from", VersionUtil.getMarketCode(this, this.getClass())));
		params.add(new BasicNameValuePair("version", VersionUtil.getVersionCode(this, this.getClass()) + ""));
		// The checksum digests the area code, then the phone, then a fixed suffix, in that order.
		// The server-side check must use the same concatenation.
		params.add(new BasicNameValuePair("validate", StringUtil.digest(areaCode + phone
				+ "<validate-salt>")));
		// end get request parameter

		return params;
	}

	HashMap<String, String> responseMap = null;

	/**
	 * Collects the text of <msg>, <code> and <error> into the keys successmsg, code and errormsg.
	 * If a tag repeats, its last text wins. On a parse exception, whatever was collected so far is
	 * returned.
	 */
	public HashMap<String, String> parseSendResponse(String result) {

		HashMap<String, String> resultMap = new HashMap<String, String>();
		// start parse the XML
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			boolean finish = false;
			int eventType = parser.getEventType();

			while ((eventType != XmlPullParser.END_DOCUMENT) && (!finish)) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("msg")) {
						String msgValue = null;
						// Skips every event up to the first TEXT. For an empty <msg/>, the value
						// taken is the next text anywhere later in the document, even whitespace.
						// Reaching the end of the document stops the outer loop through finish.
						while (true) {
							int msg = parser.next();
							if (msg == XmlPullParser.END_DOCUMENT) {
								finish = true;
								break;

							} else if (msg == XmlPullParser.TEXT) {
								msgValue = parser.getText().trim();
								resultMap.put("successmsg", msgValue);
								break;
							}

						}

					} else if (parser.getName().equals("code")) {
						String codeValue = null;
						while (true) {
							int code = parser.next();
							if (code == XmlPullParser.END_DOCUMENT) {
								finish = true;
								break;

							} else if (code == XmlPullParser.TEXT) {
								codeValue = parser.getText().trim();
								resultMap.put("code", codeValue);
								break;
							}

						}

					} else if (parser.getName().equals("error")) {
						String error = null;
						while (true) {
							int auth = parser.next();
							if (auth == XmlPullParser.END_DOCUMENT) {
								finish = true;
								break;

							} else if (auth == XmlPullParser.TEXT) {
								error = parser.getText().trim();
								resultMap.put("errormsg", error);
								break;
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				// Advances past the TEXT just consumed. The next START_TAG is then handled on a
				// later pass.
				eventType = parser.next();

			}
			// end parse the XML

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/* Register_Step2: After the user input verify code, then do register */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// This also fires when padCode rewrites the text after a failed attempt. Because inputCode
		// is still full then, re-entering the same code needs a delete followed by a digit.
		if (inputLength == codeLength) {
			registerRequest(context, buildRegisterParams());

		}

	}

	/**
	 * Register_Step2: Get built request parameters
	 * 
	 * @return List<NameValuePair>
	 */
	public List<NameValuePair> buildRegisterParams() {

		int size = 7;
		List<NameValuePair> params = new ArrayList<NameValuePair>(size);

		params.add(new BasicNameValuePair("phone", phone));
		// The code is complete at this point, so inputCode holds only digits and no dashes.
		String code = inputCode;
		params.add(new BasicNameValuePair("code", code));
		// The leading plus becomes the international prefix 00, so "+86" is sent as "0086".
		params.add(new BasicNameValuePair("area", countryCode.replace("+", "00")));
		params.add(new BasicNameValuePair("sys", DeviceInfo.getSystemVersion()));
		params.add(new BasicNameValuePair("vender", DeviceInfo.getBrand()));
		params.add(new BasicNameValuePair("device", DeviceInfo.getDeviceModel()));
		params.add(new BasicNameValuePair("imei", DeviceInfo.getImei(this)));
		params.add(new BasicNameValuePair("imsi", DeviceInfo.getImsi(this)));
		params.add(new BasicNameValuePair("flag", VersionUtil.getMarketCode(this, this.getClass())));
		// The checksum digests phone, then code, then the fixed suffix. It differs from the
		// send-code checksum, which uses the area code and no code.
		params.add(new BasicNameValuePair("validate", StringUtil.digest(phone + code
				+ "<validate-salt>")));
		// end get request parameter

		return params;

	}

	/**
	 * Register by mobile phone number
	 */
	public void registerRequest(final Context context,
			final List<NameValuePair> params) {

		new BaseAsyncTask(context) {

			@Override
			protected Object doInBackground(Object[] args) {
				return runInBackground(args);
			}

			@Override
			protected String runInBackground(Object... args) {
				return HttpHelper.request(ApiUrls.REGISTER_URL, params,
						RegisterVerifyActivity.this);
			}

			@Override
			protected void onResult(String result) {
				HashMap<String, String> resultMap = parseRegisterResponse(result);
				DialogUtil.dismissLoading();

				// The reply is checked after parsing, so a null reply still reaches this branch
				// with an empty map and shows the generic failure text.
				if (result != null && !result.equals("")) {

					// Both values are required. A reply with only one of them is treated as a
					// failure, and nothing is shown unless an error tag is present.
					if ((resultMap.get("acct") != null)
							&& (resultMap.get("pwd") != null)) {
						// Account & Password
						SharedPreferences.Editor editor = preferences.edit();
						// The stored username is the server's account plus "@" and
						// WeweApplication.serverHost.
						editor.putString("account_username", resultMap.get("acct")+"@"+WeweApplication.serverHost);
						editor.putString("account_password", resultMap.get("pwd"));
						editor.putString("local_phone", phone);
						editor.putInt("lphone_flag", 1);
						editor.putInt("MESSAGE_KEFU", 1);
						// commit() writes synchronously, so the credentials are saved before the
						// analytics event and the dialog.
						editor.commit();

						MobclickAgent.onEvent(RegisterVerifyActivity.this, "register");
						onRegisterSuccess();
					} else {
						// The register reply reports errors under "error", while parseSendResponse
						// uses "errormsg".
						if (resultMap.get("error") != null) {

							errorText.setText(resultMap.get("error"));
							showFadingError(errorText);
						}
					}

				} else {
					errorText.setText(getResources().getString(R.string.init_reg_failture));
					showFadingError(errorText);
				}
			}

			@Override
			protected void onPreExecute() {
				DialogUtil.showLoading(context, getString(R.string.register_loading));
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

		}.execute(new Object());
	}

	/**
	 * Same walk as parseSendResponse, but it collects <acct>, <pwd> and <error> under their tag
	 * names. Empty elements take the next text found later in the document, and an exception
	 * returns a partial map.
	 */
	public HashMap<String, String> parseRegisterResponse(String result) {

		HashMap<String, String> resultMap = new HashMap<String, String>();
		// start parse the XML
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(result));
			boolean finish = false;
			int eventType = parser.getEventType();

			while ((eventType != XmlPullParser.END_DOCUMENT) && (!finish)) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("acct")) {
						String acctValue = null;
						while (true) {
							int acct = parser.next();
							if (acct == XmlPullParser.END_DOCUMENT) {
								finish = true;
								break;

							} else if (acct == XmlPullParser.TEXT) {
								acctValue = parser.getText().trim();
								resultMap.put("acct", acctValue);
								break;
							}

						}

					} else if (parser.getName().equals("pwd")) {
						String pwdValue = null;
						while (true) {
							int pwd = parser.next();
							if (pwd == XmlPullParser.END_DOCUMENT) {
								finish = true;
								break;

							} else if (pwd == XmlPullParser.TEXT) {
								pwdValue = parser.getText().trim();
								resultMap.put("pwd", pwdValue);
								break;
							}

						}

					} else if (parser.getName().equals("error")) {
						String error = null;
						while (true) {
							int auth = parser.next();
							if (auth == XmlPullParser.END_DOCUMENT) {
								finish = true;
								break;

							} else if (auth == XmlPullParser.TEXT) {
								error = parser.getText().trim();
								resultMap.put("error", error);
								break;
							}

						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}

				eventType = parser.next();

			}
			// end parse the XML

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultMap;
	}

	/**
	 * Register success to get contacts
	 */
	private void onRegisterSuccess() {

		DialogButton positiveButton = new DialogButton("", new DialogCallback() {

			@Override
			public void onClick() {
				// Contacts are fetched only while a network is reported. The flag below is set to
				// true either way.
				if (NetworkUtil.isNetworkAvailable(context)) {
					ContactFetcher fetcher = new ContactFetcher(context);
					fetcher.fetch();

				} else {
					Logger.d("zh", "网络异常，获取失败");
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("CONTACT_READ_CONTROL", true);
				editor.commit();
				Intent intent = new Intent(context, InitActivity.class);
				startActivity(intent);
				finish();
			}

		});
		// Declining skips the contact fetch and the flag, but still opens InitActivity and closes
		// this screen.
		DialogButton negativeButton = new DialogButton("", new DialogCallback() {

			@Override
			public void onClick() {

				Intent intent = new Intent(context, InitActivity.class);
				startActivity(intent);
				finish();
			}

		});
		DialogUtil.showConfirmDialog(context, positiveButton, negativeButton);

	}

	// All Error Display Animation
	private void showFadingError(final TextView view) {
		// A new fade is created on every call and replaces the field, so a second error restarts
		// the three-second fade on the same view.
		errorAnimation = new AlphaAnimation(1.0f, 0.0f);
		errorAnimation.setDuration(3000);
		view.startAnimation(errorAnimation);
		// The view is made visible while the fade runs, and onAnimationEnd hides it again with
		// GONE.
		view.setVisibility(View.VISIBLE);
		// The listener is attached right after startAnimation. The animation only advances on a
		// later frame, so onAnimationEnd is still delivered.
		errorAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});

	}

	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// Re-enables the button and gives it a listener that calls requestVerifyCode. Every
			// later re-send goes through this anonymous listener, not the activity's onClick.
			regetButton.setEnabled(true);
			regetButton.setClickable(true);
			regetButton.setText("重新获取");
			// show available button background when countdown is finished
			regetButton.setBackgroundResource(R.drawable.shape_login_enable);
			regetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					requestVerifyCode();

				}

			});
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division truncates, so 45500 ms remaining shows "45S…".
			regetButton.setText(millisUntilFinished / 1000 + "S重新获取");
		}

	}

	/**
	 * Created during field initialisation on the UI thread, so messages are handled on the main
	 * looper where view changes are allowed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				regetButton.setEnabled(true);
				regetButton.setClickable(true);
				// show available button background
				regetButton.setBackgroundResource(R.drawable.shape_login_enable);
				break;
			// Clears the typed digits after a resend reply that had a successmsg.
			case 1:
				inputLength = 0;
				inputCode = "";
				// Calls equalsIgnoreCase on the stored successmsg. The SMS wording is chosen only
				// when that text equals "msg"; any other text selects the voice wording.
				if (responseMap.get("successmsg").equalsIgnoreCase("msg")) {

					sentTipView.setText("短信验证码已发送至" + countryCode + phone);
				} else {

					sentTipView.setText("语音验证码已发送至" + countryCode + phone);
				}

				// Re-pads the empty code so the display shows all dashes again.
				padCode(inputCode);
				break;
			}
		}

	};
}
