/*
 * Singleton that starts the calling SDK, places outgoing phone calls and relays SDK call-state
 * events to UI listeners. createAndStart must run first: it builds the instance, creates and logs
 * in the SDK, and starts the background handler thread that later dialing steps post to. A dial
 * runs newOutgoingCall, then checkUserByNumber, then a server lookup (getNumberAndTime, possibly
 * gated by a popup from getVersionInfo), then callStyle, which picks an SDK call (invite) or a
 * callback screen (jumpCallBack), optionally via choice or balance dialogs. callState then drives
 * the ringback tone, the static PSTN-in-progress flag and the UiListener notifications until the
 * call ends.
 */
package com.alsavo.wecall.uitls;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.adapter.CheckPermissionWithRationaleAdapter;
import com.alsavo.wecall.bean.CallerInfo;
import com.alsavo.wecall.bean.DialogItem;
import com.alsavo.wecall.bean.UserDialInfo;
import com.alsavo.wecall.bean.command.ICommand;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.common.GlobalConstant;
import com.alsavo.wecall.http.apachenet.HttpRequest;
import com.alsavo.wecall.model.AdListModel;
import com.galtedex.wewe.ui.CallBackActivity;
import com.alsavo.wecall.ui.activities.CallScreen;
import com.alsavo.wecall.ui.activities.WebActivity;
import com.umeng.analytics.MobclickAgent;
import com.yechaoa.yutils.LogUtil;
import com.yechaoa.yutils.ToastUtil;
import com.galtedex.wewesdk.sdkCore;
import com.galtedex.wewesdk.sdkListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import myobfuscated.StringUtil;

/**
 * Registered with sdkCore as its listener in createAndStart, so regState and callState are invoked
 * by the SDK for this one instance.
 */
