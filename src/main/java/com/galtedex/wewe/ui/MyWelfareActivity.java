/*
 * Loads the welfare web page in a web view, adding the query string passed in by the caller, and
 * offers a "monthly" text that opens a dialog. The dialog's confirm button tries to launch the
 * com.tencent.mm app's launcher screen and shows a toast if that app is not installed. onCreate
 * reads the extra, then initViews must run before bindListeners, because bindListeners uses the
 * views it finds.
 */
package com.galtedex.wewe.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.wiget.ProgressWebview;

import myobfuscated.ApiUrls;
import myobfuscated.DialogUtil;

/**
 * Shows the welfare web page and explains how to claim the monthly welfare.
 */
public class MyWelfareActivity extends Activity implements View.OnClickListener {
	private Button backButton;
	private ProgressWebview webView;
	private TextView monthlyText;
	private Context context;
	private String param;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_welfare);
		context = this;
		// The extra key is "parm". If it is absent, param is null and the loaded URL ends in
		// "?null" through string concatenation.
		param=getIntent().getStringExtra("parm");
		initViews();

		bindListeners();

	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		monthlyText.setOnClickListener(this);
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.more_my_welfare_btnBack);
		monthlyText = (TextView) findViewById(R.id.my_welfare_monthly);
		webView = (ProgressWebview) findViewById(R.id.webview);
		// JavaScript, DOM storage and geolocation are enabled for the page, with the geolocation
		// database kept in the app's files directory.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setVerticalScrollBarEnabled(false);
		// The page is loaded here during initViews, before any listener is bound.
		webView.loadUrl(ApiUrls.WELFARE + "?" + param);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.more_my_welfare_btnBack:
			onBackPressed();
			break;

		case R.id.my_welfare_monthly:
			showWelfareDialog();
			break;
		}
	}

	private void showWelfareDialog() {
		View root = View.inflate(context, R.layout.dialog_contact_restore, null);
		final Dialog dialog = DialogUtil.createDialog(context, root);

		TextView title = (TextView) root.findViewById(R.id.dialog_title);
		title.setText("\u798f\u5229");
		TextView message = (TextView) root.findViewById(R.id.dialog_restore_text_view);
		message.setText("\u60a8\u5173\u6ce8\u5fae\u4fe1\u516c\u4f17\u53f7\u3010\u5fae\u5fae\u514d\u8d39\u7535\u8bdd\u77ed\u4fe1\u3011\u540e\uff0c\u6bcf\u4e2a\u6708\u53ef\u4ee5\u5728\u5fae\u4fe1\u83dc\u5355\u4e2d\u70b9\u51fb-\u66f4\u591a-\u6bcf\u6708\u798f\u5229\uff0c\u9886\u53d6\u5206\u949f\u6570\u54e6\uff01");

		TextView confirmBtn = (TextView) root.findViewById(R.id.dialog_edit_confim_btn);
		confirmBtn.setText("\u524d\u5f80\u9886\u53d6");
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the launch attempt, so it is closed whether or
				// not the launch succeeds.
				dialog.dismiss();
				try {
					// Launch WeChat's main screen
					Intent intent = new Intent(Intent.ACTION_MAIN);
					// An explicit component targets that app's launcher activity directly. If it
					// is not installed, startActivity throws ActivityNotFoundException, which is
					// caught below.
					ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// NEW_TASK starts the other app in its own task rather than on top of this
					// one.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// WeChat is not installed
					Toast.makeText(context, "\u68c0\u67e5\u5230\u60a8\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1\uff0c\u8bf7\u5b89\u88c5\u540e\u4f7f\u7528\u8be5\u529f\u80fd", Toast.LENGTH_LONG).show();
				}
			}
		});

		TextView cancelBtn = (TextView) root.findViewById(R.id.dialog_edit_cancel_btn);
		cancelBtn.setText("\u5173\u95ed");
		// Only the close button's text color is set to black; the confirm button keeps the
		// layout's color.
		cancelBtn.setTextColor(getResources().getColor(R.color.black));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The static application flag is set to true on every resume and is not cleared anywhere
		// in this class.
		WeweApplication.mediaFlagX = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
