/*
 * Runs the dial-pad screen: keypad taps and long presses edit the number field, play a key sound
 * and can start a call, and the field's TextWatcher swaps the list between a T9 contact-search
 * adapter and a call-log cursor adapter. While a number is typed, a worker thread looks up the
 * area or country for its prefix and posts the result to phoneArea. Calls go through
 * LinphoneManager, started from a list tap, a speed-dial long press or message 276 on handler.
 * Server calls made through the presenter and OkGo fill the title-bar entry, the scrolling notices
 * and the in-app links. A title entry with goto type "3" runs the sign-in chain SignBefore → Sign
 * → androidSign or showSignedAd → handleData, and an EventBus event then fetches the video reward.
 * Fields set in initView (spf, the tone objects, dataSave) are read later by initData, onResume
 * and the key handlers.
 */
package com.alsavo.wecall.ui.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.qw.soul.permission.callbcak.GoAppDetailCallBack;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.adapter.CheckPermissionWithRationaleAdapter;
import com.alsavo.wecall.adapter.KeyboardCursorAdapter;
import com.alsavo.wecall.base.BaseFragment;
import com.alsavo.wecall.bean.AdBean;
import com.alsavo.wecall.bean.Contact;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.common.GlobalConstant;
import com.alsavo.wecall.iviews.IView;
import com.alsavo.wecall.model.AdListModel;
import com.alsavo.wecall.model.Bean;
import com.alsavo.wecall.model.MessageEvent;
import com.alsavo.wecall.model.OneKeyNumber;
import com.alsavo.wecall.model.UserSignModel;
import com.alsavo.wecall.model.signModel;
import com.alsavo.wecall.presenters.DialPresenter;
import com.galtedex.wewe.ui.CallRecordsActivity;
import com.galtedex.wewe.ui.CallStyleSettingActivity;
import com.alsavo.wecall.ui.activities.CloudContactsActivity;
import com.galtedex.wewe.ui.ContactOrCallDetailActivity;
import com.alsavo.wecall.ui.activities.Home_Activity;
import com.alsavo.wecall.ui.activities.OneTouchDialingActivity;
import com.alsavo.wecall.ui.activities.SettingActivity;
import com.alsavo.wecall.ui.activities.WebActivity;
import com.alsavo.wecall.uitls.ContactsUtils;
import com.alsavo.wecall.uitls.CopyAndZipFileFromRaw;
import com.alsavo.wecall.uitls.DataSave;
import com.alsavo.wecall.uitls.DensityUtil;
import com.alsavo.wecall.uitls.DialogUtil;
import com.alsavo.wecall.uitls.HandlerUtil;
import com.alsavo.wecall.uitls.HistoryCallDbManager;
import com.alsavo.wecall.uitls.LinphoneManager;
import com.alsavo.wecall.uitls.Log;
import com.alsavo.wecall.uitls.LoggerUtil;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.StringUtills;
import com.alsavo.wecall.uitls.VersionUtil;
import com.galtedex.wewe.ui.call.AddressText;
import com.alsavo.wecall.views.LooperTextView;
import com.alsavo.wecall.views.TitleBuilder;
import com.umeng.analytics.MobclickAgent;
import com.yechaoa.yutils.ToastUtil;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import myobfuscated.StringUtil;

/**
 * Implements IDialView so DialPresenter can report the title-ad and notice-ad results, and
 * OnLongClickListener for the ten keypad keys registered in initData.
 */
public class Dial_Fragment extends BaseFragment<DialPresenter> implements IView.IDialView, View.OnLongClickListener {
    Home_Activity activity;
    /**
     * Created in initData. It runs the call-log group query into myCursorAdapter's query handler
     * and deletes call-log entries by number.
     */
    public HistoryCallDbManager dbManager;
    private KeyboardSearchAdapter sAdapter;
    /**
     * Static, so all instances share it. Only the search filter's read of the search-contact list
     * holds it.
     */
    private static Object lock = new Object();
    @BindView(R.id.titlebar_iv_left)
    ImageView titlebarIvLeft;
    @BindView(R.id.titlebar_tv)
    TextView titleTv;
    @BindView(R.id.titlebar_iv_right)
    ImageView titlebarIvRight;
    @BindView(R.id.titlebar_tv_right)
    TextView titlebarTvRight;
    @BindView(R.id.inputPhone)
    public AddressText inputPhone;
    @BindView(R.id.keyboard_number_0)
    RelativeLayout keyboardNumber0;
    @BindView(R.id.keyboard_number_1)
    RelativeLayout keyboardNumber1;
    @BindView(R.id.keyboard_number_2)
    RelativeLayout keyboardNumber2;
    @BindView(R.id.keyboard_number_3)
    RelativeLayout keyboardNumber3;
    @BindView(R.id.keyboard_number_4)
    RelativeLayout keyboardNumber4;
    @BindView(R.id.keyboard_number_5)
    RelativeLayout keyboardNumber5;
    @BindView(R.id.keyboard_number_6)
    RelativeLayout keyboardNumber6;
    @BindView(R.id.keyboard_number_7)
    RelativeLayout keyboardNumber7;
    @BindView(R.id.keyboard_number_8)
    RelativeLayout keyboardNumber8;
    @BindView(R.id.keyboard_number_9)
    RelativeLayout keyboardNumber9;
    @BindView(R.id.banner)
    MZBannerView<Integer> banner;
    @BindView(R.id.callList)
    ListView listView;
    @BindView(R.id.phoneArea)
    TextView phoneArea;
    @BindView(R.id.inputLayout)
    LinearLayout inputLayout;
    @BindView(R.id.optionLayout)
    LinearLayout optionLayout;
    @BindView(R.id.linear)
    LinearLayout linear;
    /**
     * Banner pages as drawable resource ids. initView adds exactly one, so looping is switched off
     * there.
     */
    private List<Integer> images = new ArrayList<>();
    /**
     * Filled by handleData(AdListModel) from entries of types 101, 102 and 103. The title-bar
     * click opens WebActivity with one of these only when it is non-empty.
     */
    private String item1Url, item2Url, item3Url;
    /**
     * The last number dialed from a list row or from message 276. doCallBack passes it on to
     * LinphoneManager.
     */
    private String calledPhone = "";
    /**
     * Trimmed text of the number field, written on every afterTextChanged.
     */
    private String searchkey;
    /**
     * Replaced on every getView. Each row's detail button keeps its own instance as listener, so
     * the field only holds the most recent one.
     */
    WeweClickListener clickListener;
    private List<Contact> searchList = new ArrayList<>();
    /**
     * One-character strings taken from the key-sound setting read in onResume. playtone steps
     * through them to choose which sample to play.
     */
    private List<String> charList = new ArrayList<>();
    TextView nameTV;
    //滚动消息
    @BindView(R.id.looperTextView)
    LooperTextView looperTextView;
    /**
     * Ad names appended in the same order as adList, so looperTextView's current index picks the
     * matching entry from both lists.
     */
    List<String> loopers = new ArrayList<>();
    @BindView(R.id.looperLayout)
    ConstraintLayout looperLayout;
    List<AdBean> adList;
    //泡泡弹出菜单
    private PopupWindow mPopupWindow;
    /**
     * Screen size from DensityUtil. Only index 0, used as the width, sizes and offsets the
     * long-press popup.
     */
    private int[] screenDispaly;
    private ToneGenerator mToneGenerator;
    private SoundPool spool;
    Vibrator vibrator;
    /**
     * Used for the system key tone. initView also points the activity's volume keys at the same
     * music stream.
     */
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;

    /**
     * Title-bar ad from getTitleAdSuccess. It stays null until that callback runs, and the
     * title-bar click and getSignInfo read it.
     */
    AdBean adBean;

    //键盘音相关
    private final static int TONE_RELATIVE_VOLUME = 80;
    private Object mToneGeneratorLock = new Object();
    /**
     * Index into charList of the next custom key sound. It starts at 1 and playtone wraps it back
     * to 1, so it cycles over indices 1 to size-1.
     */
    private int playPos = 1;
    private AudioManager am;
    /**
     * Maps each digit 0–9 to the SoundPool sample id loaded in initTone, which play() looks up by
     * digit.
     */
    private Map<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
    /**
     * Written by the lookup thread started in afterTextChanged and read in the runnable posted to
     * the main thread. For some prefix lengths the previous value is kept as a fallback when a
     * longer prefix finds nothing.
     */
    private String locationText = "";

    private DataSave dataSave;

    private SharedPreferences spfprv;
    private SharedPreferences spf;
    /**
     * Public handler for the clear, delete and dial messages. It is separate from mHandler, which
     * only handles REFRESH_DATA.
     */
    public MHandler handler = new MHandler();
    //快速拨号表
    private List<OneKeyNumber> listOneKey = new ArrayList<>(9);
    private KeyboardCursorAdapter myCursorAdapter;
    /**
     * Set once the title ad has goto type "3"; from then on onResume refreshes the sign-in icon.
     */
    private boolean isSign = false;

