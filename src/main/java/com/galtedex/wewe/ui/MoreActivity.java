/*
 * Shows the signed-in user's account page: avatar, note, phone, connection state, balance and
 * coupon count, plus entries that open other screens or web pages. onCreate binds the views,
 * registers two broadcast receivers and a contacts content observer, and onDestroy removes all
 * three. onResume refreshes phone, state and password, then starts two background requests whose
 * results fill the balance and coupon views. Contact changes reach the UI thread through the
 * handler as message 15, which reloads avatar and note. Avatar changes run through
 * onActivityResult and cropPhoto, and the cropped image is sent to a service as a VCard packet.
 */
package com.galtedex.wewe.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.utils.HandlerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import myobfuscated.ContactsUris;
import myobfuscated.ApiUrls;
import myobfuscated.BalanceInfo2;
import myobfuscated.ContactInfo2;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ExitDialog;
import myobfuscated.PhotoFiles;
import myobfuscated.AvatarUtil;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.UriPathUtil;
import myobfuscated.Logger;
import myobfuscated.DeviceInfo;
import myobfuscated.ImageCropper;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private TextView phoneNumberText;
	private TextView noteText;
	private TextView stateText;
	private TextView couponText;

	private TextView donateTimeText;
	private TextView balanceTimeText;
	private TextView balanceText;
	private TextView balanceConvertTimeText;
	private TextView bindPhoneText;

	private String username;
	private String password;
	private String phone;
	private String localPhone;
	private String qqMd5;

	private RelativeLayout monthlyWelfareLayout;//月福利
	private RelativeLayout weweMoneyLayout;//微币
	private RelativeLayout shareLayout;//推荐微微
	private RelativeLayout aboutLayout;//关于微微
	private RelativeLayout settingLayout;//设置
	private ImageView avatarImage;//头像

	private LinearLayout balanceQueryLayout;
	private LinearLayout freeTimeLayout;
	private LinearLayout telSecLayout;
	private LinearLayout callRecordLayout;
	private LinearLayout rechargeLayout;
	private LinearLayout cloudContactsLayout;
	private LinearLayout zhufuLayout;
	private LinearLayout callMessageLayout;

	private Context context;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private BroadcastReceiver updateReceiver = new UpdateReceiver();

	ContentObserver contentObserver;

	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	EditPasswordReceiver editPasswordReceiver = new EditPasswordReceiver();

	/**
	 * Receives the broadcasts registered in onCreate and updates the UI for each action: a toast
	 * for update and upload events, and text plus background on stateText for connection events.
	 */
	class UpdateReceiver extends BroadcastReceiver {

		private UpdateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Finished, cancelled and failed update broadcasts fall into the empty branch on
			// purpose, so they do not reach the final else and reset the state label.
			if ("update_is_done".equals(action)) {
				Toast.makeText(context,R.string.more_wewe_update_text7,  Toast.LENGTH_SHORT)
						.show();

			} else if ("update_finished".equals(action) || "update_cancel".equals(action) || "update_failed".equals(action)) {
			} else if (intent.getAction().equals(
					"com.galtedex.wewe.intent.action.ACTION_UPLOAD_PHOTO")) {
			
				// The uploader reports its outcome in the "isSucceed" extra; a missing extra
				// counts as a failure.
				if (intent.getBooleanExtra("isSucceed", false)) {
					Toast.makeText(MoreActivity.this,
							R.string.upload_success,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MoreActivity.this,
							R.string.upload_failed,
							Toast.LENGTH_LONG).show();
				}
			} else if ("update_begining".equals(action)) {
				Toast.makeText(context,
						R.string.more_wewe_update_running, 0)
						.show();
			} else if (intent.getAction().equals(
					"com.galtedex.wewe.intent.action.CONNECTING")) {// 正在连接
				stateText.setText(getString(R.string.more_wewe_state2));
				stateText
						.setBackgroundResource(R.drawable.shape_my_state_logging);
			} else if (intent.getAction().equals(
					"com.galtedex.wewe.intent.action.CONNECTED")) {//在线
				stateText.setText(getString(R.string.more_wewe_state1));
				stateText
						.setBackgroundResource(R.drawable.shape_my_state_on_line);
			} else if ("com.galtedex.wewe.intent.action.ACTION_CONTECT_FAILED".equals(action)||"com.galtedex.wewe.intent.action.ACTION_NO_RESPONSE".equals(action)) {
				stateText.setText(R.string.more_wewe_state3);
				stateText
				.setBackgroundResource(R.drawable.shape_my_state_off_line);
			}else {//不在线
				stateText.setText(getString(R.string.more_wewe_state3));
				stateText
						.setBackgroundResource(R.drawable.shape_my_state_off_line);
			}
		}
	}




	/**
	 * Registered in onCreate for the password-change success action, and shows a dialog with a
	 * single confirm button.
	 */
	public class EditPasswordReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.galtedex.wewe.broadcat.EDIT_PASSWORD_SUCCESS".equals(intent.getAction())){
				//修改密码成功
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this.context, AlertDialog.THEME_HOLO_LIGHT);
				builder.setMessage(R.string.edit_password_success)
				.setCancelable(true)
				.setPositiveButton(R.string.sure, null);
				builder.show();
			}
		}
		
	}
	
	/**
	 * Runs on the UI thread and maps message codes to actions: 15 reloads the user's avatar and
	 * note, 2 and 3 show password toasts, -1 to -3 show update toasts, 14 is ignored, and any
	 * other code is only logged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				break;
			case 2:
				Toast.makeText(context,getString(R.string.more_wewe_password_success),
						0).show();
				break;
			case 3:
				Toast.makeText(context, getString(R.string.more_wewe_password_failed),
						0).show();
				break;
			case 15:
				loadUserInfo(username);
				break;
			case -1:
				Toast.makeText(context, getString(R.string.more_wewe_update_text2),
						0).show();
				break;
			case -2:
				Toast.makeText(context, getString(R.string.more_wewe_update_text3),
						0).show();
				break;
			case -3:
				Toast.makeText(context, getString(R.string.more_wewe_update_text4),
				0).show();
				break;
			default:
				Logger.error("SMACK", "case = " + msg.what);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Content observer that turns every change under the observed URI into message 15 on the given
	 * handler, so the reload runs on the handler's thread rather than the observer's.
	 */
	class MessageObserver extends ContentObserver {

		Handler handler;

		public MessageObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Message.obtain(handler, 15).sendToTarget();
		}

	}
	/**
	 * Finds the views and attaches click listeners, loads the stored account name, then registers
	 * the receivers and the observer that onDestroy unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_add);
		MainTabActivity.refreshBadges();
		ActivityManager2.getInstance().addActivity(this);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();

		
		settingLayout = (RelativeLayout)findViewById(R.id.more_setting);
		settingLayout.setOnClickListener(this);
		couponText = (TextView)findViewById(R.id.my_coupon);
		monthlyWelfareLayout = (RelativeLayout)findViewById(R.id.more_monthly_welfare);
		monthlyWelfareLayout.setOnClickListener(this);

		weweMoneyLayout = (RelativeLayout)findViewById(R.id.more_wewe_money);
		weweMoneyLayout.setOnClickListener(this);

		shareLayout = (RelativeLayout)findViewById(R.id.more_share_wewe);
		shareLayout.setOnClickListener(this);

		aboutLayout = (RelativeLayout)findViewById(R.id.more_about);
		aboutLayout.setOnClickListener(this);

		avatarImage = (ImageView)findViewById(R.id.more_avatar_update);
		// A PhotoFiles instance handles avatar taps; its results come back through
		// onActivityResult with request codes 104, 100 or 101.
		avatarImage.setOnClickListener(new PhotoFiles(MoreActivity.this));

		phoneNumberText = (TextView)findViewById(R.id.myPhoneNumber);

		stateText = (TextView)findViewById(R.id.myState);
		
		

		noteText = (TextView)findViewById(R.id.more_text_note);
		noteText.setOnClickListener(this);

		balanceQueryLayout = (LinearLayout)findViewById(R.id.more_wewe_query_balance);
		balanceQueryLayout.setOnClickListener(this);

		freeTimeLayout = (LinearLayout)findViewById(R.id.more_wewe_query_free_time);
		freeTimeLayout.setOnClickListener(this);

		telSecLayout = (LinearLayout)findViewById(R.id.more_tel_sec); 
		telSecLayout.setOnClickListener(this);

		callRecordLayout = (LinearLayout)findViewById(R.id.more_call_record);
		callRecordLayout.setOnClickListener(this);

		rechargeLayout = (LinearLayout)findViewById(R.id.more_recharge);
		rechargeLayout.setOnClickListener(this);

		cloudContactsLayout = (LinearLayout)findViewById(R.id.more_cloud_contacts);
		cloudContactsLayout.setOnClickListener(this);

		zhufuLayout = (LinearLayout)findViewById(R.id.more_wewe_zhufu);
		zhufuLayout.setOnClickListener(this);

		callMessageLayout = (LinearLayout)findViewById(R.id.more_call_message);
		callMessageLayout.setOnClickListener(this);

		donateTimeText = (TextView)findViewById(R.id.more_wewe_donate_time);
		balanceTimeText = (TextView)findViewById(R.id.more_wewe_balance_time);
		balanceText = (TextView)findViewById(R.id.more_wewe_balance);
		balanceConvertTimeText = (TextView)findViewById(R.id.more_wewe_balance_convert_time);
		bindPhoneText = (TextView)findViewById(R.id.more_bind_phone);
		bindPhoneText.setOnClickListener(this);
		
		
		// The stored account name goes through parseName once here, and loadUserInfo, the requests
		// and the web page parameters all reuse that value.
		username = StringUtil.parseName(preferences.getString("account_username", null));//微微号
		// The WeWe money entry is hidden when the market code is "102".
		if("102".equals(VersionUtil.getMarketCode(this, getClass()))){
			weweMoneyLayout.setVisibility(View.GONE);
		}
		
		
		qqMd5 = preferences.getString("qq_md5", "");
		loadUserInfo(username);
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_cancel");
		filter.addAction("update_finished");
		filter.addAction("update_is_done");
		filter.addAction("update_begining");
		filter.addAction("update_failed");
		
		//头像广播
		filter.addAction("com.galtedex.wewe.intent.action.ACTION_UPLOAD_PHOTO");
		filter.addAction("com.galtedex.wewe.intent.action.CONNECTING");
		filter.addAction("com.galtedex.wewe.intent.action.DISCONNECT");
		filter.addAction("com.galtedex.wewe.intent.action.CONNECTED");
		filter.addAction("com.galtedex.wewe.intent.action.ACTION_CONTECT_FAILED");
		filter.addAction("com.galtedex.wewe.intent.action.ACTION_NO_RESPONSE");
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// inside this app reach it.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(updateReceiver, filter);
		
		registerReceiver(editPasswordReceiver, new IntentFilter("com.galtedex.wewe.broadcat.EDIT_PASSWORD_SUCCESS"));
		// Observes the contacts URI including descendants; each change posts message 15, which
		// calls loadUserInfo again.
		contentObserver = new MessageObserver(handler);
		getContentResolver().registerContentObserver(
				ContactsUris.Contacts.CONTENT_URI, true,
				contentObserver);

	}

	/**
	 * Opens the share page in WebActivity with the same query parameters as openWebPage. The URL
	 * is the first cached contact's share URL, or the "defalut_shareUrl" preference when the
	 * contact list is null or empty.
	 */
	private void shareWewe(){
		MobclickAgent.onEvent(context, "share");
		// validate is the digest of name, password and a fixed suffix, so it changes whenever the
		// stored password changes.
		String paramString = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s", StringUtil.parseName(username), "android",
		Integer.valueOf(VersionUtil.getVersionCode(this, getClass())),password, StringUtil.digest(StringUtil.parseName(username)+password+"wewe^_^"),VersionUtil.getMarketCode(this, getClass()),phone);
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("key", "share_friend");
		intent.putExtra("url", (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) ? WeweApplication.contactList.get(0)
				.getShareUrl() : preferences.
				getString("defalut_shareUrl", null));
		intent.putExtra("param", paramString);
		intent.putExtra("web_title", getString(R.string.more_share_wewe));
		startActivity(intent);
	}

	/**
	 * Reloads state that can change on other screens while this one is paused: local phone, bind
	 * status, connection state and password. It then starts the balance and coupon requests.
	 */
	@Override
	protected void onResume() {
		// localPhone must be read before updatePhoneDisplay, which shows it and returns it into
		// phone; loadBalance and openWebPage send that value.
		localPhone = preferences.getString("local_phone", getString(R.string.more_wewe_integral));

		phone = updatePhoneDisplay();

			// reconnectCount 0 shows offline, 1 connecting and 2 online; any other value also
			// shows offline.
			switch (WeweApplication.reconnectCount) {
			case 0:
				stateText.setText(R.string.more_wewe_state3);
				stateText.setBackgroundResource(R.drawable.shape_my_state_off_line);
				break;
			case 1:
				stateText.setText(R.string.more_wewe_state2);
				stateText.setBackgroundResource(R.drawable.shape_my_state_logging);
				break;
			case 2:
				stateText.setText(R.string.more_wewe_state1);
				stateText.setBackgroundResource(R.drawable.shape_my_state_on_line);
				break;
			default:
				stateText.setText(R.string.more_wewe_state3);
				stateText.setBackgroundResource(R.drawable.shape_my_state_off_line);
				break;
			}

		
		// Read here rather than in onCreate so a password changed elsewhere is used by later
		// openWebPage and shareWewe calls.
		password = preferences.getString("account_password", "");//微微账号的password
		loadBalance();
        loadCouponCount();
		
		//判断是否绑定了手机号，绑定了隐藏掉绑定手机号，没绑定显示绑定手机号
		if(!LoginChecker.isBound(this)){
			bindPhoneText.setVisibility(View.VISIBLE);
		}else{
			bindPhoneText.setVisibility(View.GONE);
		}
		
	
		
		
		
		MobclickAgent.onPageStart("MoreActivity");//必须要有友盟统计
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	/**
	 * 查询红包优惠券的数量
	 */
	private void loadCouponCount() {
		// Posts WeweId to the coupon endpoint in the background; onResult runs with the response
		// text.
		new BaseAsyncTask(this) {

			@Override
			protected String runInBackground(Object[] params) {
				List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
				paramsList
						.add(new BasicNameValuePair("WeweId", username));
				return HttpHelper.request( ApiUrls.COUPON_COUNT_URL,
						paramsList,context);
			}

			@Override
			protected void onResult(String resultData) {
				if (!TextUtils.isEmpty(resultData)) {
					Logger.debug("dj", resultData);
					try {

						JSONObject dataObject = new JSONObject(
								resultData);

						// A zero ErrNo means ErrMsg holds the count, for example ErrMsg "3" shows
						// "你还有3张优惠券未使用". A count of 0 or less hides the line, and a nonzero ErrNo
						// or an empty response leaves the view as it was.
						if (dataObject.getInt("ErrNo") == 0) {
							String countStr = dataObject.getString("ErrMsg");
							int count=Integer.parseInt(countStr);
							if(count>0){
								couponText.setVisibility(View.VISIBLE);
								couponText.setText("你还有"+countStr+"张优惠券未使用");
							}else{
								couponText.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				super.onResult(resultData);
			}

			@Override
			protected void onPreExecute() {
			}
		}.execute();
	}

	/**
	 * Back shows the exit dialog and returns true, so the key is consumed and the activity is not
	 * finished by the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog dialog = new ExitDialog(context);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 更新用户信息界面
	 * @param username
	 */
	private void loadUserInfo(String username) {
		// Does nothing for an empty name. Otherwise it uses the shared database helper, or a new
		// one if none exists, and opens it if needed before the lookup.
		if (!StringUtil.isEmpty(username)) {
			String wewe = StringUtil.parseName(username);
			DatabaseHelper dbUtil = HandlerUtil.dbUtil;
			if (dbUtil == null) {
				dbUtil = new DatabaseHelper(this);
			}
			if (!dbUtil.isOpen()) {
				dbUtil.open();
			}
			ContactInfo2 contactInfo2 = dbUtil.getContactInfo(wewe);
			
			avatarImage.setImageBitmap(AvatarUtil.getAvatar(contactInfo2, this, localPhone));
			// A missing contact record or an empty note both show an empty note.
			noteText.setText(contactInfo2 == null || StringUtil.isEmpty(contactInfo2.getNote()) ? "" : contactInfo2
					.getNote());
		}
	}

	/**
	 * Dismisses any loading dialog so it does not stay on screen while the activity is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		DialogUtil.dismissLoading();//dismiss 加载 progress
		MobclickAgent.onPageEnd("MoreActivity");//必须要有友盟统计
		MobclickAgent.onPause(this);
	}

	/**
	 * 
	 * @return 返回本机号码
	 */
	private String updatePhoneDisplay() {
		// Shows localPhone, prefixed with "游客" while no phone is bound, and returns it unprefixed
		// so requests get the plain number.
		int bindPhoneFlag = preferences.getInt("thrid_is_bind", 1);
		String phone = localPhone;
		if (!LoginChecker.isBound(this)) {
			phoneNumberText.setText("游客" + phone);
		} else {
			phoneNumberText.setText(phone);
		}

		return phone;
	}


	
	/**
	 * Handles the avatar flow. 104 is a camera shot, 100 a picked image passed to cropPhoto, and
	 * 101 a picked image cropped into tempFile. Each of these starts a 1:1, 250 by 250 crop with
	 * request code 102. Result 102 loads the cropped file and sends it. Results other than
	 * RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		ByteArrayOutputStream os = null;
		InputStream is = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 104: {
				Uri photoUri = Uri.fromFile(PhotoFiles.cameraFile);
				// From Android N the camera file is passed as a FileProvider content URI, since
				// plain file URIs are not allowed to cross app boundaries there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					photoUri = FileProvider.getUriForFile(MoreActivity.this, getPackageName() + ".fileprovider", PhotoFiles.cameraFile);

					ImageCropper.startCrop(MoreActivity.this, photoUri, Uri.fromFile(PhotoFiles.cropFile),
							1, 1, 250, 250, 102);
				} else {
					ImageCropper.startCrop(MoreActivity.this, photoUri, Uri.fromFile(PhotoFiles.cropFile),
							1, 1, 250, 250, 102);
				}
				break;
			}
			case 100:
				if (data != null) {
					cropPhoto(data.getData());
				}
				break;
			case 101: {
				Uri output = Uri.fromFile(PhotoFiles.tempFile);
				// The picked URI is first turned into a path, and on N and later wrapped again as
				// a FileProvider URI for the cropper.
				Uri input = Uri.parse(ImageCropper.resolvePath(MoreActivity.this, data.getData()));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					input = FileProvider.getUriForFile(MoreActivity.this, getPackageName() + ".fileprovider", new File(input.getPath()));
				}
				ImageCropper.startCrop(this, input, output, 1, 1, 250, 250, 102);
				break;
			}
			case 102: {
				try {
					// The crop result is read from cropFile through the FileProvider authority
					// "<package>.fileprovider" and re-encoded as JPEG at quality 80. The avatar
					// view shows the decoded bytes, so it displays exactly what is uploaded.
					Uri photoUri = FileProvider.getUriForFile(MoreActivity.this, getPackageName() + ".fileprovider", PhotoFiles.cropFile);
					is = this.getContentResolver().openInputStream(photoUri);
					bitmap = BitmapFactory.decodeStream(is);

					os = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
					byte[] photoBytes = os.toByteArray();
					avatarImage.setImageBitmap(BitmapFactory.decodeByteArray(
							photoBytes, 0, photoBytes.length));

					// setPackage limits the intent to a service in this app. The service gets the
					// JPEG bytes with type "VCard" and the user's jid.
					Intent intent = new Intent(
							"com.galtedex.wewe.intent.action.SEND_PACKET");
					intent.putExtra("type", "VCard");
					intent.putExtra("jid", username);
					Logger.info("zh","photo111:"+photoBytes.length);
					intent.putExtra("bytes", photoBytes);
					intent.putExtra("mimeType", "jpg");
					intent.setPackage(context.getPackageName());
					startService(intent);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Must mirror onCreate: both receivers and the content observer registered there are
	 * unregistered here before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		unregisterReceiver(editPasswordReceiver);
		getContentResolver().unregisterContentObserver(contentObserver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one menu item with id 1, which onOptionsItemSelected maps to the exit dialog.
		menu.add(0, 1, 2, R.string.more_wewe_logout_title).setIcon(
				R.drawable.ic_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			ExitDialog dialog = new ExitDialog(context);
			dialog.show();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends each entry to its screen or web page. Phone service, cloud contacts, greetings, call
	 * messages, monthly welfare and sharing first check for a bound phone and start the bind flow
	 * instead when none is bound.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		    case R.id.more_text_note:
		    	Intent edit = new Intent(context,MoreEditNoteActivity.class);
		    	edit.putExtra("noteContent", noteText.getText().toString());
		    	startActivity(edit);
		    	break;
			// The free time and balance entries both open the account page with an empty title.
			case R.id.more_wewe_query_free_time:
				MobclickAgent.onEvent(context, "myaccount");
				openWebPage("", ApiUrls.ACCOUNT_URL);
				break;
			case R.id.more_wewe_query_balance:
				MobclickAgent.onEvent(context, "myaccount");
				openWebPage("", ApiUrls.ACCOUNT_URL);
				break;
			case R.id.more_tel_sec:
				if(!LoginChecker.isBound(this)){
					LoginChecker.requestBind(this);//绑定手机号码
				}else{
					MobclickAgent.onEvent(context, "mytelsec");
					openWebPage(getString(R.string.more_wewe_yuyin_tips), ApiUrls.TEL_SEC_URL);
				}
				break;
			case R.id.more_call_record:
				MobclickAgent.onEvent(context, "callrecord");
				Intent callRecord = new Intent(this,CallRecordsActivity.class);
				startActivity(callRecord);
				break;
			case R.id.more_recharge:
				MobclickAgent.onEvent(context, "myrecharge");
				openWebPage(getString(R.string.more_recharge), ApiUrls.RECHARGE_URL);
				break;
			case R.id.more_cloud_contacts:
				if(!LoginChecker.isBound(this)){
					LoginChecker.requestBind(this);//绑定手机号码
				}else{
					MobclickAgent.onEvent(context, "clicksynccontact");
					Intent toSync = new Intent(this,SyncContactsActivity.class);
					startActivity(toSync);
				}
				break;
			case R.id.more_wewe_zhufu:
				if(!LoginChecker.isBound(this)){
					LoginChecker.requestBind(this);//绑定手机号码
				}else{
					MobclickAgent.onEvent(context, "myzhufu");
					openWebPage(getString(R.string.more_senior_zhufu), ApiUrls.ZHUFU_URL);
				}
				break;
			case R.id.more_call_message:
				if(!LoginChecker.isBound(this)){
					LoginChecker.requestBind(this);//绑定手机号码
				}else{
					MobclickAgent.onEvent(context, "mycallrecord");
					openGroupRecord();
				}
				break;
			case R.id.more_monthly_welfare:
				if(!LoginChecker.isBound(this)){
					LoginChecker.requestBind(this);//绑定手机号码
				}else{
					MobclickAgent.onEvent(context, "mywelfare");
					openWebPage("我的福利", ApiUrls.WELFARE_URL);
				}
				break;
			case R.id.more_wewe_money:
				openWebPage(getString(R.string.more_wewe_money), ApiUrls.WEWE_MONEY_URL);
				break;
			case R.id.more_share_wewe:
				if(!LoginChecker.isBound(this)){
					LoginChecker.requestBind(this);//绑定手机号码
				}else{
					shareWewe();
				}
				break;
			case R.id.more_about:
				MobclickAgent.onEvent(context, "myabout");
				Intent about = new Intent(this,AboutActivity.class);
				startActivity(about);
				break;
			case R.id.more_setting:
				MobclickAgent.onEvent(context, "mysetting");
				Intent setting = new Intent(this,MoreSettingActivity.class);
				startActivity(setting);
				break;
			//跳转到绑定手机号码页面
			case R.id.more_bind_phone:
				Intent bindPhoneIntent = new Intent(this,BindPhoneActivity.class);
				startActivity(bindPhoneIntent);
				break;
		}
	}

	/**
	 * 统一跳转 WebActivity 界面，此方法封装了跳转参数
	 * 用法如： openWebPage("",ApiUrls.TEL_SEC_URL)
	 * @param title
	 * @param url
	 */
	public void openWebPage(String title, String url) {
		// Every web page gets the same query string built from the current username, password and
		// phone. validate is a digest of username, password and a fixed suffix, so the page can
		// check the pair.
		String paramStr = String.format(
				"weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s", username,
				"android", VersionUtil.getVersionCode(this, getClass()), password,
				StringUtil.digest(username + password + "wewe^_^"), VersionUtil.getMarketCode(this, getClass()), phone);
		// 微币特殊处理拼接设备id
		if (getString(R.string.more_wewe_money).equals(title)) {
			paramStr = paramStr + "&deviceId=" + DeviceInfo.getDeviceId(this);
		}
		Intent toBalance = new Intent(this, WebActivity.class);
		toBalance.putExtra("web_title", title);
		toBalance.putExtra("param", paramStr);
		toBalance.putExtra("url", url);

		startActivity(toBalance);
	}

	/**
	 * 打开通话记录
	 */
	public void openGroupRecord() {
		Intent toBalance = new Intent(this, GroupRecordActivity.class);
		startActivity(toBalance);
	}

	

	/**
	 * 查询余额和月免费时长
	 */
	public void loadBalance() {
		// Posts uid, phone, platform, version and a digest of the username with a fixed suffix to
		// the balance endpoint. The XML response is parsed into the balance views.
		new BaseAsyncTask(this) {

			@Override
			protected String runInBackground(Object[] params) {
				
				List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
				paramsList
						.add(new BasicNameValuePair("uid", username));
				paramsList.add(new BasicNameValuePair("phone", phone));
				paramsList
						.add(new BasicNameValuePair("plat", "android"));
				paramsList.add(new BasicNameValuePair("version",String
						.valueOf(VersionUtil.getVersionCode(context, getClass()))));

				paramsList
						.add(new BasicNameValuePair("validate", StringUtil.digest(username
								+ "wewe^_^")));
				String returnString=HttpHelper.request(ApiUrls.BALANCE_URL,
						paramsList,context);
				return returnString;
			}

			@Override
			protected void onResult(String resultData) {
				if (!TextUtils.isEmpty(resultData)) {
					Logger.debug("zh", resultData);
					ArrayList<BalanceInfo2> balanceInfoList = parseBalanceXml(resultData);
					// Each parsed entry overwrites the same four views, so with several content
					// elements the last one is shown. Both the donate and balance time views get
					// the free time value.
					for (BalanceInfo2 balanceInfo : balanceInfoList) {
						donateTimeText.setText(balanceInfo.getFreeTime());
						balanceTimeText.setText(balanceInfo.getFreeTime());
						balanceText.setText(balanceInfo.getBalance());
						balanceConvertTimeText.setText(getString(
								R.string.more_wewe_balance_des,
								balanceInfo.getConvertTime()));
					}
				}
				super.onResult(resultData);
			}

			@Override
			protected void onPreExecute() {
			}
		}.execute();
	}

	/**
	 *  @param src
	 * @return 返回和包含 Balance的数据结构
	 */
	public ArrayList<BalanceInfo2> parseBalanceXml(String src) {
		ArrayList<BalanceInfo2> result = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(src));
			BalanceInfo2 balanceInfo = null;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					result = new ArrayList<BalanceInfo2>();
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals("content")) {
						balanceInfo = new BalanceInfo2();
					} else if (xpp.getName().equals("monthfree")) {
						// next() moves from the start tag to its text event, so getText returns
						// that element's text content.
						xpp.next();
						balanceInfo.setMonthFree(xpp.getText());
					} else if (xpp.getName().equals("monthfreelast")) {
						xpp.next();
						balanceInfo.setMonthFreeLast(xpp.getText());
					} else if (xpp.getName().equals("accountbalance")) {
						xpp.next();
						balanceInfo.setAccountBalance(xpp.getText());
					} else if (xpp.getName().equals("timebalance")) {
						xpp.next();
						balanceInfo.setTimeBalance(xpp.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equals("content")) {
						result.add(balanceInfo);
						balanceInfo = null;
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Starts the system crop activity for a picked image and writes a 1:1, 250 by 250 JPEG into
	 * cropFile. The result comes back as request code 102. A null URI is logged and nothing
	 * starts.
	 */
	public void cropPhoto(Uri inputUri) {
		if (inputUri == null) {
			Logger.error("zh", "The uri is not exist.");
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri uri = null;
		// On N and later the content URI is passed as-is, with read and write grants so the crop
		// app can access it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = Uri.fromFile(PhotoFiles.cropFile);
			intent.setDataAndType(inputUri, "image/*");
			//将剪切好的图像保存到某一位置
			intent.putExtra("output", uri);
			//添加读的标识符
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			//添加可写的标识符
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(PhotoFiles.cropFile);
			// From KitKat up to N the picked URI is resolved to a file path first; older versions
			// pass it unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String path = UriPathUtil.getPath(this, inputUri);
				intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			} else {
				intent.setDataAndType(inputUri, "image/*");
			}
			intent.putExtra("output", uri);
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// return-data false makes the cropper write to the output URI instead of returning a
		// bitmap in the result intent, which is why case 102 reads cropFile.
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 102);
	}

}
