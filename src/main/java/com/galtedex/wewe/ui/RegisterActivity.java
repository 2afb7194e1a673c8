/*
 * Runs the phone-number sign-up screen. onCreate wires the views, starts a background fetch of
 * remote URL settings, picks a default dialing code from an asset file and the device country, and
 * shows the WeChat login icon only when that client is installed. Each edit to the number or the
 * dialing code re-runs the validation that enables or greys the get-code button. Pressing the
 * button opens a confirmation dialog, and confirming leads to requestVerifyCode,
 * buildRequestParams and sendVerifyRequest in that order. The XML reply is parsed into
 * responseMap, and the handler then opens the verification screen or re-enables the button.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.FinishActivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.DialogUtil;
import myobfuscated.UrlBuilder;
import myobfuscated.Logger;
import myobfuscated.DeviceInfo;
import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegisterActivity extends Activity implements TextWatcher {

	private EditText phoneInput;
	private Button getCodeButton;
	private TextView countryCodeView;
	private TextView loginLink;
	private TextView protocolLink;
    private TextView privacyPolicyLink;
	private TextView errorText;
	private Button autoLoginButton;
	private TextView otherLoginText;
	private ImageView wxLoginImage;
	private Context context;
	private SharedPreferences prefs;
	private Animation fadeAnimation;
	private String countryCode;

	private String logTag = "zh";

    private final WnsService wnsService = WnsClientFactory.getThirdPartyWnsService();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// 注册程序退出时关闭activity的管理器
		FinishActivityManager.getInstance().pushActivity(this);

		// Kept in a field so the anonymous listeners, the async task and the handler can all reach
		// this activity.
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Runs on its own thread and is not awaited, so the URL settings it applies may not be in
		// place yet when the first request is built.
		fetchRemoteConfig();
		// 获取当前国家的手机区域号
		loadCountryCode();
		// 国家选项
		countryCodeView = (TextView) findViewById(R.id.reg_tv_countrycode);
		// loadCountryCode leaves countryCode null when no asset entry matches the device country,
		// so +86 is shown in that case.
		if (countryCode != null && !countryCode.equals("")) {
			countryCodeView.setText("+" + countryCode);
		} else {
			countryCodeView.setText("+86");
		}
		countryCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						CountryCodeActivity.class);
				// Request code 0 is the only case onActivityResult acts on.
				startActivityForResult(intent, 0);
			}
		});
		// 电话号码输入框
		phoneInput = (EditText) findViewById(R.id.reg_et_phonenumber);
		// Both fields share this watcher, so changing either the digits or the dialing code
		// re-evaluates the get-code button.
		phoneInput.addTextChangedListener(this);
		countryCodeView.addTextChangedListener(this);
		// 用户协议
		protocolLink = (TextView) findViewById(R.id.reg_protocol_link);
		protocolLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						UserProtocolActivity.class);
				intent.putExtra("jumpUrl", "protocol");
				startActivity(intent);
			}
		});
        // 隐私政策
        privacyPolicyLink = (TextView) findViewById(R.id.reg_privacy_policy);
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this,
                        UserProtocolActivity.class);
                intent.putExtra("jumpUrl", "privacyPolicy");
                startActivity(intent);
            }
        });
		// 获取验证码按钮
		getCodeButton = (Button) findViewById(R.id.reg_getcode);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only opens a confirmation; the request is sent from the dialog's
				// confirm action.
				showConfirmDialog();
			}

		});
		errorText = (TextView) findViewById(R.id.error_text);

		// 直接登陆按钮
		loginLink = (TextView) findViewById(R.id.reg_login);
		loginLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				// finish drops the sign-up screen so Back from the login screen doesn't return
				// here.
				finish();
			}
		});

		autoLoginButton = (Button) findViewById(R.id.auto_login);
		autoLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LoginAutoActivity.class);
				startActivity(intent);
				finish();
			}
		});
		otherLoginText = (TextView) findViewById(R.id.reg_tv_other);
        wxLoginImage = (ImageView) findViewById(R.id.reg_wx_login);
        // 注册微信API
        registerWxApi();
        // registerWxApi must run first, because it assigns the static wxApi used here.
        boolean isWxInstalled = wxApi.isWXAppInstalled();
        Logger.info(logTag, "是否安装微信客户端：" + isWxInstalled);
        if (isWxInstalled) {
            otherLoginText.setVisibility(View.VISIBLE);
            wxLoginImage.setVisibility(View.VISIBLE);
        } else {
            otherLoginText.setVisibility(View.GONE);
            wxLoginImage.setVisibility(View.GONE);
        }
        wxLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendWxLogin();
            }
        });
	}

	/**
	 * 根据输入的手机号码，提示用户
	 */
	private void showConfirmDialog() {
		// The dialog repeats the exact number that will be sent, the code text followed by the
		// digits, for example "+86" then "13812345678".
		final View dialogView = View.inflate(context,
				R.layout.dialog_contact_restore, null);
		final Dialog dialog = DialogUtil.createDialog(context, dialogView);
		((TextView) dialogView.findViewById(R.id.dialog_title))
				.setText("手机号码确认");
		((TextView) dialogView.findViewById(R.id.dialog_restore_text_view))
				.setText("确认使用手机号码"
						+ countryCodeView.getText().toString()
						+ phoneInput.getText().toString() + "登录？");

		TextView confimBtn = (TextView) dialogView
				.findViewById(R.id.dialog_edit_confim_btn);
		confimBtn.setText("确认");
		confimBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The dialog is dismissed before requestVerifyCode, which validates the input
				// again before anything is sent.
				requestVerifyCode();
			}
		});

		TextView cancelBtn = (TextView) dialogView
				.findViewById(R.id.dialog_edit_cancel_btn);
		cancelBtn.setText("重新输入");
		cancelBtn.setTextColor(getResources().getColor(R.color.black));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Clearing the field fires onTextChanged, but its empty-field branch changes
				// nothing, so the button has to be greyed explicitly below.
				phoneInput.setText("");
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
				getCodeButton
						.setBackgroundResource(R.drawable.keyboard_tab_radiogroup_shape);
				getCodeButton.setTextColor(getResources().getColor(
						R.color.login_register_blue));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 延时弹出键盘
		final Timer timer = new Timer();
		// Waits 700 ms before asking the input manager to show the keyboard for the phone field;
		// the task cancels its own timer so the timer thread ends after this one run.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) phoneInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneInput, 0);
				timer.cancel();
			}
		}, 700);
	}

	// Umeng 页面统计
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library can track time spent on this
		// page.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void loadCountryCode() {
		// Reads the whole asset in one read sized by available(), strips newlines and splits it on
		// ';' into entries of the form "country,code". For example, an entry "AB,123" with device
		// country "AB" sets countryCode to "123". Any exception is printed and leaves countryCode
		// as it was.
		InputStream codesInputStream = null;
		try {
			codesInputStream = getResources().getAssets().open(
					"countryCode.txt");
			int codeLength = codesInputStream.available();
			byte[] codeBytes = new byte[codeLength];
			codesInputStream.read(codeBytes);
			String codeStr = EncodingUtils.getString(codeBytes, "UTF-8");
			codeStr = codeStr.replaceAll("\n", "");
			String[] countryCodes = codeStr.split(";");

			// 获取电话的区域号
			String location = DeviceInfo.getCountry(context);
			// The loop doesn't stop at a match, so if several entries share the device country,
			// the last one wins.
			for (int i = 0; i < countryCodes.length; i++) {
				String[] country = countryCodes[i].split(",");
				if (country[0].equals(location)) {
					countryCode = countryCodes[i].split(",")[1];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (codesInputStream != null) {
				try {
					codesInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void requestVerifyCode() {
		// Repeats the watcher's checks. Empty fields give a generic error; any code other than
		// "+86" uses the looser foreign pattern, and "+86" uses the mainland pattern.
		if (countryCodeView.getText().toString().equals("")
				|| phoneInput.getText().toString().equals("")) {
			errorText.setText(R.string.forein_reg_getcode_failtrue);
			showFadingError(errorText);
		} else if (!countryCodeView.getText().toString().equals("+86")) {
			if (isForeignPhone(phoneInput.getText().toString())) {
				sendVerifyRequest(this, buildRequestParams());
				// The button stays disabled until the handler receives message 0 or 1 from the
				// request's outcome.
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
			} else {
				// 非中国大陆手机号码时
				errorText.setText(R.string.forein_reg_correct_phone);
				showFadingError(errorText);
			}
		} else {
			// 是中国大陆手机号码时
			if (isMainlandPhone(phoneInput.getText().toString())) {
				sendVerifyRequest(this, buildRequestParams());
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
			} else {
				errorText.setText(R.string.forein_reg_correct_phone);
				showFadingError(errorText);
			}
		}
	}

	/**
	 * 判断是否为大陆手机号码
	 */
	public static boolean isMainlandPhone(String phoneNumber) {
		// matches() needs the whole string to fit. "13812345678" (11 digits starting with 1)
		// passes, while "1381234567" (10 digits) and "+8613812345678" fail.
		Pattern pattern = Pattern.compile("(1[0-9]{10})");
		Matcher matcher = pattern.matcher(phoneNumber);
		return matcher.matches();
	}

	public static boolean isForeignPhone(String phoneNumber) {
		// Accepts only 7 to 20 digits with no plus sign, spaces or dashes. "1234567" passes and
		// "123456" fails.
		Pattern pattern = Pattern.compile("([0-9]{7,20})");
		Matcher matcher = pattern.matcher(phoneNumber);
		return matcher.matches();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// The picker's code arrives without a plus, so one is added. Setting the text also
			// fires the watcher, which re-checks the current number against the new code.
			if (resultCode == RESULT_OK) {
				String code = data.getStringExtra("code");
				countryCodeView.setText("+" + code);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 构建请求参数
	 */
	public List<NameValuePair> buildRequestParams() {
		List<NameValuePair> params = null;
		// Sends "cn" when the system language is Chinese and "en" for every other language.
		String language = Locale.getDefault().getLanguage().equals("zh") ? "cn"
				: "en";

		// Turns the displayed prefix into the international dialing form, so "+44" becomes "0044".
		String areaCode = countryCodeView.getText().toString().replace("+", "00");

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("area_code", areaCode);
		// The area code is saved under "area_code" before the request is sent, so it stays saved
		// even if the request later fails.
		editor.commit();

		// 请求的参数列表
		params = new ArrayList<NameValuePair>(7);
		params.add(new BasicNameValuePair("phone", phoneInput.getText()
				.toString()));
		params.add(new BasicNameValuePair("area", areaCode));
		params.add(new BasicNameValuePair("sign", ""));
		params.add(new BasicNameValuePair("lau", language));
		params.add(new BasicNameValuePair("plat", "android"));
		params.add(new BasicNameValuePair("from", VersionUtil.getMarketCode(this,
				this.getClass())));
		params.add(new BasicNameValuePair("version", VersionUtil.getVersionCode(this,
				this.getClass()) + ""));
		// validate is StringUtil.digest of the area code, the phone digits and a fixed suffix
		// joined in that order. Changing the order or any part changes the value sent.
		params.add(new BasicNameValuePair("validate", StringUtil
				.digest(areaCode + phoneInput.getText().toString() + "YOUR_SALT")));

		return params;
	}

	/* 消息通知 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				Intent intent = new Intent(context, RegisterVerifyActivity.class);
				intent.putExtra("phone", phoneInput.getText().toString());
				intent.putExtra("countrycode", countryCodeView.getText()
						.toString());
				// Reads responseMap, which onResult assigns before it posts message 1.
				intent.putExtra("msg", responseMap.get("successmsg"));
				// The reply's code element must be present and numeric here, because
				// Integer.parseInt throws on null or non-digit text.
				intent.putExtra("code",
						Integer.parseInt(responseMap.get("code")));

				startActivity(intent);
				break;
			case 0:
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送请求验证码的请求
	 */
	public void sendVerifyRequest(final Context context,
			final List<NameValuePair> params) {

		// doInBackground delegates to runInBackground, and onPostExecute casts the result to
		// String for onResult. onPreExecute shows the loading dialog that onResult dismisses.
		new BaseAsyncTask(context) {
			@Override
			protected Object doInBackground(Object... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			@Override
			protected String runInBackground(Object... args) {
				// params here is the enclosing method's final list, not the task's varargs, which
				// only carry the placeholder object passed to execute.
				return HttpHelper.request(ApiUrls.REGISTER_CODE, params,
								RegisterActivity.this);
			}

			@Override
			protected void onResult(String resulttr) {
				Logger.debug(logTag, "resu:" + resulttr);
				DialogUtil.dismissLoading();
				// A null or empty reply and a reply with none of the expected tags both show the
				// generic failure text. When both msg and error appear, the success branch wins.
				if (resulttr == null || resulttr.equals("")) {
					handler.sendEmptyMessage(0);
					errorText.setText(R.string.init_reg_failture);
					showFadingError(errorText);
				} else {
					// 解析返回的xml结果
					responseMap = parseResponse(resulttr);
					if (responseMap.get("successmsg") != null) {
						handler.sendEmptyMessage(1);
					} else if (responseMap.get("errormsg") != null) {
						handler.sendEmptyMessage(0);
						errorText.setText(responseMap.get("errormsg"));
						showFadingError(errorText);
					} else {
						handler.sendEmptyMessage(0);
						errorText.setText(R.string.init_reg_failture);
						showFadingError(errorText);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				DialogUtil.showLoading(RegisterActivity.this.context, getString(R.string.loading));
			}
		}.execute(new Object());
	}

	/**
	 * Shared between onResult and the handler; it holds the most recent parsed reply.
	 */
	HashMap<String, String> responseMap = null;

	/**
	 * 解析返回的结果信息
	 */
	public HashMap<String, String> parseResponse(String response) {
		// 保存请求的结果
		HashMap<String, String> result = new HashMap<String, String>();
		// Walks the pull-parser events. For a msg, code or error start tag, it reads forward to
		// the first text event and stores the trimmed text under successmsg, code or errormsg. For
		// example, "<r><msg> sent </msg><code>3</code></r>" yields successmsg "sent" and code "3".
		// A repeated tag overwrites the earlier value. A parse error is printed and whatever was
		// collected so far is returned, so the map is never null.
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(response));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: // 开始xml解析
					break;
				case XmlPullParser.START_TAG:
					// 取出元素标签
					if (xpp.getName().equals("msg")) {
						// The inner loop advances the parser itself and also stops at
						// END_DOCUMENT, so a tag with no text after it cannot loop forever.
						while (true) {
							boolean flag = false;
							int nextEvent = xpp.next();
							switch (nextEvent) {
							case XmlPullParser.TEXT:
								result.put("successmsg", xpp.getText().trim());
								flag = true;
								break;
							case XmlPullParser.END_DOCUMENT:
								flag = true;
								break;
							default:
								break;
							}
							if (flag) {
								break;
							}
						}
					} else if (xpp.getName().equals("code")) {
						while (true) {
							boolean flag = false;
							int nextEvent = xpp.next();
							switch (nextEvent) {
							case XmlPullParser.TEXT:
								result.put("code", xpp.getText().trim());
								flag = true;
								break;
							case XmlPullParser.END_DOCUMENT:
								flag = true;
								break;
							default:
								break;
							}
							if (flag) {
								break;
							}
						}
					} else if (xpp.getName().equals("error")) {
						while (true) {
							boolean flag = false;
							int nextEvent = xpp.next();
							switch (nextEvent) {
							case XmlPullParser.TEXT:
								result.put("errormsg", xpp.getText().trim());
								flag = true;
								break;
							case XmlPullParser.END_DOCUMENT:
								flag = true;
								break;
							default:
								break;
							}
							if (flag) {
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
				// Parsing resumes from wherever the inner scan left the parser.
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void fetchRemoteConfig() {

		// Sends a GET to the root of the "apiHost" URL. On HTTP 200 the body is read as a JSON
		// object, and each top-level key is passed, with the whole object, to
		// UrlBuilder.setFromJson. Other status codes, network errors and JSON errors are only
		// logged or printed.
		Runnable radioRunnable = new Runnable() {
			public void run() {
				HttpGet httpRequest = new HttpGet(UrlBuilder.url("apiHost", "/"));
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					int resCode2 = httpResponse.getStatusLine().getStatusCode();
					Logger.info(logTag, "resCode2 = " + resCode2);
					if (resCode2 == 200) {
						String result2 = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						Logger.info(logTag, "result2 = " + result2);
						try {
							JSONObject json = new JSONObject(result2);
							Iterator iterator = json.keys();
							while (iterator.hasNext()) {
								String uri = iterator.next().toString();
								UrlBuilder.setFromJson(uri, json);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				} finally {
					// Shuts down the client's connections on every path, including after an
					// exception.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};

		Thread thread = new Thread(radioRunnable);
		thread.start();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// With either field empty, the button keeps its current state. Otherwise the same
		// code-based choice of pattern as requestVerifyCode decides between an enabled
		// white-on-blue button and a greyed one.
		if (countryCodeView.getText().toString().equals("")
				|| phoneInput.getText().toString().equals("")) {
			// 当国家代码或手机号码为空时
		} else if (!countryCodeView.getText().toString().equals("+86")) {
			if (isForeignPhone(phoneInput.getText().toString())) {
				// 当输入的为非中国大陆区域的号码时
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				getCodeButton.setBackgroundResource(R.drawable.shape_login_enable);
				getCodeButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				// 当输入不完整时gray
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
				getCodeButton.setBackgroundResource(R.drawable.keyboard_tab_radiogroup_shape);
				getCodeButton.setTextColor(getResources().getColor(R.color.login_register_blue));
			}
		} else {
			// 当输入的为中国大陆区域的号码时
			if (isMainlandPhone(phoneInput.getText().toString())) {
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				getCodeButton.setBackgroundResource(R.drawable.shape_login_enable);
				getCodeButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				// 当输入不完整时gray
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
				getCodeButton.setBackgroundResource(R.drawable.keyboard_tab_radiogroup_shape);
				getCodeButton.setTextColor(getResources().getColor(R.color.login_register_blue));
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void showFadingError(final TextView textView) {
		// 创建动画
		fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		// 设置动画持续时间,单位毫秒
		fadeAnimation.setDuration(3000);
		// 将动画与控件绑定
		textView.startAnimation(fadeAnimation);
		// 显示控件
		textView.setVisibility(View.VISIBLE);

		// 动画监听
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				textView.setVisibility(View.GONE);
			}
		});
	}

    /**
     * Null until registerWxApi runs in onCreate; the installed check and sendWxLogin both depend
     * on it.
     */
    public static IWXAPI wxApi;

    /**
     * 注册微信AppID到微信
     */
    private void registerWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Registers the same app id that was passed to createWXAPI.
        wxApi.registerApp("YOUR_WX_APP_ID");  //第三方app和微信通信的openApi接口
    }

    private void sendWxLogin() {
        // Asks the WeChat client for an authorization with the snsapi_userinfo scope and a fixed
        // state string; no result of this request is handled in this activity.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "carjob_wx_login";
        wxApi.sendReq(req);
    }
}