    //签到提示
    private String minutes1 = "", minutes2 = "";


    /**
     * BaseFragment keeps the result as presenter, which getTitlead and getad call.
     */
    @Override
    protected DialPresenter createPresenter() {
        return new DialPresenter(this);
    }

    private TitleBuilder titleBuilder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dial;
    }

    private String testMusic;
    private ClipboardManager mClipboard = null;
    @BindView(R.id.tv_close_tips)
    TextView closePermissionTips;
    @BindView(R.id.rl_permission_tips)
    RelativeLayout permissionTips;
    @BindView(R.id.tv_permission_tips)
    TextView tvPermissionTips;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be Home_Activity: the cast fails otherwise, and the handlers below call
        // its showCallBtn, hideCallBtn, showKeyboardView and hideKeyboardView.
        activity = (Home_Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the title bar from the inflated view with the app name in the text_33 colour.
        // EventBus registration follows, and onDestroy undoes it.
        titleBuilder = new TitleBuilder(view)
                .setTitle(getResources().getString(R.string.app_name))
                .setTitleColor(R.color.text_33);
        titleBuilder.build();
        //注册EventBus
        EventBus.getDefault().register(this);

    }


    @Override
    protected void initView() {
        // Set here because checkPermission (run from initData) and onResume read spf before they
        // do anything else.
        spf = WeweApplication.getSpfDafault();
        // Loads the ten SoundPool samples before any key press can reach play().
        initTone();
        // Shares mToneGeneratorLock with playSysTone and onDestroy. If the constructor throws, the
        // generator stays null and playSysTone returns without sound.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    //ToneGenerator构造函数支持从0到100的百分比音量数级别，相对ToneGenerator的最大音量设置。
                    mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
                    //setVolumeControlStream()确保应用程序在按下音量键时更改的音量设置
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } catch (RuntimeException e) {
                    mToneGenerator = null;
                }
            }
        }
        // Used for the 16 ms key buzz and the 20 ms clear buzz, and cancelled in onDestroy.
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Store for the speed-dial list, read back in onResume under the same OneKey_List_name
        // key.
        dataSave = new DataSave(mContext, WeweApplication.OneKey_List_name);

        spfprv = WeweApplication.getSpfModePrivate();

        screenDispaly = DensityUtil.getScreenDispaly(mContext);

        images.add(R.mipmap.banner);
        // With one page, as here, the banner does not loop.
        if (images.size() < 2) {
            banner.setCanLoop(false);
        }
        banner.setPages(images, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        // In KeyboardSearchAdapter.getView the row's name view is tagged with the raw phone
        // number, and that tag is what gets dialed. A call starts only when isFastClick reports no
        // tap in the last 800 ms. The keypad is hidden in both cases.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isFastClick()) {
                    LogE("快速点击");
                } else {
                    View nameTV = view.findViewById(R.id.name);
                    if (nameTV != null) {
                        if (!TextUtils.isEmpty(nameTV.getTag().toString())) {
                            calledPhone = nameTV.getTag().toString();
                            //打电话
                            if (LinphoneManager.getInstance() == null) {
                                LinphoneManager.createAndStart(mContext);
                            }
                            LinphoneManager.getInstance().newOutgoingCall(nameTV.getTag().toString(), mContext);
                        }
                    }
                }
                showHideKeyboard(false);
                activity.hideKeyboardView();
            }
        });
        // Builds a fresh popup for the pressed row and shows it 60% of the screen width to the
        // right and 70 dp up from the row. Returning true stops the normal item click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                nameTV = view.findViewById(R.id.name);
                initPopupWindow(nameTV, nameTV.getTag().toString());
                mPopupWindow.showAsDropDown(view, (int) (screenDispaly[0] * 0.6), -DensityUtil.dip2px(mContext, 70));
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only a finger-driven scroll hides the keypad. Flings and idle state changes
                // leave it as it is.
                if (i == SCROLL_STATE_TOUCH_SCROLL) {
                    showHideKeyboard(false);
                    activity.hideKeyboardView();
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing toCallStyleSettingActivityFromDialog means the next onResume clears a
                // non-empty field, unless another part of the app sets the flag again.
                searchkey = s.toString().trim();
                WeweApplication.toCallStyleSettingActivityFromDialog = false;
                LoggerUtil.E("searchkey=" + searchkey);
                // With text present the call button and input row appear. optionLayout becomes the
                // list's empty view, so when no contact matches, the add-contact, new-contact and
                // SMS options show in its place.
                if (s != null && !"".equals(searchkey)) {
                    activity.showCallBtn();
                    inputLayout.setVisibility(View.VISIBLE);


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        inputPhone.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    looperLayout.setVisibility(View.GONE);
                    optionLayout.setVisibility(View.VISIBLE);
                    inputPhone.setListView(listView);
                    listView.setEmptyView(optionLayout);

                } else {
                    // With the field empty the banner is the empty view again, and the notice
                    // strip shows only when the list already has rows.
                    activity.hideCallBtn();
                    inputLayout.setVisibility(View.GONE);
                    listView.setEmptyView(banner);
                    optionLayout.setVisibility(View.GONE);
                    if (listView.getCount() > 0) {
                        looperLayout.setVisibility(View.VISIBLE);
                    } else {
                        looperLayout.setVisibility(View.GONE);
                    }
                }

                // Each change reruns the T9 match in ContactsUtils and installs a new search
                // adapter over its current result list.
                if (!TextUtils.isEmpty(searchkey)) {
                    WeweApplication.inputHasNum = true;
                    ContactsUtils.getInstance().parseT9InputSearchContacts(searchkey);
                    sAdapter = new KeyboardSearchAdapter(ContactsUtils.getInstance().getSearchContacts(), mContext);
                    LogE("size=" + ContactsUtils.getInstance().getSearchContacts().size());
                    listView.setAdapter(sAdapter);
                    listView.invalidate();

                    // The area database is a static shared through HandlerUtil. It is opened on
                    // first need or after being closed, and onDestroy closes it.
                    if (HandlerUtil.locationDbUtil == null || !HandlerUtil.locationDbUtil.isOpen()) {
                        HandlerUtil.locationDbUtil = new CopyAndZipFileFromRaw(mContext);
                        HandlerUtil.locationDbUtil.open();
                    }
                    // Area lookup starts from three characters. Shorter input just clears the
                    // label. Each qualifying keystroke starts its own thread, which writes
                    // locationText and posts it to the main thread.
                    if (s.toString().length() > 2) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // International prefix, looked up by exact match in the asset file
                                // for lengths 3 to 6. For example, "00" plus a code at length 4
                                // replaces the length-3 result only when it finds a country;
                                // otherwise the old text stays. Lengths above 6 leave locationText
                                // unchanged.
                                if (s.toString().startsWith("00")) {
                                    if (s.toString().length() <= 6) {
                                        if (s.toString().length() == 3) {
                                            locationText = searchCountryOfPhone(s.toString());
                                        } else if (s.toString().length() > 3) {
                                            String text1 = locationText;
                                            locationText = searchCountryOfPhone(s.toString());
                                            if (TextUtils.isEmpty(locationText)) locationText = text1;
                                        }
                                        if (TextUtils.isEmpty(locationText)) locationText = "";
                                    }
                                } else if (s.toString().startsWith("0")) {
                                    // Area-code prefix, looked up only at lengths 3 and 4. At
                                    // length 4 a not-found answer (the chat_user_isnull string)
                                    // keeps the length-3 result.
                                    if (s.toString().length() < 5) {
                                        if (s.toString().length() == 3) {
                                            locationText = HandlerUtil.locationDbUtil.getAreaOfPhone(s.toString());
                                        } else if (s.toString().length() == 4) {
                                            String text1 = locationText;
                                            locationText = HandlerUtil.locationDbUtil.getAreaOfPhone(s.toString());
                                            if (mContext.getString(R.string.chat_user_isnull).equals(locationText))
                                                locationText = text1;
                                        }
                                        if (mContext.getString(R.string.chat_user_isnull).equals(locationText))
                                            locationText = getString(R.string.chat_user_isnull);
                                    }
                                } else if (s.toString().startsWith("1")) {
                                    // Prefixes starting with 1: length 3 asks for the phone type
                                    // and length 7 for the location. At length 11 the first seven
                                    // digits are used, so "13812345678" queries "1381234". Other
                                    // lengths keep the previous text.
                                    if (s.toString().length() == 3) {
                                        long start = System.currentTimeMillis();
                                        locationText = HandlerUtil.locationDbUtil.getPhoneType(s.toString());
                                        long end = System.currentTimeMillis();
                                        LogE("query:" + (end - start));
                                    } else if (s.toString().length() == 7) {
                                        locationText = HandlerUtil.locationDbUtil.getLocationOfPhone(s.toString());
                                    } else if (s.toString().length() == 11) {
                                        LogE("HandlerUtil.locationDbUtil+++++++++++" + HandlerUtil.locationDbUtil);
                                        locationText = HandlerUtil.locationDbUtil.getLocationOfPhone(s.toString().substring(0, 7));
                                    }
                                    if (mContext.getString(R.string.chat_user_isnull).equals(locationText))
                                        locationText = getString(R.string.chat_user_isnull);
                                } else {
                                    // Any other leading character shows the not-found string.
                                    locationText = getString(R.string.chat_user_isnull);
                                }
                                // Views may only be touched on the main thread, so the label
                                // update is posted through mHandler.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        phoneArea.setText(locationText);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        phoneArea.setText("");
                    }
                } else {
                    // Empty input resets the T9 state, puts the call-log adapter back and
                    // requeries with an empty condition.
                    WeweApplication.inputHasNum = false;
                    ContactsUtils.getInstance().parseT9InputSearchContacts(null);
                    listView.setAdapter(myCursorAdapter);
                    listView.invalidate();
                    dbManager.setInputCondition("");
                    dbManager.getGroups(myCursorAdapter.getQueryHandler());
                    listView.setVisibility(View.VISIBLE);
                    LogE("--------banner 3-------");
                }
            }
        });
        // Asks the host activity to show its keypad once the view setup is finished.
        activity.showKeyboardView();
    }

    /**
     * One handler for the title-bar entry, the input-row buttons, the scrolling notice and the ten
     * digit keys, bound by ButterKnife through the ids listed.
     */
    @OnClick({R.id.keybord_character_func, R.id.keybord_paste_btn, R.id.looperLayout, R.id.sendSMS, R.id.clear_text,
            R.id.addContact, R.id.newContact, R.id.titlebar_iv_right, R.id.keyboard_number_0, R.id.keyboard_number_1,
            R.id.keyboard_number_2, R.id.keyboard_number_3, R.id.keyboard_number_4, R.id.keyboard_number_5,
            R.id.keyboard_number_6, R.id.keyboard_number_7, R.id.keyboard_number_8, R.id.keyboard_number_9
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Goto type "1" maps the keyword in gotoUrl to item1Url, item2Url or item3Url, or to
            // the settings screen. Type "2" opens gotoUrl directly. Type "3" starts the sign-in
            // flow only when the ad's name is the literal shown. Reads adBean, so it relies on
            // getTitleAdSuccess having run first.
            case R.id.titlebar_iv_right:
                if (!isFastClick()) {
                    String gotoTypeTR = adBean.getGotoType();
                    if (gotoTypeTR.equals("1")) {//应用内url
                        String gotoType1 = adBean.getGotoUrl();
                        if (gotoType1.equals("recharge")) {//充值
                            if (!TextUtils.isEmpty(item1Url)) {
                                Intent intent1 = new Intent(getActivity(), WebActivity.class);
                                // The page URL gets GlobalConstant.H5_params() appended. The
                                // external URL in branch "2" is passed as it is.
                                intent1.putExtra("URL", item1Url + GlobalConstant.H5_params());
                                intent1.putExtra("TITLE", " ");
                                startActivity(intent1);
                            }
                        } else if (gotoType1.equals("getmoney")) {
                            //领现
                            if (!TextUtils.isEmpty(item2Url)) {
                                Intent intent1 = new Intent(getActivity(), WebActivity.class);
                                intent1.putExtra("URL", item2Url + GlobalConstant.H5_params());
                                intent1.putExtra("TITLE", " ");
                                startActivity(intent1);
                            }
                        } else if (gotoType1.equals("systemset")) {//系统设置
                            goActivity(SettingActivity.class);
                        } else if (gotoType1.equals("welcome")) {//欢迎
                            if (!TextUtils.isEmpty(item3Url)) {
                                Intent intent1 = new Intent(getActivity(), WebActivity.class);
                                intent1.putExtra("URL", item3Url + GlobalConstant.H5_params());
                                intent1.putExtra("TITLE", " ");
                                startActivity(intent1);
                            }
                        }
                    } else if (gotoTypeTR.equals("2")) {//外部url
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("URL", adBean.getGotoUrl());
                        intent.putExtra("TITLE", " ");
                        startActivity(intent);
                    } else if (gotoTypeTR.equals("3")) {//签到倒计时
                        String gotoType3 = adBean.getName();
                        if (gotoType3.equals("签到")) {
                            SignBefore();
                        }
                    }
                }
                break;
            case R.id.addContact://添加现有联系人
                // INSERT_OR_EDIT with the contact item type lets the user pick an existing
                // contact. The typed number is added as a work phone.
                Intent intent_editContact = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent_editContact.setType("vnd.android.cursor.item/contact");
                intent_editContact.putExtra(ContactsContract.Intents.Insert.PHONE, inputPhone.getText().toString());
                intent_editContact.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                MobclickAgent.onEvent(mContext, "addtoexistingcontact");
                MyUtils.appStatistic("addtoexistingcontact", "Dial_Fragment", "添加到现有联系人", "addtoexistingcontact");
                startActivity(intent_editContact);
                break;
            case R.id.newContact://新建联系人
                // Opens the system new-contact screen with the typed number filled in.
                Intent intent_newContact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent_newContact.putExtra(ContactsContract.Intents.Insert.PHONE, inputPhone.getText().toString());
                MobclickAgent.onEvent(mContext, "creatnewcontack");
                MyUtils.appStatistic("creatnewcontack", "Dial_Fragment", "新建联系人", "creatnewcontack");
                startActivity(intent_newContact);
                break;
            case R.id.sendSMS:
                // An smsto: URI with the typed number opens an SMS composer addressed to it.
                Intent intent_sendSMS = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + inputPhone.getText().toString()));
                MobclickAgent.onEvent(mContext, "sendmessages");
                MyUtils.appStatistic("sendmessages", "Dial_Fragment", "发送短信", "sendmessages");
                startActivity(intent_sendSMS);
                break;
            case R.id.keyboard_number_0:
                // Each digit key plays its sound before appendKey changes the text, which in turn
                // fires the TextWatcher search.
                playtone(0);
                appendKey("0");
                break;
            case R.id.keyboard_number_1:
                playtone(1);
                appendKey("1");
                break;
            case R.id.keyboard_number_2:
                playtone(2);
                appendKey("2");
                break;
            case R.id.keyboard_number_3:
                playtone(3);
                appendKey("3");
                break;
            case R.id.keyboard_number_4:
                playtone(4);
                appendKey("4");
                break;
            case R.id.keyboard_number_5:
                playtone(5);
                appendKey("5");
                break;
            case R.id.keyboard_number_6:
                playtone(6);
                appendKey("6");
                break;
            case R.id.keyboard_number_7:
                playtone(7);
                appendKey("7");
                break;
            case R.id.keyboard_number_8:
                playtone(8);
                appendKey("8");
                break;
            case R.id.keyboard_number_9:
                playtone(9);
                appendKey("9");
                break;
            case R.id.looperLayout:
                // Ignored when tapped within 800 ms of the last isFastClick call. Otherwise the
                // notice currently shown picks the entry in adList, and only goto type "2" opens a
                // page.
                if (isFastClick()) {
                } else {
                    MobclickAgent.onEvent(mContext, "scrollmessage");
                    MyUtils.appStatistic("scrollmessage", "Dial_Fragment", "滚动消息", "scrollmessage");
                    if (loopers.size() > 0) {
                        String gotoType = adList.get(looperTextView.getCurTipIndex()).getGotoType();
                        if (gotoType.equals("1")) {//应用内url
                            String gotoType1 = adList.get(looperTextView.getCurTipIndex()).getGotoUrl();
                            if (gotoType1.equals("recharge")) {//充值
                            } else if (gotoType1.equals("getmoney")) {//领现
                            } else if (gotoType1.equals("systemset")) {//系统设置
                            } else if (gotoType1.equals("welcome")) {//欢迎
                            }
                        } else if (gotoType.equals("2")) {
                            ToastUtil.showToast(loopers.get(looperTextView.getCurTipIndex()));
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("URL", adList.get(looperTextView.getCurTipIndex()).getGotoUrl());
                            intent.putExtra("TITLE", " ");
                            MobclickAgent.onEvent(mContext, "scrollmessagetime");
                            MyUtils.appStatistic("scrollmessagetime", "Dial_Fragment", "滚动消息详情", "scrollmessagetime");
                            startActivity(intent);
                        } else if (gotoType.equals("3")) {//签到倒计时
                        }
                    }
                }
                break;
            case R.id.clear_text://删除键
                // Setting empty text fires afterTextChanged, which hides the call button and
                // restores the call-log list.
                inputLayout.setVisibility(View.GONE);
                phoneArea.setText("");
                inputPhone.setText("");
                break;
            case R.id.keybord_character_func://功能弹窗
                showFuntionDialog();
                break;
            case R.id.keybord_paste_btn:
                pasteToResult();
                break;
            default:
                break;
        }
    }

    /**
     * Results of the last SignBefore response. They persist between calls and feed Sign: both
     * false leads to androidSign, ordinary only to the reward ad list, and video true to the
     * all-done message.
     */
    private boolean ordinarySign = false;
    private boolean videoSign = false;

    //领取普通签到奖励&领取全部签到奖励
    private void SignBefore() {
        // Shows a loading dialog, reads the sign status and passes it to Sign. A non-null body
        // sets ordinarySign to true; item4 equal to "0" leaves videoSign false, and any other
        // value sets it true. With a null body the fields keep their earlier values, which start
        // as false and false.
        DialogUtil.createStatusDialog(mContext, 1, getString(R.string.loading));
        OkGo.<String>get(ApiConstant.getUserSign)
                .tag(this)
                .params("userId", MyUtils.getInfo("weweId"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String body = response.body();
                        if (body != null) {
                            UserSignModel model = gson.fromJson(body, UserSignModel.class);
                            String url0 = model.getData().getItem4();
                            ordinarySign = true;//是否可以签到
                            if (url0.equals("0")) {
                                minutes1 = model.getData().getItem5();
                                WeweApplication.getSpfModePrivate().edit().putString("today_sign_reward", minutes1).apply();
                                videoSign = false;//普通签到未签
                            } else {
                                videoSign = true;//普通签到已签 但是视频未签
                                minutes1 = model.getData().getItem5();
                                minutes2 = model.getData().getItem6();
                            }

                        }
                        // The loading dialog closes before Sign, because androidSign opens its
                        // own.
                        DialogUtil.destroy();
                        Sign(ordinarySign, videoSign);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.destroy();
                        DialogUtil.createStatusDialog(mContext, 0, "request_error");
                    }
                });
    }

    /**
     * The three ifs are checked separately. (false,false) signs in, (true,false) fetches the ad
     * set, and any call with the video flag true shows the all-done result.
     */
    private void Sign(boolean isOrdinarySigned, boolean isVideoSigned) {
        LoggerUtil.E("o=" + isOrdinarySigned + ",v=" + isVideoSigned);
        if (!isOrdinarySigned && !isVideoSigned) {//普通签到
            androidSign(1);
        }
        if (isOrdinarySigned && !isVideoSigned) {//速获奖励
            showSignedAd(1, "");
        }
        if (isVideoSigned) {//全部签到完成
            // These three values are cached by handleData for type 2. Without a stored icon only a
            // centred toast appears.
            String icoUrl = WeweApplication.getSpfModePrivate().getString("allSignFinished_icoUrl", "");
            String gotoUrl = WeweApplication.getSpfModePrivate().getString("allSignFinished_gotoUrl", "");
            String gotoType = WeweApplication.getSpfModePrivate().getString("allSignFinished_gotoType", "");
            if (!TextUtils.isEmpty(icoUrl)) {
                Log.e("mira", icoUrl);
                DialogUtil.createSignedDialog(getActivity(), mContext, icoUrl, gotoUrl, gotoType, "", getString(R.string.sing_reward_2, minutes2), "", 2);
            } else {
                ToastUtil.showCenterToast(getString(R.string.all_sign_finished));
            }
        }
    }

    //请求签到接口并且弹出“签到后广告合集”
    private void androidSign(int type) {
        // Posts the stored account name, password and phone with channel, language and version.
        // Type 1 adds signType 1 and empty sign fields.
        DialogUtil.createStatusDialog(mContext, 1, "正在签到...");
        SharedPreferences spf = WeweApplication.getSpfModePrivate();
        String weweid = StringUtil.parseName(spf.getString("account_username", ""));
        String phone = spf.getString("local_phone", "");
        int version = VersionUtil.getVersionCode(mContext, getClass());
        String password = spf.getString("account_password", "");
        HttpParams params = new HttpParams();
        params.put("channel", VersionUtil.getMarketCode(mContext, getClass()));
        params.put("lau", MyUtils.getInfo("lau"));
        params.put("pass", password);
        params.put("plat", "android");
        params.put("userId", weweid);
        params.put("userPhone", phone);
        params.put("version", version);
        if (type == 1) {
            params.put("signType", 1);
            params.put("sign", "");
            params.put("signTran", "");
        }
        OkGo.<String>post(ApiConstant.sign)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Gson gson = new Gson();
                        signModel model = gson.fromJson(body, signModel.class);
                        // Code "1" stores the reward and posts a sticky "updateAccount" event. It
                        // then fetches the ad set and refreshes the title icon. The status dialog
                        // stays open until showSignedAd's response closes it.
                        if (model.getCode().equals("1")) {
                            String minutes = model.getData();
                            WeweApplication.getSpfModePrivate().edit().putString("today_sign_reward", minutes).apply();
                            EventBus.getDefault().postSticky(new MessageEvent("updateAccount"));
                            MobclickAgent.onEvent(mContext, "dailycheckin");
                            MyUtils.appStatistic("dailycheckin", "WebActivity", "日常签到", "dailycheckin");
                            //2.弹出“签到后广告合集”
                            showSignedAd(1, "");
                            //3.变色
                            getSignInfo(adBean);
                        } else {
                            DialogUtil.destroy();
                            DialogUtil.createStatusDialog(mContext, 3, model.getData());
                            MobclickAgent.onEvent(mContext, "signinerror");
                            MyUtils.appStatistic("signinerror", "WebActivity", "签到失败", "signinerror");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.destroy();
                        DialogUtil.createStatusDialog(mContext, 3, "签到失败");
                        MobclickAgent.onEvent(mContext, "signinerror");
                        MyUtils.appStatistic("signinerror", "WebActivity", "签到失败", "signinerror");
                    }
                });
    }

    //获取"签到后广告合集"
    private void showSignedAd(int type, String baseString) {
        String weweid = StringUtil.parseName(WeweApplication.getSpfModePrivate().getString("account_username", ""));
        int version = VersionUtil.getVersionCode(mContext, getClass());
        String typeList = type == 1 ? "50,51,52,53" : "55,56";
        OkGo.<String>get(ApiConstant.getAdList)
                .tag(this)
                .params("userId", weweid)
                .params("channel", VersionUtil.getMarketCode(mContext, getClass()))
                .params("version", version)
                .params("plat", "android")
                .params("type", typeList)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String body = response.body();
                        // Closes the dialog left open by androidSign or getWatchVideoReward,
                        // whether or not the body parses.
                        DialogUtil.destroy();
                        if (body != null) {
                            AdListModel model = gson.fromJson(body, AdListModel.class);
                            if (model.getCode().equals("1")) {
                                handleData(model, type, baseString);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.destroy();
                    }
                });
    }

    /**
     * Walks every entry, so a later entry with the same code overrides an earlier one. Nothing is
     * shown for an empty list. After the loop exactly one signed dialog opens with the collected
     * texts and the given type.
     */
    private void handleData(AdListModel model, int type, String text2) {
        int length = model.getData().size();
        if (length > 0) {
            //解析
            String target_icoUrl = "", target_gotoUrl = "", target_gotoType = "", target_allSignedDesc = "", target_watchAd_signedTip = "", target_watchAD_textTop = "";
            for (int i = 0; i < length; i++) {
                AdListModel.DataBean bean = model.getData().get(i);
                String code = bean.getType();
                if (type == 1) {
                    if (code.equals("50")) {
                        if (bean.getIcoUrl() != null) {
                            target_icoUrl = bean.getIcoUrl();
                        }
                        if (bean.getGotoUrl() != null) {
                            target_gotoUrl = bean.getGotoUrl();
                        }
                        target_gotoType = bean.getGotoType();
                    } else if (code.equals("51")) {
                        // The placeholder is replaced with the stored today_sign_reward,
                        // defaulting to "0". With a stored value of 5, a name containing {分钟}
                        // shows 5 in its place.
                        target_watchAd_signedTip = bean.getName().replace("{分钟}", WeweApplication.getSpfModePrivate().getString("today_sign_reward", "0"));
                    } else if (code.equals("52")) {
                        target_allSignedDesc = bean.getName();
                    } else if (code.equals("53")) {
                        target_watchAD_textTop = bean.getName();
                    }
                } else {
                    // Type 2 stores the icon, goto URL and goto type in preferences so a later
                    // Sign can show the all-done dialog offline. Every entry also sets the
                    // description to text2, the server text from getWatchVideoReward.
                    if (code.equals("55")) {
                        if (bean.getIcoUrl() != null) {
                            target_icoUrl = bean.getIcoUrl();
                            WeweApplication.getSpfModePrivate().edit().putString("allSignFinished_icoUrl", target_icoUrl).apply();
                        }
                        if (bean.getGotoUrl() != null) {
                            target_gotoUrl = bean.getGotoUrl();
                            WeweApplication.getSpfModePrivate().edit().putString("allSignFinished_gotoUrl", target_gotoUrl).apply();
                        }
                        target_gotoType = bean.getGotoType();
                        WeweApplication.getSpfModePrivate().edit().putString("allSignFinished_gotoType", target_gotoType).apply();
                        target_allSignedDesc = text2;
                    } else if (code.equals("56")) {
                        target_watchAd_signedTip = bean.getName();
                        target_allSignedDesc = text2;
                    } else {
                        target_allSignedDesc = text2;
                    }
                }
            }
            DialogUtil.createSignedDialog(getActivity(), mContext, target_icoUrl, target_gotoUrl, target_gotoType, target_watchAd_signedTip, target_allSignedDesc, target_watchAD_textTop, type);
            android.util.Log.e("Mira", "看广告结束后=" + target_watchAd_signedTip + ",,text2=" + target_allSignedDesc);
        }
    }


    /**
     * Runs on the main thread. "showAdFinishDialog_Home_Activity" claims the video reward.
     * "load_call_log" repeats checkPermission's granted branch when READ_CALL_LOG is held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("showAdFinishDialog_Home_Activity")) {
            getWatchVideoReward();
        }
        if (event.getMessage().equals("load_call_log")) {
            if (SoulPermission.getInstance().checkSinglePermission(Manifest.permission.READ_CALL_LOG).isGranted()) {
                // keyboard_init_flag defaults to true, so the very first time no query runs here.
                // It is then stored as false, so later runs query. onResume's REFRESH_DATA message
                // queries in any case.
                if (!spf.getBoolean("keyboard_init_flag", true)) {
                    dbManager.getGroups(myCursorAdapter.getQueryHandler());
                }
                SharedPreferences.Editor edit = spf.edit();
                edit.putBoolean("keyboard_init_flag", false);
                edit.apply();

                listView.setAdapter(myCursorAdapter);
                // Publishing mHandler lets other code send REFRESH_DATA to reload the call log.
                HandlerUtil.refreshCallLogHandler = mHandler;
                // The return value is discarded; the call is made only for whatever getInstance
                // does on first use.
                ContactsUtils.getInstance();
            }
        }

    }

    //获取广告奖励
    private void getWatchVideoReward() {
        DialogUtil.createStatusDialog(mContext, 1, "");
        HttpParams params = new HttpParams();
        params.put("pass", MyUtils.getInfo("pwd"));
        params.put("userId", MyUtils.getInfo("weweId"));
        params.put("channel", VersionUtil.getMarketCode(mContext, getClass()));
        params.put("version", MyUtils.getInfo("version"));
        params.put("plat", "android");
        params.put("lau", MyUtils.getInfo("lau"));
        params.put("signType", "2");
        params.put("userPhone", MyUtils.getInfo("userPhone"));
        OkGo.<String>get(ApiConstant.getSignVideoResult)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String body = response.body();
                        DialogUtil.destroy();
                        if (body != null) {
                            Bean bean = gson.fromJson(body, Bean.class);
                            if (bean.getCode().equals("1")) {
                                showSignedAd(2, bean.getData());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.destroy();
                    }
                });
    }

    //键盘右上角工具
    private void showFuntionDialog() {
        // Opens a bottom dialog with four tool entries. The first two are guarded by
        // MyUtils.isFastClick, not by this class's isFastClick, and each entry dismisses the
        // dialog after it navigates.
        MobclickAgent.onEvent(mContext, "tools");
        MyUtils.appStatistic("tools", "Dial_Fragment", "工具", "tools");
        View ins = View.inflate(mContext, R.layout.dialog_keyboard_funtion, null);
        final Dialog dialog = new Dialog(mContext, R.style.Dialog);
        LinearLayout goOneKeyCall = ins.findViewById(R.id.goOneKeyCall);
        LinearLayout goCloudContact = ins.findViewById(R.id.goCloudContact);
        LinearLayout goCallRecord = ins.findViewById(R.id.goCallRecord);
        LinearLayout goCallSetting = ins.findViewById(R.id.goCallSetting);
        ImageView closeFuntionDialog = ins.findViewById(R.id.closeFuntionDialog);
        //1.一键拨号
        goOneKeyCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyUtils.isFastClick()) {
                    goActivity(OneTouchDialingActivity.class);
                    dialog.dismiss();
                }
            }
        });
        //2.云通讯录
        goCloudContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyUtils.isFastClick()) {
                    Intent intent = new Intent(mContext, CloudContactsActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        //3.通话记录
        goCallRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissionAndJumpToCallRecordsActivity(dialog);
            }
        });
        //4.通话设置
        goCallSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(CallStyleSettingActivity.class);
                dialog.dismiss();
            }
        });
        closeFuntionDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(ins);
        Window window = dialog.getWindow();

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height, docked at the
        // bottom with the bottom animation.
        window.setLayout(-1, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        dialog.show();
    }

    /**
     * Opens call records straight away when READ_EXTERNAL_STORAGE is held. Otherwise it shows an
     * explanation first and then requests read and write storage. On grant it opens the screen,
     * posts "initDb" and closes the tools dialog.
     */
    private void getPermissionAndJumpToCallRecordsActivity(Dialog dialog) {
        if (SoulPermission.getInstance().checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE).isGranted()) {
            goActivity(CallRecordsActivity.class);
        } else {
            new AlertDialog.Builder(getActivity(), R.style.PermissionTipDialog)
                    .setTitle("存储空间权限")
                    .setMessage("请授予存储空间权限，以便存储录音文件。")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    new CheckRequestPermissionsListener() {
                                        @Override
                                        public void onAllPermissionOk(Permission[] allPermissions) {
                                            goActivity(CallRecordsActivity.class);
                                            EventBus.getDefault().post(new MessageEvent("initDb"));
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onPermissionDenied(Permission[] refusedPermissions) {
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {

                        }
                    })
                    .create().show();
        }

    }

    /**
     * Inserts at the cursor, or appends when there is no selection or the cursor is at the end.
     * For "123" with the cursor at 1, pressing 9 gives "1923". The input row is made visible in
     * case it was hidden by clear.
     */
    private void appendKey(String number) {
        vibrator.vibrate(16L);
        inputLayout.setVisibility(View.VISIBLE);
        int cursor = inputPhone.getSelectionStart();
        Editable ea = inputPhone.getEditableText();//获取EditText的文字
        if (cursor < 0 || cursor >= ea.length()) {
            ea.append(number);
        } else {
            ea.insert(cursor, number);
        }

    }

    @Override
    protected void initData() {
        // Starts the link request first. dbManager and myCursorAdapter are then created before
        // checkPermission, because its granted branch queries through them.
        getDes();
        keyboardNumber0.setOnLongClickListener(this);
        keyboardNumber1.setOnLongClickListener(this);
        keyboardNumber2.setOnLongClickListener(this);
        keyboardNumber3.setOnLongClickListener(this);
        keyboardNumber4.setOnLongClickListener(this);
        keyboardNumber5.setOnLongClickListener(this);
        keyboardNumber6.setOnLongClickListener(this);
        keyboardNumber7.setOnLongClickListener(this);
        keyboardNumber8.setOnLongClickListener(this);
        keyboardNumber9.setOnLongClickListener(this);
        //加载本地电话记录
        dbManager = new HistoryCallDbManager(mContext);
        // The adapter starts with no cursor; the query handler from getQueryHandler fills it when
        // getGroups results arrive.
        myCursorAdapter = new KeyboardCursorAdapter(null, getActivity(), dbManager);
        // Until call-log rows exist the banner stands in for the empty list.
        listView.setEmptyView(banner);

        //加载滚动公告信息
        getTitlead();
        getad();
        checkPermission();

    }

    /**
     * With READ_CALL_LOG held, the call log is loaded as in the event handler. Without it, a tip
     * bar appears whose text asks for the permission and whose close button hides it.
     */
    private void checkPermission() {
        Log.e("mira", "checkPermission");
        if (SoulPermission.getInstance().checkSinglePermission(Manifest.permission.READ_CALL_LOG).isGranted()) {
            Log.e("mira", "checkPermission  1");
            if (!spf.getBoolean("keyboard_init_flag", true)) {
                dbManager.getGroups(myCursorAdapter.getQueryHandler());
            }
            SharedPreferences.Editor edit = spf.edit();
            edit.putBoolean("keyboard_init_flag", false);
            edit.apply();
            listView.setAdapter(myCursorAdapter);

            HandlerUtil.refreshCallLogHandler = mHandler;
            ContactsUtils.getInstance();
        } else {
            Log.e("mira", "checkPermission  2");
            permissionTips.setVisibility(View.VISIBLE);
            permissionTipsAddListener();
        }
    }

    /**
     * Asks for READ_CALL_LOG after an explanation. On denial it sends the user to the app settings
     * and, on return, loads the call log if the permission is now held. It also shows the banner
     * and hides the list straight away, before the user comes back.
     */
    private void getPermission() {
        new AlertDialog.Builder(getActivity(), R.style.PermissionTipDialog)
                .setTitle("“微微”希望获取通话记录权限")
                .setMessage(R.string.permission_calllog_denied_tips1)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.READ_CALL_LOG,
                                new CheckRequestPermissionListener() {
                                    @Override
                                    public void onPermissionOk(Permission permission) {
                                        permissionTips.setVisibility(View.GONE);
                                        if (!spf.getBoolean("keyboard_init_flag", true)) {
                                            dbManager.getGroups(myCursorAdapter.getQueryHandler());
                                        }
                                        SharedPreferences.Editor edit = spf.edit();
                                        edit.putBoolean("keyboard_init_flag", false);
                                        edit.apply();
                                        listView.setAdapter(myCursorAdapter);
                                        HandlerUtil.refreshCallLogHandler = mHandler;
                                        ContactsUtils.getInstance();
                                    }

                                    @Override
                                    public void onPermissionDenied(Permission permission) {
                                        SoulPermission.getInstance().goApplicationSettings(new GoAppDetailCallBack() {
                                            @Override
                                            public void onBackFromAppDetail(Intent data) {
                                                if (SoulPermission.getInstance().checkSinglePermission(Manifest.permission.READ_CALL_LOG).isGranted()) {
                                                    listView.setAdapter(myCursorAdapter);
                                                    HandlerUtil.refreshCallLogHandler = mHandler;
                                                    ContactsUtils.getInstance();
                                                }
                                            }
                                        });
                                        banner.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }
                                });
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    private void permissionTipsAddListener() {
        tvPermissionTips.setOnClickListener(view -> {
            getPermission();
        });
        closePermissionTips.setOnClickListener(view -> {
            permissionTips.setVisibility(View.GONE);
        });
    }

    /**
     * A SoundPool of at most 10 streams on the system stream. The ten key samples are loaded with
     * priority 0 and stored by digit for play().
     */
    private void initTone() {
        am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        spool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 80);
        soundMap.put(1, spool.load(mContext, R.raw.k_1, 0));
        soundMap.put(2, spool.load(mContext, R.raw.k_2, 0));
        soundMap.put(3, spool.load(mContext, R.raw.k_3, 0));
        soundMap.put(4, spool.load(mContext, R.raw.k_4, 0));
        soundMap.put(5, spool.load(mContext, R.raw.k_5, 0));
        soundMap.put(6, spool.load(mContext, R.raw.k_6, 0));
        soundMap.put(7, spool.load(mContext, R.raw.k_7, 0));
        soundMap.put(8, spool.load(mContext, R.raw.k_8, 0));
        soundMap.put(9, spool.load(mContext, R.raw.k_9, 0));
        soundMap.put(0, spool.load(mContext, R.raw.k_0, 0));

    }

    /**
     * Requests ad type 1 through the presenter; the result comes back in getTitleAdSuccess or
     * getTitleAdFailed.
     */
    private void getTitlead() {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", VersionUtil.getMarketCode(getActivity(), getClass()));
        params.put("plat", "android");
        params.put("type", 1);
        params.put("userId", StringUtil.parseName(spfprv.getString("account_username", "")));
        params.put("version", VersionUtil.getVersionCode(getActivity(), getClass()));
        params.put("phone", MyUtils.getInfo("userPhone"));
        presenter.getTitleAd(params);
    }

    /**
     * Requests ad type 2, the scrolling notices; the result comes back in getAdSuccess.
     */
    private void getad() {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", VersionUtil.getMarketCode(getActivity(), getClass()));
        params.put("plat", "android");
        params.put("type", 2);
        params.put("userId", StringUtil.parseName(spfprv.getString("account_username", "")));
        params.put("version", VersionUtil.getVersionCode(getActivity(), getClass()));
        presenter.getAd(params);
    }

    /**
     * Row detail listener. Only the call_detail_btn id reacts, opening the detail screen for the
     * number given at construction.
     */
    private class WeweClickListener implements View.OnClickListener {

        String number = "";

        WeweClickListener(String phone) {
            number = phone;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.call_detail_btn:
                    Intent detail = new Intent(mContext, ContactOrCallDetailActivity.class);
                    detail.putExtra("PHONE", number);
                    mContext.startActivity(detail);
                    break;
            }
        }
    }

    //泡泡
    private void initPopupWindow(TextView callNumberTextView, String phoneNumber) {

        // Inflates the single-action popup without a parent. Focus is needed so the popup can take
        // the touch that closes it.
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.pupwindow_view_longclick_callfragment, null, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Width is 30% and height 10% of the screen width, so on a 1080-pixel-wide screen it is
        // 324 by 108 pixels.
        mPopupWindow = new PopupWindow(view, (int) (screenDispaly[0] * 0.3), (int) (screenDispaly[0] * 0.1));
        //设置SelectPicPopupWindow弹出窗体可点击
        mPopupWindow.setFocusable(true);
        //设置点击窗口外边窗口不消失
        mPopupWindow.setOutsideTouchable(false);
        // Any touch on the popup content closes it. Returning false lets the touch continue to the
        // delete button's click.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                closePopupWindow();
                return false;
            }
        });
        TextView right = ((TextView) view.findViewById(R.id.right));

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                deleteCalllog(callNumberTextView);
            }
        });
    }

    /**
     * Requests WRITE_CALL_LOG with a rationale; the adapter's runnable retries this same method.
     * On grant, the number tagged on the row's name view is deleted from the call log.
     */
    private void deleteCalllog(final TextView phoneNumber) {
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.WRITE_CALL_LOG,
                new CheckPermissionWithRationaleAdapter(mContext.getResources().getString(R.string.permission_calllog_denied_tips),
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteCalllog(phoneNumber);
                            }
                        }) {
                    @Override
                    public void onPermissionOk(Permission p) {
                        if (phoneNumber != null) {
                            if (phoneNumber.getTag() != null) {
                                String number = phoneNumber.getTag().toString().trim();
                                // sqlEscapeString wraps the number in single quotes and doubles
                                // any inside, so 123 becomes number='123'.
                                String selection = "number=" + DatabaseUtils.sqlEscapeString(number);
                                dbManager.deleteGroup(myCursorAdapter.getQueryHandler(), selection);
                            }
                        }
                    }
                });
    }

    /**
     * Dismisses only a popup that is showing and then drops the reference; initPopupWindow builds
     * a new one on each long press.
     */
    private void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner that onPause stopped, then queues REFRESH_DATA to reload the call
        // log.
        banner.start();
        //这里刷新下，也可以在主界面不适合当前视图，按hone键不销毁界面的时候返回显示内容
        Message msg = new Message();
        msg.what = REFRESH_DATA;
        mHandler.sendMessage(msg);
        // Reloads the key-sound setting with all spaces removed and splits it into charList, so a
        // change made on the settings screen applies on return.
        testMusic = spf.getString("musicNowNum", "").trim().replace(" ", "");
        charList.clear();
        getString(testMusic);
        //拨号快捷(拿到集合)
        List<OneKeyNumber> temp = dataSave.getDataList(WeweApplication.OneKey_List_name, OneKeyNumber.class);
        if (temp != null) {
            listOneKey = temp;
        }

        // Clears a typed number on return unless toCallStyleSettingActivityFromDialog is set.
        if (!TextUtils.isEmpty(inputPhone.getText()) && !WeweApplication.toCallStyleSettingActivityFromDialog) {
            inputPhone.setText("");
        }

        if (isSign) {
            getSignInfo(adBean);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.pause();
    }


    /**
     * Toggles the keypad area and records the state in WeweApplication.KeyPadIsShow. It does
     * nothing while linear is null.
     */
    public void showHideKeyboard(boolean isShow) {
        if (linear != null) {
            if (isShow) {
                linear.setVisibility(View.VISIBLE);
                WeweApplication.KeyPadIsShow = true;
            } else {
                linear.setVisibility(View.GONE);
                WeweApplication.KeyPadIsShow = false;
            }
        }
    }


    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, here the
     * thread that constructs the fragment.
     */
    public final class MHandler extends Handler {
        public MHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clears the field, the stored location and the area label, with a 20 ms buzz.
                case 274://清空
                    //振动一下
                    vibrator.vibrate(20L);
                    inputPhone.setText("");
                    locationText = "";
                    phoneArea.setText("");
                    break;
                // Deletes the character before the cursor: "123" with the cursor at 3 becomes
                // "12". A cursor at 0 removes nothing. The buzz happens only when the text is not
                // blank.
                case 273: {//删除
                    String fix = inputPhone.getText().toString();
                    if (!"".equals(fix.trim())) {
                        vibrator.vibrate(16L);
                    }
                    if (fix != null && fix.length() > 0) {
                        int cursor = inputPhone.getSelectionStart();
                        if (cursor > 0) {
                            inputPhone.getText().delete(cursor - 1, cursor);
                        }
                    }
                    break;
                }
                // Dials the whole field text and keeps it in calledPhone for doCallBack. An empty
                // field is ignored.
                case 276://拨号
                    if (!TextUtils.isEmpty(inputPhone.getText().toString())) {
                        calledPhone = inputPhone.getText().toString();
                        if (LinphoneManager.getInstance() == null) {
                            LinphoneManager.createAndStart(mContext);
                        }
                        LinphoneManager.getInstance().newOutgoingCall(calledPhone, mContext);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Goto type "3" marks the sign-in entry and loads its icon according to sign status. Any other
     * type loads the ad icon directly, except for channel code 212, which returns before the icon
     * is shown.
     */
    @Override
    public void getTitleAdSuccess(AdBean adBean1) {
        if (adBean1 != null) {
            adBean = adBean1;
            LoggerUtil.E("mira--->adBean=" + adBean.toString());
            if (adBean.getGotoType().equals("3")) {
                getSignInfo(adBean);
                isSign = true;
            } else {
                if (VersionUtil.getChannel(mContext, 0).equals("212")) return;
                Glide.with(this).load(adBean1.getIcoUrl()).into(titlebarIvRight);
                titlebarIvRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the sign status. item1 equal to "0" loads the ad's icoUrl; any other value loads the
     * image from its packgeName field. The icon is shown except for channel code 212.
     */
    private void getSignInfo(AdBean adBean) {
        OkGo.<String>get(ApiConstant.getUserSign)
                .tag(this)
                .params("userId", MyUtils.getInfo("weweId"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String body = response.body();
                        if (body != null) {
                            UserSignModel model = gson.fromJson(body, UserSignModel.class);
                            String url0 = model.getData().getItem1();
                            if (url0.equals("0")) {
                                Glide.with(Dial_Fragment.this).load(adBean.getIcoUrl()).into(titlebarIvRight);
                            } else {
                                Glide.with(Dial_Fragment.this).load(adBean.getPackgeName()).into(titlebarIvRight);
                            }
                            if (!VersionUtil.getChannel(mContext, 0).equals("212"))
                                titlebarIvRight.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void getTitleAdFailed(String s) {

    }

    /**
     * Keeps the list for click lookups and feeds each ad name to the looping text view in the same
     * order.
     */
    @Override
    public void getAdSuccess(List<AdBean> datas) {
        adList = datas;
        if (datas.size() > 0) {
            for (AdBean adBean : datas) {
                loopers.add(adBean.getName());
                LogE(adBean.getName());
            }
            looperTextView.setAcrivity(getActivity());
            looperTextView.setTipList(loopers);
        }
    }

    @Override
    public void getAdFailed(String s) {

    }

    /**
     * Key 0 inserts "+" and consumes the long press. Keys 1–9 dial speed-dial slots 0–8 and return
     * false, so the long press is not reported as consumed.
     */
    @Override
    public boolean onLongClick(View view) {

        switch (view.getId()) {
            case R.id.keyboard_number_0:
                appendKey("+");
                return true;
            case R.id.keyboard_number_1:
                FixedDialingNumber(0);
                break;
            case R.id.keyboard_number_2:
                FixedDialingNumber(1);
                break;
            case R.id.keyboard_number_3:
                FixedDialingNumber(2);
                break;
            case R.id.keyboard_number_4:
                FixedDialingNumber(3);
                break;
            case R.id.keyboard_number_5:
                FixedDialingNumber(4);
                break;
            case R.id.keyboard_number_6:
                FixedDialingNumber(5);
                break;
            case R.id.keyboard_number_7:
                FixedDialingNumber(6);
                break;
            case R.id.keyboard_number_8:
                FixedDialingNumber(7);
                break;
            case R.id.keyboard_number_9:
                FixedDialingNumber(8);
                break;
            default:
                break;

        }

        return false;
    }

    /**
     * 快捷
     *
     * @param array
     */
    private boolean FixedDialingNumber(int array) {
        if (listOneKey != null && listOneKey.size() > 0 && !TextUtils.isEmpty(listOneKey.get(array).getContactPhone())) {
            inputPhone.setText(listOneKey.get(array).getContactPhone());
            inputPhone.setSelection(listOneKey.get(array).getContactPhone().length());
            //发起通话
            if (LinphoneManager.getInstance() == null) {
                LinphoneManager.createAndStart(mContext);
            }
            LinphoneManager.getInstance().newOutgoingCall(listOneKey.get(array).getContactPhone(), mContext);
            return true;
        }
        return false;
    }


    /**
     * Passes the last dialed number and the current call info to LinphoneManager, and returns
     * early when no manager exists.
     */
    public void doCallBack() {
        if (LinphoneManager.getInstance() == null)
            return;
        LinphoneManager.getInstance().getNumberAndTime(calledPhone, LinphoneManager.getInstance().getCurrentCallInfo(), true, mContext);
    }

    /**
     * Splits the string into one-character strings, so "a12" adds "a", "1" and "2" to charList.
     */
    private void getString(String test) {
        if (!TextUtils.isEmpty(test)) {
            char[] cr = test.toCharArray();
            for (int i = 0; i < cr.length; i++) {
                charList.add(cr[i] + "");
            }
        }
    }


    /**
     * The literal "无" mutes key sounds, and "系统" or "无TXT文件错误" uses the system DTMF tone.
     * Otherwise the next digit from the setting is played whatever key was pressed. With "x123",
     * successive presses play 1, 2, 3, then wrap to 1. Non-digits are skipped but still use up a
     * press, and a setting shorter than two characters plays nothing.
     */
    public synchronized void playtone(int tone) {
        if ("无".equals(testMusic))
            return;
        //如果播放系统和无TXT文件错误
        if ("系统".equals(testMusic) || "无TXT文件错误".equals(testMusic)) {
            playSysTone(tone);
        } else {
            if (charList.size() > 1) {
                //依次播放charList中数字对应的按键音
                if (charList.size() != 0 && playPos > charList.size() - 1)
                    playPos = 1;
                String sub = charList.get(playPos);
                if (sub.matches("[0-9]")) {
                    play(Integer.parseInt(sub), true);
                    playPos++;
                } else {
                    playPos++;
                }
            }
        }

    }

    /**
     * 播放系统键盘音
     */
    private void playSysTone(int tone) {
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }
            // The DTMF tone constants 0–9 equal their digits, so the key digit is passed straight
            // through, sounding for 100 ms.
            mToneGenerator.startTone(tone, 100);
        }
    }

    //播放音乐，试用soundpool
    private void play(int music, boolean isMusicOn) {
        if (isMusicOn) {//如果按键音打开
            float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Scales by the music stream level: with a maximum of 15 and a current level of 9, the
            // volume is 5/15×9 = 3.0. The sample plays once at priority 0 and normal rate.
            float volume = 5 / streamVolumeMax * streamVolumeCurrent;
            //播放声音
            int streamId = spool.play(soundMap.get(music), volume, volume, 0, 0, 1);
            //设置声音
            spool.setVolume(streamId, volume, volume);
        }
    }

    /*
     *粘贴剪贴板中的数字到输入框
     */
    private void pasteToResult() {
        // Concatenates every run of digits from all clipboard items and keeps at most 18. "Tel:
        // 138-1234 5678" becomes "13812345678". With no clip or no digits a toast appears and the
        // field is left as it is.
        if (mClipboard == null) {
            mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        String mResult = "";
        String pasteNumber = "";
        StringBuffer number = new StringBuffer();
        Matcher matcher = null;

        Pattern pattern = Pattern.compile("(\\d+)");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!mClipboard.hasPrimaryClip()) {
                Toast.makeText(getActivity(), R.string.copy_text, Toast.LENGTH_SHORT).show();
                pasteNumber = "";
            } else {
                ClipData data = null;
                data = mClipboard.getPrimaryClip();

                int itemCount = data.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    CharSequence value = data.getItemAt(i).coerceToText(getActivity());
                    LogE("item : " + i + ": " + value);
                    matcher = pattern.matcher(value);
                    while (matcher.find()) {
                        number.append(matcher.group());
                    }

                }
                if (number.length() > 18) {
                    mResult = number.substring(0, 18);
                } else {
                    mResult = number.toString();
                }
                pasteNumber = mResult;
            }
        } else {
            // Before Honeycomb the older ClipboardManager text is used and the same digit
            // extraction applies.
            matcher = pattern.matcher(mClipboard.getText().toString().trim());
            while (matcher.find()) {
                number.append(matcher.group());
            }
            if (number.length() > 18) {
                mResult = number.substring(0, 18);
            } else {
                mResult = number.toString();
            }

            pasteNumber = mResult;
        }

        if (!TextUtils.isEmpty(pasteNumber)) {
            inputPhone.setText(pasteNumber);
            inputPhone.setSelection(pasteNumber.length());
        } else {
            Toast.makeText(getActivity(), R.string.copy_text, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads countryCode.txt each time, drops newlines, splits records on ";" and fields on ",".
     * The record whose field 1 gives exactly the input after "00" supplies field 2, and the last
     * match wins. Any exception returns "". It runs on the lookup thread.
     */
    public String searchCountryOfPhone(String phone) {
        String country = "";
        try {
            InputStream is = getResources().getAssets().open("countryCode.txt");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String result = EncodingUtils.getString(buffer, "UTF-8");
            String content = result.replaceAll("\n", "");
            String[] cityArray = content.split(";");
            for (int i = 0; i < cityArray.length; ++i) {
                if (("00" + cityArray[i].split(",")[1]).equals(phone)) {
                    country = cityArray[i].split(",")[2];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }

    /**
     * Same file parsing, but matches when the number starts with "00" plus field 1. For
     * "00441234", a record with code 44 matches, and if several codes match, the later record
     * wins. getView calls it on the main thread for each row.
     */
    public String searchCountry(String phone) {
        String country = "";
        try {
            InputStream is = getResources().getAssets().open("countryCode.txt");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String result = EncodingUtils.getString(buffer, "UTF-8");
            String content = result.replaceAll("\n", "");
            String[] cityArray = content.split(";");
            for (int i = 0; i < cityArray.length; ++i) {
                if (phone.startsWith("00" + cityArray[i].split(",")[1])) {
                    country = cityArray[i].split(",")[2];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }

    @Override
    public void onDestroy() {
        // Unregisters the EventBus subscriber registered in onViewCreated and closes the call-log
        // cursor. It also cancels vibration, releases the tone generator under its lock and closes
        // the shared area database.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (myCursorAdapter != null && myCursorAdapter.getCursor() != null) {
            myCursorAdapter.getCursor().close();
        }
        vibrator.cancel();
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
        if (HandlerUtil.locationDbUtil != null && HandlerUtil.locationDbUtil.isOpen()) {
            HandlerUtil.locationDbUtil.close();
        }
    }

    //获取标题栏入口对应的链接
    private void getDes() {
        // Fetches ad types 101–103; handleData(AdListModel) turns them into the title-bar link
        // fields.
        OkGo.<String>get(ApiConstant.getAdList)
                .tag(this)
                .params("userId", MyUtils.getInfo("weweId"))
                .params("channel", VersionUtil.getMarketCode(mContext, getClass()))
                .params("version", MyUtils.getInfo("version"))
                .params("plat", "android")
                .params("type", "101,102,103")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String body = response.body();
                        if (body != null) {
                            AdListModel model = gson.fromJson(body, AdListModel.class);
                            if (model.getCode().equals("1")) {
                                handleData(model);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Type 101 sets item1Url and also stores it as ChargeURL, 102 sets item2Url, and 103 sets
     * item3Url and also stores it as invitationUrl. Later entries of the same type overwrite
     * earlier ones.
     */
    private void handleData(AdListModel model) {
        int length = model.getData().size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                AdListModel.DataBean bean = model.getData().get(i);
                String code = bean.getType();
                if (code.equals("101")) {//充值
                    item1Url = bean.getGotoUrl().toString();
                    WeweApplication.getSpfModePrivate().edit().putString("ChargeURL", item1Url).apply();
                } else if (code.equals("102")) {//领现
                    item2Url = bean.getGotoUrl().toString();
                } else if (code.equals("103")) {//邀请
                    item3Url = bean.getGotoUrl().toString();
                    WeweApplication.getSpfModePrivate().edit().putString("invitationUrl", item3Url).apply();
                }
            }
        }
    }

    /**
     * Adapter for T9 matches. Count, items and rows come from the list passed at construction,
     * which is ContactsUtils' search result.
     */
    private class KeyboardSearchAdapter extends BaseAdapter implements Filterable {


        private List<Contact> searchContacts;
        private List<Contact> list;
        private Context context;

        public KeyboardSearchAdapter(List<Contact> contacts, Context context) {
            this.searchContacts = contacts;
            list = contacts;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's ViewHolder when a recycled view is given.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            long start = System.currentTimeMillis();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.history_call_group_model_t9, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.area = (TextView) convertView.findViewById(R.id.area);
                holder.callDetail = (RelativeLayout) convertView.findViewById(R.id.call_detail_btn);
                convertView.setTag(holder);
                Log.e("2222", "" + (System.currentTimeMillis() - start));
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Contact contact = list.get(position);
            if (contact != null) {
                String name = contact.getName();
                String phone = contact.getNumber();
                int startPos = contact.getStartPostion();
                int endPos = contact.getEndPostion();
                SpannableStringBuilder spName = new SpannableStringBuilder(name);
                SpannableStringBuilder spNumber = new SpannableStringBuilder(phone);
                // Type 1 highlights the match in the name and type 2 in the number. The end index
                // is inclusive, so start 0 and end 2 colour the first three characters.
                if (contact.getType() == 1) {// name
                    spName.setSpan(new ForegroundColorSpan(getColorBackground()), startPos, endPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (contact.getType() == 2) {// number
                    spNumber.setSpan(new ForegroundColorSpan(getColorBackground()), startPos, endPos + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // The raw number tagged here is what the item click dials and what the popup
                // delete removes.
                holder.name.setTag(phone);
                holder.name.setText(spName);
                holder.phone.setText(spNumber);
                String location = "";
                // Spaces are removed before the prefix checks so formatted numbers resolve the
                // same way.
                String phoneNum = phone.replaceAll(" ", "");
                if (phoneNum.startsWith("00")) {
                    location = searchCountry(phoneNum);
                } else if (phoneNum.startsWith("0")) {
                    // Numbers longer than 5 digits that start with 0 try a 3-digit area code, then
                    // 4 digits: "02112345678" tries "021" and then "0211".
                    if (phoneNum.length() > 5) {
                        location = HandlerUtil.locationDbUtil.getAreaOfPhone(phoneNum.substring(0, 3));
                        if (mContext.getString(R.string.chat_user_isnull).equals(location)) {
                            location = HandlerUtil.locationDbUtil.getAreaOfPhone(phoneNum.substring(0, 4));
                        }
                        if (mContext.getString(R.string.chat_user_isnull).equals(location)) {
                            location = getString(R.string.chat_user_isnull);
                        }
                    }
                } else if (phoneNum.startsWith("1")) {
                    // Only 11-digit numbers starting with 1 are looked up, by their first seven
                    // digits. Other lengths show empty brackets.
                    if (phoneNum.length() == 11) {
                        location = HandlerUtil.locationDbUtil.getLocationOfPhone(phoneNum.substring(0, 7));
                    }
                    if (mContext.getString(R.string.chat_user_isnull).equals(location)) {
                        location = getString(R.string.chat_user_isnull);
                    }
                }
                holder.area.setText("[" + location + "]");
                // The detail screen gets the number after StringUtills.replacePlus, not the raw
                // tagged number.
                phone = StringUtills.replacePlus(phoneNum);
                clickListener = new WeweClickListener(phone);
                holder.callDetail.setOnClickListener(clickListener);
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {

            // The constraint is ignored. Filtering just takes ContactsUtils' current search list
            // under the shared lock.
            return new Filter() {
                // 刷选
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    synchronized (lock) {
                        searchList = ContactsUtils.getInstance().getSearchContacts();
                        results.values = searchList;
                        results.count = searchList.size();
                        return results;
                    }

                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Stores the filtered list in searchContacts and notifies observers: changed
                    // when there are results, invalidated when there are none.
                    searchContacts = (ArrayList<Contact>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

            };
        }

        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView name;
            TextView phone;
            TextView area;
            RelativeLayout callDetail;
        }
    }

    //加载电话数据后更新
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message mes) {
            // REFRESH_DATA requeries the call log. The notice strip is set 1500 ms after the
            // request from whatever row count the list has by then, not when the query completes.
            switch (mes.what) {
                case REFRESH_DATA:
                    dbManager.getGroups(myCursorAdapter.getQueryHandler());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView.getCount() > 0) {
                                looperLayout.setVisibility(View.VISIBLE);
                            } else {
                                looperLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 1500);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Message code sent by onResume, and by other code through HandlerUtil.refreshCallLogHandler.
     */
    public static final int REFRESH_DATA = 0;

    //banner 初始化圖片

    public class BannerViewHolder implements MZViewHolder<Integer> {
        /**
         * Set by createView and used by onBind of the same holder.
         */
        private ImageView mImageView;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
            mImageView = (ImageView) view.findViewById(R.id.banner_image);
            return view;
        }

        /**
         * The banner data is a drawable resource id taken from images.
         */
        @Override
        public void onBind(Context context, int position, Integer data) {
            // 数据绑定
            mImageView.setImageResource(data);
        }
    }

    //判断是不是连续点击
    private static long lastClickTime;
    // 设置重复点击的有效事件
    private static final int FAST_CLICK_DELAY_TIME = 800;

    /**
     * lastClickTime is static, so every caller in this class shares one timer, and it is updated
     * even when the click counts as fast. Taps at 0, 500 and 1400 ms give false, true (500 < 800)
     * and false (900 ≥ 800).
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean sign = (time - lastClickTime < FAST_CLICK_DELAY_TIME);
        lastClickTime = time;
        return sign;
    }

}
