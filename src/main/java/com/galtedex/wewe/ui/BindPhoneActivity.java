/*
 * Lets the user bind a phone number: a country code, taken from an asset file or picked in
 * CountryCodeActivity, is combined with a typed number and checked for format. A valid number
 * first goes to checkPhoneRegistered; ErrNo 0 there chains into requestBind, which posts
 * buildBindParams to the bind endpoint and on success opens RegisterVerifyBindPhoneActivity. ErrNo
 * 2 opens BindPhoneWarnActivity, and any other result shows a warning dialog or toast. The
 * get-code button is disabled before the first request and is enabled again through the handler on
 * each reply path, while onTextChanged enables and restyles it as the user types.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myobfuscated.ActivityManager2;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.DeviceInfo;
import myobfuscated.DialogUtil;
import myobfuscated.StringUtil;
import myobfuscated.HttpHelper;
import myobfuscated.Logger;
import myobfuscated.BaseAsyncTask;
import myobfuscated.UrlConstants;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends Activity implements TextWatcher {
	/** 国家号码 */
	private TextView countryCodeView;
	/** 手机号码 */
	private EditText phoneInput;
	/** 发送获取验证码的请求 */
	private Button getCodeButton;
	/** 点击跳转到协议内容 */
	private TextView protocolLink;
	/** 提示获取验证码失败原因 */
	private TextView errorText;

	/**
	 * Used only as the tag passed to Logger.log in both request callbacks.
	 */
	private String language = "zh";
	/** 国家代码 */
	private String countryCode;
	/** 上下文 */
	private Context context;
	/** 取消 */
	private TextView cancelView;

	/**
	 * Replaced on each fadeOutHint call, so it holds only the most recent fade.
	 */
	private Animation fadeAnimation;

    /**
     * Default shared preferences; buildBindParams writes the "area_code" entry here.
     */
    private SharedPreferences preferences;

	/**
	 * Codes 0 and 1 both enable the button again; 1 is sent on bind success and 0 on every failure
	 * path.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				break;
			case 1:
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bind_phone);
		
		ActivityManager2.getInstance().addActivity(this);
		
		context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Must run before the view text is set below; if no asset entry matches or reading fails,
		// countryCode stays null and "+86" is shown.
		loadCountryCode();

		countryCodeView = (TextView) findViewById(R.id.bind_phone_countrycode);

		if (countryCode != null && !countryCode.equals("")) {
			countryCodeView.setText("+" + countryCode);
		} else {
			countryCodeView.setText("+86");
		}

		countryCodeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, CountryCodeActivity.class);
				// Request code 0 is the only one onActivityResult handles.
				startActivityForResult(intent, 0);

			}
		});
		// 输入手机号码
		phoneInput = (EditText) findViewById(R.id.bind_phone_phonenumber);
		// 输入变化实时监听
		phoneInput.addTextChangedListener(this);
		// Watching the country code view too means a newly picked country validates the current
		// number again.
		countryCodeView.addTextChangedListener(this);
		// 点击超链接加载到协议内容页
		protocolLink = (TextView) findViewById(R.id.bind_phone_protocol_link);
		protocolLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 创建一个Intent实例
				Intent intent = new Intent(context, UserProtocolActivity.class);
				intent.putExtra("jumpUrl", "protocol");
				startActivity(intent);
			}
		});
		// 点击获取验证码并提交请求
		getCodeButton = (Button) findViewById(R.id.bind_phone_getcode);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestVerifyCode();
			}
		});
		// 验证码获取失败提示
		errorText = (TextView) findViewById(R.id.error_text);

		// 取消
		this.cancelView = (TextView) findViewById(R.id.bind_phone_cancel);
		this.cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		// 延迟弹出软键盘
		final Timer timer = new Timer();
		// The task runs once on the Timer's thread after 700 ms and cancels its own timer so that
		// thread ends.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) phoneInput.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneInput, 0);
				timer.cancel();
			}
		}, 700);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(BindPhoneActivity.this);
	}

	/**
	 * 根据设备所在国家从assets中加载国家区号
	 * */
	public void loadCountryCode() {
		String region = null;
		InputStream is = null;
		// The asset is read in a single read call into a buffer sized by available().
		try {
			// 打开assets中文档
			is = getResources().getAssets().open("countryCode.txt");
			// 定义该文件的大小
			int size = is.available();
			// 创建与文件大小相同的buffer
			byte[] buffer = new byte[size];
			// 将文件中的数据到读入到buffer中
			is.read(buffer);
			// byte数据转string，转中文时不产生乱码
			region = EncodingUtils.getString(buffer, "UTF-8");
			// 去掉换行符
			region = region.replaceAll("\n", "");
			// 按;分隔得到国家信息数组
			String[] countryList = region.split(";");

			String deviceCountry = DeviceInfo.getCountry(context);

			// Entries are separated by ";" and fields by ",": the first field is compared with the
			// device country and the second is the code, so "CN,86;US,1" with device country "US"
			// gives "1".
			for (int i = 0; i < countryList.length; ++i) {
				if (countryList[i].split(",")[0].equals(deviceCountry)) {
					// The loop does not stop at a match, so a later matching entry overrides an
					// earlier one.
					this.countryCode = countryList[i].split(",")[1];
				}
			}

		} catch (Exception e) {
			// Any exception, such as a missing asset or an entry without a comma, is printed and
			// leaves countryCode as it was.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 点击获取验证码 首先，依据地区和手机号判断 地区是中国，手机号输入正确，服务器请求发手机验证码（其它情况）
	 */
	public void requestVerifyCode() {
		// Either field being empty shows the generic failure hint and sends no request.
		if (countryCodeView.getText().toString().equals("") || phoneInput.getText().toString().equals("")) {
			errorText.setText(R.string.forein_reg_getcode_failtrue);
			fadeOutHint(errorText);
			return;

		}

		// 判断选择地区是否是中国
		if (!countryCodeView.getText().toString().equals("+86")) {
			// 判断电话是大于等于7位，小于等于20位
			if (isForeignPhone(phoneInput.getText().toString())) {
				// The button is disabled before the request; only the handler enables it again.
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
				checkPhoneRegistered(context);
			} else {
				errorText.setText(R.string.forein_reg_correct_phone);
				fadeOutHint(errorText);
			}
		} else {
			if (isChinaMobile(phoneInput.getText().toString())) {
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
				checkPhoneRegistered(context);
			} else {
				errorText.setText(R.string.forein_reg_correct_phone);
				fadeOutHint(errorText);
			}
		}
	}

	/**
	 * 判断是否是中国手机号码
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isChinaMobile(String str) {
		// matches() tests the whole string: exactly 11 digits with a leading 1, so "10000000000"
		// passes while "+8610000000000" and ten-digit input fail.
		Pattern p = Pattern.compile("(1[0-9]{10})");
		Matcher ma = p.matcher(str);
		return ma.matches();
	}

	/**
	 * 设置其它用户电话号码验证规则
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isForeignPhone(String str) {
		// Accepts only 7 to 20 digits over the whole string, so "1234567" passes and "123456" or
		// "+1234567" fail.
		Pattern p = Pattern.compile("([0-9]{7,20})");
		Matcher ma = p.matcher(str);
		return ma.matches();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// A cancelled pick leaves the code unchanged; setting the text fires
				// onTextChanged, which validates the number against the new code.
				this.countryCodeView.setText("+" + data.getStringExtra("code"));
			}
		}
	}

	/**
	 * 应能得到发短信接口所需要的参数构造
	 * 
	 * @return buildParams
	 */
	public List<NameValuePair> buildBindParams() {
		// 接口语言
		String countryCode = "";

		// 根据系统语言选择接口语言
		String local = Locale.getDefault().getLanguage();
		// This local countryCode shadows the field and holds the language code "cn" or "en", not a
		// dialling code.
		if ("zh".equals(local)) {
			countryCode = "cn";
		} else {
			countryCode = "en";
		}

		// The leading "+" becomes "00", so "+86" is sent as "0086".
		String areaCode = countryCodeView.getText().toString().replace("+", "00");
		{
			// The area code is saved with commit, which writes synchronously, before the request
			// is built.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("area_code", areaCode);
			editor.commit();
		}
		String phone = phoneInput.getText().toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("area", areaCode));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("lau", countryCode));
		params.add(new BasicNameValuePair("plat", "android"));

		// 渠道号及版本号
		String market = VersionUtil.getMarketCode(this,this.getClass());
		int ver = VersionUtil.getVersionCode(this,this.getClass());

		params.add(new BasicNameValuePair("from", market));
		// The version code is sent as decimal text.
		params.add(new BasicNameValuePair("version", ver + ""));
		// 生成校验串
		String verifyStr = StringUtil.digest(areaCode + "&" + phone + "app.example");

		// The check value is StringUtil.digest over the area code, "&", the phone and a fixed
		// suffix, so it changes whenever either input changes.
		params.add(new BasicNameValuePair("vaildcode", verifyStr));

		return params;
	}

	/** 请求绑定手机 */
	public void requestBind(final Context context, final List<NameValuePair> params) {
		// doInBackground and onPostExecute forward to runInBackground and onResult; progressDialog
		// is not declared in this activity and is used as provided by BaseAsyncTask.
		new BaseAsyncTask(context) {
			// 异步回调
			@Override
			protected Object doInBackground(Object... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {

				onResult((String) result);

			}

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage(BindPhoneActivity.this.context.getString(R.string.forein_reg_loading));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}

			@Override
			protected String runInBackground(Object... args) {

				String url = UrlConstants.BIND_PHONE_URL;
				// runInBackground ignores its args and posts the list passed into requestBind.
				return HttpHelper.post(url, params, BindPhoneActivity.this.context);
			}

			@Override
			protected void onResult(String result) {
				Logger.log(language, "result:" + result);

				// An exception while dismissing the progress dialog is printed and ignored, so the
				// reply is still handled.
				try {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty reply or a reply that fails to parse re-enables the button and shows a
				// toast.
				if (!TextUtils.isEmpty(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);

						// On success, the code entry page opens with the server's Msg and Code,
						// and then this page is finished.
						if (object.getInt("ErrNo") == 0) {
							// Message 1 enables the button again even though this page is about to
							// finish.
							handler.sendEmptyMessage(1);
							Intent intent = new Intent(BindPhoneActivity.this.context,
									RegisterVerifyBindPhoneActivity.class);
							intent.putExtra("phone", phoneInput.getText().toString());
							intent.putExtra("countrycode", countryCodeView.getText().toString());
							intent.putExtra("msg", object.getString("Msg"));
							// A missing "Msg" or "Code" throws JSONException before startActivity,
							// which lands in the catch below.
							intent.putExtra("code", object.getInt("Code"));
							intent.putExtra("bindrequest", "noregister");
							startActivity(intent);
							BindPhoneActivity.this.finish();
						} else {
							// A nonzero ErrNo shows the server's ErrMsg in the warning dialog.
							handler.sendEmptyMessage(0);
							showWarnDialog(object.getString("ErrMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						Toast.makeText(context, R.string.init_reg_failture, Toast.LENGTH_SHORT).show();
					}
				} else {
					handler.sendEmptyMessage(0);
					Toast.makeText(context, R.string.init_reg_failture, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Object());
	}

	/**
	 * 检查手机号是否已经被注册
	 * 
	 * @param context
	 */
	public void checkPhoneRegistered(final Context context) {
		// Same task shape as requestBind, but its body holds only the phone number, without the
		// country code.
		new BaseAsyncTask(context) {
			// 异步回调
			@Override
			protected Object doInBackground(Object... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {

				onResult((String) result);

			}

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage(BindPhoneActivity.this.context.getString(R.string.forein_reg_loading));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}

			@Override
			protected String runInBackground(Object... params) {

				List<NameValuePair> urlparams = new ArrayList<NameValuePair>();
				urlparams.add(new BasicNameValuePair("phone", phoneInput.getText().toString()));

				String url = UrlConstants.CHECK_PHONE_URL;
				return HttpHelper.post(url, urlparams, BindPhoneActivity.this.context);
			}

			@Override
			protected void onResult(String result) {
				Logger.log(language, "result:" + result);
				try {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);

						// ErrNo 0 continues to the bind request, 2 opens the warning page, and 1
						// or any other value shows ErrMsg.
						int errno = object.getInt("ErrNo");
						if (errno == 0) {
							// The button stays disabled here because requestBind's reply will send
							// the handler message.
							requestBind(context, buildBindParams());
						} else if (errno == 1) {
							handler.sendEmptyMessage(0);
							showWarnDialog(object.getString("ErrMsg"));

						} else if (errno == 2) {
							handler.sendEmptyMessage(0);
							Intent intent = new Intent(BindPhoneActivity.this.context,
									BindPhoneWarnActivity.class);
							intent.putExtra("phone", phoneInput.getText().toString());
							intent.putExtra("countrycode", countryCodeView.getText().toString());
							startActivity(intent);
							// This page is finished after the warning page opens, so back does not
							// return here.
							BindPhoneActivity.this.finish();
						} else {
							handler.sendEmptyMessage(0);
							showWarnDialog(object.getString("ErrMsg"));

						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						Toast.makeText(context, R.string.init_reg_failture, Toast.LENGTH_SHORT).show();
					}
				} else {
					handler.sendEmptyMessage(0);
					Toast.makeText(context, R.string.init_reg_failture, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Object());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	public void afterTextChanged(Editable s) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires for edits in either view; while either field is empty the button keeps its current
		// state.
		if (countryCodeView.getText().toString().equals("") || phoneInput.getText().toString().equals("")) {
			return;
		}

		if (!countryCodeView.getText().toString().equals("+86")) {
			// 判断电话是大于等于7位，小于等于20位
			if (isForeignPhone(phoneInput.getText().toString())) {
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				// A valid number gets the enabled drawable and white text, and an invalid one the
				// disabled drawable and blue text.
				getCodeButton.setBackgroundResource(R.drawable.shape_login_enable);
				getCodeButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
				getCodeButton.setBackgroundResource(R.drawable.keyboard_tab_radiogroup_shape);
				getCodeButton.setTextColor(getResources().getColor(R.color.login_register_blue));
			}
		} else {
			// 判断是否手机号，长度为11
			if (isChinaMobile(phoneInput.getText().toString())) {
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				getCodeButton.setBackgroundResource(R.drawable.shape_login_enable);
				getCodeButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				getCodeButton.setEnabled(false);
				getCodeButton.setClickable(false);
				getCodeButton.setBackgroundResource(R.drawable.keyboard_tab_radiogroup_shape);
				getCodeButton.setTextColor(getResources().getColor(R.color.login_register_blue));
			}
		}

	}

	private void fadeOutHint(final TextView view) {
		// The fade goes from full opacity to transparent over 3000 ms.
		fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(3000);

		view.startAnimation(fadeAnimation);
		view.setVisibility(View.VISIBLE);

		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the view at the end means the hint is gone after the fade rather than
				// left transparent.
				view.setVisibility(View.GONE);
			}
		});

	}
	private void showWarnDialog(String str){
		View dialogView = View.inflate(BindPhoneActivity.this, R.layout.dialog_warn_bind_phone, null);
		final Dialog dialog = DialogUtil.createDialog(BindPhoneActivity.this, dialogView);
		TextView text_tips= (TextView) dialogView.findViewById(R.id.text_tips);
		// An empty message keeps the layout's own tip text.
		if (!TextUtils.isEmpty(str)) {
			text_tips.setText(str);
		}
        TextView text_sure = (TextView) dialogView.findViewById(R.id.dialog_sure);
        text_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// The confirm button only closes the dialog; the button state was already restored
				// through the handler.
				dialog.dismiss();
            }
        });
	}

}
