/*
 * Runs the in-call screen for the call that LinphoneManager currently holds: onCreate reads its
 * CallerInfo, registers this activity as the manager's UiListener and shows the name, avatar,
 * timer and remaining minutes. Manager callbacks such as sessionClose and startMediaStreams, and
 * the hang-up button, are passed to the main thread through mHandler and its MyCallBack, which
 * also applies the session-established and end-of-call layouts. Taps toggle mute, speakerphone,
 * the DTMF keypad and SDK call recording; currentRecordState carries a record request until the
 * call connects. Ending the call stores any recording, saves a call-log entry, hangs up on a
 * worker thread and finishes, and finish() stops the proximity sensor that covers the screen at
 * the ear.
 */
package com.alsavo.wecall.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.bean.CallerInfo;
import com.alsavo.wecall.bean.Contact;
import com.alsavo.wecall.broadcastreceiver.NetBroadcastReceiver;
import com.alsavo.wecall.broadcastreceiver.NetWorkChangeEvent;
import com.alsavo.wecall.common.GlobalConstant;
import com.alsavo.wecall.model.MessageEvent;
import com.alsavo.wecall.model.PictureModel;
import com.alsavo.wecall.uitls.BitmapUtil;
import com.alsavo.wecall.uitls.CallLogHelper;
import com.alsavo.wecall.uitls.DatabaseUtil;
import com.alsavo.wecall.uitls.FileUtils;
import com.alsavo.wecall.uitls.HandlerUtil;
import com.alsavo.wecall.uitls.LinphoneManager;
import com.alsavo.wecall.uitls.Log;
import com.alsavo.wecall.uitls.LoggerUtil;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.StoreSizeUtil;
import com.alsavo.wecall.uitls.StringUtills;
import com.alsavo.wecall.views.CircleImageView;
import com.galtedex.wewe.wiget.Digit;
import com.galtedex.wewe.ui.CallBackActivity;
import com.umeng.analytics.MobclickAgent;
import com.yechaoa.yutils.LogUtil;
import com.galtedex.wewesdk.sdkCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that also receives LinphoneManager call events as a UiListener and handles long presses
 * on the delete key; UI updates from manager callbacks are posted through mHandler because those
 * callbacks are not assumed to arrive on the main thread.
 */
