/*
 * Runs the app's main screen: a four-tab bottom bar (dial keypad, messages, detection, more) drawn
 * from custom views over a TabHost, with selectTab keeping those views matched to the current tab
 * and the dial keypad state. onCreate builds the missed-message and missed-call counters, sets up
 * the tabs and registers broadcast receivers for badge counts, sign-in success, a "conceal" action
 * that retargets the call button, and update progress; onDestroy unregisters the same receivers.
 * It also starts background work: a server-driven contact sync, loading share settings into
 * preferences, and an optional update check. The static instance, missedCallCount,
 * missedCallNumView and missedCallCounter let the static refreshBadges and notifySubPageOpened
 * reach the live screen, so they do useful work only after onCreate has assigned them.
 */
package com.galtedex.wewe.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.SyncContactInfo;
import com.galtedex.wewe.model.SyncPhone;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.ui.call.CallButton;
import com.galtedex.wewe.wiget.guide.Guide;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import myobfuscated.BatchContactWriter;
import myobfuscated.ContactSaver;
import myobfuscated.MissedCallCounter;
import myobfuscated.ContactMessageStore;
import myobfuscated.ApiUrls;
import myobfuscated.ShareInfo;
import myobfuscated.HttpHelper;
import myobfuscated.CallManager;
import myobfuscated.BaseAsyncTask;
import myobfuscated.AppConstants;
import myobfuscated.WeweUpdate;
import myobfuscated.DatabaseHelper;
import myobfuscated.AppInitializer;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.DeviceInfo;
import myobfuscated.DateUtil;
import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.ImageLoader2;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainTabActivity extends TabActivity{
	
	/**
	 * Shown as a pair: when one is VISIBLE the other is set GONE, both here and in selectTab and
	 * concealHandler.
	 */
	private LinearLayout keyboardBottom,otherThreeLayout;
	private LinearLayout deleteButtonLayout;
	private RelativeLayout dialTab,myTab,contactTab,detectionTab;
	/**
	 * The three parallel arrays below share one index order: 0 dial, 1 messages ("contact" tag), 2
	 * detection, 3 more ("my" tag). This matches the order initTabs adds the tabs and the numbers
	 * passed to selectTab.
	 */
	private RelativeLayout[] tabLayouts = new RelativeLayout[4];
	private ImageView dialIcon,myIcon,contactIcon,detectionIcon,notSignIcon;
	private ImageView[] tabIcons = new ImageView[4];
	private TextView dialText,myText,contactText,detectionText;
	private TextView[] tabTexts = new TextView[4];
	private TabHost tabHost;
	/**
	 * Indexed like tabLayouts; the entries at index 0 are keypad images that selectTab overwrites
	 * anyway, based on the keypad state.
	 */
	private int[] normalIcons = {R.drawable.keyboard_hide_normal,R.drawable.tab_contact,R.drawable.tab_detection,R.drawable.tab_my};
	private int[] selectedIcons = {R.drawable.keyboard_hide_press,R.drawable.tab_contact_selected,R.drawable.tab_detection_selected,R.drawable.tab_my_selected};
	private MissedMessageReceiver missedMessageReceiver;
	private ContactMessageStore missedMessageCounter;
	/**
	 * -1 means "not loaded yet"; initTabs queries the counter only while the value is still -1.
	 */
	private int missedMessageCount = -1;
	/**
	 * Static, so the count outlives this instance, and a recreated activity reuses the cached
	 * value instead of querying again in initTabs.
	 */
	private static int missedCallCount = -1;
	private TextView missedMsgNumView;
	private static TextView missedCallNumView;
	private MissedCallReceiver missedCallReceiver;
	private ConcealMainTabReceiver concealReceiver;
	private SignSuccessReceiver signSuccessReceiver;
	private static MissedCallCounter missedCallCounter;
	private Context context;
	private int lastTab = 0;
	/**
	 * Set true only when the already-active dial tab is tapped. selectTab uses it to decide
	 * whether to swap otherThreeLayout and keyboardBottom.
	 */
	private boolean keyboardShown = false;
	private AppConstants.KeyboardHandler keyboardHandler = null;
	private WeweApplication app = null;
	public CallButton callButton;
	private String userName;
	private int lphoneFlag;
	/**
	 * Both are filled by ConcealMainTabReceiver; the call button dials concealNumber and stays
	 * inert while it is null.
	 */
	private String concealNumber,concealLabel;
	public static MainTabActivity instance = null;
	SharedPreferences prefs;
	
	/**
	 * Runs on the looper of the thread that built the activity, the main thread.
	 * ConcealMainTabReceiver queues message 275 before it assigns concealLabel, but this code runs
	 * only after onReceive returns, so it sees the new label. An empty or null label falls back to
	 * the default text.
	 */
	private Handler concealHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 275:
				if(!TextUtils.isEmpty(concealLabel)){
					callButton.setText(concealLabel);
				}else{
					callButton.setText("呼叫");
				}
				if(!WeweApplication.keyboardBottomShown){
					otherThreeLayout.setVisibility(View.VISIBLE);
					keyboardBottom.setVisibility(View.GONE);
				}else{
					otherThreeLayout.setVisibility(View.GONE);
					keyboardBottom.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager2.getInstance().addActivity(this);
		this.context = this;
		instance = this;
		// The counters must exist before initTabs, which reads both of them.
		missedMessageCounter = new ContactMessageStore(
				getApplicationContext().getContentResolver());
		missedCallCounter = new MissedCallCounter(context);
		missedMessageReceiver = new MissedMessageReceiver();
		missedCallReceiver = new MissedCallReceiver();
		concealReceiver = new ConcealMainTabReceiver();
		signSuccessReceiver = new SignSuccessReceiver();
		app = (WeweApplication)getApplication();
		
		MobclickAgent.onEvent(this, "wewelogin");
		
		// commit() writes synchronously, so the flag is on disk before the rest of startup runs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("is_running", true);
		edit.commit();
		
		//同步微微通讯录的联系人
		syncWeweContacts();
		//同步直线电话
		new Thread(new Runnable(){
			public void run(){
				// Done off the main thread so the contact write does not block the UI; it runs on
				// every onCreate.
				DatabaseHelper.saveContact(context, "示例热线", "02800000000");
			}
		}).start();

		// Must come before initTabs, whose findViewById calls need this layout.
		setContentView(R.layout.maintab);
		// Smack's parseName keeps the part before '@', e.g. "abc@host/res" gives "abc".
		// loadShareConfig reads this field in the background, so it is assigned first.
		userName = StringUtils.parseName(prefs.getString("account_username", ""));
		
		initTabs();
		
		loadShareConfig();
		
		lphoneFlag = prefs.getInt("lphone_flag", 0);
		if(lphoneFlag == 0){
		}
		
		// isFirstLogin writes login_flag as a side effect, and it is evaluated first. So the flag
		// is recorded on the first run even when a shortcut already exists.
		if(isFirstLogin() && !hasLauncherShortcut(this)){
			addLauncherShortcut();
		}
		
		// Each receiver here has a matching unregisterReceiver in onDestroy; adding one without
		// the other leaks it or throws there.
		registerReceiver(missedMessageReceiver, new IntentFilter(
				"com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
		registerReceiver(missedCallReceiver, new IntentFilter(
				"com.galtedex.wewe.intent.extra.MISSED_CALL_COUNT_CHANGE"));
		// From API 33 a context-registered receiver can be marked RECEIVER_NOT_EXPORTED, so only
		// broadcasts from this app reach it; older versions have no such flag.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(concealReceiver, new IntentFilter(
				"com.galtedex.wewe.intent.extra.CONCEAL_MAINTAB"), Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(concealReceiver, new IntentFilter(
				"com.galtedex.wewe.intent.extra.CONCEAL_MAINTAB"));
		registerReceiver(signSuccessReceiver, new IntentFilter(
				"com.galtedex.wewe.intent.extra.SIGN_SUCCESS"));
		
		// One receiver handles both the update-progress toasts and the dial-tab keypad image.
		IntentFilter updateFilter = new IntentFilter();  
		updateFilter.addAction("update_begin");
		updateFilter.addAction("update_cancel");
		updateFilter.addAction("update_finished");
		updateFilter.addAction("net_off");
		updateFilter.addAction("update_failed");
		updateFilter.addAction("action_keyboard_image");
		registerReceiver(updateReceiver, updateFilter);
		
		// The check starts only if updates are not disabled, the network is up and external
		// storage is mounted; without mounted storage the checker is created but never used.
		if(!DeviceInfo.isUpdateDisabled(this) && NetworkUtil.isNetworkAvailable(this)){
			WeweUpdate checker = new WeweUpdate(this);
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				checker.checkUpdate(this);
			}
		}
		
		// Runs after initTabs because handleIntent switches tabs through tabHost.
		handleIntent(getIntent());
		
		AppInitializer.init(getApplicationContext());
		
	}
	
	/**
	 * Returns true only while login_flag is 0, and stores 1 at the same time. Example: on a fresh
	 * install it reads 0, writes 1 and returns true; on the next launch it reads 1 and returns
	 * false.
	 */
	private boolean isFirstLogin(){
		boolean return_flag = false;
		int login_flag = prefs.getInt("login_flag", 0);
		if(login_flag == 0){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("login_flag", login_flag + 1);
			editor.commit();
			return_flag = true;
		}
		return return_flag;
	}
	
	/**
	 * Searches the launcher's favorites provider for a row whose title equals the app name; any
	 * match counts as a shortcut. Below SDK 8 it queries the older launcher's authority, otherwise
	 * launcher2's. A null cursor, e.g. when that provider is absent, gives false, and the cursor
	 * is closed on every path.
	 */
	public static boolean hasLauncherShortcut(Context context) {  
        
        String uriStr;  
          
        if (sdkVersion() < 8) {  
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";  
        } else {  
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";  
        }  
          
        final Uri CONTENT_URI = Uri.parse(uriStr);  
        final Cursor c = context.getContentResolver().query(CONTENT_URI, null,  
                "title=?",  
                new String[] { context.getString(R.string.app_name)}, null);  
          
        if (c != null && c.moveToFirst()) {  
            c.close();  
            return true;  
        }  
        if (c != null) {
            c.close();
        }
          
        return false;  
    }  
	
	 /** 
     * 获得SDK版本。 
     */  
    private static int sdkVersion() {  
        int version = Build.VERSION.SDK_INT;  
        return version;  
    }  
    
	private void addLauncherShortcut() {
		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);

		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));

		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				MainTabActivity.this, R.drawable.wewe);

		// 点击快捷图片，运行的程序主入口
		Intent intent = new Intent(this, InitActivity.class);
		// ACTION_MAIN, the LAUNCHER category and these flags make the shortcut start InitActivity
		// the way the home-screen icon would, reusing an existing task if one is running.
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 发送广播到Launcher创建快捷方式
		sendBroadcast(shortcutIntent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A re-delivered intent gets the same tab routing as the first one in onCreate.
		handleIntent(intent);
	}


	/**
	 * Created as a field initializer, so it already exists when onCreate registers it.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("update_cancel".equals(action)) {
				Toast.makeText(context,
						R.string.more_wewe_update_text6,
						Toast.LENGTH_SHORT).show();
			} else if ("update_begin".equals(action)) {
				Toast.makeText(context,
						R.string.more_wewe_update_text8,
						Toast.LENGTH_SHORT).show();
			} else if ("update_finished".equals(action)) {
				Toast.makeText(context,
						R.string.more_wewe_update_text7,
						Toast.LENGTH_SHORT).show();
			} else if ("net_off".equals(action)) {
				Toast.makeText(context,
						R.string.more_wewe_update_text2,
						Toast.LENGTH_SHORT).show();
			} else if ("update_failed".equals(action)) {
				Toast.makeText(context,
						R.string.more_wewe_update_text5,
						Toast.LENGTH_SHORT).show();
			} else if ("action_keyboard_image".equals(action)) {
				// Keeps keyboardShown in line with the icon: the hide image pairs with false, the
				// show image with true.
				if (WeweApplication.keyboardHidden) {
					tabIcons[0].setBackgroundResource(R.drawable.keyboard_hide_press);
					keyboardShown = false;
				} else {
					tabIcons[0].setBackgroundResource(R.drawable.keyboard_show_press);
					keyboardShown = true;
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// The same five receivers registered in onCreate; unregistering one that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(updateReceiver);
		unregisterReceiver(missedMessageReceiver);
		unregisterReceiver(missedCallReceiver);
		
		if(concealReceiver != null)
			unregisterReceiver(concealReceiver);
		unregisterReceiver(signSuccessReceiver);
		ImageLoader2.getInstance().release();
		super.onDestroy();
	}
	
	/**
	 * Tags and add order set the tab indices used across the class: dial_key 0, contact 1,
	 * detection 2, my 3. The bar on screen is made of the layout views found below, and each click
	 * handler switches the TabHost by tag.
	 */
	private void initTabs(){
		tabHost = getTabHost();
		// 增加拨号界面，然后最底部左边显示键盘图标
		tabHost.addTab(tabHost.newTabSpec("dial_key")
				.setIndicator(getString(R.string.dial_key_pad))
				.setContent(new Intent(this, KeyboardActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("contact")
				.setIndicator(getString(R.string.message))
				.setContent(new Intent(this, MessageListActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("detection")
				.setIndicator(getString(R.string.detection))
				.setContent(new Intent(this, DetectionActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("my")
				.setIndicator(getString(R.string.more))
				.setContent(new Intent(this, MoreActivity.class)));
		otherThreeLayout = (LinearLayout)findViewById(R.id.tab_other_three);
		keyboardBottom = (LinearLayout)findViewById(R.id.keyboard_bottom);
		callButton = (CallButton)findViewById(R.id.audio);
		deleteButtonLayout = (LinearLayout)findViewById(R.id.keybord_delete_btn);
		dialTab = (RelativeLayout)findViewById(R.id.tab_dial);
		myTab = (RelativeLayout)findViewById(R.id.tab_my);
		contactTab = (RelativeLayout)findViewById(R.id.tab_contact);
		detectionTab = (RelativeLayout)findViewById(R.id.tab_detection);
		tabLayouts[0] = dialTab;
		tabLayouts[1] = contactTab;
		tabLayouts[2] = detectionTab;
		tabLayouts[3] = myTab;
		missedCallNumView = (TextView)findViewById(R.id.tab_missed_call_num);
		missedMsgNumView = (TextView)findViewById(R.id.tab_missed_msg_num);
		notSignIcon = (ImageView)findViewById(R.id.tab_not_sign);
		contactText = (TextView)findViewById(R.id.tab_contact_t);
		dialText = (TextView)findViewById(R.id.tab_dail_t);
		myText = (TextView)findViewById(R.id.tab_my_t);
		detectionText = (TextView)findViewById(R.id.tab_detection_t);
		tabTexts[0] = dialText;
		tabTexts[1] = contactText;
		tabTexts[2] = detectionText;
		tabTexts[3] = myText;
		dialIcon = (ImageView)findViewById(R.id.tab_dail_i);
		myIcon = (ImageView)findViewById(R.id.tab_my_i);
		contactIcon = (ImageView)findViewById(R.id.tab_contact_i);
		detectionIcon = (ImageView)findViewById(R.id.tab_detection_i);
		tabIcons[0] = dialIcon;
		tabIcons[1] = contactIcon;
		tabIcons[2] = detectionIcon;
		tabIcons[3] = myIcon;
		// At this point keyboardShown is false, so selectTab paints the dial tab using the
		// non-keypad branch.
		tabHost.setCurrentTabByTag("dial_key");
		selectTab(0);
		
		// The message badge is shown right away. The missed-call badge waits for the sign-in check
		// further down, because it shares space with the not-signed icon.
		if(missedMessageCount == -1){
			missedMessageCount = missedMessageCounter.getUnreadCount();
		}
		if(missedCallCount == -1){
			missedCallCount = missedCallCounter.getMissedCallCount();
		}
		if(missedMessageCount > 0){
			missedMsgNumView.setVisibility(View.VISIBLE);
			missedMsgNumView.setText(String.valueOf(missedMessageCount));
		}
		
		// lastTab is read before switching, so it tells a tap on the already-active dial tab apart
		// from a move from another tab. A repeat tap toggles the keypad through broadcasts. If the
		// call fragment is not showing, the toggle broadcast is sent only while the keypad is not
		// hidden, and then the call fragment is requested.
		dialTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lastTab = tabHost.getCurrentTab();
				tabHost.setCurrentTabByTag("dial_key");
				if(lastTab == 0){
					if(WeweApplication.callFragmentShown){
						sendAppBroadcast("com.galtedex.wewe.broadcat.KEYBOARD_SHOW_HIDE");
						keyboardShown = true;
						selectTab(0);
						refreshBadges();
					}else{
						keyboardShown = true;
						if(!WeweApplication.keyboardHidden){
							sendAppBroadcast("com.galtedex.wewe.broadcat.KEYBOARD_SHOW_HIDE");
						}
						sendAppBroadcast("com.galtedex.wewe.intent.extra.GO_TO_CALLFRAGMENT");
						selectTab(0);
						refreshBadges();
					}
				}else{
					keyboardShown = false;
					selectTab(0);
				}
			}
			
		});
	
		// The other three tabs follow one pattern: switch by tag, refresh the missed-call badge,
		// which also marks calls read, then repaint the bar with that tab's index.
		myTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("my");
				refreshBadges();
				selectTab(3);
			}
			
		});
		
		contactTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("contact");
				refreshBadges();
				selectTab(1);
			}
			
		});
	
		detectionTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("detection");
				refreshBadges();
				selectTab(2);
			}
			
		});
		
		// Does nothing until a conceal broadcast has set concealNumber; any exception from
		// CallManager is caught and printed so a failed dial cannot crash the screen.
		callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					CallManager callManager = CallManager.getInstance();
					if(concealNumber != null){
						if(CallManager.isBusy() && StringUtil.isPhoneNumber(concealNumber)){
							String number = concealNumber;
						}else{
							callManager.dial(concealNumber, context, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	
		// The keypad handler is fetched from the application on first use, not in onCreate. A tap
		// sends 273 and a long press sends 274.
		deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				if(keyboardHandler == null){
					keyboardHandler = app.getHandler();
				}
				keyboardHandler.sendEmptyMessage(273);
			}
		});
		
		deleteButtonLayout.setOnLongClickListener(new View.OnLongClickListener() {
	
			@Override
			public boolean onLongClick(View view) {
				if(keyboardHandler == null){
					keyboardHandler = app.getHandler();
				}
				// Returning false leaves the long press unconsumed, so Android can still deliver a
				// click on release, which also sends 273.
				keyboardHandler.sendEmptyMessage(274);
				return false;
			}
		});
		
		// The not-signed icon shows when no sign_date is stored or DateUtil.daysSince reports more
		// than 0. Only on the signed path (result 0) is the missed-call badge shown, e.g. "3" when
		// three calls were missed.
		String sign_date = prefs.getString("sign_date", "");
		if(TextUtils.isEmpty(sign_date)){
			notSignIcon.setVisibility(View.VISIBLE);
		}else{
			boolean sign = DateUtil.daysSince(sign_date) > 0;
			if(sign){
				notSignIcon.setVisibility(View.VISIBLE);
			}else{
				notSignIcon.setVisibility(View.GONE);
				
				if(missedCallCount > 0){
					missedCallNumView.setVisibility(View.VISIBLE);
					missedCallNumView.setText(String.valueOf(missedCallCount));
				}
			}
		}
		
		// A one-time guide that points at the dial page's sign view; the guide_sign preference
		// stops it from showing again. The -11 offset is in dp scaled by density, e.g. -22 px at
		// density 2.0.
		if("dial_key".equals(tabHost.getCurrentTabTag()) && !prefs.getBoolean("guide_sign", false)){
			float densityp = getResources().getDisplayMetrics().density; 
			Guide.Target sign_guide = new Guide.Target(tabHost.getCurrentView().findViewById(R.id.sign));
			sign_guide.state = Guide.State.OVAL;
			sign_guide.imageRes = R.drawable.guide_sign;
			sign_guide.offsetY = (int) (-11.0F * densityp);
			new Guide.Builder(this).setCancelable(true).addTarget(sign_guide).build().show();
			SharedPreferences.Editor editor1 = prefs.edit();
			editor1.putBoolean("guide_sign", true);
			editor1.commit();
		}
	}
	
	/**
	 * An implicit broadcast with only an action set; every receiver registered for that action
	 * gets it.
	 */
	public void sendAppBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}
	
	/**
	 * The loop colors the chosen tab and resets the others, clearing backgrounds only on
	 * unselected tabs. The dial icon is then replaced by a keypad image. Example: tab 0,
	 * keyboardShown true, keyboardHidden true gives keyboard_show_press, and if
	 * keyboardBottomShown the tab row is shown and keyboardBottom hidden. For tabs 1-3 the dial
	 * icon gets the normal keypad image whatever keyboardShown is.
	 */
	private void selectTab(int tab){
		for (int i = 0; i < tabLayouts.length; i++) {
			if (tab == i) {
				tabIcons[tab].setBackgroundResource(selectedIcons[tab]);
				tabTexts[tab].setTextColor(getResources().getColor(R.color.text_skyblue));
				continue;
			}
			tabLayouts[i].setBackgroundDrawable(null);
			tabIcons[i].setBackgroundResource(normalIcons[i]);
			tabTexts[i].setTextColor(getResources().getColor(R.color.grey));
		}
		if(keyboardShown){
			if(tab == 0){
				if(WeweApplication.keyboardHidden){
					tabIcons[tab].setBackgroundResource(R.drawable.keyboard_show_press);
					if(WeweApplication.keyboardBottomShown){
						otherThreeLayout.setVisibility(View.VISIBLE);
						keyboardBottom.setVisibility(View.GONE);
					}
				}else{
					tabIcons[tab].setBackgroundResource(R.drawable.keyboard_hide_press);
					if(WeweApplication.keyboardBottomShown){
						otherThreeLayout.setVisibility(View.GONE);
						keyboardBottom.setVisibility(View.VISIBLE);
					}
				}
			}else{
				if(WeweApplication.keyboardHidden){
					tabLayouts[0].setBackgroundDrawable(null);
					tabIcons[0].setBackgroundResource(R.drawable.keyboard_hide_normal);
				}else{
					tabLayouts[0].setBackgroundDrawable(null);
					tabIcons[0].setBackgroundResource(R.drawable.keyboard_show_normal);
				}
			}
		}else{
			if(tab == 0){
				if(WeweApplication.keyboardHidden){
					tabIcons[tab].setBackgroundResource(R.drawable.keyboard_hide_press);
				}else{
					tabIcons[tab].setBackgroundResource(R.drawable.keyboard_show_press);
				}
			}else{
				if(WeweApplication.keyboardHidden){
					tabLayouts[0].setBackgroundDrawable(null);
					tabIcons[0].setBackgroundResource(R.drawable.keyboard_hide_normal);
				}else{
					tabLayouts[0].setBackgroundDrawable(null);
					tabIcons[0].setBackgroundResource(R.drawable.keyboard_show_normal);
				}
			}
		}
	}

	/**
	 * Routing: with no extras, go to the dial tab only if a notification phone is pending. With
	 * extras, "miss_ms" goes to dial unless dial is already current; otherwise "detection"==3
	 * opens tab 2 and "more"==4 opens tab 3. Example: extras {more:4} selects "my".
	 */
	public void handleIntent(Intent intent) {
		if(intent.getExtras() == null){
			if(!TextUtils.isEmpty(WeweApplication.notificationPhone)){
				tabHost.setCurrentTabByTag("dial_key");
				selectTab(0);
			}
		}else{
			if (intent.getExtras().getInt("miss_ms", -1) != -1
					&& tabHost.getCurrentTab() != 0) {
				tabHost.setCurrentTabByTag("dial_key");
				selectTab(0);
			} else {
				if (intent.getExtras().getInt("detection", -1) != -1
						&& intent.getExtras().getInt("detection", -1) == 3) {
					tabHost.setCurrentTabByTag("detection");
					selectTab(2);
				} else if (intent.getExtras().getInt("more", -1) != -1
						&& intent.getExtras().getInt("more", -1) == 4) {
					tabHost.setCurrentTabByTag("my");
					selectTab(3);
				}
			}
		}
	}

	
	/**
	 * Posts account and client details in the background, then parses the XML reply. The whole
	 * list goes to WeweApplication.contactList, and the first entry's share fields are saved to
	 * preferences. An empty reply or empty list leaves both untouched.
	 */
	public void loadShareConfig() {
		new BaseAsyncTask() {
			protected void onPreExecute() {
			}
			protected String doInBackground(Object... params) {
				List<BasicNameValuePair> verifyParams = new ArrayList<BasicNameValuePair>();
				verifyParams.add(new BasicNameValuePair("weweid", userName));
				verifyParams.add(new BasicNameValuePair("plat", "android"));
				verifyParams.add(new BasicNameValuePair("version", String.valueOf(VersionUtil.getVersionCode(context, this.getClass()))));
				verifyParams.add(new BasicNameValuePair("pwd", prefs.getString("account_password", "")));
				verifyParams.add(new BasicNameValuePair("validate",
						StringUtil.digest(userName + prefs.getString("account_password", "")+ "SALT_PLACEHOLDER")));
				verifyParams.add(new BasicNameValuePair("from", VersionUtil.getMarketCode(context, this.getClass())));
				// With no stored local_phone, the text of a string resource is sent in its place.
				verifyParams.add(new BasicNameValuePair("phone", prefs.getString("local_phone", getString(R.string.more_wewe_integral))));
				String result = HttpHelper.post(ApiUrls.SHARE_CONTENT_URL, verifyParams, context);
				return result;
			}
			protected void onResult(String result) {
				Logger.log("zh", "动态获取内容：" + result);
				if(!TextUtils.isEmpty(result)){
					ArrayList<ShareInfo> contentList = parseShareXml(result);
					if(contentList != null && contentList.size() > 0){
						WeweApplication.contactList = contentList;
						int counter = contentList.get(0).getLiangPhoneUpdate();
						// Example: server counter 5 with local liangPhoneVersion 4 sets the flag;
						// 4 against 4 clears it.
						if(counter > WeweApplication.liangPhoneVersion){
							WeweApplication.liangPhoneHasUpdate = true;
						}else{
							WeweApplication.liangPhoneHasUpdate = false;
						}
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("defalut_shareUrl", contentList.get(0).getShareUrl());
						editor.putString("defalut_shareMsgTitle", contentList.get(0).getShareMsgTitle());
						editor.putString("defalut_shareMsgContent", contentList.get(0).getShareMsgContent());
						editor.putString("defalut_shareMsgIco", contentList.get(0).getShareMsgIco());
						editor.putString("defalut_shareMsgGoToUrl", contentList.get(0).getShareMsgGoToUrl());
						editor.putString("defalut_monthWelfare", contentList.get(0).getWelfareInfo());
						editor.commit();
					}
				}
				super.onResult(result);
			}
		}.execute();
	}
	
	/**
	 * Pull-parses the reply: the list is created at START_DOCUMENT, a pubcont start tag creates a
	 * bean, each known child tag moves one event forward to read its text, and the pubcont end tag
	 * appends the bean. Example: <pubcont><shareUrl>u</shareUrl></pubcont> gives one ShareInfo
	 * with shareUrl "u". On malformed input, such as a child tag outside pubcont or non-numeric
	 * liangphonehasupdate, the exception is printed and whatever list exists so far is returned;
	 * that is null if START_DOCUMENT was never handled.
	 */
	public ArrayList<ShareInfo> parseShareXml(String content){
		ArrayList<ShareInfo> contentList = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput (new StringReader (content));
			int eventType = xpp.getEventType();
			ShareInfo contentBean = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:
	            	contentList = new ArrayList<ShareInfo>();
	                break;
	            case XmlPullParser.START_TAG:
	            	if(xpp.getName().equals("pubcont")){
	            		contentBean = new ShareInfo();
	            	}else if(xpp.getName().equals("shareUrl")){
	            		xpp.next();
	            		contentBean.setShareUrl(xpp.getText());
	            	}else if(xpp.getName().equals("shareMsgTitle")){
	            		xpp.next();
	            		contentBean.setShareMsgTitle(xpp.getText());
	            	}else if(xpp.getName().equals("shareMsgContent")){
	            		xpp.next();
	            		contentBean.setShareMsgContent(xpp.getText());
	            	}else if(xpp.getName().equals("shareMsgIco")){
	            		xpp.next();
	            		contentBean.setShareMsgIco(xpp.getText());
	            	}else if(xpp.getName().equals("shareMsgGoToUrl")){
	            		xpp.next();
	            		contentBean.setShareMsgGoToUrl(xpp.getText());
	            	}else if(xpp.getName().equals("liangphonehasupdate")){
	            		xpp.next();
	            		contentBean.setLiangPhoneUpdate(Integer.parseInt(xpp.getText()));
	            	}else if(xpp.getName().equals("welfareinfo")){
	            		xpp.next();
	            		contentBean.setWelfareInfo(xpp.getText());
	            	}
	                break;
	            case XmlPullParser.END_TAG:
	            	if(xpp.getName().equals("pubcont")){
	            		contentList.add(contentBean);
	            		contentBean = null;
	            	}
	                break;
	            default:
	            	break;
	            }
	            eventType = xpp.next();
	        }
		} catch (Exception e){
			e.printStackTrace();
		}
		return contentList;
	}
	
	/**
	 * Shows or hides the badge from the cached count without requerying, then marks all calls read
	 * and cancels notification 10. Every exception is swallowed, including the ones from calling
	 * this before onCreate has set the static fields.
	 */
	public static void refreshBadges() {
		try {
			if(missedCallCount > 0){
				missedCallNumView.setVisibility(View.VISIBLE);
				missedCallNumView.setText(String.valueOf(missedCallCount));
			}else{
				missedCallNumView.setVisibility(View.GONE);
			}
			missedCallCounter.markAllRead();
			IMService.getInstance().cancelNotification(10);
		} catch (Exception e) {
		}

	}
	
	/**
	 * Requeries the unread count on each broadcast; at zero the badge becomes INVISIBLE, keeping
	 * its space, not GONE.
	 */
	public class MissedMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			missedMessageCount = missedMessageCounter.getUnreadCount();
			if (missedMessageCount > 0) {
				missedMsgNumView.setVisibility(View.VISIBLE);
				missedMsgNumView.setText(String.valueOf(missedMessageCount));
			} else {
				missedMsgNumView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Updates the missed-call badge whatever the sign-in state, unlike initTabs, which shows it
	 * only after a sign-in today.
	 */
	public class MissedCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			missedCallCount = missedCallCounter.getMissedCallCount();
			if(missedCallCount > 0){
				missedCallNumView.setVisibility(View.VISIBLE);
				missedCallNumView.setText(String.valueOf(missedCallCount));
			}else{
				missedCallNumView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Matches the signed path in initTabs: once signed in, the missed-call badge may take the
	 * place of the not-signed icon.
	 */
	public class SignSuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			notSignIcon.setVisibility(View.GONE);
			if(missedCallCount > 0){
				missedCallNumView.setVisibility(View.VISIBLE);
				missedCallNumView.setText(String.valueOf(missedCallCount));
			}
		}
	}
	
	/**
	 * Checks the action before reading the number and label extras; the UI change itself happens
	 * in concealHandler.
	 */
	public class ConcealMainTabReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.galtedex.wewe.intent.extra.CONCEAL_MAINTAB".equals(action)) {
				concealHandler.sendEmptyMessage(275);
				concealNumber = intent.getExtras().getString(AppConstants.KEY_CONCEAL_NUMBER);
				concealLabel = intent.getExtras().getString(AppConstants.KEY_CONCEAL_LABEL);
			}
		}
	}
	
	/**
	 * Null until the first onCreate runs.
	 */
	public static final MainTabActivity getInstance(){
		return instance;
	}

	/** A page opened over the tabs: the tab bar shows the tabs again, not the dial keys. */
	public static void notifySubPageOpened() {
		// The null check lets other screens call this before the main screen exists. Clearing
		// keyboardShown makes the next selectTab skip the layout swap.
		if (instance != null) {
			instance.keyboardShown = false;
			instance.otherThreeLayout.setVisibility(View.VISIBLE);
			instance.keyboardBottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches a contact list from the server. When ErrNo is 0, each Data entry {name, phones[]}
	 * becomes a SyncContactInfo whose phones are all typed "mobile", e.g.
	 * {"name":"A","phones":["1","2"]} gives contact A with two numbers. An existing contact is
	 * updated, otherwise a new one is inserted, and all writes are queued in one
	 * BatchContactWriter. An empty reply shows a failure toast; a non-zero ErrNo does nothing.
	 */
	public void syncWeweContacts(){
		new BaseAsyncTask(){
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(Object... params) {
				String result = HttpHelper.get(ApiUrls.ADD_WEWE_PHONE_URL);
				return result;
			}
			@Override
			protected void onResult(String result) {
				Logger.log("zh", "addWewePhone result:"+result);
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("ErrNo") == 0) {
						JSONArray array = null;
						ContentResolver resolver = context.getContentResolver();
						BatchContactWriter allWrite = new BatchContactWriter(context, resolver);
						SyncContactInfo batContactInfo = null;
						array = json.getJSONArray("Data");
						int size = array.length();
						for (int i = 0; i < size; i++) {
							JSONArray phones = array.getJSONObject(i).getJSONArray("phones");
							String name = array.getJSONObject(i).getString("name");
							batContactInfo = new SyncContactInfo();
							batContactInfo.setName(name);
							String m = "mobile";
							List<SyncPhone> batList = new ArrayList<SyncPhone>();
							int sizeTem = phones.length();
							for (int j = 0; j < sizeTem; j++) {
								String phone = phones.get(j).toString();
								SyncPhone batPhoneInfo = new SyncPhone();
								batPhoneInfo.setType(m);
								batPhoneInfo.setContent(phone);
								batList.add(batPhoneInfo);
							}
							batContactInfo.setPhone(batList);
							// Entries with an empty name are skipped, since the lookup matches on
							// display name.
							if (!TextUtils.isEmpty(name)) {
								Cursor cux = null;
								try {
									cux = context.getContentResolver().query(
											Contacts.CONTENT_URI,
											new String[] { Contacts._ID },
											Contacts.DISPLAY_NAME + "=?",
											new String[] { name }, null);
									// Only the first contact with an exactly equal display name is
									// updated when several share it.
									if (cux != null && cux.getCount() > 0) {
										cux.moveToFirst();
										int contactId = cux.getInt(cux.getColumnIndex(Contacts._ID));
										int rawContactId = ContactSaver
												.getRawContactId(context, contactId);
										ContactSaver
												.updateContact(context, rawContactId, batContactInfo,allWrite);
									} else {
										ContactSaver
												.insertContact(context, batContactInfo,allWrite);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (cux != null)
										cux.close();
								}
							}
						}
						// The writes run in one batch after the loop; a JSONException earlier
						// skips this commit, so nothing queued is applied.
						if (allWrite.getPendingCount() > 0) {
							allWrite.commit();
						}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(context, R.string.init_reg_failture, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Object());
	}
}
