/*
 * Hosts a two-tab screen, a dial pad fragment and a contacts fragment, in one container. The tab
 * changes through a top radio group, or through a broadcast that forces the dial pad tab.
 * switchTab keeps currentTab in step with the fragment that is shown: it hides the old fragment
 * and adds the new one on first use. On resume, a pending request (signalled by
 * WeweApplication.counterAA) opens the contacts tab, the sign-in icon is set from the stored date,
 * and the key-tone sequence that nextDigit plays is reloaded. Creation also starts a background ad
 * request, which posts message 15 to the IM service handler when it ends.
 */
package com.galtedex.wewe.ui;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.utils.HandlerUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import myobfuscated.ContactMessageStore;
import myobfuscated.ApiUrls;
import myobfuscated.TencentConfig;
import myobfuscated.AdItem;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ExitDialog;
import myobfuscated.AppConstants;
import myobfuscated.ContactsFragment;
import myobfuscated.StartupHelper;
import myobfuscated.DatabaseHelper;
import myobfuscated.ScreenUtil;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.DateUtil;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.DialpadHelper;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 拨号盘Activity
 */
public class KeyboardActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Dial pad fragment, tab index 0; it is added to the container in initFragments and is the tab
     * shown by default.
     */
    private AppConstants keyboardFragment;
    /**
     * Contacts fragment, tab index 1; it is only added to the container on the first switchTab(1).
     */
    private ContactsFragment contactsFragment;

    private Context context;
    private Handler handler;
    /**
     * Registered in onCreate and unregistered in onDestroy; it moves the screen back to the dial
     * pad tab when its broadcast arrives.
     */
    private CallTabReceiver callReceiver;
    /**
     * Dismissed and cleared by dismissPopup on every pause.
     */
    private PopupWindow popupWindow;

    private ContactMessageStore contactResolver;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    LinearLayout linearLayout;
    LinearLayout keyboardLayout;
    private RadioGroup topRadioGroup;
    private RadioButton leftRadioButton;
    private RadioButton rightRadioButton;
    private TextView callSetView;
    private ImageButton addContactButton;
    private ImageView cloudSyncView;
    private ImageView signView;
    private RelativeLayout topDefaultLayout;
    private String username;
    private String localPhone;
    private int[] displaySize;
    private int selectedPosition = -1;
    ArrayList<String> numbers = new ArrayList<String>();

    /**
     * current selected tab
     */
    private int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager2.getInstance().addActivity(this);
        context = this;
        handler = new Handler();
        // The receiver lets other screens bring this activity back to the dial pad tab; it stays
        // registered until onDestroy.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.galtedex.wewe.intent.extra.GO_TO_CALLFRAGMENT");
        callReceiver = new CallTabReceiver();
        registerReceiver(callReceiver, iFilter);

        setContentView(R.layout.keyboard);

        contactResolver = new ContactMessageStore(getApplicationContext().getContentResolver());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = preferences.edit();
        // The stored account name goes through StringUtil.decode; the default is null when no
        // account name is saved.
        username = StringUtil.decode(preferences.getString("account_username", null));
        localPhone = preferences.getString("local_phone", getString(R.string.more_wewe_integral));
        // The ad request uses context, so it must run after context is assigned above.
        loadAd();
        signView = (ImageView) findViewById(R.id.sign);
        signView.setOnClickListener(this);
        cloudSyncView = (ImageView) findViewById(R.id.contact_cloud);
        cloudSyncView.setOnClickListener(this);
        addContactButton = (ImageButton) findViewById(R.id.contact_add);
        addContactButton.setOnClickListener(this);
        callSetView = (TextView) findViewById(R.id.keyboard_call_set);
        callSetView.setOnClickListener(this);
        displaySize = ScreenUtil.getScreenSize(context);
        topDefaultLayout = (RelativeLayout) findViewById(R.id.keybord_top_default_layout);

        topRadioGroup = (RadioGroup) findViewById(R.id.keyboard_top_rg);
        leftRadioButton = (RadioButton) findViewById(R.id.keyboard_top_left_rb);
        rightRadioButton = (RadioButton) findViewById(R.id.keyboard_top_right_rb);
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        keyboardLayout = (LinearLayout) findViewById(R.id.keyboard);
        // Fragments are created before the check listener is bound, so any check change that calls
        // switchTab finds both fragments present.
        initFragments();
        bindTabListener();
        // Clears keyboard_init_flag with a synchronous commit every time the screen is created.
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putBoolean("keyboard_init_flag", false);
        sharedata.commit();
        StartupHelper.run();
    }

    /**
     * Init fragments
     */
    private void initFragments() {
        // Both fragments are created once per activity, but only the dial pad is attached to the
        // container here.
        keyboardFragment = new AppConstants();
        contactsFragment = new ContactsFragment();

        getSupportFragmentManager().beginTransaction()//
                .add(R.id.fragment_container, keyboardFragment)// 默认展示键盘fragment
                .commit();//
        // currentTab is still 0 at this point, so this call returns at once; the dial pad added
        // just above is the visible tab.
        switchTab(currentTab);
    }

    /**
     * switch tabs
     *
     * @param tabIndex {@link KeyboardActivity#currentTab}
     */
    private void switchTab(int tabIndex) {
        // Reselecting the current tab does nothing, so repeated check events start no extra
        // transactions.
        if (currentTab == tabIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // currentTab still holds the old index here, because it is only updated at the end, so
        // this hides the fragment of the tab being left.
        if (currentTab == 0)
            transaction.hide(keyboardFragment);
        else
            transaction.hide(contactsFragment);

        if (tabIndex == 0) {
            // A fragment is added only the first time its tab is chosen; later switches just show
            // it, keeping its state. Example: tabs 0 to 1 to 0 add contacts once, then hide and
            // show both.
            if (!keyboardFragment.isAdded())
                transaction.add(R.id.fragment_container, keyboardFragment)//
                        .show(keyboardFragment);
            else
                transaction.show(keyboardFragment);
            // DialpadHelper.refresh runs on every switch to the dial pad tab.
            DialpadHelper.refresh(context);
        } else {
            if (!contactsFragment.isAdded())
                transaction.add(R.id.fragment_container, contactsFragment)//
                        .show(contactsFragment);
            else
                transaction.show(contactsFragment);
        }
        // While counterAA is 1, as on the pending-switch path in onResume, the commit allows state
        // loss; otherwise a normal commit is used.
        if (WeweApplication.counterAA == 1) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
        // Set last so that the hide step above acts on the previous tab.
        currentTab = tabIndex;
    }

    /**
     * 为顶部的两个Tab按钮添加OnCheckedChangeListener
     * <p/>
     * 当按下的时候，显示不同的Fragment页面
     */
    private void bindTabListener() {
        // 选择Tabs
        topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets both button text colours, switches the fragment, and sets
                // WeweApplication.flagAh (true for the dial pad, false for contacts). It then
                // toggles the header: the sign-in icon for the dial pad, the add-contact and cloud
                // backup icons for contacts.
                switch (checkedId) {
                    case R.id.keyboard_top_left_rb:// 拨号
                        leftRadioButton.setTextColor(getResources().getColor(R.color.white));
                        rightRadioButton.setTextColor(getResources().getColor(R.color.black));
                        switchTab(0);
                        WeweApplication.flagAh = true;
                        signView.setVisibility(View.VISIBLE);
                        findViewById(R.id.sign_word).setVisibility(View.VISIBLE);
                        addContactButton.setVisibility(View.GONE);
                        findViewById(R.id.contact_add_word).setVisibility(View.GONE);
                        cloudSyncView.setVisibility(View.GONE);
                        findViewById(R.id.contact_cloud_word).setVisibility(View.GONE);
                        break;
                    case R.id.keyboard_top_right_rb:// 联系人
                        leftRadioButton.setTextColor(getResources().getColor(R.color.black));
                        rightRadioButton.setTextColor(getResources().getColor(R.color.white));
                        switchTab(1);
                        signView.setVisibility(View.GONE);
                        findViewById(R.id.sign_word).setVisibility(View.GONE);
                        addContactButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.contact_add_word).setVisibility(View.VISIBLE);
                        cloudSyncView.setVisibility(View.VISIBLE);
                        findViewById(R.id.contact_cloud_word).setVisibility(View.VISIBLE);
                        WeweApplication.flagAh = false;
                        break;
                    default:
                        break;
                }
            }

        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes any loading dialog and the popup before leaving, and ends the analytics page
        // timing started in onResume.
        DialogUtil.dismissLoading();
        dismissPopup();
        MobclickAgent.onPageEnd("KeyboardActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("KeyboardActivity");
        MobclickAgent.onResume(this);

        Logger.info("dj", "fragment nums = " + WeweApplication.counterAA);
        // counterAA of 1 is a one-shot request to open contacts, and it is reset to 0 below. If
        // setChecked changes the check state, the group listener runs switchTab(1) first while
        // counterAA is still 1, so the explicit call after it then returns early.
        if (WeweApplication.counterAA == 1) {
            leftRadioButton.setTextColor(getResources().getColor(R.color.black));
            rightRadioButton.setTextColor(getResources().getColor(R.color.white));
            rightRadioButton.setChecked(true);
            WeweApplication.flagAh = false;
            switchTab(1);
            WeweApplication.counterAA = 0;
        }
        // An empty sign_date means no sign-in was recorded. A positive day interval also shows the
        // not-signed icon, so only an interval of zero or less shows sign_btn.
        String lastDate = preferences.getString("sign_date", "");
        if (TextUtils.isEmpty(lastDate)) {
            signView.setImageResource(R.drawable.sign_no_btn);
        } else {
            int interval = DateUtil.daysSince(lastDate);
            if (interval > 0) {
                signView.setImageResource(R.drawable.sign_no_btn);
            } else {
                signView.setImageResource(R.drawable.sign_btn);
            }
        }
        //数据库初始化
        if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
            HandlerUtil.dbUtil = new DatabaseHelper(this).open();
        }
        //读取当前的音乐设置
        musicNowNum = preferences.getString("musicNowNum", "").trim().replace(" ", "");
        splitDigits(musicNowNum);
        // Created lazily on resume at volume 80 on the DTMF stream, and released under lock in
        // onDestroy.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        }
    }

    /**
     * Rebuilds digitList with one single-character string per character of the setting; a null or
     * empty setting leaves it empty. Example: "8a9" gives ["8","a","9"].
     */
    private void splitDigits(String musicNowNum) {
        digitList.clear();
        if (!TextUtils.isEmpty(musicNowNum)) {
            char[] numDigit = musicNowNum.toCharArray();
            for (int i = 0; i < numDigit.length; i++) {
                digitList.add(numDigit[i] + "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_cloud: //云端备份
                startActivity(new Intent(context, SyncContactsActivity.class));
                break;
            case R.id.sign: // 签到
                // Sign-in is delegated to DateUtil; this handler does not change signView, whose
                // image onResume sets from sign_date.
                DateUtil signHelper = new DateUtil(context);
                signHelper.sign();
                break;
            case R.id.contact_add: //添加联系人
                // Opens the system insert-contact screen only when CONTACT_READ_CONTROL is true;
                // otherwise the tap does nothing.
                if (preferences.getBoolean("CONTACT_READ_CONTROL", false)) {
                    //跳转系统添加联系人页面
                    Intent addContactIntent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                    startActivityForResult(addContactIntent, 0);
                }
                break;
            case R.id.keyboard_call_set: // 设置
                // Call settings need a login; without one, a login prompt is shown instead of the
                // settings screen.
                if (!LoginChecker.isLoggedIn(context)) {
                    LoginChecker.showLoginPrompt(context);
                } else {
                    MobclickAgent.onEvent(context, "callsetting");
                    Intent intent = new Intent(context, CallSettingActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The reference is cleared after dismissing, so a later call does nothing.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it always shows the exit dialog.
        new ExitDialog(context).show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialogUtil.dismissLoading();
    }


    /**
     * 接收切换到拨号页面的广播
     */
    class CallTabReceiver extends BroadcastReceiver {

        private CallTabReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches first and checks the button afterwards, so if the listener fires it finds
            // currentTab already 0 and its switchTab returns early. Header icons change only
            // through that listener.
            if ("com.galtedex.wewe.intent.extra.GO_TO_CALLFRAGMENT".equals(intent.getAction())) {
                leftRadioButton.setTextColor(getResources().getColor(R.color.white));
                rightRadioButton.setTextColor(getResources().getColor(R.color.black));
                switchTab(0);
                leftRadioButton.setChecked(true);
                WeweApplication.flagAh = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The tone generator is released under the same lock that playTone uses, so no tone is
        // started on a released generator.
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
        synchronized (lock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
        // Closes the location database if it is open; the dbUtil opened in onResume is not closed
        // here.
        if (HandlerUtil.locationDbUtil != null && HandlerUtil.locationDbUtil.isOpen()) {
            HandlerUtil.locationDbUtil.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of Menu is consumed; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 音调管理
     */
    private final String tag = "KeyboardActivity";
    private ToneGenerator toneGenerator;
    /**
     * Guards toneGenerator between playTone and onDestroy.
     */
    private Object lock = new Object();
    private String musicNowNum;//当前的音乐设置
    /**
     * Characters of the current tone setting, filled by splitDigits in onResume.
     */
    private List<String> digitList = new ArrayList<String>();//用于循环数字的标志位
    /**
     * Cursor into digitList; it starts at 1 and nextDigit resets it to 1 on wrap, so index 0 is
     * outside the cycle.
     */
    private int digitIndex = 1;
    private ClipboardManager clipBoardManager = null;//剪贴板管理工具

    /**
     * Plays the given tone for 100 ms; it does nothing once onDestroy has released the generator.
     */
    private void playTone(int tone) {
        synchronized (lock) {
            if (toneGenerator != null) {
                toneGenerator.startTone(tone, 100);
            }
        }
    }

    /**
     * Three special setting values bypass the cycle: the first plays nothing, and the other two
     * play the pressed key's own tone. Any other setting plays its own characters in turn,
     * ignoring the key pressed.
     */
    public synchronized void nextDigit(int tone) {
        if (!"\u65e0".equals(musicNowNum)) {
            if (!"\u7cfb\u7edf".equals(musicNowNum) && !"\u65e0TXT\u6587\u4ef6\u9519\u8bef".equals(musicNowNum)) {
                // Each press consumes one character, and a non-digit plays nothing; a setting of
                // one character never plays. Example: "123" gives [1,2,3], and presses play 2,
                // then 3, then wrap to index 1 and play 2 again.
                if (digitList.size() > 1) {
                    if (digitList.size() != 0 && digitIndex > digitList.size() - 1) {
                        digitIndex = 1;
                    }
                    if (digitList.get(digitIndex).matches("[0-9]")) {
                        // The digit value is used directly as the tone type; ToneGenerator's DTMF
                        // tones 0 to 9 have those same values.
                        playTone(Integer.parseInt(digitList.get(digitIndex)));
                        digitIndex++;
                    } else {
                        digitIndex++;
                    }
                }
            } else {
                playTone(tone);
            }
        }
    }

    /**
     * 拉取广告
     */
    public void loadAd() {
        BaseAsyncTask downAsyncTask = new BaseAsyncTask(context) {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String runInBackground(Object... params) {
                // Sends the user id, app version code and market code as form parameters to the ad
                // endpoint.
                List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
                param.add(new BasicNameValuePair("uid", TencentConfig.getWeweId(KeyboardActivity.this.context, "")));
                param.add(new BasicNameValuePair("version", String.valueOf(VersionUtil.getVersionCode(KeyboardActivity.this.context, getClass()))));
                param.add(new BasicNameValuePair("from", VersionUtil.getMarketCode(KeyboardActivity.this.context, getClass())));
                return HttpHelper.request(ApiUrls.AD_INFO, param, KeyboardActivity.this.context);
            }

            @Override
            protected void onResult(String result) {
                DialogUtil.dismissLoading();
                if (!TextUtils.isEmpty(result)) {
                    AdItem loadAdInfo = parseAd(result);
                    if (loadAdInfo != null && !TextUtils.isEmpty(loadAdInfo.getLink())) {
                    }
                }
                // the ad is done with: IMService's notice page waits for this (message 15)
                if (IMService.isInstantiated()) {
                    IMService.getInstance().getServiceHandler().sendEmptyMessage(15);
                }
                super.onResult(result);
            }
        };
        downAsyncTask.execute();
    }

    /**
     * Walks the XML with a pull parser. An AdReturn start tag creates the item, and the text right
     * after the ImgLink and Link start tags fills its fields. On an exception the stack trace is
     * printed and whatever was built is returned, or null if no AdReturn was seen.
     */
    public AdItem parseAd(String loadAd) {

        AdItem loadAdInfo = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(loadAd));
            int type = xpp.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT: // 文档开始
                        break;
                    case XmlPullParser.START_TAG: // 节点开始
                        String nodeName = xpp.getName();
                        if (nodeName.equals("AdReturn")) {
                            loadAdInfo = new AdItem();
                        } else if (nodeName.equals("ImgLink")) {
                            // next() moves to the text event inside the element, so getText
                            // returns the element's content.
                            xpp.next();
                            loadAdInfo.setImageLink(xpp.getText());
                        } else if (nodeName.equals("Link")) {
                            xpp.next();
                            loadAdInfo.setLink(xpp.getText());
                        }
                        break;
                    default:
                        break;
                }
                // Advancing at the bottom of the loop covers every event type, so the walk ends at
                // END_DOCUMENT.
                type = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadAdInfo;
    }
}
