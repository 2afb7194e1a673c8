/*
 * Warns the user before binding the phone number passed in through the intent, and asks for a
 * deliberate confirm. The number is shown with its country code, and the confirm button stays
 * locked during a five-second countdown. Confirming builds signed request parameters, stores the
 * area code in preferences and posts a bind check in the background. A zero ErrNo opens the
 * verification screen with the server's message and code, and any other ErrNo shows the server's
 * ErrMsg in a dialog. Return and cancel both go back to BindPhoneActivity and close this screen.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import myobfuscated.ApiUrls;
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

public class BindPhoneWarnActivity extends Activity implements View.OnClickListener {
	private Button cancelButton;
	private Button confirmButton;
	private Button returnButton;
	private TextView tipsText;
	/**
	 * Phone and country code come from the "phone" and "countrycode" extras. They are shown in the
	 * tips text, sent in the request and forwarded to the verification screen.
	 */
	private String phone ;
	private String countryCode;
	private Context context;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_warning);
		context = this;
		phone = getIntent().getStringExtra("phone");
		countryCode =getIntent().getStringExtra("countrycode");
		cancelButton = (Button)findViewById(R.id.bind_phone_warn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button)findViewById(R.id.bind_phone_warn_confim);
		confirmButton.setOnClickListener(this);
		returnButton = (Button)findViewById(R.id.bind_phone_warn_return_btn);
		returnButton.setOnClickListener(this);
		tipsText = (TextView)findViewById(R.id.bind_phone_warn_tips);
		// The country code and phone are joined with no separator, so "+86" and "123" show as
		// "+86123".
		tipsText.setText(String.format(getString(R.string.bind_phone_warn_text), countryCode + phone));
		// The timer runs 5000 ms in 1000 ms steps. Each tick relabels the confirm button and keeps
		// it unclickable, and onFinish re-enables it.
		CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {         //倒计时5秒,每间隔1秒去执行方法onTick
			
			@Override
			public void onTick(long argo) {
				// Remaining milliseconds are divided by 1000 with integer division, so a tick at
				// 3980 ms shows "3".
				confirmButton.setText(String.format(getString(R.string.bind_phone_warn_confim_count), String.valueOf(argo / 1000)));
				confirmButton.setClickable(false);
			}
			
			@Override
			public void onFinish() {
				// Only the finish step swaps in the submit background and the plain confirm label,
				// so the button looks active only once it can be clicked.
				confirmButton.setBackgroundResource(R.drawable.bind_phone_confim_submit);
				confirmButton.setText(R.string.confirm);
				confirmButton.setClickable(true);
			}
		}.start();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	

	/**
	 * Builds the seven form fields for the bind check, and also saves the converted area code
	 * under "area_code" as a side effect. countryCode must not be null because replace is called
	 * on it.
	 */
	public List<NameValuePair> buildRequestParams() {
		Locale locale = Locale.getDefault();
		String lau = null;
		// A "zh" device language sends "cn", and every other language sends "en".
		if (("zh").equals(locale.getLanguage())) {
			lau = "cn";
		} else {
			lau = "en";
		}
		// A leading plus becomes "00", so "+86" is sent and stored as "0086".
		String areaCode = countryCode.replace("+", "00");
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefsEditor.putString("area_code", areaCode);
		// commit writes synchronously, so the stored area code is in place before the request is
		// sent.
		prefsEditor.commit();
		List<NameValuePair> params = new ArrayList<NameValuePair>(7);
		params.add(new BasicNameValuePair("area", areaCode));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("lau", lau));
		params.add(new BasicNameValuePair("plat", "android"));
		params.add(new BasicNameValuePair("from", VersionUtil.getMarketCode(this, this.getClass())));
		params.add(new BasicNameValuePair("version", VersionUtil.getVersionCode(this, this.getClass()) + ""));
		// The check value is the digest of area code, "&", phone and a fixed suffix, in that
		// order. For "0086" and phone P, the digest input is "0086&P" followed by the suffix.
		StringBuilder builder = new StringBuilder(25);
		builder.append(areaCode);
		builder.append("&");
		builder.append(phone);
		builder.append("vendor.example");
		params.add(new BasicNameValuePair("vaildcode", StringUtil.digest(builder.toString())));
		return params;
	}

	public void requestBindCheck(final List<NameValuePair> params) {
		// doInBackground passes to runInBackground, and onPostExecute casts the result to String
		// and hands it to onResult. The spinner is shown in onPreExecute and dismissed in
		// onResult, using the progressDialog held by the task base class.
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
			protected String runInBackground(Object... arg0) {
				return HttpHelper.post(ApiUrls.BIND_PHONE, params, context);
			}

			@Override
			protected void onResult(String result) {
				Logger.debug("zh", "result:" + result);
				try {
					// Any exception while dismissing the spinner is caught, so the response is
					// still handled.
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsResult;
					try {
						jsResult = new JSONObject(result);
						// ErrNo 0 forwards the phone, country code, server Msg and Code to
						// RegisterVerifyBindPhoneActivity, marked with bindrequest "nobind".
						if (jsResult.getInt("ErrNo") == 0) {
							Intent i = new Intent(context,RegisterVerifyBindPhoneActivity.class);
							i.putExtra("phone", phone);
							i.putExtra("countrycode", countryCode);
							i.putExtra("msg", jsResult.getString("Msg"));
							i.putExtra("code", jsResult.getInt("Code"));
							i.putExtra("bindrequest", "nobind");
							startActivity(i);
							buildRequestParams();
						} else {
							showWarnDialog(jsResult.getString("ErrMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.init_reg_failture, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, R.string.init_reg_failture, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage(context.getString(R.string.forein_reg_loading));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
		}.execute(new Object());
	}

	/**
	 * Fills the warning layout with the server's error text. An empty message leaves the layout's
	 * default text, and the sure button dismisses the dialog.
	 */
	private void showWarnDialog(final String msgErr) {
		View customDialogView = View.inflate(this, R.layout.dialog_warn_bind_phone, null);
		final Dialog customDialog = DialogUtil.createDialog(this, customDialogView);
		TextView textTIps = (TextView)customDialogView.findViewById(R.id.text_tips);
		if (!TextUtils.isEmpty(msgErr)) {
			textTIps.setText(msgErr);
		}
		TextView sure = (TextView)customDialogView.findViewById(R.id.dialog_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				customDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Return and cancel behave the same way, and both finish this activity so it is not left
		// on the back stack.
		switch (v.getId()) {
        case R.id.bind_phone_warn_return_btn:
        	Intent intent = new Intent(this,BindPhoneActivity.class);
			startActivity(intent);
			finish();
        	break;
		case R.id.bind_phone_warn_cancel:
			Intent i = new Intent(this,BindPhoneActivity.class);
			startActivity(i);
			finish();
			break;
		// The click only does anything after the countdown ends, because the timer makes the
		// button unclickable until then.
		case R.id.bind_phone_warn_confim:
			List<NameValuePair> params = buildRequestParams();
			requestBindCheck(params);
			break;
		default:
			break;
		}
	}
}
