/*
 * Shows who the user is about to call and lets them choose how to place the call. onCreate
 * registers the activity with ActivityManager2, opens the shared database if needed, binds the
 * buttons and calls loadCallerInfo. loadCallerInfo reads the CallerInfo and user_state extras and
 * fills in the name and avatar. onResume then disables the friend button when user_state is 0.
 * Each call button hands a mode number from 1 to 4, along with the caller, to
 * CallManager.startCall and closes this screen; the add button opens GroupCallActivity instead.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.CircleImageView;

import myobfuscated.ContactItem;
import myobfuscated.ContactInfo2;
import myobfuscated.CallManager;
import myobfuscated.AvatarUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.StringUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.ContactCache;

public class CallIndexActivity extends Activity implements View.OnClickListener {

	private ImageView firstCallButton, secondCallButton, friendButton,
			systemButton;
	private Button returnButton;

	/**
	 * userState comes from the user_state extra and defaults to 0; callerId is the contact id
	 * found for the caller's phone, and values above 0 are treated as a known contact.
	 */
	private int userState  ,  callerId;
	private String photoPath;

	private ImageView addButton;
	private TextView callerNameView;
	private CircleImageView photoView;
	private final String tag = "CallIndexActivity";
	private CallerInfo callerInfo;
	
	/**
	 * Replaced in loadCallerInfo by the lookup result, which may be null and is checked before
	 * use.
	 */
	private ContactItem contactInfo = new ContactItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_index);
		ActivityManager2.getInstance().addActivity(this);
		// Same shared handle used by other screens; it is reopened here only when missing or
		// closed, because loadCallerInfo queries it right away.
		if (HandlerUtil.dbUtil==null || !HandlerUtil.dbUtil.isOpen()) {
			HandlerUtil.dbUtil = new DatabaseHelper(this).open();
		}
		
		callerNameView = (TextView) findViewById(R.id.call_index_caller_name);
		photoView = (CircleImageView) findViewById(R.id.call_index_photo);
		
		returnButton = (Button) findViewById(R.id.call_index_return_btn);
		returnButton.setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.call_index_add);
		addButton.setOnClickListener(this);
		
		firstCallButton = (ImageView) findViewById(R.id.call_index_zb_btn);
		firstCallButton.setOnClickListener(this);
		secondCallButton = (ImageView) findViewById(R.id.call_index_hb_btn);
		secondCallButton.setOnClickListener(this);
		friendButton = (ImageView) findViewById(R.id.call_index_friend_btn);
		friendButton.setOnClickListener(this);
		systemButton = (ImageView) findViewById(R.id.call_index_sys_btn);
		systemButton.setOnClickListener(this);

		loadCallerInfo();
	}

	/*
	 * 加载通讯录联系人名称和头像
	 */
	public void loadCallerInfo(){
		
		// Requires the callerInfoValue extra, since its phone number is read without a null check;
		// a known contact without a name closes the screen at once.
		Intent intent = getIntent();
		userState = intent.getIntExtra("user_state", 0);
		callerInfo = intent.getParcelableExtra("callerInfoValue");
		String phoneNumber = callerInfo.getPhone();
		callerId = (int) HandlerUtil.dbUtil.getContactIdByPhone(phoneNumber,this);

		if (callerId > 0) {
			contactInfo = HandlerUtil.dbUtil.getContactById(this,String.valueOf(callerId));

			if (contactInfo != null) {
				String nick_name = contactInfo.getName();
				if (!TextUtils.isEmpty(nick_name)) {
					callerNameView.setText(nick_name);
				}else{
					finish();//联系人名称为空时直接结束
					return;
				}

				// For a known contact, the avatar is chosen in this order: the ContactInfo2 avatar
				// if it has more than 10 bytes, then the contact's own photo bytes, then an avatar
				// generated from the phone number; e.g. a 5-byte stored avatar is skipped in
				// favour of the photo.
				photoPath = HandlerUtil.dbUtil.getPhotoPath(StringUtil.formatPhone(phoneNumber));
				// Warms ContactCache for the photo path before the path is queried below.
				if (!TextUtils.isEmpty(photoPath)) {
					ContactCache.preload(this, photoPath);
				}

				if (!TextUtils.isEmpty(photoPath)) {
					ContactInfo2 contactInfo2 = HandlerUtil.dbUtil
							.getContactInfo(photoPath);
					if (contactInfo2 != null
							&& contactInfo2.getAvatar() != null
							&& contactInfo2.getAvatar().length > 10) {
						photoView.setImageBitmap(AvatarUtil.decodeBytes(contactInfo2
								.getAvatar()));
					} else {
						if (contactInfo.getPhoto() != null) {
							photoView.setImageBitmap(AvatarUtil.decodeBytes(contactInfo
									.getPhoto()));
						} else {
							photoView.setImageBitmap(AvatarUtil.createAvatar(null,
									this, phoneNumber));
						}
					}
				} else {
					if (contactInfo.getPhoto() != null) {
						photoView.setImageBitmap(AvatarUtil.decodeBytes(contactInfo
								.getPhoto()));
					} else {
						photoView.setImageBitmap(AvatarUtil.createAvatar(null,
								this, phoneNumber));
					}
				}
			}
		} else {
			// An unknown number is shown as its own name, and createAvatar gets the ContactInfo2
			// record when a photo path exists, or null otherwise.
			callerNameView.setText(phoneNumber);
			
			photoPath = HandlerUtil.dbUtil.getPhotoPath(StringUtil.formatPhone(phoneNumber));
			if (!TextUtils.isEmpty(photoPath)) {
				ContactCache.preload(this, photoPath);
			}
			ContactInfo2 contactInfo2 = null;
			if (!TextUtils.isEmpty(photoPath))
				contactInfo2 = HandlerUtil.dbUtil
						.getContactInfo(photoPath);
			photoView.setImageBitmap(AvatarUtil.createAvatar(contactInfo2,
					this, phoneNumber));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
		// Runs on every resume, after onCreate has set userState; a missing user_state extra also
		// leaves it at 0 and so disables the friend button.
		if (userState == 0) {
			friendButton.setImageResource(R.drawable.call_friend_not_click);
			friendButton.setClickable(false);
		}else if(userState == 1){
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Each call option finishes this screen after handing off to CallManager, and the add
		// button finishes it after starting GroupCallActivity; return goes through onBackPressed.
		switch (v.getId()) {
		case R.id.call_index_return_btn:
			onBackPressed();
			break;
		case R.id.call_index_add:
			Intent intent = new Intent(this,GroupCallActivity.class);
			startActivity(intent);
			finish();
			break; 
		case R.id.call_index_zb_btn:
			CallManager.getInstance().startCall(1, callerInfo, this);
			finish();
			break;
		case R.id.call_index_hb_btn:
			CallManager.getInstance().startCall(2, callerInfo, this);
			finish();
			break;
		case R.id.call_index_friend_btn:
			CallManager.getInstance().startCall(3, callerInfo, this);
			finish();
			break;
		case R.id.call_index_sys_btn:
			CallManager.getInstance().startCall(4, callerInfo, this);
			finish();
		break;
		default:
			break;
		}
	}
}
