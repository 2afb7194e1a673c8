/*
 * Lets the user switch a server-side reminder setting on or off, with the title and texts chosen
 * by the "soft_remind_jump_flag" extra. The state lives in the "soft_remind_set" preference: "1"
 * (the default) shows the unchecked drawable, and "2" shows the checked one. Tapping the row or
 * the check button runs an async request that sends the current value as "operate" with a digest
 * signature. On a "1" reply the preference flips and the Handler redraws the button. parseResult
 * reads the XML reply into a "successmsg" or "errormsg" entry.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.BaseAsyncTask;
import myobfuscated.HttpHelper;
import myobfuscated.StringUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoftRemindActivity extends Activity implements OnClickListener{
	private Button returnButton;
	private ImageButton checkButton;      //是否开启软终端加入提醒
	private RelativeLayout layout;
	private TextView titleText;
	private TextView text1,text2;
	private SharedPreferences prefs;
	private Editor editor;
	private Context context;
	private String weweId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soft_remind);
		context=this;
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		editor=prefs.edit();
		// Holds the account name after StringUtil.parseName; it is sent as "weweid" and is part of
		// the signed string.
		weweId=StringUtil.parseName(prefs.getString("account_username", ""));
        
		returnButton=(Button)findViewById(R.id.soft_remind_return_btn);
		returnButton.setOnClickListener(this);
		
		layout=(RelativeLayout)findViewById(R.id.soft_remind_rly);
		layout.setOnClickListener(this);
		checkButton=(ImageButton)findViewById(R.id.soft_remind_check_btn);
		checkButton.setOnClickListener(this);
		
		titleText=(TextView)findViewById(R.id.soft_remind_title);
		text1=(TextView)findViewById(R.id.soft_remind_show_text1);
		text2=(TextView)findViewById(R.id.soft_remind_show_text2);
		
		// A missing or unknown flag leaves the layout's own texts in place.
		String jumpFlag=getIntent().getStringExtra("soft_remind_jump_flag");
		if(!TextUtils.isEmpty(jumpFlag)){
			if(jumpFlag.equals("soft_remind")){
				titleText.setText(R.string.soft_remind_text1);
				text1.setText(R.string.soft_remind_text1);
				text2.setText(R.string.soft_remind_text2);
			}else if(jumpFlag.equals("msg_remind")){
				//消息通知提醒
				titleText.setText(R.string.message_remind_title);
				text1.setText(R.string.message_remind_text1);
				text2.setText(R.string.message_remind_text2);
			}
		}
		
		// Any value other than "1", such as "2" after a successful enable, shows the checked
		// drawable.
		String jumpMsgRemind=prefs.getString("soft_remind_set", "1");
		if("1".equals(jumpMsgRemind)){
			checkButton.setBackgroundResource(R.drawable.group_call_uncheck);
		}else{
			checkButton.setBackgroundResource(R.drawable.group_call_check);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.soft_remind_return_btn:
				onBackPressed();
				break;
			// The row and the check button both trigger the same toggle.
			case R.id.soft_remind_rly:
				//提交事件
				toggleSoftRemind();
				break;
			case R.id.soft_remind_check_btn:
				//提交事件
				toggleSoftRemind();
				break;
		}
	}
	
	/**
	 * 改变是否开启终端提醒
	 */
	public void toggleSoftRemind(){
		// Each tap starts a new request, and the preference changes only once the server confirms.
		new BaseAsyncTask(context){

			@Override
			protected Object doInBackground(Object... params) {
				return runInBackground(params);
			}
			
			@Override
			protected void onPostExecute(Object result){
				onResult((String)result);
			}
			
			@Override
			protected String runInBackground(Object... params) {
				// Sends the state as it is now, not the target state. For example, with "1"
				// stored, operate is "1", and a success then stores "2".
				String operate=prefs.getString("soft_remind_set", "1");
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("weweid",weweId));
				nvps.add(new BasicNameValuePair("plat","02"));
				nvps.add(new BasicNameValuePair("operate",operate));
				// The signature is a digest of weweid, platform "02", operate and a fixed suffix
				// joined in that order, so changing any field or its order changes the signature.
				nvps.add(new BasicNameValuePair("sign",StringUtil.digest(weweId+"02"+operate+"YOUR_SIGN_SALT")));
				return HttpHelper.request(ApiUrls.SOFT_REMIND_URL, nvps, context);
			}

			@Override
			protected void onResult(String result){
				// progressDialog is inherited from BaseAsyncTask and was shown in onPreExecute.
				if(progressDialog!=null && progressDialog.isShowing())
					progressDialog.dismiss();
				Log.i("zh", "softremind:" + result);
				if(!TextUtils.isEmpty(result)){
					HashMap<String, String> map=parseResult(result);
					// A successmsg other than "1" leaves the setting and the button unchanged and
					// shows no message.
					if(map.get("successmsg")!=null){
						//设置成功
						if(map.get("successmsg").equals("1")){
							//如果编辑成功，则提示设置成功
							if("1".equals(prefs.getString("soft_remind_set", "1"))){
								Toast.makeText(context, "开启成功！", Toast.LENGTH_SHORT).show();
								editor.putString("soft_remind_set", "2");
								editor.commit();
								handler.sendEmptyMessage(0);
							}else{
								Toast.makeText(context, "关闭成功！", Toast.LENGTH_SHORT).show();
								editor.putString("soft_remind_set", "1");
								editor.commit();
								handler.sendEmptyMessage(1);
							}
						}
					}else if(map.get("errormsg")!=null){
						Toast.makeText(context, "设置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}else{
					// An empty or null reply is treated as a network failure.
					Toast.makeText(context, "设置失败，请检查网络是否异常，稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected void onPreExecute(){
				// Runs on the UI thread before the request, so the spinner covers the whole round
				// trip.
				progressDialog.setTitle(R.string.init_reg_dialog_title);
				progressDialog.setMessage(getString(R.string.soft_remind_set_tips));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
			}
			
		}.execute(new Object());
	}
	
	/**
	 * Stores the first text after a <result> start tag as "successmsg" and after an <error> start
	 * tag as "errormsg"; for example, <result>1</result> gives successmsg "1". Parse exceptions
	 * are logged and whatever was read so far is returned, so a malformed reply can yield an empty
	 * map.
	 */
	public HashMap<String, String> parseResult(String responseText) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(new StringReader(responseText));
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
						if(pullParser.getName().equals("result")){
							             /* 取下一个事件（序列） */
							while ((event = pullParser.next()) != XmlPullParser.END_DOCUMENT){
								if(event==XmlPullParser.TEXT){
									map.put("successmsg", pullParser.getText().trim());
									break;
								}
							}
						}
						else if(pullParser.getName().equals("error")){
							while ((event = pullParser.next()) != XmlPullParser.END_DOCUMENT){
								if(event==XmlPullParser.TEXT){
									map.put("errormsg", pullParser.getText().trim());
									break;
								}
							}
						}
				case XmlPullParser.END_TAG:
						break;
				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 消息处理
	 */
	public Handler handler=new Handler(){
		
		// Created with the activity on the main thread. Message 0 sets the checked drawable and
		// message 1 the unchecked one, matching the preference values "2" and "1".
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				checkButton.setBackgroundResource(R.drawable.group_call_check);
				break;
			case 1:
				checkButton.setBackgroundResource(R.drawable.group_call_uncheck);
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}
