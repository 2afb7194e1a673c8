/*
 * Shows a detail screen for one fixed contact, with the number and ID written as literals.
 * onCreate posts a ContactSyncTask that saves the contact into the DatabaseHelper shared through
 * HandlerUtil and refreshes ContactCache. It then loads the avatar and signature from that same
 * database. The buttons place calls through CallManager to the contact's number or to a second
 * number, open the call log filtered by the number, or open the chat for the ID.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.CircleImageView;

import myobfuscated.AvatarUtil;
import myobfuscated.CallManager;
import myobfuscated.ContactCache;
import myobfuscated.ContactInfo2;
import myobfuscated.ActivityManager2;
import myobfuscated.DatabaseHelper;
import myobfuscated.StringUtil;

/**
 * 客服详情
 */
public class KefuActivity extends Activity {
	private ImageView callButton;// 拨打电话
	private CircleImageView photoView;

	private Context context;
	private Button returnButton;
	private TextView disNumberText;
	private TextView signatureText;
	private RelativeLayout callLogButton;
	private RelativeLayout chatButton;
	private RelativeLayout audioTestButton;
	/**
	 * Runs on the main thread, so the posted task waits until onCreate returns.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityManager2.getInstance().addActivity(this);
		setContentView(R.layout.kefu_detail);
		context = this;
		handler = new Handler();
		if (null == HandlerUtil.dbUtil || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		// The save runs after onCreate, so loadContactPhoto below reads the database before this
		// contact is written; on a first run it finds no row and shows the default avatar.
		handler.post(new ContactSyncTask("10000000000", "69705"));
		disNumberText = (TextView) findViewById(R.id.kefu_detail_disnumber);
		disNumberText.setText("10000000000");
		returnButton = (Button) findViewById(R.id.kefu_detail_return_btn);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		signatureText = (TextView) findViewById(R.id.kefu_detail_tv_qianming);
		loadContactPhoto("69705");
		callButton = (ImageView) findViewById(R.id.kefu_detail_call_btn);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallManager.getInstance().call("10000000000",
						KefuActivity.this.context, false);
			}
		});
		callLogButton = (RelativeLayout) findViewById(R.id.kefu_calllog_btn);
		callLogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCallLog();
			}
		});
		
		chatButton=(RelativeLayout) findViewById(R.id.kefu_chat_btn);
		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KefuActivity.this, ChattingActivity.class);
				intent.putExtra("key_jid", "69705");
				intent.putExtra("key_phone_number", "10000000000");
				// This class has no onActivityResult, so whatever the chat screen returns is
				// ignored.
				startActivityForResult(intent, 0);
			}
		});
		audioTestButton=(RelativeLayout) findViewById(R.id.kefu_audio_test_btn);
		audioTestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls a different number from the call button above.
				CallManager.getInstance().call("10000000001",
						KefuActivity.this.context, false);
			}
		});
	}

	/**
	 * 进入通话记录界面
	 */
	public void openCallLog() {
		MobclickAgent.onEvent(context,
				"contactorcalldetailcalllog");

		
		Intent intent = new Intent(this, CallLogActivity.class);
		intent.putExtra("phone", "10000000000");
		startActivity(intent);

	}

	/**
	 * Saves the contact row and refreshes the cache for its ID; the constructor takes the phone
	 * number first and the ID second.
	 */
	class ContactSyncTask implements Runnable

	{
		String jid, phoneNumber;

		ContactSyncTask(String phoneNumber, String jid) {
			this.jid = jid;
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void run() {

			DatabaseHelper dbUtil = HandlerUtil.dbUtil;
			// A fallback helper created here is used only by this task and is not stored back into
			// HandlerUtil.
			if (null == dbUtil) {
				dbUtil = new DatabaseHelper(context);
			}
			if (!dbUtil.isOpen()) {
				dbUtil.open();
			}
			dbUtil.saveContact(phoneNumber, jid, 1);

			// Runs after saveContact, so the cache is rebuilt from the row just written.
			ContactCache.refresh(context, jid);
		}
	}


	private void loadContactPhoto(String jid) {
		ContactInfo2 contact = null;
		// Returning early skips findViewById, so photoView stays null for an empty ID.
		if (StringUtil.isEmpty(jid)) {
			return;
		}
		// Depends on the shared handle that onCreate opened.
		contact = HandlerUtil.dbUtil.getContactInfo(jid);
		photoView = (CircleImageView) findViewById(R.id.kefu_detail_photo);
		// With no saved row or no avatar, the bundled default image is shown with corners rounded
		// by 15.
		if (null == contact || null == contact.getAvatar()) {
			InputStream in = context.getResources().openRawResource(
					R.drawable.wewe_kefu_defalt);
			try {
				photoView.setImageBitmap(AvatarUtil.roundCorners(new BitmapDrawable(
						in).getBitmap(), 15));
			} finally {
				// The stream is closed even if decoding throws; a failure to close is ignored.
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		} else {
			photoView.setImageBitmap(AvatarUtil.createAvatar(contact, context,
					jid));
		}

		// Without a stored signature, the text keeps its layout value.
		if (null != contact && null != contact.getSignature()) {
			signatureText.setText(contact.getSignature());
		}

	}
}