public class CallScreen extends Activity implements View.OnLongClickListener, LinphoneManager.UiListener {
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.headImg)
    CircleImageView headImg;        //联系人头像
    @BindView(R.id.headName)
    TextView headName;          //联系人名字或者电话
    @BindView(R.id.call_callback_layout)
    RelativeLayout call_back;

    @BindView(R.id.call_record)
    ImageView callRecord;

    @BindView(R.id.call_speaker)
    ImageView speaker;

    @BindView(R.id.call_keyboard_layout)
    RelativeLayout call_keyboard_layout;
    @BindView(R.id.call_delete_layout)
    RelativeLayout callDeleteLayout;

    @BindView(R.id.call_end)
    ImageView call_end;
    @BindView(R.id.call_end_view)
    TextView call_end_view;
    @BindView(R.id.time_audio)
    Chronometer timeAudio;
    @BindView(R.id.name_audio)
    TextView nameAudio; // 界面中联系人姓名
    @BindView(R.id.call_remain_time)
    TextView remainTimeView;

    @BindView(R.id.fl_screen)
    FrameLayout frameLayout;
    @BindView(R.id.waitingLayout)
    RelativeLayout waitingLayout;
    @BindView(R.id.call_show_keyboard)
    ImageView keypad;
    @BindView(R.id.call_mute)
    ImageView mute;
    @BindView(R.id.inputText)
    EditText inputText;
    @BindView(R.id.call_above_layout)
    LinearLayout aboveLayout;
    @BindView(R.id.call_function_layout1)
    LinearLayout function_rlayout;//通话功能键的最外层布局
    @BindView(R.id.keyboard_dtmf)
    LinearLayout keyboard_dtmf;
    @BindView(R.id.callback_icon_animation)
    ImageView iconView;
    /**
     * Message codes for MyCallBack; they share one switch with the static SESSION_* and other
     * codes below, so every value must stay distinct or the switch will not compile.
     */
    private final int CALL_END = 4;
    private final int SURFACEVIEW_CLICK = 7;


    @BindView(R.id.call_screen)
    ConstraintLayout mainLayout;//通话主界面
    @BindView(R.id.time_call_record)
    Chronometer timeCallRecord;
    @BindView(R.id.recordingLayout)
    LinearLayout recordingLayout;
    @BindView(R.id.anim_calling_iv)
    ImageView animCallingIV;
    @BindView(R.id.recordingText)
    TextView recordingText;

    private Handler mHandler;
    private AnimationSet mAnimationSet1;
    private AnimationSet mAnimationSet2;
    private AnimationSet mAnimationSet3;
    static final int SESSION_ESTABLISHED = 1;
    static final int SESSION_CLOSE = 2;
    static final int ADD_DIRECT_LISTENER = 15;
    static final int REFRESH_TIME_TIPS = 16;
    /**
     * Mirrors the speakerphone state; changeSpeakImage sets it to the opposite of its boolean
     * argument, so it flips every time the speaker button is handled.
     */
    private boolean speakerIsChecked = false;
    private boolean isMicMuted = false;
    /**
     * True while the DTMF keypad is showing; keypadControl reads it to pick visibilities and then
     * inverts it.
     */
    private boolean isShown;


    /**
     * Record button state as last applied to the icon, while currentRecordState is the requested
     * state that startMediaStreams and SESSION_ESTABLISHED check to start a recording that was
     * requested before the call connected.
     */
    private boolean isRecording;
    SharedPreferences spf;

    // 防贴耳的功能变量
    private SensorManager mSensorManager;
    /**
     * A proximity reading below this value (and below the sensor's maximum range) counts as the
     * phone being held to the ear.
     */
    private static float PROXIMITY_THRESHOLD = GlobalConstant.PROXIMITY_THRESHOLD;
    private SensorEventListener mSensorEventListener;
    private boolean currentRecordState;
    private AnimationDrawable animationDrawable;
    /**
     * -1 means no recording in progress; startRecord stores the SDK's return here and
     * stopAndStoreRecord only stops and saves when the start result is 0, then resets it to -1.
     */
    private int recordStartIsSuccess = -1, recordStopIsSuccess = -1;
    /**
     * Timestamp-based name and full path of the current recording file, set in startRecord and
     * read later by the worker thread that stores the record in the database.
     */
    private String fileName = "-1";
    private String recordPath = "";
    /**
     * Set by goCallBack so that finish() leaves the manager's current call info in place for the
     * callback flow instead of clearing it.
     */
    private boolean ifCallBack = false;

    String callLog; // 通话时间条显示的内容
    String contactName; //对方联系人姓名
    String phoneNumber; //对方电话号码
    long duration; // 通话时长
    Toast toast;
    /**
     * Source of phone number, name, timer text, duration and remaining minutes; onCreate finishes
     * at once when the manager has none.
     */
    CallerInfo currentCallInfo;         //本次通话的CallerInfo

    LinphoneManager manager;
    private long contactId;
    private static final int OFFSET = 1500;

    AudioManager audiomanager;
    private Contact contactInfo = new Contact();
    private NetBroadcastReceiver netBroadcastReceiver;//监听网络

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lock-screen flags are added before the call info check so the window can wake and
        // show over the keyguard for an incoming screen.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        WeweApplication.isCalling = true;
        manager = LinphoneManager.getInstance();
        currentCallInfo = manager.getCurrentCallInfo();

        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Seeds the speaker flag from the real audio route; initMuteAndSpeaker later resets it
        // through changeSpeakImage to the same value.
        speakerIsChecked = audiomanager.isSpeakerphoneOn();

        if (currentCallInfo != null) {
            phoneNumber = currentCallInfo.getPhoneNumber();
            callLog = currentCallInfo.getCallLog();
            contactName = currentCallInfo.getContactName();
            duration = currentCallInfo.getDuration();
        } else {
            // With no current call there is nothing to show, so the activity closes before any
            // layout, listener or receiver is set up; finish() tolerates this because its manager
            // and sensor steps are null-guarded.
            finish();
            return;
        }

        // Window features must be requested before setContentView, and ButterKnife.bind must
        // follow it so the @BindView fields resolve against the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_callscreen);
        ButterKnife.bind(this);
        spf = PreferenceManager.getDefaultSharedPreferences(this);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The listener is registered before mHandler exists, so sessionClose and startMediaStreams
        // check mHandler for null and drop events that arrive in that gap.
        manager.addLinstener(this);// 监听并传递消息在LinphoneManager中
        mHandler = new Handler(new MyCallBack());
        // initView needs phoneNumber and the bound views, and loadView needs currentCallInfo, so
        // both run only after the null check and the bind above.
        initView();
        loadView(duration);         // 加载本界面
        startProxymitySensor();     //监听手机贴耳状态
        //注册网络监听广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netBroadcastReceiver = new NetBroadcastReceiver();
        registerReceiver(netBroadcastReceiver, intentFilter);

        org.greenrobot.eventbus.EventBus.getDefault().register(this);//订阅EventBus


        // 加载选中的通话背景
        List<PictureModel> pictureModelsList = WeweApplication.dataSave.getDataList("callBgData", PictureModel.class);
        // Every entry marked checked starts a load into the same background view with the mask
        // colour filter; when none is checked the layout's own background stays.
        for (PictureModel p : pictureModelsList) {
            if (p.isChecked()) {
                ivBg.setColorFilter(getResources().getColor(R.color.mask));
                Glide.with(this)
                        .load(p.getPath())
                        .error(R.mipmap.calling_bg)
                        .into(ivBg);

            }
        }

        //设置Flag
        WeweApplication.toCallStyleSettingActivityFromDialog = false;
    }

    /**
     * Re-registers this screen as the manager's listener; reached through the ADD_DIRECT_LISTENER
     * message.
     */
    public void addDirectListener() {
        manager.addLinstener(this);
        getIntent().getStringExtra("message");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy; it is null only when onCreate
        // finished early without registering it.
        if (netBroadcastReceiver != null) unregisterReceiver(netBroadcastReceiver);
        super.onDestroy();
        // Clears the global in-call flags so other screens see no active call and a new call must
        // re-enable recording after it connects.
        WeweApplication.isCalling = false;
        WeweApplication.allowRecordFlag = false;
        //关闭通话界面动画
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);//解除订阅EventBus
    }

    @Override
    public void finish() {
        // Runs on every exit path (hang-up, error, callback); it detaches the listener so later
        // manager events do not reach this closing screen and releases the proximity sensor.
        super.finish();
        if (manager != null) manager.removeLinstener(this);
        if (manager != null && !ifCallBack) {
            manager.setCurrentCallInfo(null);
        }
        stopProxymitySensor();
    }

    @Override
    public void onBackPressed() {
        // Detaches from the manager before the default back handling closes the activity.
        manager.removeLinstener(this);
        super.onBackPressed();
    }

    /**
     * Sets up the connecting animation, the speaker icon, DTMF key wiring and the avatar;
     * phoneNumber must be non-null and non-empty here because it is stripped of spaces and its
     * first character is taken.
     */
    private void initView() {
        // 启动呼叫接通动画
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        anim.setDuration(5000); // 设置动画持续时间
        anim.setRepeatCount(Animation.INFINITE);
        anim.setFillAfter(true);
        anim.setStartOffset(10);
        iconView.setAnimation(anim);

        initMuteAndSpeaker();
        this.setDTMFView(inputText, keyboard_dtmf);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing digits swaps the name/time block for the input field, and clearing it
                // brings the block back.
                if (TextUtils.isEmpty(inputText.getText().toString())) {
                    aboveLayout.setVisibility(View.VISIBLE);
                    inputText.setVisibility(View.GONE);
                } else {
                    aboveLayout.setVisibility(View.GONE);
                    inputText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //联系人头像
        if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) HandlerUtil.dbUtil = new DatabaseUtil(this).open();
        contactId = HandlerUtil.dbUtil.getContactIdByPhone(phoneNumber.replaceAll(" ", ""), this);
        // A contact id of 0 or less means no saved contact, so the first character of the number
        // is shown instead.
        if (contactId > 0) {
            contactInfo = HandlerUtil.dbUtil.getContactDetailOfContactId(this, String.valueOf(contactId));
            if (null != contactInfo) {
                String name = contactInfo.getName();
                // With a portrait the picture is shown; otherwise the first non-space character of
                // the name is shown, for example "Ann Lee" gives "A"; a name of only spaces leaves
                // the text empty.
                if (TextUtils.isEmpty(name)) {
                    name = phoneNumber.substring(0, 1);
                    headName.setText(name);
                } else {
                    if (contactInfo.getPortrait() != null) {
                        byte[] pic = contactInfo.getPortrait();
                        headImg.setImageBitmap(BitmapUtil.Bytes2Bimap(pic));
                    } else {
                        name = name.replaceAll(" ", "");
                        String namenum = "";
                        if (!TextUtils.isEmpty(name)) {
                            namenum = name.substring(0, 1);
                        }
                        headName.setText(namenum);
                    }
                }

            } else {
                headName.setText(phoneNumber.substring(0, 1));
            }
        } else {
            headName.setText(phoneNumber.substring(0, 1));
        }

    }

    /**
     * 根据当前免提状态设置免提按钮
     */
    private void initMuteAndSpeaker() {
        // 左侧设置免提按钮
        changeSpeakImage(speaker, !audiomanager.isSpeakerphoneOn());
    }

    /**
     * 设置DTMF软键盘的事件监听并传递给Inputtext
     *
     * @param EditText
     * @param Layout
     */
    private void setDTMFView(EditText EditText, LinearLayout Layout) {
        // Every Digit key found under the keypad layout is pointed at the same input field so
        // presses append to it.
        Collection<Digit> dftmButtons = retrieveChildren(Layout);
        for (Digit button : dftmButtons) {
            // 为每一个button添加目标View
            button.setTextView(EditText);
        }
    }

    //绑定事件事件，dtmf软键盘
    private Collection<Digit> retrieveChildren(ViewGroup parent) {
        Collection<Digit> children = new ArrayList<Digit>();
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup && !(child instanceof Digit)) {
                children.addAll(retrieveChildren((ViewGroup) child));
            } else if (child instanceof Digit) {
                children.add((Digit) child);
            }
        }
        return children; // 只返回各个数字键
    }

    /**
     * Shows the connected-call block: name, timer and either the unlimited label or the remaining
     * minutes with their unit appended.
     */
    private void loadView(long duration) {
        // 进入界面后加载相关数据
        this.loadChronometer(duration);       // 加载通话时间条
        call_back.setVisibility(View.VISIBLE);
        nameAudio.setVisibility(View.VISIBLE);
        timeAudio.setVisibility(View.VISIBLE);
        aboveLayout.setVisibility(View.VISIBLE);
        nameAudio.setText(contactName);
        if (currentCallInfo.isLimitless()) {
            remainTimeView.setText(R.string.use_limitless);
        } else {
            remainTimeView.setText(this.getString(R.string.call_remain_time, currentCallInfo.getRemainMinutes() + getResources().getString(R.string.minutes)));
        }
        remainTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * duration is used as the Chronometer base, which Chronometer measures on the
     * SystemClock.elapsedRealtime clock; a positive base that differs from the current one starts
     * counting and hides the calling animation, while 0 or an unchanged base only shows callLog as
     * the text.
     */
    void loadChronometer(long duration) {
        animationDrawable = (AnimationDrawable) animCallingIV.getDrawable();
        if (duration > 0 && duration != timeAudio.getBase()) {
            timeAudio.setBase(duration);
            timeAudio.start();
            animCallingIV.setVisibility(View.GONE);
        }
        timeAudio.setText(callLog);
        // The calling animation is started on every load, even when the view holding it was just
        // hidden.
        animationDrawable.start();
    }

    /**
     * if m is true, to show the function layout
     * if m is false, to hide the function layout
     *
     * @param m
     */
    private void surfaceViewControl(boolean m) {
        // Only the function-button row is toggled; a SURFACEVIEW_CLICK message passes the inverse
        // of its current visibility.
        int flag = m ? View.VISIBLE : View.GONE;
        function_rlayout.setVisibility(flag);
    }

    /**
     * Starts an SDK recording only after storage permissions are granted and the recordings folder
     * exists; on denial or a missing folder nothing changes, so currentRecordState may stay true
     * with no recording running.
     */
    private void startRecord() {
        Log.e("lulu", "startRecord");
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                new CheckRequestPermissionsListener() {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        // Posts an "initDb" event on EventBus before the file is created.
                        EventBus.getDefault().post(new MessageEvent("initDb"));
                        boolean isExistFile = FileUtils.createSDDir(WeweApplication.WEWE_RECORDS_DIR).exists();
                        if (isExistFile) {
                            Log.e("luyin", "111111111");
                            String rootPath = FileUtils.getExternalStorageDirectory();
                            SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
                            // The file name is the current local time formatted as fourteen
                            // digits, year to second, so two starts within one second produce the
                            // same path.
                            fileName = DATETIME_FORMAT.format(new Date());
                            recordPath = rootPath + WeweApplication.WEWE_RECORDS_DIR + "/" + fileName + ".mp3";
                            Log.e("luyin", recordPath);
                            // A result of 0 is what stopAndStoreRecord treats as a started
                            // recording; the record timer below starts from now whatever the
                            // result.
                            recordStartIsSuccess = sdkCore.startRecord(recordPath);
                            recordingText.setText(R.string.recording);
                            recordingLayout.setVisibility(View.VISIBLE);
                            timeCallRecord.setVisibility(View.VISIBLE);
                            timeCallRecord.setBase(SystemClock.elapsedRealtime());
                            timeCallRecord.start();
                        }
                    }

                    @Override
                    public void onPermissionDenied(Permission[] refusedPermissions) {

                    }


                });
    }


    void showToast(int stringID) {
        // Cancels the previous toast first so repeated taps replace the message instead of
        // queueing several.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, stringID, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 通话结束的状态修改
     */
    private void callEnd() {
        // Stopping the timer freezes its text; the layout switches to the ended view with only the
        // end button image changed.
        timeAudio.stop();
        call_end_view.setVisibility(View.VISIBLE);
        call_keyboard_layout.setVisibility(View.GONE);
        call_back.setVisibility(View.GONE);
        callDeleteLayout.setVisibility(View.GONE);
        call_end.setImageResource(R.mipmap.icon70_th_gd1);
        function_rlayout.setVisibility(View.GONE);
        if (mHandler != null) {
            // 将通话记录保存在手机通话记录里. A hidden chronometer stops updating its text, so a
            // connected call's length comes from the chronometer's base.
            String shown = timeAudio.getText().toString();
            // A connected call's timer text looks like "01:05", so its length is taken from the
            // base: a base set 65000 ms before now gives 65 seconds; text without a colon, such as
            // callLog before connection, records 0.
            currentCallInfo.setDuration(shown.contains(":") ? (SystemClock.elapsedRealtime() - timeAudio.getBase()) / 1000 : 0);
            mHandler.post(new HistroyRecordRunnable(currentCallInfo, this));
        }
        // The hang-up broadcast is sent one second later with the frozen timer text as its "time"
        // extra.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent("com.alsavo.wecall.intent.action.ACTION_HANGUP");
                intent.putExtra("time", timeAudio.getText().toString());
                sendBroadcast(intent);
            }
        }, 1000);
    }

    //通话界面键盘是否的显示与隐藏
    private void keypadControl() {
        // Called while the keypad is showing, so this call hides it and resets the global
        // digitIsClick flag.
        if (isShown) {
            WeweApplication.digitIsClick = false;
        }
        // Each call flips these views together: keypad and delete key on one side, function row,
        // callback button and waiting block on the other, then inverts isShown.
        keyboard_dtmf.setVisibility(isShown ? View.GONE : View.VISIBLE);

        function_rlayout.setVisibility(isShown ? View.VISIBLE : View.GONE);
        callDeleteLayout.setVisibility(isShown ? View.GONE : View.VISIBLE);
        call_back.setVisibility(isShown ? View.VISIBLE : View.GONE);
        waitingLayout.setVisibility(isShown ? View.VISIBLE : View.GONE);
        isShown = !isShown;
    }

    /**
     * m selects the jy icon when true and jy1 when false; the mute handler passes the state from
     * before the tap.
     */
    private void changeMuteImage(ImageView imageView, boolean m) {
        if (m) {
            imageView.setImageResource(R.mipmap.btn60_th_jy);
        } else {
            imageView.setImageResource(R.mipmap.btn60_th_jy1);
        }
    }

    /**
     * Sets speakerIsChecked to the opposite of m, so passing the current flag flips it and changes
     * the icon to match.
     */
    private void changeSpeakImage(ImageView imageView, boolean m) {
        if (m) {
            imageView.setImageResource(R.mipmap.btn70_th_ysq);
            speakerIsChecked = false;
        } else {
            imageView.setImageResource(R.mipmap.btn70_th_ysq1);
            speakerIsChecked = true;
        }
    }

    /**
     * m selects the ly icon when true and ly1 when false; the record handler passes the inverse of
     * the new record state.
     */
    private void changeRecordImage(ImageView imageView, boolean m) {
        if (m) {
            imageView.setImageResource(R.mipmap.btn70_th_ly);
        } else {
            imageView.setImageResource(R.mipmap.btn70_th_ly1);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the delete key clears all typed digits; returning false leaves the event
        // unconsumed.
        if (v.getId() == R.id.call_delete_layout) {
            if (inputText != null) {
                inputText.setText("");
            }
        }
        return false;
    }


    @OnClick({R.id.call_callback_layout, R.id.call_mute, R.id.call_record, R.id.call_speaker, R.id.call_show_keyboard, R.id.call_delete_layout, R.id.call_end})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.call_callback_layout:
                // Any running recording is stopped and stored before the call is handed over to
                // the callback flow.
                stopAndStoreRecord();
                //添加友盟统计事件
                MobclickAgent.onEvent(this, "callbackdial");
                MyUtils.appStatistic("callbackdial", "CallScreen", "专线电话拨打", "callbackdial");
                goCallBack();
                break;
            case R.id.call_delete_layout:
                // Removes only the last character and does nothing when the field is empty.
                if (inputText != null && inputText.length() > 0) {
                    inputText.getEditableText().delete(inputText.length() - 1,
                            inputText.length());
                }
                break;
            case R.id.call_end:
                // Hang-up goes through the handler so it shares the CALL_END path with the
                // remote-hangup message.
                mHandler.sendEmptyMessage(CALL_END);
                break;
            case R.id.call_mute:
                // The SDK gets the new state, the icon gets the old one, then the flag is updated;
                // starting unmuted, a tap mutes the mic, shows jy1 and sets isMicMuted true.
                boolean muted = !isMicMuted;
                sdkCore.muteMic(muted);
                changeMuteImage(mute, isMicMuted);
                isMicMuted = muted;
                //添加友盟统计事件
                MobclickAgent.onEvent(this, "mute");
                MyUtils.appStatistic("mute", "CallScreen", "静音", "mute");
                break;
            case R.id.call_record:
                // Recording is refused without external storage or when the available amount,
                // divided by 1024 twice, is below 150.
                if (!StoreSizeUtil.externalMemoryAvailable()) {
                    Toast.makeText(this,R.string.call_record_toast2, Toast.LENGTH_SHORT).show();
                    return;
                }
                long size = StoreSizeUtil.getAvailableExternalMemorySize(this)/1024/1024;
                if(size < 150){
                    showToast(R.string.call_record_not_enough_store);
                    return;
                }
                // Toggles the requested state; between 150 and 200 exclusive a warning is shown,
                // so exactly 150 or 200 shows none.
                currentRecordState = !isRecording;
                if (currentRecordState) {
                    if(size < 200 && size > 150){
                        showToast(R.string.call_record_store_warning);
                    }
                    // Before SESSION_ESTABLISHED sets allowRecordFlag nothing starts here; the
                    // request stays in currentRecordState and is started when the call connects.
                    if (WeweApplication.allowRecordFlag) {
                        startRecord();
                    }
                } else {
                    stopAndStoreRecord();
                }
                // The icon and isRecording follow the request even when startRecord was deferred
                // or permission is later denied.
                changeRecordImage(callRecord, !currentRecordState);
                isRecording = currentRecordState;
                //添加友盟统计事件
                MobclickAgent.onEvent(this, "record");
                MyUtils.appStatistic("record", "CallScreen", "录音", "record");
                break;
            case R.id.call_show_keyboard:
                //添加友盟统计事件
                MobclickAgent.onEvent(this, "keypad");
                MyUtils.appStatistic("keypad", "CallScreen", "键盘", "keypad");
                keypadControl();
                break;

            case R.id.call_speaker:
                // 设置免提的响应事件
                audiomanager.setMode(AudioManager.MODE_IN_CALL);
                audiomanager.setSpeakerphoneOn(!speakerIsChecked);
                changeSpeakImage(speaker, speakerIsChecked);
                //添加友盟统计事件
                MobclickAgent.onEvent(this, "speaker");
                MyUtils.appStatistic("speaker", "CallScreen", "免提", "speaker");
                break;
            default:
                break;
        }
    }

    private void goCallBack() {
        // Missing preference reads as false, so by default the callback broadcast path is taken.
        boolean isFristCallback = WeweApplication.getSpfDafault().getBoolean("is_first_callback", false);
        // Set before finish() so the manager keeps the current call info for the callback flow.
        ifCallBack = true;
        new Thread(() -> {
            // Hang-up runs on a worker thread and only when the SDK exists and a PSTN call is
            // active, so the UI thread never waits on the SDK.
            if (LinphoneManager.getSdkCreate() && LinphoneManager.getCallPstn()) {//只有在通电话过程挂断
                sdkCore.hangUp();
            }
        }).start();
        if (isFristCallback) {
            Intent intent = new Intent(this, CallBackActivity.class);
            intent.putExtra("callback_caller", WeweApplication.getSpfModePrivate().getString("local_phone", ""));
            intent.putExtra("callback_called_name", TextUtils.isEmpty(currentCallInfo.getContactName()) ? "" : currentCallInfo.getContactName());
            // Shows the contact name when there is one, otherwise the number; the dialled number
            // itself goes separately through StringUtills.replacePlus.
            intent.putExtra("callback_called", TextUtils.isEmpty(currentCallInfo.getContactName()) ? currentCallInfo.getPhoneNumber() : currentCallInfo.getContactName());
            intent.putExtra("callback_phone", StringUtills.replacePlus(currentCallInfo.getPhoneNumber()));
            // NEW_TASK is set on the intent; this branch opens the callback screen without
            // finishing this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } else {
            sendBroadcast(new Intent("com.alsavo.wecall.intent.action.ACTION_CALLBACK"));
            finish();
        }
    }

    @Override
    public void sessionClose(String reason) {
        LogUtil.d("newweweslog_2222_", "mHandler:" + mHandler);
        if (null != mHandler) {
            // Remote hang-up is posted to the main thread; MyCallBack runs it through the same
            // steps as a local hang-up.
            mHandler.sendEmptyMessage(SESSION_CLOSE);
        }
    }

    @Override
    public void startMediaStreams(final long duration) {
        if (null != mHandler) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // duration here is the Chronometer base supplied by the manager when media
                    // starts; a record request made while connecting starts now.
                    timeAudio.setBase(duration);
                    timeAudio.start();
                    if (currentRecordState) {
                        startRecord();
                    }
                    animCallingIV.setVisibility(View.GONE);
                    waitingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void error() {
        LogUtil.d("newweweslog", "callError");
        // Re-posts itself to the UI thread so all view changes below run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::error);
            return;
        }
        // Same ended layout as callEnd, but the timer is left running, the call duration is not
        // updated, and no hang-up broadcast is sent.
        stopAndStoreRecord();
        call_end_view.setVisibility(View.VISIBLE);
        call_keyboard_layout.setVisibility(View.GONE);
        call_back.setVisibility(View.GONE);
        callDeleteLayout.setVisibility(View.GONE);
        call_end.setImageResource(R.mipmap.icon70_th_gd1);
        function_rlayout.setVisibility(View.GONE);
        if (mHandler != null) {
            // 将通话记录保存在手机通话记录里
            mHandler.post(new HistroyRecordRunnable(currentCallInfo, this));
            // The screen closes one second after the error layout is shown; with no handler it
            // stays open.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    public void startRinging() {
    }

    //距离传感器：通话中贴耳时遮住屏幕
    synchronized void startProxymitySensor() {
        // Returns early when a listener is already registered, so repeated calls never add a
        // second one.
        if (mSensorEventListener != null) {
            return;
        }
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
        mSensorEventListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {
                // Events with a zero timestamp are ignored.
                if (event.timestamp == 0) {
                    return;
                }

                float distance = event.values[0];
                // Both limits must hold: on a sensor that only reports 0 or its maximum range, a
                // maximum reading is never below the range, so the screen uncovers even when the
                // threshold is larger.
                if (distance < PROXIMITY_THRESHOLD && distance < event.sensor.getMaximumRange()) {
                    hideScreen(true);
                } else {
                    hideScreen(false);
                }

            }
        };
        // The listener object is kept even when the device has no proximity sensor, which also
        // makes later calls here return early.
        if (sensors.size() > 0) {
            mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
        }
    }

    private synchronized void stopProxymitySensor() {
        // Clears the listener reference after unregistering so startProxymitySensor can register
        // again.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
            mSensorEventListener = null;
        }
    }

    void hideScreen(boolean m) {
        // frameLayout is a full-screen cover: shown while near, hidden otherwise; null before the
        // views are bound.
        if (frameLayout != null) {
            if (m) {
                frameLayout.setVisibility(View.VISIBLE);
            } else {
                frameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs every call-state message on the main thread; returning false lets the Handler's own
     * handleMessage run afterwards.
     */
    class MyCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SESSION_CLOSE:
                    // No break: a remote hang-up deliberately falls through and ends the call
                    // exactly like CALL_END.
                    LogUtil.d("ruby_3333_", "被叫挂断。。。");
                    // 被叫挂断后按主叫挂断处理
                case CALL_END:
                    LogUtil.d("ruby_6666_", "主叫挂断。。。");
                    // Recording is stored before callEnd saves the history entry and schedules the
                    // hang-up broadcast, and finish() runs last on this path.
                    stopAndStoreRecord();
                    callEnd();
                    MobclickAgent.onEvent(CallScreen.this, "hangup");
                    MyUtils.appStatistic("hangup", "CallScreen", "挂断", "hangup");

                    new Thread(() -> {
                        if (LinphoneManager.getSdkCreate() && LinphoneManager.getCallPstn()) {
                            sdkCore.hangUp();
                        }

                    }).start();
                    finish();
                    break;

                case ADD_DIRECT_LISTENER:
                    addDirectListener();
                    break;
                case SURFACEVIEW_CLICK:
                    // isShown also accounts for parent visibility, so a row inside a hidden parent
                    // counts as hidden and is made visible.
                    surfaceViewControl(!function_rlayout.isShown());
                    break;
                case REFRESH_TIME_TIPS:
                    timeAudio.setText(callLog);
                    break;
                case SESSION_ESTABLISHED:
                    // This flips the keypad state, so it hides the keypad only if it was showing.
                    keypadControl();
                    LogUtil.d("newweweslog_5555_", "SESSION_ESTABLISHED：" + msg.obj);
                    // obj must be a Long holding the timer base and arg2 of 0 shows the function
                    // row; any other arg2 hides it.
                    loadView((long) msg.obj); // 各个界面变量的加载
                    surfaceViewControl(msg.arg2 == 0 ? true : false);
                    // From here the record button starts recordings at once, and a request made
                    // while connecting is started now.
                    WeweApplication.allowRecordFlag = true;
                    if (currentRecordState) {
                        startRecord();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Parses "h:m:s" or "m:s" into seconds: "01:02:03" gives 3723 and "02:03" gives 123; any other
     * number of parts gives 0, and non-numeric parts throw NumberFormatException.
     */
    public long converTime(String content) {
        String[] parts = content.split(":");
        int time = 0;
        if (parts.length == 3) {
            time = Integer.parseInt(parts[0]) * 60 * 60 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
        } else if (parts.length == 2) {
            time = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        }
        return (long) time;
    }

    /**
     * Always resets the record timer and shows the saved label; the SDK is stopped only when a
     * start returned 0, and the start result is reset to -1 so a second call does not stop or save
     * again.
     */
    public void stopAndStoreRecord() {
        /*****************录音***********************/
        timeCallRecord.stop();
        timeCallRecord.setText("");
        timeCallRecord.setVisibility(View.GONE);
        recordingText.setText(R.string.record_saved);
        if (recordStartIsSuccess == 0) {
            recordStopIsSuccess = sdkCore.stopRecord();
            recordStartIsSuccess = -1;
            if (null == HandlerUtil.dbUtil || !HandlerUtil.dbUtil.isOpen()) {
                HandlerUtil.dbUtil = new DatabaseUtil(this).open();
            }
            String name;
            // The record is stored under the contact name, or under the number when the name is
            // empty.
            if (TextUtils.isEmpty(currentCallInfo.getContactName())) {
                name = currentCallInfo.getPhoneNumber();
            } else {
                name = currentCallInfo.getContactName();
            }
            Log.e("ruby", "录音=" + name + ",recordStopIsSuccess=" + recordStopIsSuccess);
            // A negative stop result saves nothing; otherwise the database insert runs on a worker
            // thread with that result, the current time and the file fields as they are when the
            // thread runs.
            if (recordStopIsSuccess >= 0) {
                String contactName = name;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HandlerUtil.dbUtil.storeCallRecordInfo(fileName, recordStopIsSuccess, System.currentTimeMillis(), contactName, phoneNumber, recordPath);
                        Log.e("ruby", "录音 thread run");
                    }
                }).start();
            }
        }
        /*****************录音***********************/
    }

    /**
     * 监听EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkChangeEvent(NetWorkChangeEvent msg) {
        // Only a lost connection is logged; the call itself is not touched here.
        if (!msg.isConnected) {
            LoggerUtil.showLogWithLineNum(5, "断网监听");
        }
    }

    /**
     * 屏蔽手机实体Back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    //监听是否是Back键
        // Consuming the back key keeps the hardware button from closing the call screen; other
        // keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Carries one call's info to CallLogHelper.saveHistoryRecord; it is posted to mHandler, so the
     * save runs on the main thread after the current message.
     */
    private class HistroyRecordRunnable implements Runnable {
        CallerInfo callInfo;
        Context context;

        HistroyRecordRunnable(CallerInfo callInfo, Context context) {
            this.callInfo = callInfo;
            this.context = context;
        }

        @Override
        public void run() {
            CallLogHelper.saveHistoryRecord(callInfo, context);
        }
    }
}
