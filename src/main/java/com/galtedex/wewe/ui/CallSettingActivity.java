package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 设置
 */
public class CallSettingActivity extends Activity implements View.OnClickListener {
	private Button returnButton;// 返回
	private RelativeLayout styleLayout;// 选择拨号样式布局
	private RelativeLayout cityCodeLayout;// 城市区号布局
	private RelativeLayout musicLayout;// 铃声设置布局
	private RelativeLayout weweXhLayout;
	private LinearLayout musicBottomLine;
	private RelativeLayout fixedNumLayout;//设置固定拨号号码开关
	private ImageButton switchButton;//开关按钮
	private TextView showNumText;//显示已开启或已关闭字段
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String username , password , localPhone;
	private Context context;
	private boolean fixedNumOpen;
	private Map<String, String> resultMap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_set);
		MainTabActivity.notifySubPageOpened();
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		//获取签名所需要的是用户名和密码
		username = prefs.getString("account_username", null);
		//获取本机手机号
		localPhone = prefs.getString("local_phone", getString(R.string.more_wewe_integral));
		//获取密码
		password = prefs.getString("account_password", "");
		// 返回
		returnButton = (Button) findViewById(R.id.call_set_return_btn);
		returnButton.setOnClickListener(this);
		// 样式
		styleLayout = (RelativeLayout) findViewById(R.id.call_set_style);
		styleLayout.setOnClickListener(this);
		
		// 城市区号
		cityCodeLayout = (RelativeLayout) findViewById(R.id.call_set_city_code);
		cityCodeLayout.setOnClickListener(this);
		
		// 来电设置
		musicLayout = (RelativeLayout) findViewById(R.id.call_set_music);
		musicLayout.setOnClickListener(this);
		weweXhLayout = (RelativeLayout) findViewById(R.id.call_set_wewe_xh);
		weweXhLayout.setOnClickListener(this);
		//固定拨号布局
		fixedNumLayout = (RelativeLayout) findViewById(R.id.call_set_fixed_dailing_num_rl);
		fixedNumLayout.setOnClickListener(this);
		//开关按钮
		switchButton = (ImageButton) findViewById(R.id.call_set_switch_btn);
		switchButton.setOnClickListener(this);
		//显示已关闭或已开启字段
		showNumText = (TextView) findViewById(R.id.call_set_is_show_num_tv);
		musicBottomLine = (LinearLayout) findViewById(R.id.call_set_music_bottom_line);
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
	
	/**
	 * 获取请求条件对象
	 */
	public List<NameValuePair> buildRequestParams(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
        nameValuePairs.add(new BasicNameValuePair("weweId", StringUtil.parseName(username)));
        nameValuePairs.add(new BasicNameValuePair("phone", localPhone));
        if (!fixedNumOpen) {//开关状态
        	nameValuePairs.add(new BasicNameValuePair("CallPhone", localPhone));
		}else {
		   	nameValuePairs.add(new BasicNameValuePair("CallPhone", "02800000000"));
		}
        nameValuePairs.add(new BasicNameValuePair("pwd", password));
        nameValuePairs.add(new BasicNameValuePair("plat", "android"));
        nameValuePairs.add(new BasicNameValuePair("from", VersionUtil.getMarketCode(this, getClass())));
        nameValuePairs.add(new BasicNameValuePair("version", "" + VersionUtil.getVersionCode(this, getClass())));
        nameValuePairs.add(new BasicNameValuePair("validate", StringUtil.digest(StringUtil.parseName(username) + password + "VALIDATE_SALT_PLACEHOLDER")));
        return nameValuePairs;
	}
	
	/**
	 * 切换固定拨号开关
	 * @param params
	 */
	private void toggleFixedDialing(final List<NameValuePair> params){
		if (NetworkUtil.isNetworkAvailable(this)) {
			new BaseAsyncTask<String, String, String>(context) {
				@Override
				protected String doInBackground(String... urls) {
					return runInBackground(urls);
				}

				@Override
				protected void onPostExecute(String result) {
					onResult(result);
				}

				@Override
				protected String runInBackground(String... urls) {
					String result = HttpHelper.post(ApiUrls.FIXED_DIALING_URL, params, context);
					Logger.info("dj", "result:====" + result);
					return result;
				}

				@Override
				protected void onPreExecute() {
					DialogUtil.showLoading(context, getString(R.string.loading));
				}

				@Override
				protected void onResult(String result) {
					DialogUtil.dismissLoading();
					if (result != null && !result.equals("")) {
						resultMap = parseResult(result);
						if (resultMap != null && resultMap.size() > 0) {
							//resultMap不为0
							if(!TextUtils.isEmpty(resultMap.get("successmsg"))){
							   if (!resultMap.get("successmsg").equals("openSuccess")) {
								   fixedNumOpen = false;
								   switchButton.setBackgroundResource(R.drawable.more_fixed_dailing_num_close);
								   showNumText.setText("已关闭");
								   showNumText.setTextColor(getResources().getColor(R.color.show_num_text_close_color));
							   }else {
								   fixedNumOpen = true;
								   switchButton.setBackgroundResource(R.drawable.more_fixed_dailing_num_open);
								   showNumText.setText("已开启");
								   showNumText.setTextColor(getResources().getColor(R.color.show_num_text_open_color));
							   }
							} else if (!TextUtils.isEmpty(resultMap.get("errormsg"))) {
								showMessageDialog(context, resultMap.get("errormsg"));
							}
						}
						super.onResult(result);
					}
				}

			}.execute();
		} else {
			Toast.makeText(this, R.string.init_reg_not_net,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 解析接受过来的json数据
	 * @param jsonData
	 */
	private Map<String, String> parseResult(String jsonData) {
		Map<String, String> map = new HashMap<String, String>(2);
		try {
			JSONObject jsonRoot = JSON.parseObject(jsonData);
			if (TextUtils.equals(jsonRoot.getString("ErrNo"), "0")) {
				map.put("successmsg", jsonRoot.getString("ErrMsg"));
			} else if(TextUtils.equals(jsonRoot.getString("ErrNo"), "1")) {
				map.put("errormsg", jsonRoot.getString("ErrMsg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 打开网页，带上账号参数
	 */
   private void openWeweXh() {
		String url = String.format(
				"weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
				StringUtil.parseName(username), "android",
				VersionUtil.getVersionCode(this, getClass()), password,
				StringUtil.digest(StringUtil.parseName(username) + password + "VALIDATE_SALT_PLACEHOLDER"),
				VersionUtil.getMarketCode(context, getClass()),localPhone);
		Intent settingIntent = new Intent(context, WebActivity.class);
		settingIntent.putExtra("title", getString(R.string.more_wewe_xh));
		settingIntent.putExtra("param", url);
		settingIntent.putExtra("url", ApiUrls.WEWE_XH_URL);
		startActivity(settingIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_set_return_btn:
			MobclickAgent.onEvent(context, "callsettingback");
			onBackPressed();
			break;
		case R.id.call_set_fixed_dailing_num_rl:
			// 固定拨号
			openFixedDialingNumbers();
			break;
		case R.id.call_set_style:
			// 切换拨号样式
			MobclickAgent.onEvent(context, "callsettingcallstyle");
			Intent chooseStyleIntent = new Intent(this, CallStyleSettingActivity.class);
			startActivity(chooseStyleIntent);
			break;
		case R.id.call_set_city_code:
			// 城市区号，打开弹出框
			MobclickAgent.onEvent(context, "callsettingcitycode");
			String cityCode = prefs.getString("city_code", "");
			DialogUtil.showCityCodeDialog(CallSettingActivity.this, cityCode,
					prefsEditor);
			break;
		case R.id.call_set_music:
			// 来电铃声设置
			MobclickAgent.onEvent(context, "callsettingmusic");
			Intent musicIntent = new Intent(this, LoadMusicActivity.class);
			startActivity(musicIntent);
			break;
		case R.id.call_set_switch_btn ://开关
				this.toggleFixedDialing(this.buildRequestParams());
			break;
		case R.id.call_set_wewe_xh:
			openWeweXh();
			break;
		}
	}
	
	/**
	 * 固定拨号
	 */
	private void openFixedDialingNumbers(){
		//进入界面
		Intent intent = new Intent(context, FixedDialingNumbersActivity.class);
		startActivity(intent);
	}

	/**
	 * 弹出提示框，显示服务器返回的错误信息
	 * @param context
	 * @param message
	 */
	private static void showMessageDialog(Context context, String message) {
		final Dialog dialog;
		View message_view = View.inflate(context,R.layout.dialog_warn_isopen_permission, null);
		dialog = DialogUtil.createDialog(context, message_view);

		TextView title = (TextView) message_view.findViewById(R.id.title);
		TextView content = (TextView) message_view.findViewById(R.id.content);
		TextView know = (TextView) message_view.findViewById(R.id.dialog_backup_than_ten_know);

		title.setText("提示");
		know.setText("确定");
		content.setText(message);
		
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
