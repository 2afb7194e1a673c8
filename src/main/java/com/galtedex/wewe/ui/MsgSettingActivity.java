/*
 * A small menu for message settings that either goes back or opens the new-message sound screen or
 * the chat background screen. Each tap first logs a named analytics event, and onResume and
 * onPause report the session to the same library.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;

public class MsgSettingActivity extends Activity implements View.OnClickListener {
	private Context context;
	private Button backButton;
	private RelativeLayout warnLayout;
	private RelativeLayout bgLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_set);
		context = this;
		
		backButton = (Button) findViewById(R.id.msg_set_return_btn);
		backButton.setOnClickListener(this);
		
		warnLayout = (RelativeLayout) findViewById(R.id.msg_set_warn);
		warnLayout.setOnClickListener(this);
		
		bgLayout = (RelativeLayout) findViewById(R.id.msg_set_bg);
		bgLayout.setOnClickListener(this);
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

	@Override
	public void onClick(View view) {
		// Each event name is logged before the action, so a back tap is counted even though
		// onBackPressed closes the screen.
		switch (view.getId()) {
		
		case R.id.msg_set_return_btn:
			MobclickAgent.onEvent(context, "msgsettingback");
			onBackPressed();
			break;
			
		case R.id.msg_set_warn:
			MobclickAgent.onEvent(context, "msgsettingwarn");
			Intent warnIntent = new Intent(MsgSettingActivity.this,NewMsgWarnActivity.class);
			startActivity(warnIntent);
			break;
			
		case R.id.msg_set_bg:
			MobclickAgent.onEvent(context, "msgsettingbg");
			Intent bgIntent = new Intent(MsgSettingActivity.this,ChangeChatBgActivity.class);
			startActivity(bgIntent);
			break;
			
		// Taps on any other view are ignored.
		default:
			break;
		}
	}
	
}
