package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;

import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.DeviceInfo;
import myobfuscated.NetworkUtil;
import myobfuscated.UrlConstants;
import myobfuscated.WeweUpdate;

public class AboutActivity extends Activity implements View.OnClickListener {
	/** activity上下文 */
	private Context context;
	/** app合并数据单例 */
	private WeweApplication app;
	/** 升级布局 */
	private RelativeLayout updateLayout;
	/** 团队布局 */
	private RelativeLayout teamLayout;
	/** 教程布局 */
	private RelativeLayout tutorialLayout;
	/** 返回 */
	private Button returnButton;
	/** 升级信息数组 */
	private String[] updateInfo;

	/** 处理在线升级检测结果 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and -1 and -2 each show a toast, and 1 opens the upgrade page. checkUpdate
			// itself posts -1 when the device is restricted or offline, and -2 when external
			// storage is not mounted.
			switch (msg.what) {
			case 0:
				Toast.makeText(AboutActivity.this.context,
						AboutActivity.this.getString(R.string.more_wewe_update_text1), Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(AboutActivity.this.context,
						AboutActivity.this.getString(R.string.more_wewe_update_text2), Toast.LENGTH_SHORT).show();
				break;
			// 检测到有新版本，打开升级界面
			case 1:
				// updateInfo must hold at least four entries before code 1 arrives. Entry 2 must
				// be a decimal integer, or parseInt throws NumberFormatException.
				AboutActivity.this.openUpdatePage(AboutActivity.this.updateInfo[1],
						Integer.parseInt(AboutActivity.this.updateInfo[2]), AboutActivity.this.updateInfo[3]);
				break;
			case -2:
				Toast.makeText(AboutActivity.this.context,
						AboutActivity.this.getString(R.string.more_wewe_update_text3), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
			// 更新检测按钮状态，仅当按钮处于disable状态下进行启用操作
			if (!AboutActivity.this.updateLayout.isClickable()) {
				AboutActivity.this.updateLayout.setClickable(true);
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载用户界面
		setContentView(R.layout.about_wewe);

		this.context = this;

		// 获取app合并数据单例
		this.app = (WeweApplication) this.getApplicationContext();

		this.updateLayout = (RelativeLayout) findViewById(R.id.about_wewe_update_online);
		this.updateLayout.setOnClickListener(this);

		this.teamLayout = (RelativeLayout) findViewById(R.id.about_wewe_team);
		this.teamLayout.setOnClickListener(this);

		this.tutorialLayout = (RelativeLayout) findViewById(R.id.about_wewe_tutorail);
		this.tutorialLayout.setOnClickListener(this);
		
		this.returnButton = (Button) findViewById(R.id.about_wewe_return_btn);
		this.returnButton.setOnClickListener(this);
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
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 返回
		case R.id.about_wewe_return_btn:
			this.onBackPressed();
			break;
		// 在线升级
		case R.id.about_wewe_update_online:
			checkUpdate();
			break;
		// 教程帮助
		case R.id.about_wewe_tutorail:
			// 设备信息参数
			String param = String.format("brand=%s&sdk=%s&model=%s", DeviceInfo.getBrand(), DeviceInfo.getSdk(),
					DeviceInfo.getDeviceModel());

			// 传递教程页url所需参数至WebActivity
			Intent tutorialPage = new Intent(this.context, WebActivity.class);
			tutorialPage.putExtra("title", this.getString(R.string.wewe_tutorail));
			tutorialPage.putExtra("param", param);
			tutorialPage.putExtra("url", UrlConstants.TUTORIAL_URL);
			this.startActivity(tutorialPage);

			break;
		// 团队介绍
		case R.id.about_wewe_team:
			this.openAboutPage();
			break;
		}
	}

	/**
	 * 在线检测更新，条件不满足或未挂载外置存储时延迟提示。检测由WeweUpdate.checkUpdate方法完成
	 */
	private void checkUpdate() {
		// 检测期间禁止重复点击
		this.updateLayout.setClickable(false);
		
		// 设备及网络状态满足时进行检测
		if (!DeviceInfo.isUpdateDisabled(this) && NetworkUtil.isNetworkAvailable(this)) {
			// 检测更新
			WeweUpdate wu = new WeweUpdate(this);
			// 如有外置存储才检测更新
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Toast.makeText(this, this.getString(R.string.more_wewe_update_check), Toast.LENGTH_SHORT).show();
				// On this path the row is re-enabled only when a result message reaches handler.
				wu.checkUpdate(this);
			} else {
				// Failures reach handler after 2000 ms, so the row stays unclickable for that time
				// and repeated taps are ignored.
				sendDelayedMessage(-2);
			}
		} else {
			sendDelayedMessage(-1);
		}
	}

	/**
	 * 发送延迟2秒的消息
	 * 
	 * @param what
	 *            消息标识符
	 */
	private void sendDelayedMessage(int what) {
		Message delayedMsg = new Message();
		delayedMsg.what = what;
		// The delay is in milliseconds. The message is handled on the thread that created handler,
		// which is the main thread here.
		this.handler.sendMessageDelayed(delayedMsg, 2000);
	}

	/**
	 * 连接升级页面
	 * 
	 * @param apkName
	 *            升级包名称
	 * 
	 * @param apkSize
	 *            升级包大小
	 * 
	 * @param apkUpdate
	 *            升级包介绍
	 * 
	 */
	private void openUpdatePage(String apkName, int apkSize, String apkUpdate) {
		Intent intent = new Intent(this, WeWeUpdatePage.class);
		intent.putExtra("apkName", apkName);
		intent.putExtra("filesize", apkSize);
		intent.putExtra("updateContent", apkUpdate);
		this.startActivity(intent);
	}

	/**
	 * 连接关于页
	 */
	private void openAboutPage() {
		// 版本信息
		String param = String.format("required_ver=%s&required_mark=%s&required_vername=%s",
				VersionUtil.getVersionCode(this,this.getClass()), VersionUtil.getMarketCode(this,this.getClass()),
				VersionUtil.getVersionName(this,this.getClass()));

		// 传递关于页所需参数至WebActivity
		Intent aboutPage = new Intent(this.context, WebActivity.class);
		// The about page is chosen by the key extra, while the tutorial page gets an explicit url.
		// Both pages receive device or version data as a query string in param.
		aboutPage.putExtra("key", "about");
		aboutPage.putExtra("param", param);
		aboutPage.putExtra("web_title", this.getString(R.string.more_wewe_aboutus));
		this.startActivity(aboutPage);
	}
}
