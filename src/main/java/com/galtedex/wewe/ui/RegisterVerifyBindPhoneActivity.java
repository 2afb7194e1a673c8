/*
 * Screen where the user types a phone verification code on a ten-digit on-screen keypad and then
 * binds that phone number to the account. onCreate reads the phone, country code, code length and
 * request kind from the launching intent and starts a 60-second countdown that holds back the
 * resend action. Each key press rebuilds the shown code through showCode, and the text watcher on
 * the code view submits it automatically once codeLength digits have been typed. Resending goes
 * through requestVerifyCode and postRequest, whose outcome comes back through the Handler.
 * submitVerifyCode saves the binding in shared preferences and opens InitActivity on success.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import myobfuscated.ApiUrls;
import myobfuscated.TencentConfig;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVerifyBindPhoneActivity extends Activity implements TextWatcher, View.OnClickListener {
    private TextView tipText, errorText, regetCodeText;
    /**
     * bindRequest selects the resend endpoint in postRequest; only "noregister" and "nobind" map
     * to a URL.
     */
    private String phone, countryCode, extraPhone, messageType, bindRequest;
    private Button returnButton, regetButton;
    private Animation fadeAnimation;
    /**
     * Count of real digits typed, from 0 up to codeLength; the first inputLength characters of
     * inputCode are those digits and the rest is padding.
     */
    private int inputLength = 0;
    /**
     * Expected code length, read from the intent extra "code"; showCode pads up to it and
     * onTextChanged submits when inputLength reaches it.
     */
    private int codeLength;
    private ResendTimer resendTimer;

    // 验证码
    private String inputCode = "";
    private Context context;
    // 键盘数字按钮
    private ImageView digit8Image, digit1Image, digit6Image, digit9Image, digit7Image, digit3Image, digit2Image,
            digit5Image,
            digit0Image, digit4Image, deleteImage;
    
    /**
     * Default shared preferences, written when submitVerifyCode gets a successful bind reply.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Views must be looked up before setListeners and readIntentExtras, since both use them.
        findViews();
        setListeners();
        // 读取电话号和国家区号的数据
        readIntentExtras();
        // 初化化请求后计时器
        resendTimer = new ResendTimer(60000, 1000);
        // The resend button only gets a listener that calls requestVerifyCode when this countdown
        // finishes.
        resendTimer.start();
    }

    private void readIntentExtras() {
        // getExtras() must be non-null here, so the launching intent has to carry these extras.
        phone = this.getIntent().getExtras().getString("phone");
        countryCode = this.getIntent().getExtras().getString("countrycode");
        messageType = this.getIntent().getExtras().getString("msg");
        // Reads the same "phone" key as above; buildBindParams sends this copy while
        // submitVerifyCode sends phone.
        extraPhone=this.getIntent().getStringExtra("phone");
        codeLength = this.getIntent().getExtras().getInt("code");
        bindRequest = this.getIntent().getExtras().getString("bindrequest");
        // Only "msg" in any letter case gives the SMS wording; any other value gets the voice
        // wording. messageType must be non-null.
        if (messageType.equalsIgnoreCase("msg")) {
            tipText.setText("短信验证码已发送至" + countryCode + phone);
        } else {
            tipText.setText("语音验证码已发送至" + countryCode + phone);
        }
        // Shows the empty code as codeLength placeholder dashes, e.g. four dashes for a length of
        // 4.
        showCode(inputCode);
    }

    private void setListeners() {
        returnButton.setOnClickListener(this);
        // Routed to onClick, whose switch has no case for this id, so the button does nothing
        // until ResendTimer.onFinish replaces this listener.
        regetButton.setOnClickListener(this);
        digit0Image.setOnClickListener(this);
        digit1Image.setOnClickListener(this);
        digit2Image.setOnClickListener(this);
        digit3Image.setOnClickListener(this);
        digit4Image.setOnClickListener(this);
        digit5Image.setOnClickListener(this);
        digit6Image.setOnClickListener(this);
        digit7Image.setOnClickListener(this);
        digit8Image.setOnClickListener(this);
        digit9Image.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        // Every setText on the code view reaches onTextChanged, which drives the auto-submit.
        regetCodeText.addTextChangedListener(this);
    }

    private void findViews() {
        returnButton = (Button) this.findViewById(R.id.verify_code_return_btn);
        regetButton = (Button) this.findViewById(R.id.reget_verify_code_btn);
        regetCodeText = (TextView) this.findViewById(R.id.reget_verify_code_tv);
        tipText = (TextView) this.findViewById(R.id.register_verify_tv);
        // 键盘上数字按钮
        digit0Image = (ImageView) this.findViewById(R.id.register_verify_number_0);
        digit1Image = (ImageView) this.findViewById(R.id.register_verify_number_1);
        digit2Image = (ImageView) this.findViewById(R.id.register_verify_number_2);
        digit3Image = (ImageView) this.findViewById(R.id.register_verify_number_3);
        digit4Image = (ImageView) this.findViewById(R.id.register_verify_number_4);
        digit5Image = (ImageView) this.findViewById(R.id.register_verify_number_5);
        digit6Image = (ImageView) this.findViewById(R.id.register_verify_number_6);
        digit7Image = (ImageView) this.findViewById(R.id.register_verify_number_7);
        digit8Image = (ImageView) this.findViewById(R.id.register_verify_number_8);
        digit9Image = (ImageView) this.findViewById(R.id.register_verify_number_9);

        deleteImage = (ImageView) this.findViewById(R.id.register_verify_delete);

        // 出错提示信息
        errorText = (TextView) this.findViewById(R.id.register_verify_error_text);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.verify_code_return_btn:
                this.finish();
                break;
            case R.id.register_verify_number_1:// 按钮1
                appendDigit("1");
                break;
            case R.id.register_verify_number_2:// 按钮2
                appendDigit("2");
                break;
            case R.id.register_verify_number_3:// 按钮3
                appendDigit("3");
                break;
            case R.id.register_verify_number_4:// 按钮4
                appendDigit("4");
                break;
            case R.id.register_verify_number_5:// 按钮5
                appendDigit("5");
                break;
            case R.id.register_verify_number_6:// 按钮6
                appendDigit("6");
                break;
            case R.id.register_verify_number_7:// 按钮7
                appendDigit("7");
                break;
            case R.id.register_verify_number_8:// 按钮8
                appendDigit("8");
                break;
            case R.id.register_verify_number_9:// 按钮9
                appendDigit("9");
                break;
            case R.id.register_verify_number_0:// 按钮0
                appendDigit("0");
                break;
            case R.id.register_verify_delete:// 清除按钮
                // inputCode still holds padding, so it is cut back to the real digits before
                // showCode re-pads it; with codeLength 4, "123－" becomes "12" and shows as "12－－".
                // At zero length it stays empty.
                if (inputLength > 0)
                    inputLength--;
                inputCode = inputCode.substring(0, inputLength);
                showCode(inputCode);
                break;
            default:
                break;
        }

    }

    /**
     * Appends full-width dashes (U+FF0D) until the string is codeLength long and keeps the padded
     * result in inputCode; setting the text fires onTextChanged.
     */
    private void showCode(String showCodeString) {
        for (int i = showCodeString.length(); i < codeLength; i++) {
            showCodeString += "\uff0d";
        }
        inputCode = showCodeString;
        regetCodeText.setText(inputCode);
    }

    // 设置键盘事件
    private void appendDigit(String digit) {
        // 不超过验证码长度
        if (inputLength < codeLength) {
            // The padding is dropped first: with codeLength 4 and "12－－", this gives "12", then
            // "123" with inputLength 3, shown as "123－". Once inputLength equals codeLength, more
            // digits are ignored.
            inputCode = inputCode.substring(0, inputLength);
            inputCode += digit;
            inputLength++;
            showCode(inputCode);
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

        // Stops the countdown so it no longer updates the button after the screen is gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Back closes this screen and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Countdown that labels the resend button with the seconds left. When it finishes, it
     * re-enables the button and makes it call requestVerifyCode.
     */
    class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            regetButton.setEnabled(true);
            regetButton.setClickable(true);
            regetButton.setText("重新获取");
            regetButton.setBackgroundResource(R.drawable.shape_login_enable);
            // Replaces the activity-wide listener, whose onClick switch ignores this button.
            regetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    requestVerifyCode();
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division gives whole seconds, e.g. 59400 ms left shows "59S重新获取".
            regetButton.setText(millisUntilFinished / 1000l + "S重新获取");
        }

    }

    // 请求验证码
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // what 0 (request failed) re-enables the resend button; what 1 (code sent) clears the
            // typed digits and shows the sent notice again.
            switch (msg.what) {
                case 0:
                    regetButton.setEnabled(true);
                    regetButton.setClickable(true);
                    regetButton.setBackgroundResource(R.drawable.shape_login_enable);
                    break;

                case 1:
                    // inputLength and inputCode are reset together so that showCode pads from an
                    // empty code.
                    inputLength = 0;
                    inputCode = "";
                    tipText.setText("短信验证码已发送至" + countryCode + phone);
                    showCode(inputCode);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 重新获取验证码
     */
    public void requestVerifyCode() {

        // An empty country code or phone fails at once with an error message and sends nothing.
        if (countryCode.equals("") || phone.equals("")) {

            errorText.setText(R.string.forein_reg_getcode_failtrue);

            showErrorText(errorText);

        } else {
        	
        	// Country codes other than "+86" are checked with RegisterActivity.isForeignPhone and
        	// "+86" with isMainlandPhone; a rejected number only shows a toast.
        	if (!countryCode.equals("+86")) {
        		if (RegisterActivity.isForeignPhone(phone)) {
                    // 发送请求后,禁用请求按钮---"获取验证码"
            		postRequest(this, buildBindParams());
            		// The button stays locked until the new countdown ends or the handler reports
            		// a failure.
            		regetButton.setEnabled(false);
            		regetButton.setClickable(false);
            		regetButton.setBackgroundResource(R.drawable.shape_login);
            		// 启动请求验证码后计时器
            		if (resendTimer != null) {
            			// The running timer is cancelled before it is replaced, so two timers
            			// never update the button at once.
            			resendTimer.cancel();
            		}
            		resendTimer = new ResendTimer(60000, 1000);
            		resendTimer.start();
    	        } else {
    	        	Toast.makeText(context, R.string.forein_reg_correct_phone, Toast.LENGTH_SHORT).show();
    	        }
        	} else {
        		if (RegisterActivity.isMainlandPhone(phone)) {
                    // 发送请求后,禁用请求按钮---"获取验证码"
            		postRequest(context, buildBindParams());
            		regetButton.setEnabled(false);
            		regetButton.setClickable(false);
            		regetButton.setBackgroundResource(R.drawable.shape_login);
            		// 启动请求验证码后计时器
            		if (resendTimer != null) {
            			resendTimer.cancel();
            		}
            		resendTimer = new ResendTimer(60000, 1000);
            		resendTimer.start();
    	        } else {
    	        	Toast.makeText(context, R.string.forein_reg_correct_phone, Toast.LENGTH_SHORT).show();
    	        }
        	}

        }
    }

	/**
	 * Sends the resend request in the task's background step while a loading dialog is shown, and
	 * reports the outcome to the Handler.
	 */
	public void postRequest(final Context context, final List<NameValuePair> params) {
		new BaseAsyncTask(context) {
			@Override
			protected Object doInBackground(Object[] args) {
				return runInBackground(args);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			@Override
			protected String runInBackground(Object... args) {
				String result = "";
				// The endpoint depends on bindRequest; any other value leaves the result empty,
				// which onResult treats as a failure.
				if ("noregister".equals(bindRequest)) {
					result = HttpHelper.request(ApiUrls.NO_REGISTER_CODE_URL, params, RegisterVerifyBindPhoneActivity.this);
				} else if ("nobind".equals(bindRequest)) {
					result = HttpHelper.request(ApiUrls.NO_BIND_CODE_URL, params, RegisterVerifyBindPhoneActivity.this);
				}
				return result;
			}

			@Override
			protected void onResult(String result) {
				DialogUtil.dismissLoading();
				try {
					// An empty reply makes the handler re-enable the button and shows the failure
					// text.
					if (TextUtils.isEmpty(result)) {
						handler.sendEmptyMessage(0);
						// 提示获取验证码失败!
						errorText.setText(R.string.init_reg_failture);
						showErrorText(errorText);
					} else {
						JSONObject json = new JSONObject(result);
						// ErrNo 0 means the code was sent; any other value only re-enables the
						// button.
						if (json.getInt("ErrNo") == 0) {
							handler.sendEmptyMessage(1);

							showErrorText(errorText);
						} else {
							handler.sendEmptyMessage(0);

							showErrorText(errorText);
						}
					}
				} catch (JSONException e1) {
					// JSON that cannot be parsed, or a missing ErrNo, follows the same path as an
					// empty reply.
					e1.printStackTrace();
					handler.sendEmptyMessage(0);
					errorText.setText(R.string.init_reg_failture);
					showErrorText(errorText);
				}
			}

			@Override
			protected void onPreExecute() {
				DialogUtil.showLoading(context, getString(R.string.loading));
			}
		}.execute(new Object());
	}

	/**
	 * 组装获取验证码参数
	 */
	public List<NameValuePair> buildBindParams() {
		String lang = "";
		// A Chinese default locale sends "cn"; every other language sends "en".
		if ("zh".equals(Locale.getDefault().getLanguage())) { // 如果是中文
			lang = "cn";
		} else { // 英文
			lang = "en";
		}
		// A "+" becomes "00", e.g. "+86" gives "0086"; the value is also saved as "area_code" in
		// the default preferences.
		String area_code = countryCode.replace("+", "00");
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegisterVerifyBindPhoneActivity.this).edit();
		editor.putString("area_code", area_code);
		editor.commit();
		// Seven pairs: area, phone, language, platform, market code, version code and a check
		// value.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(7);
		pairs.add(new BasicNameValuePair("area", area_code));
		pairs.add(new BasicNameValuePair("phone", extraPhone));
		pairs.add(new BasicNameValuePair("lau", lang));
		pairs.add(new BasicNameValuePair("plat", "android"));
		pairs.add(new BasicNameValuePair("from", VersionUtil.getMarketCode(this, getClass())));
		pairs.add(new BasicNameValuePair("version", VersionUtil.getVersionCode(this, getClass()) + ""));
		// The check value is StringUtil.digest over the area code, "&", the phone and a fixed
		// suffix.
		pairs.add(new BasicNameValuePair("vaildcode", StringUtil.digest(area_code + "&" + extraPhone + "company.example")));
		return pairs;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	/**
	 * Runs on every showCode call but submits only when the digit count equals codeLength; at that
	 * point inputCode holds exactly the typed digits with no padding.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 自动提交
        if (inputLength == codeLength) {
        	submitVerifyCode();
        }
	}

    private void showErrorText(final TextView errorTextView) {

        // 三秒钟消失的动画效果
        fadeAnimation = new AlphaAnimation((float) 1.0, (float) 0.0);
        // Fades the message from opaque to transparent over 3000 ms; the listener below then hides
        // it with GONE.
        fadeAnimation.setDuration(3000);
        errorTextView.startAnimation(fadeAnimation);
        errorTextView.setVisibility(View.VISIBLE);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                errorTextView.setVisibility(View.GONE);
            }
        });
    }

	public void submitVerifyCode() {
		new BaseAsyncTask(context) {
			@Override
			protected Object doInBackground(Object[] args) {
				return runInBackground(args);
			}

			@Override
			protected void onPostExecute(Object result) {
				onResult((String) result);
			}

			@Override
			protected String runInBackground(Object... params) {
				// The user id comes from TencentConfig.getWeweId, called with "" as its second
				// argument.
				String userId = TencentConfig.getWeweId(context, "");
				String area_code = countryCode.replace("+", "00");
				// The area code is converted as in buildBindParams; VaildCode digests the code,
				// phone, area code and user id joined by "&", plus the fixed suffix.
				String vaildcode = StringUtil.digest(inputCode + "&" + phone + "&" + area_code + "&" + userId
						+ "company.example");
				
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("authCode", inputCode));
				list.add(new BasicNameValuePair("bindPhone", phone)); 
				list.add(new BasicNameValuePair("countryCode", area_code));
				list.add(new BasicNameValuePair("userId", userId)); 
				list.add(new BasicNameValuePair("VaildCode", vaildcode));
				// Blocking call to the bind endpoint; it runs inside doInBackground, away from the
				// UI thread.
				String result = HttpHelper.request(ApiUrls.BIND_PHONE_URL, list, context);
				return result;
			}
			@Override
			protected void onResult(String result) {
				Logger.log("zh", "result:" + result);
				// The dialog dismissal is guarded so that an exception there cannot stop the
				// result handling.
				try {
					DialogUtil.dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// On ErrNo 0, the phone, a bind flag of 1 and the country code with its
						// "+" are saved, WeweApplication.phoneBound is set, and InitActivity is
						// started without finishing this screen.
						if (json.getInt("ErrNo") == 0) {
							SharedPreferences.Editor editor = preferences.edit();
							
							editor.putString("local_phone", phone);
							editor.putInt("thrid_is_bind", 1);
							editor.putString("thrid_country_code", countryCode);
							editor.commit();
							
							WeweApplication.phoneBound = true;
							
							context.startActivity(new Intent(context, InitActivity.class));

						} else {
							// Any other ErrNo shows the server's ErrMsg text.
							Toast.makeText(context, json.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Bad JSON and empty replies both end in a plain "fail" toast.
						Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "fail", Toast.LENGTH_SHORT).show();
				}
				// The result is passed on to BaseAsyncTask's own onResult after the local
				// handling.
				super.onResult(result);
			}
			@Override
			protected void onPreExecute() {
				DialogUtil.showLoading(context, getString(R.string.subscribe_progress_prompt1));
			}
		}.execute();
	}

}