public class LinphoneManager
        implements sdkListener {
    public static final String TAG = "LinphoneManager";

    /**
     * Local phone number read in the constructor; doCallBack sends it as the callback caller.
     */
    public static String PHONE_NUMBER;
    private static LinphoneManager instance;
    /**
     * Set to true only when sdkCore.sdkCreate returns 0; destroy leaves it as it is.
     */
    private static boolean sdkIsCreate;
    private Context mContext;
    private AudioManager mAudioManager;
    private Resources mR;
    public final String ErrorBusy = "User is busy.";

    /**
     * Its only use here is being cancelled in destroy.
     */
    private Timer mTimer = new Timer("wewe scheduler");

    /**
     * Last accepted device orientation in degrees, always a multiple of 90, starting at 0.
     */
    private int mPhoneOrientation;
    private OrientationEventListener mOrientationEventListener;

    /**
     * Plain ArrayList; the notify methods iterate it directly, so listeners should be added and
     * removed outside those callbacks.
     */
    List<UiListener> listeners = new ArrayList<UiListener>();
    String basePath;

    private Ringer ringer;
    private CallerInfo currentCallInfo;

    /**
     * True from a successful sdkCore.callOut until callState reports Error or CallEnd; while
     * false, callState ignores every event and isNewCall allows a new dial.
     */
    private static boolean callPstnIsSuccess;

    private SharedPreferences mPref;
    public static String lUserName;//微微号

    /**
     * Handler on the "CallManager" background thread created in createAndStart; dialing and
     * history saving are posted here, so it is null until createAndStart runs.
     */
    static Handler mHandler;
    private boolean hasCamera;

    public CallerInfo getCurrentCallInfo() {
        return currentCallInfo;
    }

    public void setCurrentCallInfo(CallerInfo currentCallInfo) {
        this.currentCallInfo = currentCallInfo;
    }

    /**
     * Private so the single instance can only come from createAndStart; it reads the stored user
     * name and phone, grabs the preference stores used later, starts the orientation listener and
     * probes for a camera.
     */
    private LinphoneManager(Context context) {
        ringer = new Ringer(context);
        basePath = context.getFilesDir().getAbsolutePath();
        mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        mPref = WeweApplication.getSpfModePrivate();
        callWaySP = WeweApplication.getSpfDafault();
        mR = context.getResources();
        mContext = context;

        lUserName = StringUtills.paramName(GlobalConstant.getLocalUserName(context, ""));

        PHONE_NUMBER = GlobalConstant.getLocalPhone(context, "");
        Log.e("huhuhu1", PHONE_NUMBER);
        //创建方向监听器
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Integer division floors to a multiple of 90, e.g. 135 becomes 90 and 359 becomes
                // 270.
                orientation = orientation / 90 * 90;
                // Ignores changes smaller than a quarter turn: with 0 stored, 89 floors to 0 and
                // is dropped, while 275 floors to 270 and is kept.
                if (Math.abs(mPhoneOrientation - orientation) < 90) {
                    return;
                }
                mPhoneOrientation = orientation;
            }
        };
        mOrientationEventListener.enable();

        detectIfHasCamera();
    }

    /**
     * Opens the default camera and releases it at once so other code can still open it; any
     * Throwable (camera busy, no permission, no device) is swallowed and leaves hasCamera at its
     * default false.
     */
    private void detectIfHasCamera() {
        try {
            Camera mCamera = null;
            mCamera = Camera.open();
            if (mCamera != null) {
                hasCamera = true;
                mCamera.release();
                mCamera = null;
            } else {
                hasCamera = false;
            }
        } catch (Throwable e) {
        }
    }


    /**
     * Listeners receive every notify call until removed; adding the same listener twice makes it
     * receive each event twice.
     */
    public void addLinstener(UiListener linstener) {
        listeners.add(linstener);
    }

    public void removeLinstener(UiListener linstener) {
        listeners.remove(linstener);
    }

    /**
     * 创建SDK对象
     */
    public static final synchronized LinphoneManager createAndStart(Context context) {
        // Only one live instance is allowed; destroy clears it so this can be called again.
        if (instance != null) {
            throw new RuntimeException("Linphone Manager is already initialized");
        }
        instance = new LinphoneManager(context);

        boolean isDebugMode = true;

        sdkCore.setDebugMode(isDebugMode);

        // The SDK reports success with 0; on any other result the user is not initialized and no
        // SIP server is set, but the handler thread below is still started.
        int res = sdkCore.sdkCreate(instance, context);
        if (res == 0) {
            //创建SDK成功
            setSdkCreate(true);

            sdkCore.userInit("wewe", GlobalConstant.getLocalUserName(context, ""),
                    GlobalConstant.getLocalPhone(context, ""), GlobalConstant.getLocalUserPassword(context, ""));


            SharedPreferences spf = WeweApplication.getSpfModePrivate();
            String ip = spf.getString("IP_server", "");
            String port = spf.getString("IP_Port", "");
            // Uses the stored server only when both IP and port are present; the port must be a
            // decimal integer string because Integer.parseInt throws otherwise.
            if (!ip.isEmpty() && !port.isEmpty()) {
                sdkCore.setSIPServer(ip, Integer.parseInt(port));
            } else {
                sdkCore.setSIPServer(WeweApplication.SIP_FAST_SERVER, Integer.parseInt(WeweApplication.SIP_SERVER_PORT));
            }
        }

        // Started regardless of the SDK result, so posting to mHandler works even if SDK creation
        // failed.
        HandlerThread handlerThread = new HandlerThread("CallManager");
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper());

        return instance;
    }

    public static void setSdkCreate(boolean sdkCreate) {
        sdkIsCreate = sdkCreate;
    }

    public static boolean getSdkCreate() {
        return sdkIsCreate;
    }

    public static void setCallPstn(boolean isSuccess) {
        callPstnIsSuccess = isSuccess;
    }

    public static boolean getCallPstn() {
        return callPstnIsSuccess;
    }

    public static final LinphoneManager getInstance() {
        return instance;
    }

    public boolean isSpeakerOn() {
        // Build.VERSION.SDK is the API level as a string; level 4 and below use the older
        // getRouting query, newer levels ask isSpeakerphoneOn.
        if (Integer.parseInt(Build.VERSION.SDK) <= 4) {
            return (mAudioManager.getRouting(0) == AudioManager.ROUTE_SPEAKER);
        }
        return (Integer.parseInt(Build.VERSION.SDK) > 4) && mAudioManager.isSpeakerphoneOn();
    }


    /**
     * Dials with callType -1, meaning the stored call_set_flag preference decides the call style.
     */
    public void newOutgoingCall(String username, Context context) {
        newOutgoingCall(username, context, -1);
    }

    /**
     * Chosen call style for the dial in progress: -1 defers to the call_set_flag preference, 0
     * shows the choice dialog, 1 places an SDK call through invite, 2 opens the callback screen;
     * it stays set between dials until the next newOutgoingCall overwrites it.
     */
    int callWay = -1;

    /**
     * Runs only after RECORD_AUDIO is granted; the rationale adapter's Runnable calls this method
     * again so a retry goes through the same permission check.
     */
    public void newOutgoingCall(final String username, Context context,final int callType) {
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, new CheckPermissionWithRationaleAdapter(mContext.getResources().getString(R.string.permission_call_tip),
                new Runnable() {
                    @Override
                    public void run() {
                        newOutgoingCall(username, context, callType);
                    }
                }) {
            @Override
            public void onPermissionOk(Permission permission) {
                Log.i("zh","---------------------RECORD_AUDIO");
                // If a PSTN call is still active, isNewCall has already brought its screen back,
                // so no second dial starts.
                if (!isNewCall(context)) {
                    return;
                }

                final String number = StringUtills.replacePlus(username);
                pauseMusic();
                if (!StringUtills.isWellFormedPhoneNumber(context, number)) {
                    return;
                }
                // The lookup and the later HTTP steps run on the CallManager thread; callWay is
                // written there, just before checkUserByNumber reads it through callStyle.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callWay = callType;
                        checkUserByNumber(number, context);
                    }
                });
            }
        });

    }

    /**
     * Requests transient audio focus with no listener only while music is playing, which asks the
     * playing app to pause; nothing here abandons that focus.
     */
    private void pauseMusic() {
        AudioManager mAudioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.isMusicActive()) {
            mAudioManager.requestAudioFocus(
                    null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Builds a CallerInfo for the number, rejects numbers that fail the dial pattern with a dialog
     * and a statistic event, routes the two fixed numbers straight to invite, and sends everything
     * else to the server lookup in getNumberAndTime.
     */
    public void checkUserByNumber(String number, Context context) {
        DatabaseUtil dbUtil = HandlerUtil.dbUtil;
        // Falls back to opening a fresh DatabaseUtil when the shared one is missing or closed; if
        // mContext is also null, the null dbUtil is passed on.
        if (dbUtil == null || !dbUtil.isOpen()) {
            if (mContext != null) {
                dbUtil = new DatabaseUtil(mContext).open();
            }
        }

        CallerInfo callInfo = CallerInfo.getCallerInfo(mContext, number, dbUtil);
        number = StringUtills.replacePlus(callInfo.getPhoneNumber());

        int numberLength = number.length();
        // A 7- or 8-digit number not starting with 0 is shown under its own digits as the contact
        // name.
        if (numberLength == 7 || numberLength == 8) {
            if (!number.startsWith("0")) {
                callInfo.setContactName(number);
            }
        }

        // Each alternative is anchored on both ends: 1 plus a digit 3-9 plus 9 digits (e.g.
        // 13812345678, 11 digits), 0 plus 1 or 2 plus 9 digits (11 digits), 0 plus 3-9 plus 9 or
        // 10 digits (11-12), 00 plus 10-13 digits (12-15), or 1 followed by nine zeros and one
        // digit; 12345 matches none and gets the rule dialog.
        String PTN_PHONE = "^[1][3|4|5|6|7|8|9][0-9]{9}$|" +
                "^[0][1|2][0-9]{9}$|" +
                "^[0][3-9][0-9]{9,10}$|" +
                "^[0][0][0-9]{10,13}$|" +
                "^[1][0]{9}[0-9]{1}$";
        Pattern ptr = Pattern.compile(PTN_PHONE);
        Matcher m = ptr.matcher(number);
        boolean bln = m.find();

        if (!bln) {
            DialogUtil.createNotPhoneRuleDialog(context, number);
            MobclickAgent.onEvent(mContext, "dialingrestrictions");
            MyUtils.appStatistic("dialingrestrictions", "LinphoneManager", "拨号限制",
                    "dialingrestrictions");
            return;
        }
        callInfo.setPhoneNumber(number);
        // Marks the call as audio-only; setType(2) is the value this dial path always uses.
        callInfo.setType(2);
        callInfo.setEnableVideo(false);

        // Both fixed numbers match the last pattern alternative and skip the server lookup, so
        // they carry no remaining-minutes value from the server before invite checks it.
        if ("10000000000".equals(number.trim())) {
            callInfo.setWeweNumber("69705");
            callInfo.setContactName(getString(R.string.kefu_name));
            callInfo.setWeweUser(true);
            invite("D" + number, callInfo);
        } else if ("10000000001".equals(number.trim())) {
            callInfo.setContactName(getString(R.string.kefu_detail_audio_test_one));
            callInfo.setWeweUser(false);
            invite("D" + number, callInfo);
        } else {
            getNumberAndTime(number, callInfo, context);

        }

    }

    /**
     * Lets the user choose per call: item 1 places an SDK call, item 2 starts a callback; each
     * choice first requires network, then blocks with the recharge-only tip when calledstate is
     * "0", shows the balance tip with a continue option when iftimetip is "1", or proceeds
     * directly otherwise.
     */
    private void show(final CallerInfo callerInfo, final Context context, final UserDialInfo
            userDialInfo) {

        DialogItem ok = new DialogItem(1, "", "", new ICommand() {
            @Override
            public void excute() {

                if (!NetUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.xmpp_offline), Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                if (userDialInfo.getCalledstate().equals("0")) {
                    showBalanceTip(userDialInfo.getText(), context);
                } else {
                    if (userDialInfo.getIftimetip().equals("1")) {
                        // Remembered so the balance tip's continue button, which reads callWay,
                        // repeats this choice instead of falling back to the preference.
                        callWay = 1;
                        //计时提示框
                        showBalanceTip(userDialInfo.getText(), callerInfo, context);
                        MobclickAgent.onEvent(context, "networkdial");
                        MyUtils.appStatistic("networkdial", "LinphoneManager", "网络电话直播", "networkdial");
                    } else {
                        invite("D" + callerInfo.getPhoneNumber(), callerInfo);
                    }
                }

            }
        });

        DialogItem cancel = new DialogItem(2, "", "", new ICommand() {
            @Override
            public void excute() {
                if (!NetUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.init_reg_not_net), Toast
                            .LENGTH_SHORT)
                            .show();
                    return;
                }

                if (userDialInfo.getCalledstate().equals("0")) {
                    showBalanceTip(userDialInfo.getText(), context);
                } else {
                    if (userDialInfo.getIftimetip().equals("1")) {
                        callWay = 2;
                        //计时提示框
                        showBalanceTip(userDialInfo.getText(), callerInfo, context);
                        MobclickAgent.onEvent(context, "callbackdial");
                        MyUtils.appStatistic("callbackdial", "LinphoneManager", "专线电话拨打", "callbackdial");
                    } else {
                        jumpCallBack(callerInfo, context);
                    }
                }
            }
        });

        String dialog_phone_text = "";

        // Shows just the number when there is no separate name, otherwise "[name] number", e.g.
        // "[Anna] 13812345678".
        if (callerInfo.getContactName().equals(callerInfo.getPhoneNumber())) {
            dialog_phone_text = callerInfo.getPhoneNumber();
        } else {
            dialog_phone_text = "[" + callerInfo.getContactName() + "] " + callerInfo.getPhoneNumber();
        }
        Log.e("newweweslog", "选择方式弹出");
        DialogUtil.showCallDialog(context, R.layout.dialog_call, ok, cancel, dialog_phone_text);
    }


    /**
     * Resolves the call style from callWay or, when it is -1, from the call_set_flag preference
     * (default 0), then applies the same calledstate and iftimetip checks as the choice dialog;
     * any other value than 0, 1 or 2 does nothing.
     */
    private void callStyle(CallerInfo callerInfo, Context context, final UserDialInfo userDialInfo) {
        int result = callWay;
        if (callWay == -1) {
            result = callWaySP.getInt("call_set_flag", 0);
        }

        Log.e("newweweslog", "拨打方式" + result);

        if (result == 0) {
            //选择方式
            Log.e("newweweslog", "选择方式");
            show(callerInfo, context, userDialInfo);
        } else if (result == 1) {
            //发起直播
            Log.e("newweweslog", "发起直播");
            if (!NetUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.xmpp_offline), Toast.LENGTH_SHORT).show();
                return;
            }
            if (userDialInfo.getCalledstate().equals("0")) {
                showBalanceTip(userDialInfo.getText(), context);
            } else {
                Log.e("ruby", "3");
                if (userDialInfo.getIftimetip().equals("1")) {
                    //计时提示框
                    Log.e("ruby", "4");
                    showBalanceTip(userDialInfo.getText(), callerInfo, context);
                } else {
                    Log.e("ruby", "5");
                    invite("D" + callerInfo.getPhoneNumber(), callerInfo);
                }
            }

        } else if (result == 2) {
            //发起回播
            Log.e("newweweslog", "发起回播");

            if (!NetUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.xmpp_offline), Toast.LENGTH_SHORT).show();
                return;
            }
            if (userDialInfo.getCalledstate().equals("0")) {
                showBalanceTip(userDialInfo.getText(), context);
            } else {
                if (userDialInfo.getIftimetip().equals("1")) {
                    //计时提示框
                    showBalanceTip(userDialInfo.getText(), callerInfo, context);
                } else {
                    jumpCallBack(callerInfo, context);
                }
            }
        }

    }

    private String getString(int ressourceId) {
        return mR.getString(ressourceId);
    }


    /**
     * A "D" prefix marks a PSTN call placed through the SDK; any other non-empty number only opens
     * CallScreen with currentCallInfo set.
     */
    public void invite(String number, CallerInfo callerInfo) {

        if (StringUtills.isNULL(number)) return;
        currentCallInfo = callerInfo;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callerInfo.setCaller(true);
        if (number.startsWith("D")) {
            callerInfo.setEnableVideo(false);
            callerInfo.setCallPstn(true);
            callerInfo.setCallLog(getString(R.string.calling));

            // Remaining minutes gate the call: 0 (except for the fixed number 10000000000) and -2
            // show the server message and stop; a positive value shows it and continues; other
            // values such as -1 continue without a message.
            if (callerInfo.getRemainMinutes() == 0 && !"10000000000".equals(callerInfo
                    .getPhoneNumber())) {
                if (!StringUtills.isNULL(callerInfo.getMessage())) {
                    showToast(callerInfo.getMessage());
                }
                return;
            } else if (callerInfo.getRemainMinutes() == -2) {
                if (!StringUtills.isNULL(callerInfo.getMessage())) {
                    showToast(callerInfo.getMessage());
                }
                return;
            } else if (callerInfo.getRemainMinutes() > 0) {
                if (!StringUtills.isNULL(callerInfo.getMessage())) {
                    showToast(callerInfo.getMessage());
                }
            }

            // CallScreen is started before dialing so it is already showing when the first
            // callState events arrive.
            intent.setClass(mContext, CallScreen.class);
            mContext.startActivity(intent);

            try {

                // Strips the prefix, e.g. "D13812345678" becomes "13812345678"; replace removes
                // every D, which only matters if the number itself contains one.
                number = number.replace("D", "");
                Log.i("zh", "number:" + number);
                int state = sdkCore.callOut(number);
                // The flag is set only on a 0 result, so a failed callOut leaves callState
                // ignoring events and lets the next dial proceed; exceptions from callOut are
                // swallowed.
                if (state == 0) {
                    setCallPstn(true);
                }
            } catch (Exception e) {
            }
        } else {
            callerInfo.setCallLog(getString(R.string.calling));
            intent.setClass(mContext, CallScreen.class);
            mContext.startActivity(intent);
        }

    }


    /**
     * Both the static flag and the current CallerInfo must mark a PSTN call; then the existing
     * CallScreen is reopened with isNewCall=false and false is returned so the caller stops.
     */
    public boolean isNewCall(Context context) {
        if (getCallPstn()) {
            if (currentCallInfo != null && currentCallInfo.isCallPstn()) {
                Intent o = new Intent(context, CallScreen.class);
                o.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                o.putExtra("isNewCall", false);
                context.startActivity(o);
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels the timer, stops orientation updates, quits the CallManager looper and destroys the
     * SDK; any exception is swallowed, and the instance is cleared in finally so createAndStart
     * can run again.
     */
    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }
        try {
            instance.mTimer.cancel();
            instance.mOrientationEventListener.disable();
            mHandler.getLooper().quit();
            sdkCore.sdkDestroy();
        } catch (Exception e) {

        } finally {
            instance = null;
        }
    }

    @Override
    public void regState(regState state, String message) {

    }

    /**
     * Events are acted on only while a PSTN call started by invite is in progress.
     */
    @Override
    public void callState(callState state, String message) {

        Log.e("newweweslog", "state:" + state + ",message:" + message);
        if (getCallPstn()) {
            // Ringback plays only during OutgoingRinging; every other state, including
            // OutgoingEarlyMedia where the remote side supplies audio, leaves or stops it, with
            // early media passing the stop check.
            if (state != callState.OutgoingRinging && state != callState.OutgoingEarlyMedia && ringer != null) ringer.stopRingback();
            // Cleared before the branches below, which still handle this same Error or CallEnd
            // event because the outer check already passed.
            if (state == callState.Error || state == callState.CallEnd) setCallPstn(false);
            if (state == callState.Connected) {
                LoggerUtil.I("cccccccccccc");
                // Vibration on answer is a stored preference, false by default; the vibrator comes
                // from the current activity and runs for 500 ms.
                isVibrate = WeweApplication.getSpfModePrivate().getBoolean("vibrate", false);
                Vibrator vibrator = null;
                if (isVibrate) {
                    vibrator = (Vibrator) ActivityManager.getInstance().getCurrentActivity()
                            .getSystemService
                                    (Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(500);
                    }
                }


            }
            if (state == callState.StreamsRunning) {
                long currTime = SystemClock.elapsedRealtime();
                // The duration field receives the elapsedRealtime timestamp at which media
                // started, the same value listeners get to time the call from.
                currentCallInfo.setDuration(currTime);
                notifyStartStreams(currTime);
                WeweApplication.allowRecordFlag = true;
            } else if (state == callState.OutgoingEarlyMedia) {
                notifyStartRinging();
            } else if (state == callState.Error) {
                MobclickAgent.onEvent(mContext, "callingerror");
                MyUtils.appStatistic("callingerror", "LinphoneManager", "呼叫失败", "callingerror");
                // Speakerphone is switched back off on failure and on hang-up so the next call
                // starts on the earpiece.
                if (mAudioManager != null && mAudioManager.isSpeakerphoneOn()) {
                    mAudioManager.setSpeakerphoneOn(false);
                }
                notifyError();
            } else if (state == callState.CallEnd) {
                MobclickAgent.onEvent(mContext, "callended");
                MyUtils.appStatistic("callended", "LinphoneManager", "通话结束", "callended");
                if (mAudioManager != null && mAudioManager.isSpeakerphoneOn()) {
                    mAudioManager.setSpeakerphoneOn(false);
                }
                notifySessionClose(message);
            } else if (state == callState.CallReleased) {

            } else if (state == callState.OutgoingRinging) {
                // The ringback check keeps repeated OutgoingRinging events from restarting the
                // tone.
                if (ringer != null && !ringer.isRingback()) {
                    ringer.startRingback("ring180.mp3");
                }
            }
        }
    }

    public void notifyStartRinging() {
        for (UiListener linstener : listeners) {
            linstener.startRinging();
        }
    }

    public void notifyError() {
        for (UiListener linstener : listeners) {
            linstener.error();
        }
    }

    public void notifyStartStreams(long startTime) {
        for (UiListener linstener : listeners) {
            linstener.startMediaStreams(startTime);
        }
    }


    /**
     * Passes the SDK message string from the CallEnd event as the callId argument.
     */
    public void notifySessionClose(String callId) {
        LoggerUtil.E("listeners_____" + listeners.size());
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            UiListener linstener = (UiListener) it.next();
            linstener.sessionClose(callId);
        }
    }

    /**
     * Callbacks for the call screen: startRinging on early media, startMediaStreams with the
     * elapsedRealtime start time, error on a call failure, sessionClose on call end.
     */
    public interface UiListener {

        void startRinging();

        void sessionClose(String callId);

        void startMediaStreams(long currTime);

        void error();

    }

    public interface AddressType {
        void setText(CharSequence text);

        void setDisplayedName(String name);

        CharSequence getText();

        String getDisplayedName();

    }

    /**
     * Runnable form of CallLogHelper.saveHistoryRecord(CallerInfo, Context), holding both
     * arguments so the save can be posted to a thread.
     */
    private class HistroyRecordRunnable implements Runnable {

        Context context;
        CallerInfo callInfo;

        HistroyRecordRunnable(CallerInfo info, Context context) {
            this.callInfo = info;
            this.context = context;
        }

        @Override
        public void run() {
            CallLogHelper.saveHistoryRecord(callInfo, context);
        }
    }

    private enum CheckStateEnum {
        ONLINE, OFFLINE, NONCLIENT, NULL, CALLFAILED
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    private String remainTime = "";

    /**
     * The callback tip dialog appears until the user confirms it once; confirming stores
     * is_first_callback=true in the default preferences, after which callbacks start without the
     * dialog.
     */
    public void jumpCallBack(final CallerInfo callInfo, final Context context) {
        final SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean is_first = spf.getBoolean("is_first_callback", false);
        if (is_first) {
            doCallBack(callInfo, context);
        } else {
            // new Handler() binds to the calling thread's looper, so this needs a thread with a
            // Looper; the dialog is then built on that thread.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogItem ok = new DialogItem("", new ICommand() {
                        @Override
                        public void excute() {
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putBoolean("is_first_callback", true);
                            editor.apply();
                            doCallBack(callInfo, context);
                        }
                    });
                    DialogUtil.createCallBackTipsDialog(context, R.layout.dialog_callback_tips_cancel, ok);
                }
            });
        }

    }

    /**
     * Saves the call-history entry on the CallManager thread and opens CallBackActivity; the
     * called extra is the contact name when there is one and the number otherwise, while
     * callback_phone is always the number with replacePlus applied.
     */
    private void doCallBack(final CallerInfo callInfo, final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CallLogHelper.saveHistoryRecord(callInfo.getPhoneNumber(), TextUtils.isEmpty(callInfo.getContactName()) ? callInfo.getPhoneNumber() : callInfo.getContactName(), context);
            }
        });
        Intent it = new Intent(context, CallBackActivity.class);
        it.putExtra("callback_caller", PHONE_NUMBER);
        it.putExtra("callback_called_name", TextUtils.isEmpty(callInfo.getContactName()) ? "" : callInfo.getContactName());
        it.putExtra("callback_called", TextUtils.isEmpty(callInfo.getContactName()) ? callInfo.getPhoneNumber() : callInfo.getContactName());
        it.putExtra("callback_phone", StringUtills.replacePlus(callInfo.getPhoneNumber()));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Entry point of the server lookup for normal numbers; it first asks for ad-list type "13" and
     * only then requests caller info.
     */
    public void getNumberAndTime(String numbers, CallerInfo callerInfo, final Context context) {
        getVersionInfo("13", numbers, callerInfo, false, context);
    }

    /**
     * Asks the ad-list endpoint for entries of the given type; when it returns at least one, the
     * first entry's name becomes the popup text and the dial waits on the user, otherwise a null
     * body, an empty list or an HTTP error continues straight to the caller-info request.
     */
    private void getVersionInfo(String type, final String numbers, final CallerInfo callerInfo, final boolean callback, final Context context) {
        String weweId = MyUtils.getInfo("weweId");
        String version = MyUtils.getInfo("version");
        String market = VersionUtil.getMarketCode(mContext, getClass());

        OkGo.<String>get(ApiConstant.getAdList)
                .tag(this)
                .params("userId", weweId)
                .params("type", type)
                .params("channel", market)
                .params("version", version)
                .params("plat", "android")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String info = response.body();
                        LogUtil.e("..info", info);
                        if (info != null) {
                            AdListModel model = gson.fromJson(info, AdListModel.class);
                            if (model.getData() != null && model.getData().size() > 0) {
                                String name = model.getData().get(0).getName();

                                LogUtil.e("..info", name);
                                showLogoutDialog(name, numbers, callerInfo, false, context);
                            } else {
                                LogUtil.e("ruby", "更新1");
                                getNumberAndTime(numbers, callerInfo, false, context);
                            }
                        } else {
                            LogUtil.e("ruby", "更新2");
                            getNumberAndTime(numbers, callerInfo, false, context);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        getNumberAndTime(numbers, callerInfo, false, context);
                    }
                });
    }

    private PopupWindow pop;

    /**
     * Shows the update popup: "show next" restores the window alpha and continues the dial through
     * getNumberAndTime, while "update now" restores alpha and opens the market page for this
     * package without continuing the call.
     */
    private void showLogoutDialog(String content, final String numbers,
                                  final CallerInfo callerInfo, boolean callback, final Context context) {
        View view = getDialogView();
        TextView agreementDes = (TextView) view.findViewById(R.id.agreementDes);
        Button dont_agree = (Button) view.findViewById(R.id.dont_agree);
        Button agree = (Button) view.findViewById(R.id.agree);
        TextView textView1 = (TextView) view.findViewById(R.id.tv_text1);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.newVersionFound);
        tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView1.setText(Html.fromHtml(content));
        dont_agree.setText(R.string.show_next);
        agree.setText(R.string.update_now);
        final Activity activity = ActivityManager.getInstance().getCurrentActivity();
        dont_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                getNumberAndTime(numbers, callerInfo, false, context);
                pop.dismiss();
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                pop.dismiss();
                Uri uri = Uri.parse("market://details?id=" + mContext.getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Inflates the popup into the shared pop field and shows it at the bottom of the current
     * activity, dimming that window to alpha 0.7; the inflated settings layout serves only as the
     * anchor view for showAtLocation.
     */
    private View getDialogView() {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        View root = activity.getLayoutInflater().inflate(R.layout.activity_setting, null);
        View view = activity.getLayoutInflater().inflate(R.layout.pop_agreement, null);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        // Not focusable and not dismissed by outside touches, so one of the two buttons has to
        // close it.
        pop.setFocusable(false);
        pop.setOutsideTouchable(false);
        pop.setContentView(view);

        pop.showAtLocation(root, Gravity.BOTTOM, 0, 0);

        return view;
    }

    /**
     * Posts the caller's ID, phone, language (default "CN") and the called number to the
     * caller-info endpoint, signed with an MD5 of ID, called number and a fixed suffix, then
     * parses the XML reply and continues with jumpCallBack when callback is true or callStyle
     * otherwise.
     */
    @SuppressLint("StaticFieldLeak")
    public void getNumberAndTime(final String numbers, final CallerInfo callerInfo, final boolean callback, final Context context) {
        new MyAsyncTask() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Object... params) {
                // Both values come from mPref, the private preference store, not from the statics
                // filled in the constructor.
                String weweid = StringUtil.parseName(mPref.getString("account_username", ""));
                String phone = mPref.getString("local_phone", "");
                List<NameValuePair> pairList = new ArrayList<>();
                pairList.add(new BasicNameValuePair("weweid", weweid));
                pairList.add(new BasicNameValuePair("phone", phone));
                pairList.add(new BasicNameValuePair("lau", WeweApplication.getSpfDafault().getString("language", "CN")));
                pairList.add(new BasicNameValuePair("calledphone", numbers));
                String validate = StringUtills.MD5(weweid + numbers + "YOUR_VALIDATE_SALT");
                pairList.add(new BasicNameValuePair("validate", validate));
                return HttpRequest.post(ApiConstant.getCallerInfo, pairList, mContext);

            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        Log.e("newweweslog", s);
                        UserDialInfo userDialInfo = parseNumberAndTimeXml(s);
                        Log.e("newweweslog", userDialInfo.toString());
                        // A msg element means the server refused or reported a problem; its text
                        // is shown and the dial stops.
                        if (userDialInfo.getMsg() != null) {

                            ToastUtil.showToast(userDialInfo.getMsg());

                        } else {
                            // An instanceNo containing "PT0021" marks the caller as limitless and
                            // skips setting remaining minutes.
                            if (userDialInfo.getInstanceNo() != null && userDialInfo.getInstanceNo().contains("PT0021")) {
                                callerInfo.setLimitless(true);
                            } else {
                                // Both iftimetip branches set the same value, e.g. timebalance "12
                                // min" gives 12; a balance with no digits makes parseInt("")
                                // throw, which the catch below turns into the failure toast.
                                if ("1".equals(userDialInfo.getIftimetip())) {
                                    Log.e("ruby", "1");
                                    callerInfo.setRemainMinutes(Integer.parseInt(getNumeric(userDialInfo.getTimebalance())));
                                } else {
                                    callerInfo.setRemainMinutes(Integer.parseInt(getNumeric(userDialInfo.getTimebalance())));
                                }
                            }
                            Log.e("ruby", "6");
                            if (callback) {
                                jumpCallBack(callerInfo, context);
                            } else {
                                Log.e("ruby", "2");
                                callStyle(callerInfo, context, userDialInfo);
                            }

                        }
                    } else {

                        ToastUtil.showToast(mContext.getResources().getString(R.string.fail_get_callerinfo));

                    }
                } catch (Exception e) {
                    ToastUtil.showToast(mContext.getResources().getString(R.string.fail_get_callerinfo));
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * Removes every non-digit character, e.g. "12min" gives "12" and "-5" gives "5", so a sign is
     * not kept.
     */
    private String getNumeric(String timebalance) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(timebalance);
        return m.replaceAll("").trim();
    }

    private boolean isVibrate = false;

    /**
     * Walks the XML once and, for each msg, calledstate, iftimetip, timebalance, text or
     * instanceNo start tag, stores the trimmed first text found before that element's end tag;
     * other tags are skipped, and on a parse error the stack trace is printed and the fields
     * filled so far are returned.
     */
    public UserDialInfo parseNumberAndTimeXml(String message) {
        UserDialInfo userDialInfo = new UserDialInfo();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            //把xml转成输入流
            xpp.setInput(new StringReader(message));
            //得到当前事件的类型
            int eventType = xpp.getEventType();
            //如果事件没有到文章的结尾 继续进行判断
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    //开始解析，每个标签只取第一段文本
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("msg")) {
                            eventType = xpp.next();
                            // Stops at the first END_TAG, so for nested markup the inner element's
                            // end also ends the search.
                            while (eventType != XmlPullParser.END_TAG) {
                                if (eventType == XmlPullParser.TEXT) {
                                    userDialInfo.setMsg(xpp.getText().trim());
                                    Log.e("newweweslog", "msg" + xpp.getText().trim());
                                    break;
                                }
                                eventType = xpp.next();
                            }
                        } else if (xpp.getName().equals("calledstate")) {
                            eventType = xpp.next();
                            while (eventType != XmlPullParser.END_TAG) {
                                if (eventType == XmlPullParser.TEXT) {
                                    userDialInfo.setCalledstate(xpp.getText().trim());
                                    Log.e("newweweslog", "calledstate" + xpp.getText().trim());
                                    break;
                                }
                                eventType = xpp.next();
                            }
                        } else if (xpp.getName().equals("iftimetip")) {
                            eventType = xpp.next();
                            while (eventType != XmlPullParser.END_TAG) {
                                if (eventType == XmlPullParser.TEXT) {
                                    userDialInfo.setIftimetip(xpp.getText().trim());
                                    Log.e("newweweslog", "iftimetip" + xpp.getText().trim());
                                    break;
                                }
                                eventType = xpp.next();
                            }
                        } else if (xpp.getName().equals("timebalance")) {
                            eventType = xpp.next();
                            while (eventType != XmlPullParser.END_TAG) {
                                if (eventType == XmlPullParser.TEXT) {
                                    userDialInfo.setTimebalance(xpp.getText().trim());
                                    Log.e("newweweslog", "timebalance" + xpp.getText().trim());
                                    break;
                                }
                                eventType = xpp.next();
                            }
                        } else if (xpp.getName().equals("text")) {
                            eventType = xpp.next();
                            while (eventType != XmlPullParser.END_TAG) {
                                if (eventType == XmlPullParser.TEXT) {
                                    userDialInfo.setText(xpp.getText().trim());
                                    Log.e("newweweslog", "text" + xpp.getText().trim());
                                    break;
                                }
                                eventType = xpp.next();
                            }
                        } else if (xpp.getName().equals("instanceNo")) {
                            eventType = xpp.next();
                            while (eventType != XmlPullParser.END_TAG) {
                                if (eventType == XmlPullParser.TEXT) {
                                    userDialInfo.setInstanceNo(xpp.getText().trim());
                                    Log.e("newweweslog", "instanceNo" + xpp.getText().trim());
                                    break;
                                }
                                eventType = xpp.next();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;

                }
                eventType = xpp.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userDialInfo;
    }

    /**
     * Balance tip that still lets the call go on: item 1 opens the stored ChargeURL plus H5_params
     * in WebActivity, or shows a failure toast when no URL is stored; item 2 continues the call.
     */
    private void showBalanceTip(final String content, final CallerInfo callerInfo, final Context context) {
        DialogItem ok = new DialogItem(1, "", "", new ICommand() {
            @Override
            public void excute() {
                //充值
                String url = WeweApplication.getSpfModePrivate().getString("ChargeURL", "");
                if (!url.equals("")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("TITLE", "");
                    url = url + GlobalConstant.H5_params();
                    intent.putExtra("URL", url);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showToast(context.getString(R.string.fail_text));
                }

            }
        });

        DialogItem cancel = new DialogItem(2, "", "", new ICommand() {
            @Override
            public void excute() {
                // Repeats the style resolution of callStyle; a style of 0 does nothing here, so
                // the user must dial again.
                int result = callWay != -1 ? callWay : callWaySP.getInt("call_set_flag", 0);
                Log.e("newweweslog", "判断拨打方式" + result);
                if (result == 1) {
                    invite("D" + callerInfo.getPhoneNumber(), callerInfo);
                } else if (result == 2) {
                    jumpCallBack(callerInfo, context);
                }
            }
        });

        MobclickAgent.onEvent(mContext, "rechargetips");
        MyUtils.appStatistic("rechargetips", "LinphoneManager", "充值提示", "rechargetips");
        DialogUtil.showBalanceDialog(context, R.layout.dialog_balance_tip, ok, cancel, content);
    }

    /**
     * Default preference store holding call_set_flag, the saved call style; it is assigned in the
     * constructor.
     */
    private SharedPreferences callWaySP;

    //余额不足提示
    private void showBalanceTip(final String content,  final Context context) {
        // Only a recharge option is offered; used when calledstate is "0", so the call is not
        // placed from this dialog.
        DialogItem ok = new DialogItem(1, "", "", new ICommand() {
            @Override
            public void excute() {
                //充值
                String url = WeweApplication.getSpfModePrivate().getString("ChargeURL", "");
                if (!url.equals("")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("TITLE", "");
                    url = url + GlobalConstant.H5_params();
                    intent.putExtra("URL", url);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showToast(context.getString(R.string.fail_text));
                }

            }
        });

        MobclickAgent.onEvent(mContext, "rechargetips");
        MyUtils.appStatistic("rechargetips", "LinphoneManager", "充值提示", "rechargetips");
        DialogUtil.showCannotcallDialog(context, R.layout.dialog_cannot_call, ok, content);
    }

}
