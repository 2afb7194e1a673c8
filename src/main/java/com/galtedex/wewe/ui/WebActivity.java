/*
 * Hosts an in-app browser screen. onCreate picks a title and start URL from the launching intent's
 * key, title, url and param extras, appends the param string as a query, and loads the page into a
 * WebView. Scripts on the page can call into the app through two JavaScript bridges, named demo
 * and android. PageWebViewClient intercepts tel:, sms:, payment and logoff marker URLs, and after
 * each page finishes it pushes state such as the gesture flag and the fast setting back in through
 * javascript: calls. Bridge calls start sharing, image picking and upload, contact insertion and
 * APK download; results of started activities return through onActivityResult, which uploads
 * images or answers the page's pending file input. Default preferences and the gesturePs file hold
 * the state shared with other screens: credentials, the gesture flag, fast mode, and the
 * background and screen-off flags that onResume reads before starting GestureVerifyActivity.
 */
package com.galtedex.wewe.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.uppay.PayActivity;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.wiget.ProgressWebview;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myobfuscated.Base64Helper;
import myobfuscated.ApiUrls;
import myobfuscated.TencentConfig;
import myobfuscated.DialogButton;
import myobfuscated.CallMenuHeader;
import myobfuscated.DialogCallback;
import myobfuscated.NetworkProxy;
import myobfuscated.CallManager;
import myobfuscated.BaseAsyncTask;
import myobfuscated.NetworkUtils;
import myobfuscated.AvatarUtil;
import myobfuscated.CallBackUtil;
import myobfuscated.DialogUtil;
import myobfuscated.UrlBuilder;
import myobfuscated.FileUtils;
import myobfuscated.StoragePaths;
import myobfuscated.UploadUtils;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;
import myobfuscated.PaymentLauncher;
import myobfuscated.TextDecoder;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title back and close buttons, the bottom back, forward and
 * reload buttons and the right-hand title text, all dispatched by view id in onClick. For the
 * merchant_download key, onCreate replaces the title back button's listener with one that opens
 * MerchantActivity and finishes, so onClick's webview_btnBack case never runs on that screen.
 */
public class WebActivity extends BaseActivity implements OnClickListener {
    private ProgressWebview webView;
    private Button closeButton;
    private Button titleBackButton;
    private TextView titleView;
    private TextView rightTextView;
    private RelativeLayout topBar = null;
    private Button backButton;
    private Button forwardButton;
    private Button reloadButton;

    /**
     * Not created in onCreate: the WeChat share bridge methods create it just before calling
     * shareToWechat or shareWebpage, which dereference it, so those two must only run after such a
     * bridge call.
     */
    private IWXAPI wxApi;
    /**
     * Likewise created only by the QQ and Qzone bridge calls, right before shareToQQ, shareToQzone
     * or shareToQQWithParams use it from a new thread.
     */
    private Tencent tencent;

    private Context context;
    private String userName;
    /**
     * prefs and prefsEditor are reassigned by many methods, sometimes to the gesturePs file rather
     * than the default preferences, so a read or write through them reaches whichever file the
     * most recent reassignment chose.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set in onStop to the negation of NetworkUtil.isNetworkAvailable; only when it comes out true
     * are isbackground and background_time written for onResume.
     */
    private boolean inBackground;
    /**
     * True only while the last finished page's URL contained zhufuHost plus /Blessing;
     * onPageFinished clears it on every page before that check, and onPause reloads the page while
     * it is set.
     */
    private boolean reloadOnResume = false;

    /**
     * Read in onResume from the gesturePs file under the key localPhone; an empty string means no
     * gesture is stored for this phone, and then no verification is started.
     */
    private String gesturePassword;
    private String localPhone;
    private SharedPreferences prefs;
    /**
     * Set in onPageFinished for account pages from the fast preference, defaulting to fast when
     * empty; onResume works with its own local of the same name instead.
     */
    private String fastMode;
    /**
     * Loaded from gesture_flag in onResume and passed to the page as true or false through
     * getinputIos, and as open or close through getdata, in onPageFinished.
     */
    private boolean gestureEnabled;

    private String webTitle;
    /**
     * Query string from the param extra; appended to the start URL and to returnUrl after a
     * contact-editor result, and forwarded as param to gesture screens so they can rebuild the
     * same page.
     */
    private String extraParam;
    /**
     * File stem for the downloaded APK, set by InstallAPP before downloadApk runs; downloadApk and
     * installApk both build external files dir /app/<apkName>.apk from it, so the two paths agree
     * only while it stays unchanged between them.
     */
    private String apkName;

    /**
     * Request codes for startActivityForResult. Web file inputs use the literal 101, so these must
     * stay distinct from it. settingsRequest is also the code insertContacts uses, so returning
     * from the contact editor reloads returnUrl and sets flagAC.
     */
    private final int pickImageRequest = 1;
    private final int pickAlbumRequest = 2;
    private final int cameraRequest = 3;
    private final int settingsRequest = 4;

    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback of a Lollipop-and-later file input. onShowFileChooser answers any earlier
     * one with null before storing a new one, and onActivityResult answers it once with the chosen
     * URI, or null on cancel, then clears it.
     */
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Set by onShowFileChooser to file: followed by the camera file path; onActivityResult only
     * checks it for null to decide that a result without data came from the camera writing
     * cameraFilePath.
     */
    private String photoPath;
    /**
     * Despite the name, holds the absolute file path takePhoto returned, or null when external
     * storage was not mounted; the cameraRequest result compresses and uploads from this path.
     */
    private String cameraUri;
    /**
     * Helper of the older single-URI file input; a new one is created for every openFileChooser
     * call, and onActivityResult passes every 101 result to the latest one.
     */
    FileChooserHelper fileChooser;

    /**
     * Wall-clock milliseconds taken in onResume and compared there with backgroundTime, which
     * onResume reloads from background_time (0 when never stored).
     */
    private long resumeTimeMillis = 0;
    private long backgroundTime = 0;
    /**
     * Recomputed after every finished page: true only when the URL contains licaiUrl. It decides
     * whether onResume may demand gesture verification and whether the close button returns to
     * MainTabActivity.
     */
    private boolean onLicaiPage = false;
    /**
     * Only ever set to true, when a RemindMeListFreea page finishes, and never reset; from then on
     * the title back button finishes the screen and the right text loads the service introduction.
     */
    private boolean inServicePage = false;

    /**
     * Download state is kept in fields because the background download and its onResult both need
     * apkFile and totalSize: onResult installs only when the file length equals totalSize.
     */
    private File apkFile;
    private float totalSize;
    private float downloadedSize;
    private HttpURLConnection downloadConnection;
    private int existingBytes;
    private InputStream downloadInput;
    private FileOutputStream downloadFileOut;
    private FileInputStream downloadFileIn;
    private BufferedInputStream downloadBuffer;
    private ScreenStateReceiver screenReceiver;
    private String cameraFilePath = "";
    /**
     * Starts empty; prepareCompressTemp turns it into the full path of a fresh
     * compress<millis>.png under external storage /wewe/temp, which onActivityResult then uses as
     * the copy target for a chosen image.
     */
    String tempDir = "";

    /**
     * Rebuilt for every tel: link just before the call menu dialog is shown.
     */
    private List<DialogButton> menuItems;
    /**
     * Copy of the isScreenOff preference, which ScreenStateReceiver sets and onResume clears when
     * it acts on it.
     */
    private boolean screenOff = false;

    /**
     * Created on the main thread, so runnables posted here run on the UI thread; JavaScript bridge
     * methods use it to leave the WebView's bridge thread. Message 1 carries the string produced
     * by decodeAndSend and is only logged.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Logger.debug("zh", (String) msg.obj);
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; window features cannot be requested once content has
        // been set.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.more_web);
        context = this;
        // Registered so that the finishAll call after a successful account logoff also closes this
        // screen.
        ActivityManager2.getInstance().addActivity(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        // userName is later turned into bytes for share links and the invite SMS, so those paths
        // need account_username to be present.
        this.userName = StringUtils.parseName(prefs.getString("account_username", null));
        this.localPhone = prefs.getString("local_phone", "");
        this.titleView = (TextView) findViewById(R.id.webview_title);

        titleBackButton = (Button) findViewById(R.id.webview_btnBack);
        titleBackButton.setOnClickListener(this);

        closeButton = (Button) findViewById(R.id.webview_btnClose);
        closeButton.setOnClickListener(this);
        webView = (ProgressWebview) findViewById(R.id.webview);

        backButton = (Button) findViewById(R.id.web_back);
        backButton.setOnClickListener(this);
        forwardButton = (Button) findViewById(R.id.web_forward);
        forwardButton.setOnClickListener(this);
        reloadButton = (Button) findViewById(R.id.web_reload);
        reloadButton.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.webview_right_tv);
        rightTextView.setOnClickListener(this);

        // Registered here and unregistered in onDestroy.
        registerScreenReceiver();

        webView.setVerticalScrollBarEnabled(false);
        // Downloads are not performed inside the WebView; DownloadHandler hands the URL to another
        // app.
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeHandler());

        // 加载代理
        NetworkProxy.ProxySettings proxySettings = NetworkProxy.getProxy(context);
        if (proxySettings != null && proxySettings.isEnabled()) {
            HttpHost host = new HttpHost(proxySettings.getHost(), proxySettings.getPort());
            HttpParams params = new BasicHttpParams();
            HttpClient httpClient = new DefaultHttpClient(params);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
        }
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to reach the two bridge objects and for the
        // javascript: calls this class makes after pages load.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setGeolocationEnabled(true);
        // Location access is turned on with its database under the app's files dir;
        // WebChromeHandler then grants each origin that asks.
        webSettings.setGeolocationDatabasePath(this.getFilesDir().getPath());

        webSettings.setDomStorageEnabled(true);
        // 支持javascript的窗口操作
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Bridge methods run on a WebView background thread, not the UI thread, which is why most
        // JsActionBridge methods post their work to messageHandler.
        webView.addJavascriptInterface(new JsActionBridge(), "demo");
        webView.addJavascriptInterface(new JsShareBridge(), "android");

        // web_title wins over title when both extras exist; a non-empty result later overrides any
        // title set by the key chain below.
        webTitle = getIntent().hasExtra("web_title") ? getIntent().getStringExtra("web_title") : getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        String key = getIntent().getStringExtra("key");
        extraParam = getIntent().getStringExtra("param");
        String showJump = getIntent().getStringExtra("show_jump");

        // Picks title and URL by key. help, user_agreement, ad_wall_help, show_call_number and
        // about ignore the url extra and load a fixed ApiUrls address; the other keys reuse the
        // url extra, and an unknown or missing key keeps the url extra and the layout's title.
        if ("help".equals(key)) {
            titleView.setText(getString(R.string.more_wewe_help));
            url = ApiUrls.helpUrl;
        } else if ("user_agreement".equals(key)) {
            titleView.setText(getString(R.string.more_wewe_user_agreement));
            url = ApiUrls.userAgreementUrl;
        } else if ("game_center".equals(key)) {
            titleView.setText(getString(R.string.more_wewe_game_center));
            url = getIntent().getStringExtra("url");
        } else if ("account_info".equals(key)) {
            titleView.setText(getString(R.string.query_money_account_info));
            url = getIntent().getStringExtra("url");
        } else if ("account_recharge".equals(key)) {
            titleView.setText(getString(R.string.query_money_account_recharge));
            url = getIntent().getStringExtra("url");
        } else if ("get_free_time_info".equals(key)) {
            titleView.setText(getIntent().getStringExtra("web_title"));
            url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(showJump) && showJump.equals("sign")) {
            }
        } else if ("ad_wall_help".equals(key)) {
            titleView.setText("安装软件帮助");
            url = ApiUrls.adHelpUrl;
        } else if ("merchant_explain".equals(key)) {
            url = getIntent().getStringExtra("url");
        } else if ("merchant_download".equals(key)) {
            url = getIntent().getStringExtra("url");
            // Only this key shows the top bar, and it reroutes the title back button to
            // MerchantActivity.
            topBar = (RelativeLayout) findViewById(R.id.webview_topbar);
            topBar.setVisibility(View.VISIBLE);
            titleBackButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MerchantActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        } else if ("show_call_number".equals(key)) {
            titleView.setText(getString(R.string.more_wewe_call_show_number));
            url = ApiUrls.showCallNumberUrl;
        } else if ("wewe_shopping".equals(key)) {
            titleView.setText(getIntent().getStringExtra("web_title"));
            url = getIntent().getStringExtra("url");
        } else if ("about".equals(key)) {
            titleView.setText(getIntent().getStringExtra("web_title"));
            url = ApiUrls.aboutUrl;
        } else if ("share_friend".equals(key)) {
            titleView.setText(getIntent().getStringExtra("web_title"));
            url = getIntent().getStringExtra("url");
        } else if ("subscribe_detail".equals(key)) {// 订阅消息详情
            titleView.setText("订阅消息");
            url = getIntent().getStringExtra("url");
        }

        // Runs after the key chain, so a non-empty title extra replaces the title chosen there;
        // for example key help with web_title X shows X while the help URL is still loaded.
        if (!TextUtils.isEmpty(webTitle)) {
            titleView.setText(webTitle);
            // Only the 我的福利 title shows the right-hand text, whose click opens the welfare dialog.
            if (webTitle.equals("我的福利")) {
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setText(getString(R.string.more_monthly_welfare));
            }
        }

        String builtUrl = UrlBuilder.build(url);
        // Appends extraParam with ? when the built URL has no query yet and with & otherwise: a
        // built URL h/p with param a=1 becomes h/p?a=1, while h/p?x=2 becomes h/p?x=2&a=1; an
        // empty param leaves the URL as built.
        url = builtUrl + (TextUtils.isEmpty(extraParam) ? "" : (builtUrl.contains("?") ? "&" : "?") + extraParam);
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reacts only to ACTION_SCREEN_OFF, storing isScreenOff true in the default preferences so the
     * next onResume on a licai page can ask for the gesture; screen-on and user-present broadcasts
     * are received but ignored.
     */
    class ScreenStateReceiver extends BroadcastReceiver {

        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                // Reassigns the activity's prefs and prefsEditor fields as a side effect.
                prefs = PreferenceManager.getDefaultSharedPreferences(WebActivity.this.context);
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("isScreenOff", true);
                prefsEditor.commit();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {

            }
        }
    }

    /**
     * Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK to launch an
     * activity; the extras mark the check as caused by returning from background or screen off.
     */
    private void startGestureVerify() {
        Intent intent0 = new Intent();
        intent0.setClass(getApplicationContext(), GestureVerifyActivity.class);
        intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent0.putExtra("WHERETOVERIFY", "background");
        intent0.putExtra("ISBACKGROUNDORSCREENOFF", "Yes");
        startActivity(intent0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Read on every resume so that the next onPageFinished pushes the current gesture_flag
        // value into the page.
        gestureEnabled = prefs.getBoolean("gesture_flag", false);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean isbackground = prefs.getBoolean("isbackground", false);
        screenOff = prefs.getBoolean("isScreenOff", false);
        resumeTimeMillis = System.currentTimeMillis();
        backgroundTime = prefs.getLong("background_time", 0);
        Logger.debug("dj", "进入后台时间" + backgroundTime);
        Logger.debug("dj", "进入后台时间" + simpleDateFormat.format(backgroundTime));
        Logger.debug("dj", "isScreenOff" + screenOff);

        // From here prefs points at the gesturePs file, and the stored gesture is looked up by
        // localPhone.
        prefs = getSharedPreferences("gesturePs", Context.MODE_PRIVATE);
        gesturePassword = prefs.getString(localPhone, "");
        // 从后台进入前台
        if (onLicaiPage) {
            // Verification is only considered when the last finished page was a licai page and a
            // background or screen-off flag was stored. Both flags are cleared before deciding, so
            // one return from background leads to at most one check.
            if (isbackground || screenOff) {
                Logger.debug("dj", "手势密码" + gesturePassword);
                Logger.debug("dj", "手机号码" + localPhone);
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("isbackground", false);
                prefsEditor.putBoolean("isScreenOff", false);
                prefsEditor.commit();
                String fastMode = prefs.getString("fast", "");

                // An unset fast preference counts as fast mode.
                if (TextUtils.isEmpty(fastMode)) {
                    fastMode = "fast";
                }
                // In fast mode every qualifying return asks for the gesture; any other mode waits
                // for more than 60 000 ms. With background_time 10 000, a resume at 55 000 gives
                // 45 000 and no check, one at 71 000 gives 61 000 and a check. With no stored
                // background_time the difference is the whole clock value, so the check starts.
                if (!TextUtils.isEmpty(gesturePassword)) {
                    // 仅后台
                    if (fastMode.equals("fast")) {
                        startGestureVerify();
                        // 后台1分钟
                    } else {
                        if (resumeTimeMillis - backgroundTime > 60 * 1000) {
                            startGestureVerify();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reload happens when the activity pauses, and only while the last finished page was a
        // Blessing page.
        if (reloadOnResume) {
            webView.reload();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isbackground and background_time are written only when NetworkUtil reports no network;
        // otherwise nothing is stored and onResume sees the earlier values.
        inBackground = !NetworkUtil.isNetworkAvailable(context);
        if (inBackground) {
            backgroundTime = System.currentTimeMillis();
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("isbackground", inBackground);
            prefsEditor.putLong("background_time", backgroundTime);
            prefsEditor.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean processed = false;
        // The hardware back key walks the WebView history first and leaves the screen only when
        // there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, keyEvent);
        }
        return processed;
    }

    /**
     * Deletes, depth first, every file and directory under root last modified before beforeTime
     * and returns how many deletions succeeded. Children are handled before their directory, and
     * File.delete fails on a directory that still has entries. A null or non-directory root
     * returns 0; any exception stops the walk and returns the count so far.
     */
    public int clearOldFiles(File root, long beforeTime) {
        int result = 0;
        if (root == null || (!root.isDirectory()))
            return result;
        try {
            File[] childs = root.listFiles();
            for (File item : childs) {
                if (item.isDirectory()) {
                    int c = clearOldFiles(item, beforeTime);
                    result += c;
                }
                // Example: with beforeTime 1000, a file modified at 900 is deleted and counted,
                // while one modified at 1000 is kept.
                if (item.lastModified() < beforeTime) {
                    if (item.delete()) {
                        result++;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing the current time makes every entry modified before this moment eligible, which
        // covers nearly the whole cache directory.
        clearOldFiles(context.getCacheDir(), System.currentTimeMillis());
        // Clears the application-wide secondaryConfig when this screen goes away.
        if (WeweApplication.secondaryConfig != null) {
            WeweApplication.secondaryConfig = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Shows a non-cancelable result dialog for an account logoff. Confirming a success blanks the
     * stored username and password, opens LoginActivity and finishes every registered activity;
     * confirming a failure opens MoreSettingActivity and finishes only this screen.
     */
    private void showLogoutResult(final String result) {
        View view = View.inflate(context, R.layout.dialog_new_contact_backup_than_ten, null);
        final Dialog dialog = DialogUtil.createDialog(context, view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText("提示");
        TextView contentView = (TextView) view.findViewById(R.id.dialog_text_view);
        if (result.equals("success")) {
            contentView.setText("您的账号已经注销成功");
        } else {
            contentView.setText("注销失败，请您重新操作或联系客服处理！");
        }
        TextView textView = (TextView) view.findViewById(R.id.dialog_backup_than_ten_know);
        textView.setText("确定");
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (result.equals("success")) {
                    prefsEditor.putString("account_username", "");
                    prefsEditor.putString("account_password", "");
                    prefsEditor.commit();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    ActivityManager2.getInstance().finishAll();
                } else {
                    Intent intent = new Intent(context, MoreSettingActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        Logger.debug("zh", "resultcode" + resultCode + "requestCode" + requestCode);
        // Result of the contact editor started by insertContacts: flagAC becomes false on
        // RESULT_OK and true otherwise, and returnUrl is reloaded with extraParam so the page can
        // read the flag through addphone.
        if (requestCode == settingsRequest) {
            if (resultCode == RESULT_OK) {
                WeweApplication.flagAC = false;
            } else {
                WeweApplication.flagAC = true;
            }
            String rUrl = UrlBuilder.build(ApiUrls.returnUrl);
            rUrl = rUrl + (TextUtils.isEmpty(extraParam) ? "" : (rUrl.contains("?") ? "&" : "?") + extraParam);
            webView.loadUrl(rUrl);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Answers the Lollipop file input that onShowFileChooser started under request code
            // 101.
            if (resultCode == RESULT_OK && requestCode == 101) {
                if (filesCallback == null) {
                    return;
                }
                Uri[] results = null;
                // No result intent means the camera wrote to its EXTRA_OUTPUT file, so
                // cameraFilePath is copied to tempDir and that URI returned; if photoPath is null
                // the page receives null.
                if (result == null) {
                    if (photoPath != null) {
                        results = new Uri[]{compressToUri(cameraFilePath, tempDir)};
                    }
                } else {
                    String dataString = result.getDataString();
                    if (dataString != null) {
                        Logger.debug("zh", result.toString());
                        // A chosen document is resolved to a file path when possible and copied to
                        // tempDir; when no path can be found the original content URI is handed
                        // back unchanged.
                        String path = FileUtils.getPathFromUri(context, Uri.parse(dataString));
                        if (!TextUtils.isEmpty(path)) {
                            results = new Uri[]{compressToUri(path, tempDir)};
                        } else {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // Clearing the field after answering keeps the cancel branch and the next
                // onShowFileChooser from answering the same callback again.
                filesCallback.onReceiveValue(results);
                filesCallback = null;
            } else if (requestCode == 101 && filesCallback != null) {
                // the chooser was cancelled: the page's file input waits for an answer
                filesCallback.onReceiveValue(null);
                filesCallback = null;
            }
        } else {
            if (requestCode == 101) {
                if (fileCallback == null) {
                    return;
                }
                Uri r = null;
                if (result != null && resultCode == RESULT_OK) {
                    r = result.getData();
                }
                fileCallback.onReceiveValue(r);
                fileCallback = null;
            }
        }
        // Every 101 result also goes to the most recent FileChooserHelper, which answers the older
        // single-URI callback.
        if (requestCode == 101 && fileChooser != null) {
            fileChooser.onFileResult(resultCode, result);
        }
        // Image picked by openFilePicker: compressed at quality 100 into voiceDir/compressPic.jpg
        // under the cache path and uploaded with uploadUserImage, or uploaded from its original
        // path when there is no cache path. The upload's reply reaches the page through getuser.
        if (requestCode == pickImageRequest && resultCode == RESULT_OK) {
            String imageFilePath = FileUtils.getPathFromUri(this, result.getData());
            Logger.debug("zh", "uri:" + imageFilePath);
            String cachePath = StoragePaths.getCachePath();
            if (!TextUtils.isEmpty(cachePath)) {
                String imagePath = cachePath + WeweApplication.voiceDir + File.separator;
                String compressImagePath = imagePath + "compressPic.jpg";
                compressImagePath = AvatarUtil.compressImage(imageFilePath, compressImagePath, 100);
                Logger.debug("zh", "压缩后图片地址:" + compressImagePath);
                uploadUserImage(context, compressImagePath);
            } else {
                uploadUserImage(context, imageFilePath);
            }
        }
        // Gallery image from openGalleryPicker goes through the same compress step into
        // imageDir/compressCodeAlbumPic.jpg and is uploaded with uploadImage, whose reply reaches
        // the page through getImgDatas.
        if (requestCode == pickAlbumRequest && resultCode == RESULT_OK) {
            String imageFilePath = FileUtils.getPathFromUri(this, result.getData());
            Logger.debug("zh", "uri:" + imageFilePath);
            String cachePath = StoragePaths.getCachePath();
            if (!TextUtils.isEmpty(cachePath)) {
                String imagePath = cachePath + WeweApplication.imageDir + File.separator;
                String compressImagePath = imagePath + "compressCodeAlbumPic.jpg";
                compressImagePath = AvatarUtil.compressImage(imageFilePath, compressImagePath, 100);
                Logger.debug("zh", "压缩后图片地址:" + compressImagePath);
                uploadImage(compressImagePath);
            } else {
                uploadImage(imageFilePath);
            }
        }
        // Photo from takePhoto, read from the path kept in cameraUri; nothing happens if takePhoto
        // found no mounted storage and left it null.
        if (requestCode == cameraRequest && resultCode == RESULT_OK) {
            Logger.debug("zh", "uri:" + cameraUri);
            if (cameraUri != null) {
                String cachePath = StoragePaths.getCachePath();
                if (!TextUtils.isEmpty(cachePath)) {
                    String imagePath = cachePath + WeweApplication.imageDir + File.separator;
                    String compressImagePath = imagePath + "compressCodeCameraPic.jpg";
                    compressImagePath = AvatarUtil.compressImage(cameraUri, compressImagePath, 100);
                    Logger.debug("zh", "压缩后图片地址:" + compressImagePath);
                    uploadImage(compressImagePath);
                } else {
                    uploadImage(cameraUri);
                }
            }
        }

        // The superclass sees the result last, unless a missing file callback returned early
        // above.
        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Makes sure external storage /wewe/temp exists, then replaces tempDir with a new file path
     * inside it, such as .../wewe/temp/compress1234.png for millis 1234, deleting any file already
     * there. Called at the start of each Lollipop file chooser so each choice gets its own copy
     * target.
     */
    private void prepareCompressTemp() {
        tempDir = Environment.getExternalStorageDirectory().getPath() + "/wewe/temp";
        File tempDirFile = new File(tempDir);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }
        tempDir = tempDir + File.separator + "compress" + System.currentTimeMillis() + ".png";
        File tmpFile = new File(tempDir);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures dir named img_<millis>_ plus digits
     * chosen by File.createTempFile; the camera writes into it through a FileProvider URI.
     */
    private File createImageFile() throws IOException {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Does no compression itself: returns a file URI for the File that FileUtils.copyToFile
     * produces at target from imagePath, catching and printing any exception from the copy.
     */
    private Uri compressToUri(String imagePath, String target) {
        File file = null;
        try {
            file = FileUtils.copyToFile(imagePath, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the copy failed (storage that cannot be written): the chosen file itself
        return Uri.fromFile(file != null ? file : new File(imagePath));
    }

    /**
     * 打开新建联系人界面，逗号分隔的号码依次填入
     */
    private void insertContacts(String phone) {
        // 111,222 fills the primary and secondary phone extras. DATA2 is rewritten on each pass
        // and ends as the count of numbers. A fourth number indexes past phoneTypes, and that
        // exception is caught before the editor starts. The editor runs under settingsRequest, so
        // its result reloads returnUrl.
        String[] phones = phone.split(",");
        String[] phoneTypes = {ContactsContract.Intents.Insert.PHONE,
                ContactsContract.Intents.Insert.SECONDARY_PHONE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE
        };
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            for (int i = 0; i < phones.length; i++) {
                intent.putExtra(ContactsContract.Data.DATA2, i + 1);
                intent.putExtra(phoneTypes[i], phones[i]);
            }
            startActivityForResult(intent, settingsRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on one command string from the page's inputAndroid call, running on the bridge thread
     * rather than through messageHandler. Commands that open a gesture screen pass extraParam
     * along so that screen can return to the same page; unknown commands do nothing.
     */
    private void handleGestureCommand(String command) {
        if (TextUtils.equals("firstSetGesPwd", command)) {
            Intent intent = new Intent(WebActivity.this, GestureSetActivity.class);
            intent.putExtra("WHERETOSET", "firstSet");
            startActivity(intent);
        } else if (TextUtils.equals("returnFind", command)) {
            // returnFind sends the user to verify the gesture with a URL of licaiUrl plus
            // /Home/index, then closes this screen.
            String url = WeweApplication.licaiUrl + "/Home/index";
            Intent intent = new Intent(WebActivity.this, GestureVerifyActivity.class);
            intent.putExtra("WHERETOVERIFY", "cancel");
            intent.putExtra("ISBACKGROUNDORSCREENOFF", "No");
            intent.putExtra("url", url);
            intent.putExtra("param", extraParam);
            startActivity(intent);
            WebActivity.this.finish();
        } else if (TextUtils.equals("updateGesPwd", command)) {
            // updateGesPwd removes this phone's gesture from gesturePs, resets gesture_flag and
            // gesture_wrong_nums in the default preferences, then opens gesture setup in updateSet
            // mode with the current title and param and closes this screen.
            prefs = getSharedPreferences("gesturePs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.remove(localPhone);
            prefsEditor.commit();

            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("gesture_flag", false);
            prefsEditor.putInt("gesture_wrong_nums", 0);
            prefsEditor.commit();
            Intent intent = new Intent(WebActivity.this, GestureSetActivity.class);
            intent.putExtra("WHERETOSET", "updateSet");
            intent.putExtra("title", webTitle);
            intent.putExtra("param", extraParam);
            startActivity(intent);
            WebActivity.this.finish();
        } else if (TextUtils.equals("fast", command)) {
            // fast and oneMinutes store the mode that onResume reads as the fast preference,
            // written through whatever editor prefsEditor currently holds.
            prefsEditor.putString("fast", "fast");
            prefsEditor.commit();
            prefsEditor.commit();
        } else if (TextUtils.equals("oneMinutes", command)) {
            prefsEditor.putString("fast", "oneMinutes");
            prefsEditor.commit();
        }
        // 隐私密码开启
        else if (TextUtils.equals("open", command)) {
            Intent intent = new Intent(WebActivity.this, GestureSetActivity.class);
            intent.putExtra("WHERETOSET", "open");
            intent.putExtra("param", extraParam);
            startActivity(intent);
        }
        // 隐私密码关闭
        else if (TextUtils.equals("close", command)) {
            // close turns gesture_flag off in the default preferences and removes this phone's
            // gesture from gesturePs, leaving prefs and prefsEditor on gesturePs afterward.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("gesture_flag", false);
            prefsEditor.commit();
            boolean ss = prefs.getBoolean("gesture_flag", false);
            Logger.debug("dj", "手势密码管理页面：" + ss);

            prefs = getSharedPreferences("gesturePs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.remove(localPhone);
            prefsEditor.commit();
        }
        // 更改手势密码
        else if (TextUtils.equals("changeGesPwd", command)) {
            // changeGesPwd first verifies the current gesture in reset mode.
            Intent intent = new Intent(WebActivity.this, GestureVerifyActivity.class);
            intent.putExtra("WHERETOVERIFY", "reset");
            intent.putExtra("ISBACKGROUNDORSCREENOFF", "No");
            intent.putExtra("param", extraParam);
            startActivity(intent);
        } else if (TextUtils.equals("service", command)) {
            // service opens a chat with a fixed jid and phone number.
            Intent intent = new Intent(WebActivity.this, ChattingActivity.class);
            intent.putExtra("key_jid", "10000000");
            intent.putExtra("key_phone_number", "800000000");
            startActivity(intent);
        }
    }

    private void openFilePicker() {
        // Lets the user pick any openable image through a chooser; the pickImageRequest result
        // uploads it. Without a matching app a toast is shown instead.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(i, "请选择一个要上传的文件"), pickImageRequest);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    private void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, pickAlbumRequest);
    }

    public String takePhoto() {
        // Starts the camera writing into a new <millis>.jpg in the app's external Pictures dir
        // through a FileProvider URI and returns that file's absolute path for the cameraRequest
        // result; returns null with a toast when external storage is not mounted. The authority
        // must match a FileProvider the app declares, or getUriForFile throws.
        String takePhotoPath = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            File PHOTO_DIR = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }
            File photoFile = new File(PHOTO_DIR, System.currentTimeMillis() + ".jpg");
            Uri capturedFile = FileProvider.getUriForFile(context, "com.galtedex.wewe.fileprovider", photoFile);
            Logger.debug("zh", "getAbsolutePath=" + photoFile.getAbsolutePath());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedFile);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(intent, cameraRequest);
            takePhotoPath = photoFile.getAbsolutePath();
        } else {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
        return takePhotoPath;
    }

    public void shareToWechat(int type) {
        // Needs wxApi created by clickOnWxShare or clickOnWxPyShare. Type 1 sends to a chat, type
        // 2 to the timeline, and any other value leaves the request's default scene. Title,
        // description and link come from the first contactList entry, or from the defalut_shareMsg
        // preferences when the list is null or empty.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 初始化一个WXWebpageObject对象
        WXWebpageObject wxWebPage = new WXWebpageObject();
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            // The link is the share URL followed by ?d= and the Base64 of userName's bytes.
            wxWebPage.webpageUrl = WeweApplication.contactList.get(0).getShareUrl() + "?d=" + Base64Helper.encode(userName.getBytes());
        } else {
            wxWebPage.webpageUrl = prefs.getString("defalut_shareMsgGoToUrl", null)
                    + "?d=" + Base64Helper.encode(userName.getBytes());
        }
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(wxWebPage);

        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            msg.title = WeweApplication.contactList.get(0).getShareMsgTitle();
        } else {
            msg.title = prefs.getString("defalut_shareMsgTitle", null);
        }
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            msg.description = WeweApplication.contactList.get(0).getShareMsgContent();
        } else {
            msg.description = prefs.getString("defalut_shareMsgContent", null);
        }
        // The thumbnail is the app's wewe drawable turned into bytes by AvatarUtil.toThumbBytes.
        msg.thumbData = AvatarUtil.toThumbBytes(BitmapFactory.decodeResource(getResources(), R.drawable.wewe), true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fresh transaction id per request, for example wewe1234 at millis 1234.
        req.transaction = buildTransactionId("wewe");
        req.message = msg;
        if (type == 1) {
            // 发送到微信好友会话
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (type == 2) {
            // 发送到微信朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // 调用api接口发送数据到微信
        if (wxApi.sendReq(req)) {
            Logger.info("zh", "发送成功");
        } else {
            Logger.info("zh", "发送失败");
        }
    }

    // 构造唯一标识
    private String buildTransactionId(String type) {
        // Prefixes the current millis with type; a null type gives the millis alone. Two calls
        // within the same millisecond return the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 显示详细信息
    private void showWxMessage(ShowMessageFromWX.Req showReq) {
        // Handles a request from WeChat to show content: assumes its media object is a
        // WXAppExtendObject, builds a three-line text of description, extInfo and filePath, opens
        // ShowFromWXActivity with it, and finishes this screen.
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);

        Intent intent = new Intent(this, ShowFromWXActivity.class);
        intent.putExtra("showmsg_title", wxMsg.title);
        intent.putExtra("showmsg_message", msg.toString());
        intent.putExtra("showmsg_thumb_data", wxMsg.thumbData);
        startActivity(intent);
        this.finish();
    }

    public void shareToQzone() {
        // Shares to Qzone with req_type 1, taking title, summary, link and image from the first
        // contactList entry or from the defalut_shareMsg preferences; the image preference falls
        // back to ApiUrls.defaultIcoUrl. Runs after clickOnQzoneShare has created tencent.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            params.putString("title", WeweApplication.contactList.get(0).getShareMsgTitle());
        } else {
            params.putString("title", prefs.getString("defalut_shareMsgTitle", null));
        }
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            params.putString("summary", WeweApplication.contactList.get(0).getShareMsgContent());
        } else {
            params.putString("summary", prefs.getString("defalut_shareMsgContent", null));
        }
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            params.putString("targetUrl", WeweApplication.contactList.get(0).getShareUrl() + "?d=" + Base64Helper.encode(userName.getBytes()));
        } else {
            params.putString("targetUrl", prefs.getString("defalut_shareMsgGoToUrl", null)
                    + "?d=" + Base64Helper.encode(userName.getBytes()));
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            arrayList.add(WeweApplication.contactList.get(0).getShareMsgIco());
        } else {
            arrayList.add(prefs.getString("defalut_shareMsgIco", ApiUrls.defaultIcoUrl));
        }
        params.putStringArrayList("imageUrl", arrayList);

        final BaseActivity activity = this;
        // The SDK call runs on a new thread, and this listener ignores completion, error and
        // cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(activity, params, new IUiListener() {
                    @Override
                    public void onComplete(Object response) {

                    }

                    @Override
                    public void onError(UiError arg0) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

        }).start();

    }

    private void shareToQQ() {
        // Same parameters as shareToQzone without the image, plus the app name shown in the share;
        // errors become a toast, while completion and cancel are only logged.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            params.putString("title", WeweApplication.contactList.get(0).getShareMsgTitle());
        } else {
            params.putString("title", prefs.getString("defalut_shareMsgTitle", null));
        }
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            params.putString("summary", WeweApplication.contactList.get(0).getShareMsgContent());
        } else {
            params.putString("summary", prefs.getString("defalut_shareMsgContent", null));
        }
        if (WeweApplication.contactList != null && WeweApplication.contactList.size() > 0) {
            params.putString("targetUrl", WeweApplication.contactList.get(0).getShareUrl() + "?d=" + Base64Helper.encode(userName.getBytes()));
        } else {
            params.putString("targetUrl", prefs.getString("defalut_shareMsgGoToUrl", null)
                    + "?d=" + Base64Helper.encode(userName.getBytes()));
        }
        params.putString("appName", "微微电话");
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQQ(WebActivity.this, params, new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                        Toast.makeText(context, "onError: " + error.errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object response) {
                        Logger.info("zh", "onComplete: " + response.toString());

                    }

                    @Override
                    public void onCancel() {
                        Logger.info("zh", "onCancel");
                    }
                });
            }
        }).start();

    }

    /**
     * Passed to handleIntent by the WeChat share bridge calls, so requests and responses carried
     * by this activity's intent are delivered here.
     */
    class WxApiEventHandler implements IWXAPIEventHandler {
        @Override
        public void onReq(BaseReq baseReq) {
            // Type 4 requests are treated as ShowMessageFromWX.Req and shown, type 3 is only
            // logged, and anything else is ignored.
            switch (baseReq.getType()) {
                case 3:
                    Logger.debug("zh", "COMMAND_GETMESSAGE_FROM_WX");
                    break;
                case 4:
                    showWxMessage((ShowMessageFromWX.Req) baseReq);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // Maps the response code to a string resource shown as a long toast: success, user
            // cancel and auth denied have their own texts, and every other code gets the unknown
            // text.
            int result = 0;

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.errcode_success;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.errcode_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.errcode_deny;
                    break;
                default:
                    result = R.string.errcode_unknown;
                    break;
            }
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 微信支付
     *
     * @param payStr
     */
    public void payWithWeixin(String payStr) {
        // Builds the payment request from the intercepted URL itself: prepay id, nonce, timestamp
        // and sign are each pulled out by extractPayParam, while app id, partner id and the
        // package value are fixed. A missing parameter becomes an empty string rather than
        // failing.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";
        request.prepayId = extractPayParam(payStr, "prepayid");
        request.packageValue = "Sign=WXPay";
        request.nonceStr = extractPayParam(payStr, "noncestr");
        request.timeStamp = extractPayParam(payStr, "timestamp");
        request.sign = extractPayParam(payStr, "sign");
        Logger.debug("zh", "reg value:" + request.toString());
        api.sendReq(request);
    }

    public String extractPayParam(String payStr, String key) {
        // Returns the word characters right after &key= in payStr, or an empty string. The
        // lookbehind needs the &, so a parameter right after ? is not found, and \w stops at the
        // first character that is not a letter, digit or underscore: a&prepayid=ab12&noncestr=x9
        // gives ab12 for prepayid. An unknown key leaves the pattern empty, which matches at
        // position 0 and returns an empty string.
        String reg = "";
        if ("prepayid".equals(key)) {
            reg = "(?<=&prepayid\\=)(\\w*)";
        } else if ("noncestr".equals(key)) {
            reg = "(?<=&noncestr\\=)(\\w*)";
        } else if ("timestamp".equals(key)) {
            reg = "(?<=&timestamp\\=)(\\w*)";
        } else if ("sign".equals(key)) {
            reg = "(?<=&sign\\=)(\\w*)";
        }
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(payStr);
        String out = "";

        if (matcher.find()) {
            out = matcher.group();
        }
        return out;
    }


    /**
     * 银联支付调用方法
     */
    public void payWithUnionPay(String payParam) {
        // Launches the payment activity with payParam and mode 00 through PaymentLauncher;
        // shouldOverrideUrlLoading calls it once per prepayid match.
        String mode = "00";
        PaymentLauncher.launch(this, PayActivity.class, null, null, payParam, mode);
    }

    /**
     * 支付宝支付
     *
     * @param encodeString
     */
    public void decodeAndSend(String encodeString) {
        // Decodes the Base64 text on a new thread, turns the bytes into a String with the platform
        // charset, passes it through TextDecoder, and sends the result to messageHandler as
        // message 1, where it is logged.
        final String encode = encodeString;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                TextDecoder decoder = new TextDecoder(WebActivity.this);
                byte[] decoded = Base64Helper.decode(encode);
                String responseStr = decoder.decode(new String(decoded));
                Message msg = new Message();
                msg.what = 1;
                msg.obj = responseStr;
                messageHandler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(task);
        thread.start();
    }

    private void shareToQQWithParams(String title, String summary, String share_url) {
        // Shares the given title, summary and link through the QQ SDK on a new thread, with the
        // same app name and listener behaviour as shareToQQ; share_and uses it for qrCode_qq.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", share_url);
        params.putString("appName", "微微电话");

        new Thread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(WebActivity.this, params, new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                        Toast.makeText(context, "onError: " + error.errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object response) {
                        Logger.info("zh", "onComplete: " + response.toString());

                    }

                    @Override
                    public void onCancel() {
                        Logger.info("zh", "onCancel");
                    }
                });
            }
        }).start();

    }

    public void shareWebpage(String title, String description, String url) {
        // Like shareToWechat but with caller-supplied title, description and URL, always sent to a
        // chat; needs wxApi, which share_and creates just before calling it.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 初始化一个WXWebpageObject对象
        WXWebpageObject wxWebPage = new WXWebpageObject();
        wxWebPage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(wxWebPage);

        msg.title = title;
        msg.description = description;
        msg.thumbData = AvatarUtil.toThumbBytes(BitmapFactory.decodeResource(getResources(), R.drawable.wewe), true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("wewe");
        req.message = msg;
        // 发送到微信好友会话
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        if (wxApi.sendReq(req)) {
            Logger.info("zh", "发送成功");
        } else {
            Logger.info("zh", "发送失败");
        }
    }

    private void shareBySms(String title, String summary, String url) {
        // Opens an SMS composer with no recipient and a body of title, summary and URL on three
        // lines.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", title + "\n" + summary + "\n" + url);
        startActivity(intent);
    }

    private void sendEmail(String title, String summary, String url) {
        // Opens a mail app chooser with the title as subject and a body of summary, space, colon
        // and URL, so summary Hi and URL u give Hi :u.
        Uri uri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        String text = summary + " :" + url;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webview_btnBack:
                // Back on the 我的福利 page also records an analytics event before navigating.
                if (!TextUtils.isEmpty(webTitle) && webTitle.equals("我的福利")) {
                    MobclickAgent.onEvent(context, "monthlywelfareback");
                }
                // With history, the service page finishes outright while other pages go back and
                // reveal the close button; with no history the screen finishes.
                if (webView.canGoBack()) {
                    if (inServicePage) {
                        this.finish();
                    } else {
                        closeButton.setVisibility(View.VISIBLE);
                        webView.goBack();
                    }
                } else {
                    this.finish();
                }
                break;
            case R.id.webview_btnClose:
                // On a licai page close goes to MainTabActivity with detection 3 and finishes;
                // elsewhere it calls onBackPressed, which does not pass through the history check
                // in onKeyDown.
                if (onLicaiPage) {
                    Intent intent = new Intent(this, MainTabActivity.class);
                    intent.putExtra("detection", 3);
                    startActivity(intent);
                    this.finish();
                } else {
                    this.onBackPressed();
                }
                break;
            case R.id.webview_right_tv:
                // On the service page the right text loads the service introduction and retitles
                // the screen; otherwise it is the welfare entry, which logs an event and shows the
                // welfare dialog.
                if (inServicePage) {
                    String url = ApiUrls.serverIntroUrl;
                    url = UrlBuilder.build(url);
                    titleView.setText(getString(R.string.server_introduce));
                    webView.loadUrl(url);
                } else {
                    MobclickAgent.onEvent(context, "monthlywelfare");
                    showWelfareDialog();
                }
                break;
            case R.id.web_back:
                // The bottom back button also leaves the screen when there is no history, and
                // forward does nothing without forward history.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    this.finish();
                }
                break;
            case R.id.web_forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.web_reload:
                webView.reload();
                break;
            default:
                break;
        }
    }

    private void showWelfareDialog() {
        // Shows the welfare text from the defalut_monthWelfare preference, with built-in text as
        // fallback; the go button dismisses and opens WeChat, the close button only dismisses.
        View view = View.inflate(context, R.layout.dialog_contact_restore, null);
        final Dialog dialog = DialogUtil.createDialog(context, view);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText("福利");
        TextView contentView = (TextView) view.findViewById(R.id.dialog_restore_text_view);
        contentView.setText(prefs.getString("defalut_monthWelfare", "您关注微信公众号【微微电话】后，每个月可以在微信菜单中点击-更多-每月福利，领取哦！"));
        TextView toDetailWelfare = (TextView) view.findViewById(R.id.dialog_edit_confim_btn);
        toDetailWelfare.setText("前往领取");
        toDetailWelfare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openWechat();
            }
        });
        TextView closeDetailWelfare = (TextView) view.findViewById(R.id.dialog_edit_cancel_btn);
        closeDetailWelfare.setText("关闭");
        closeDetailWelfare.setTextColor(getResources().getColor(R.color.black));
        closeDetailWelfare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void openWechat() {
        // Starts WeChat's launcher activity by explicit component in a new task; when it is not
        // installed the ActivityNotFoundException becomes a toast.
        try {
            Intent LaunchIntent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LaunchIntent.setComponent(cn);
            startActivity(LaunchIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    public void uploadUserImage(Context context, final String path) {
        // Uploads the file at path as the img field to ApiUrls.uploadUrl off the UI thread, with a
        // spinner shown first. A non-empty server reply is passed verbatim to the page's getuser
        // function; an empty path skips the upload and yields null, which only dismisses the
        // spinner.
        new BaseAsyncTask(context) {
            @Override
            protected String doInBackground(Object... params) {
                String imgUrl = null;
                if (!TextUtils.isEmpty(path)) {
                    imgUrl = UploadUtils.uploadFile(new File(path), "img", ApiUrls.uploadUrl);
                }
                return imgUrl;
            }

            @Override
            protected void onResult(final String result) {
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Logger.debug("zh", "服务器返回：" + result);
                            webView.loadUrl("javascript:getuser('" + result + "')");

                        }
                    });

                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getString(R.string.duobao_shaidan_upload));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        }.execute(new Object());
    }

    public void uploadImage(final String path) {
        // Uploads the file at path as the file field to the imgUploadfile endpoint on qrcodeHost,
        // showing a titled spinner first.
        new BaseAsyncTask(context) {
            @Override
            protected String doInBackground(Object... params) {
                String imgUrl = null;
                if (!TextUtils.isEmpty(path)) {
                    imgUrl = UploadUtils.uploadFile(new File(path), "file", "http://" + WeweApplication.qrcodeHost + "/api.php/api/imgUploadfile");
                }
                return imgUrl;
            }

            @Override
            protected void onResult(String result) {
                Logger.debug("zh", "image url:" + result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Expects code 200 with data holding an object that has pic; getString
                        // returns data's text whether it is a nested object or a JSON string, so
                        // both parse. For example code 200 with data {pic: u} calls
                        // getImgDatas('u'). Other codes are ignored and malformed JSON is only
                        // printed.
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 200) {
                            JSONObject js = new JSONObject(jsonObject.getString("data"));
                            String url = js.getString("pic");

                            webView.loadUrl("javascript:getImgDatas('" + url + "')");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                super.onResult(result);
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setTitle(R.string.init_reg_dialog_title);
                progressDialog.setMessage(getString(R.string.subscribe_progress_prompt));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        }.execute();

    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, which is why
     * registration happens in code.
     */
    private void registerScreenReceiver() {
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * 下载APK
     */
    public void downloadApk(String path) {
        // Downloads the APK at path into the app's external files dir as app/<apkName>.apk,
        // showing progress as a percentage, and installs it once the saved length equals
        // totalSize. doInBackground always returns null; failures are printed or swallowed and
        // only mean that no install happens.
        new BaseAsyncTask<Object, Integer, String>(context, "正在下载", 0) {
            @Override
            protected String doInBackground(Object... params) {

                try {
                    String sdStatus = Environment.getExternalStorageState();
                    String apkPath = "";

                    // 检测sd是否可用
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        // Returns before apkFile is set, so onResult finds no file and installs
                        // nothing.
                        return null;
                    }
                    File root = new File(getExternalFilesDir(null), "app");
                    if (!root.exists())
                        root.mkdir();
                    try {
                        URL url = new URL((String) params[0]);
                        downloadConnection = (HttpURLConnection) url.openConnection();
                        apkPath = root + "/" + apkName + ".apk";
                        apkFile = new File(apkPath);
                        if (!apkFile.exists())
                            apkFile.createNewFile();
                        // When a file of that name already has exactly the server's content
                        // length, no body is read: totalSize is set so onResult's length check
                        // passes and the existing file is installed. Reading the content length
                        // already sends the request.
                        if (apkFile.isFile() && apkFile.exists() && apkFile.length() == downloadConnection.getContentLength()) {
                            Log.i("dj", "file.length()=" + apkFile.length() + "conn.getContentLength()" + downloadConnection.getContentLength());
                            totalSize = downloadConnection.getContentLength();
                            downloadFileIn = new FileInputStream(apkFile);
                            existingBytes = downloadFileIn.available();
                        } else {
                            existingBytes = 0;
                            downloadConnection.setConnectTimeout(5000);
                            downloadConnection.setReadTimeout(5000);
                            // API 19 上不显式设置请求方法
                            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT)
                                downloadConnection.setRequestMethod("GET");
                            downloadConnection.connect();
                            // Only a 200 response writes the body, and it replaces the file's
                            // contents from the start.
                            if (downloadConnection.getResponseCode() == 200) {
                                // 获取响应的输入流对象
                                downloadInput = downloadConnection.getInputStream();
                                // 创建文件
                                downloadFileOut = new FileOutputStream(apkFile);
                                downloadBuffer = new BufferedInputStream(downloadInput);
                                byte[] buffer = new byte[2048];
                                int len = 0;
                                totalSize = downloadConnection.getContentLength();
                                downloadedSize = 0;
                                // Example: 512 000 of 2 048 000 bytes written publishes 25.
                                while ((len = downloadBuffer.read(buffer)) != -1) {
                                    // 写入到文件中
                                    downloadFileOut.write(buffer, 0, len);
                                    // 总共写入的大小
                                    downloadedSize += len;
                                    // 计算当前下载百分比，并更新
                                    publishProgress((int) ((downloadedSize / totalSize) * 100));
                                }

                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        // Closing the buffered stream also closes the connection input stream it
                        // wraps.
                        try {
                            if (downloadBuffer != null)
                                downloadBuffer.close();
                            if (downloadFileOut != null)
                                downloadFileOut.close();
                            if (downloadFileIn != null)
                                downloadFileIn.close();
                            if (downloadConnection != null)
                                downloadConnection.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (Exception o) {
                }
                return null;
            }

            @Override
            protected void onResult(String result) {
                super.onResult(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A complete file is judged only by its length matching totalSize.
                if (apkFile != null && apkFile.isFile() && apkFile.exists() && apkFile.length() == totalSize) {
                    installApk();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Values are the 0 to 100 percentages published by doInBackground.
                progressDialog.setProgress(values[0]);
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
                progressDialog.setProgress(0);
            }

        }.execute(path);
    }

    /**
     * Opens the system installer for external files dir /app/<apkName>.apk, the same path
     * downloadApk writes. From Android N on, the file goes out as a FileProvider URI with read
     * permission granted, since file URIs cannot be passed to other apps there; older releases use
     * a file URI in a new task. Any exception is printed.
     */
    @SuppressLint("ObsoleteSdkInt")
    private Intent installApk() {
        String fileName = getExternalFilesDir(null) + "/app/" + apkName + ".apk";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(context, "com.galtedex.wewe.fileprovider", new File(fileName));
                intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Log.d("dj", "路径：" + new File(fileName).getAbsolutePath());
                contentUri = Uri.fromFile(new File(fileName));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Methods the page calls through the name demo. Those that touch UI or start screens post to
     * messageHandler so they run on the UI thread; getPicSrc, inputAndroid, phoneHasAndroid,
     * bindphone and goWechat act directly on the bridge thread.
     */
    class JsActionBridge {
        @JavascriptInterface
        public void clickOnAndroid(final int key) {
            // Key 11 opens MerchantActivity and other keys are only logged; goShopping behaves the
            // same.
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.debug("zh", "clickOnAndroid: " + key);
                    if (key == 11) {
                        startActivity(new Intent(context, MerchantActivity.class));
                    }
                }
            });
        }

        @JavascriptInterface
        public void clickOnShare(final String text) {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.debug("zh", "clickOnShare: " + text);

                    // Asks before copying the text to the clipboard and reports whether
                    // StringUtil.copyToClipboard succeeded; no leaves the clipboard untouched.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示").setMessage("是否复制邀请内容，以便在其他地方直接粘贴使用").setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (StringUtil.copyToClipboard(context, text)) {
                                        Toast.makeText(context, "复制成功，直接在需要使用的地方粘贴即可", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "复制失败，可能是不支持此功能", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no), null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void clickOnWxShare() {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Creates wxApi afresh, hands this activity's intent to handleIntent with a
                    // WxApiEventHandler, and shares to a chat only when WeChat is installed.
                    wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
                    wxApi.handleIntent(getIntent(), new WxApiEventHandler());
                    boolean isWXAppInstalled = wxApi.isWXAppInstalled();
                    Logger.info("zh", "是否安装微信客户端：" + isWXAppInstalled);
                    if (isWXAppInstalled) {
                        shareToWechat(1);
                    } else {
                        Toast.makeText(context, "未安装微信，无法使用此功能！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void clickOnQzoneShare() {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Creates tencent and shares to Qzone when QQ is installed; a null instance
                    // does nothing.
                    tencent = Tencent.createInstance(TencentConfig.appId, context);
                    if (tencent != null) {
                        if (NetworkUtils.isQqInstalled(context)) {
                            shareToQzone();
                        } else {
                            Toast.makeText(context, "未安装QQ，无法使用此功能！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void clickOnQQShare() {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    tencent = Tencent.createInstance(TencentConfig.appId, context);
                    if (tencent != null) {
                        if (NetworkUtils.isQqInstalled(context)) {
                            shareToQQ();
                        } else {
                            Toast.makeText(context, "未安装QQ，无法使用此功能！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void clickOnWxPyShare() {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Same as clickOnWxShare but shares to the timeline.
                    wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
                    wxApi.handleIntent(getIntent(), new WxApiEventHandler());
                    boolean isWXAppInstalled = wxApi.isWXAppInstalled();
                    Logger.info("zh", "是否安装微信客户端：" + isWXAppInstalled);
                    if (isWXAppInstalled) {
                        shareToWechat(2);
                    } else {
                        Toast.makeText(context, "未安装微信，无法使用此功能！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @JavascriptInterface
        public void clickOnMsgToFriend(final String message) {
            // An empty message is ignored; otherwise the SMS composer opens with it as the body
            // and no recipient.
            if (!TextUtils.isEmpty(message)) {
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Uri smsToUri = Uri.parse("smsto:");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", message);
                        startActivity(intent);

                    }
                });
            }
        }

        @JavascriptInterface
        public void clickOnMore(final String phone) {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.debug("zh", "clickOnMore: " + phone);
                    // Opens the messaging app addressed to phone with the invite text followed by
                    // the Base64 of userName's bytes.
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.putExtra("address", phone);
                    it.putExtra("sms_body",
                            getString(R.string.wewe_invite_message) + Base64Helper.encode(userName.getBytes()));
                    it.setType("vnd.android-dir/mms-sms");
                    startActivity(it);
                }
            });
        }

        @JavascriptInterface
        public void clickOnGoShopping(final String title, final String url) {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Builds the param string for a new shopping WebActivity, which appends it to
                    // url as its query. pwd and validate use only the text before the first comma
                    // of account_password: with abc,xyz stored, pwd is abc and validate is
                    // StringUtil.digest of userName, abc and a fixed suffix.
                    String accountPasswd = prefs.getString("account_password", "");
                    String extraStr = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
                            userName, "android", VersionUtil.getVersionCode(context, this.getClass()), accountPasswd
                                    .split(",")[0],
                            StringUtil.digest(userName + accountPasswd.split(",")[0] + "YOUR_SIGN_SALT"), VersionUtil
                                    .getMarketCode(context, this.getClass()), localPhone);
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("key", "wewe_shopping");
                    intent.putExtra("url", url);
                    intent.putExtra("param", extraStr);
                    intent.putExtra("web_title", title);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void goShopping(final int key) {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.debug("zh", "goShopping: " + key);
                    if (key == 11) {
                        startActivity(new Intent(context, MerchantActivity.class));
                    }
                }
            });
        }

        @JavascriptInterface
        public void clickOnDetection() {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Opens DetectionActivity marked as coming from the web page.
                    Intent intent = new Intent(context, DetectionActivity.class);
                    intent.putExtra("web_detection", "web_to_detection");
                    startActivity(intent);

                }
            });
        }

        @JavascriptInterface
        public void getPicSrc() {
            // Runs on the bridge thread and starts the image picker whose upload ends in the
            // page's getuser call.
            Logger.debug("zh", "发起调用。。。");
            openFilePicker();
        }

        @JavascriptInterface
        public void inputAndroid(String obj) {
            // Passes the page's command straight to handleGestureCommand.
            Logger.debug("dj", "获取参数---" + obj);
            handleGestureCommand(obj);
        }

        @JavascriptInterface
        public void phoneHasAndroid(String obj) {
            // Passes comma-separated numbers to insertContacts.
            Logger.debug("dj", "获取电话号码---" + obj);
            insertContacts(obj);
        }

        @JavascriptInterface
        public void bindphone() {
            // Asks for binding only when LoginChecker reports the account unbound.
            if (!LoginChecker.isBound(context)) {
                LoginChecker.requestBind(context);
            }
        }

        @JavascriptInterface
        public void changepwd(final String pwd) {
            // Stores a non-empty new password, restarts IMService by stopping a running instance
            // and starting it again, then closes this screen; an empty pwd still restarts the
            // service.
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    Logger.debug("zh", "-----pwd:" + pwd);
                    if (!TextUtils.isEmpty(pwd)) {
                        prefsEditor.putString("account_password", pwd);
                        prefsEditor.commit();
                    }
                    if (IMService.isInstantiated()) {
                        IMService.getInstance().stopSelf();
                    }
                    startService(new Intent(context, IMService.class));
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void goWechat() {
            openWechat();
        }
    }


    /**
     * Methods the page calls through the name android. None posts to messageHandler: CheckInstall
     * and InstallAPP switch to the UI thread themselves, the rest act on the bridge thread.
     */
    final class JsShareBridge {

        @JavascriptInterface
        public void photoSelect_and() {
            // Opens the gallery; the picked image is uploaded and its URL passed to getImgDatas.
            openGalleryPicker();
        }

        @JavascriptInterface
        public void shoot_and() {
            // Keeps the camera file path for the cameraRequest result.
            cameraUri = takePhoto();
        }

        @JavascriptInterface
        public void share_and(String key, String share_url, String title, String content) {
            // Routes a share by key: qrCode_qq to QQ, qrCode_wechat to a WeChat chat when
            // installed, qrCode_note to SMS and qrCode_email to mail; other keys do nothing.
            Logger.debug("zh", "-----------------" + key + "---" + share_url + "------" + title + "-----" + content);
            if ("qrCode_qq".equals(key)) {
                tencent = Tencent.createInstance(TencentConfig.appId, context);
                if (tencent != null) {
                    shareToQQWithParams(title, content, share_url);
                }
            } else if ("qrCode_wechat".equals(key)) {
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
                wxApi.handleIntent(getIntent(), new WxApiEventHandler());
                boolean isWXAppInstalled = wxApi.isWXAppInstalled();
                Logger.info("zh", "是否安装微信客户端：" + isWXAppInstalled);
                if (isWXAppInstalled) {
                    shareWebpage(title, content, share_url);
                }
            } else if ("qrCode_note".equals(key)) {
                shareBySms(title, content, share_url);
            } else if ("qrCode_email".equals(key)) {
                sendEmail(title, content, share_url);
            }
        }


        @JavascriptInterface
        public void jumpwx(String url, int type, String gId) {
            Logger.info("zh", "weixin-------path:" + url + "----------status:" + type + "------------gId:" + gId);
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            api.registerApp("YOUR_WECHAT_APP_ID");
            boolean isWXAppInstalled = api.isWXAppInstalled();
            if (isWXAppInstalled) {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = gId; // 填小程序原始id
                req.path = url;
                if (1 == type) {
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开
                    // 开发版，体验版和正式版
                } else {
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
                }
                api.sendReq(req);
            } else {
                Toast.makeText(context, "您还没有安装微信！请选择其他任务", Toast.LENGTH_SHORT).show();
            }
        }


        @JavascriptInterface
        public void CheckInstall(String url) {
            // Answers the page by calling CheckInstall_Return with 1 when the package named by url
            // is installed and 0 otherwise. The WebView is touched only on the UI thread; KitKat
            // and later use evaluateJavascript, older releases a javascript: URL.
            Logger.info("zh", "xianwan-----------CheckInstall:" + url);
            boolean isinstall = NetworkUtils.isPackageInstalled(context, url);
            if (isinstall) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:CheckInstall_Return(" + 1 + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });

                        } else {
                            webView.loadUrl("javascript:CheckInstall_Return(" + 1 + ")");
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("javascript:CheckInstall_Return(" + 0 + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        } else {
                            webView.loadUrl("javascript:CheckInstall_Return(" + 0 + ")");
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void InstallAPP(final String url) {
            // Derives apkName from the URL, then starts the download. A URL longer than 12
            // characters gives the 8 characters before its last 4, so .../app-12345678.apk gives
            // 12345678; a shorter URL is used whole. An empty URL only shows a toast.
            Logger.info("zh", "xianwan-----------InstallAPP:" + url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(url)) {
                        if (url.length() > 12) {
                            apkName = url.substring(url.length() - 12, url.length() - 4);
                        } else {
                            apkName = url;
                        }
                        downloadApk(url);
                    } else {
                        Toast.makeText(context, "服务器返回失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void OpenAPP(String url) {
            Logger.info("zh", "xianwan-----------OpenAPP:" + url);
            NetworkUtils.openApp(context, url);
        }


        @JavascriptInterface
        public void Browser(String url) {
            // Opens url in whatever app handles ACTION_VIEW for it.
            Logger.info("zh", "xianwan-----------Browser:" + url);
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        }
    }


    final class DownloadHandler implements DownloadListener {
        /**
         * Hands every download the page starts to an external app by viewing its URL; nothing is
         * saved by this activity.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Runs the older single-URI file input: openChooser picks capture or content intents from the
     * accept type and starts them under 101, and onFileResult answers the stored callback.
     * cameraPath links the two: buildCameraIntent sets it, and a result without data is taken from
     * that file.
     */
    class FileChooserHelper {

        private ValueCallback<Uri> fileCallback;
        private ActivityHost host;

        public FileChooserHelper(ActivityHost host) {
            this.host = host;
        }

        private String cameraPath;
        private boolean captured;
        private boolean fallbackPending;

        /**
         * A cancel while fallbackPending is set only clears the flag and leaves the callback
         * unanswered. Any other outcome answers it once: the result's data on RESULT_OK, else the
         * camera file when RESULT_OK came with no intent, else null.
         */
        void onFileResult(int resultCode, Intent intent) {
            if ((resultCode == Activity.RESULT_CANCELED) && fallbackPending) {
                fallbackPending = false;
            } else {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(cameraPath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Asks the media scanner to index the new photo.
                        host.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                fileCallback.onReceiveValue(result);
                captured = true;
                fallbackPending = false;
            }
        }

        void openChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            // A helper answers at most one chooser; a second openChooser on the same helper
            // returns without starting anything.
            if (fileCallback != null) {
                return;
            }
            fileCallback = filePathCallback;
            String[] splited = acceptType.split(";");
            String mimeType = splited[0];
            String captureType = capture.length() > 0 ? capture : "filesystem";
            if (capture.equals("filesystem")) {
                for (String part : splited) {
                    String[] inputTypes = part.split("=");
                    if (inputTypes.length == 2 && "capture".equals(inputTypes[0])) {
                        captureType = inputTypes[1];
                    }
                }
            }
            cameraPath = null;

            // For image, video and audio, a matching capture value opens the recorder directly;
            // otherwise a chooser offers the recorder beside a content picker of the same MIME
            // type.
            if (mimeType.equals("image/*")) {
                if (captureType.equals("camera")) {
                    Intent intent = this.buildCameraIntent();
                    this.startChooser(intent);
                } else {
                    Intent intent0 = buildCameraIntent();
                    Intent intent = buildChooser(intent0);
                    Intent extra = buildGetContentIntent("image/*");
                    intent.putExtra(Intent.EXTRA_INTENT, extra);
                    this.startChooser(intent);
                }
            } else if (mimeType.equals("video/*")) {
                if (captureType.equals("camcorder")) {
                    Intent intent = buildVideoIntent();
                    this.startChooser(intent);
                } else {
                    Intent intent0 = buildVideoIntent();
                    Intent intent = buildChooser(intent0);
                    Intent extra = buildGetContentIntent("video/*");

                    intent.putExtra(Intent.EXTRA_INTENT, extra);
                    this.startChooser(intent);
                }
            } else if (mimeType.equals("audio/*")) {
                if (captureType.equals("microphone")) {
                    Intent intent = buildAudioIntent();
                    this.startChooser(intent);
                } else {
                    Intent intent0 = buildAudioIntent();
                    Intent intent = buildChooser(intent0);
                    Intent extra = buildGetContentIntent("audio/*");

                    intent.putExtra(Intent.EXTRA_INTENT, extra);
                    this.startChooser(intent);
                }
            } else {
                this.startChooser(buildChooserIntent());
            }
        }

        private void startChooser(Intent intent) {
            // When the intent has no handler, falls back to the general chooser and marks
            // fallbackPending; if that fails too, only a toast is shown and the callback stays
            // unanswered.
            try {
                host.getActivity().startActivityForResult(intent, 101);
            } catch (ActivityNotFoundException ex) {
                try {
                    fallbackPending = true;
                    host.getActivity().startActivityForResult(buildChooserIntent(), 101);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(host.getActivity(), "取消选择", Toast.LENGTH_LONG).show();
                }
            }
        }

        private Intent buildChooserIntent() {
            // General chooser for any openable file, with camera, video and audio capture offered
            // beside it. Building it also resets cameraPath through buildCameraIntent.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            Intent intent0 = buildCameraIntent();
            Intent intent1 = buildVideoIntent();
            Intent intent2 = buildAudioIntent();
            Intent chooser = buildChooser(intent0, intent1, intent2);

            chooser.putExtra(Intent.EXTRA_INTENT, intent);
            return chooser;
        }

        private Intent buildChooser(Intent... intents) {
            // Wraps the given intents as the chooser's extra options under a fixed title; callers
            // add the main intent as EXTRA_INTENT.
            Intent intent = new Intent(Intent.ACTION_CHOOSER);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            intent.putExtra(Intent.EXTRA_TITLE, "选择上传文件");
            return intent;
        }

        private Intent buildGetContentIntent(String mimeType) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            return intent;
        }

        private Intent buildCameraIntent() {
            // Points the camera at a new <millis>.jpg in DCIM/browser-photos under the app's
            // external files dir, shared through FileProvider, and records the path in cameraPath
            // for onFileResult.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File ext = getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File file = new File(ext.getAbsolutePath() + File.separator + "browser-photos");
            file.mkdirs();
            String fileName = System.currentTimeMillis() + ".jpg";
            cameraPath = file.getAbsolutePath() + File.separator + fileName;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.galtedex.wewe.fileprovider", new File(cameraPath)));
            return intent;
        }

        private Intent buildVideoIntent() {
            return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        private Intent buildAudioIntent() {
            return new Intent("android.provider.MediaStore.RECORD_SOUND");
        }

    }

    /**
     * Gives FileChooserHelper the activity that starts its intents and receives the 101 result.
     */
    class ActivityHost {
        Activity getActivity() {
            return WebActivity.this;
        }
    }


    final class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL. Checks run in order and the
            // first match wins: tel:, sms:, value=weixinpay, value=unionpay, value=alipay_app,
            // userLogOffFail, userLogOffSuccess. A null URL or any other URL returns false and
            // loads normally.
            boolean processed = false;
            if (url == null) {
            } else if (url.startsWith("tel:")) {// 拨打本地拨号框
                // Drops the scheme and anything from the first space, so tel:12345 ext gives
                // 12345.
                String number = url.replace("tel:", "");
                if (number.contains(" ")) {
                    number = number.substring(0, number.indexOf(" "));
                }
                menuItems = new ArrayList<DialogButton>();
                final String finalNumber = number;
                // The first option places the call through the app's callback screen, or asks for
                // binding if the account is unbound; the formatted number is recorded with
                // CallBackUtil and passed as both called and phone.
                menuItems.add(new DialogButton(context.getString(R.string.detection_call_wewe),
                        new DialogCallback() {
                            @Override
                            public void onClick() {
                                if (!LoginChecker.isBound(context)) {
                                    LoginChecker.requestBind(context);
                                } else {
                                    String phone = StringUtil.formatPhone(finalNumber);
                                    String callee = StringUtil.formatPhone(phone);
                                    CallBackUtil.record(callee, callee, context);
                                    Intent intent = new Intent(context, CallBackActivity.class);
                                    intent.putExtra("callback_caller",
                                            CallManager.callerNumber);
                                    intent.putExtra("callback_called", callee);
                                    intent.putExtra("callback_phone", callee);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        }, true));
                // The second option hands the formatted number to the system dialer; the third
                // only closes the menu.
                menuItems.add(new DialogButton(context.getString(R.string.detection_call_system), new DialogCallback() {
                    @Override
                    public void onClick() {
                        String phone = StringUtil.formatPhone(finalNumber);
                        DialogUtil.openUri(context, Uri
                                .parse("tel:" + phone));
                    }
                }));
                menuItems.add(new DialogButton(context.getString(R.string.cancle), null));
                CallMenuHeader dialogHeader = new CallMenuHeader(number);
                DialogUtil.showMenuDialog(context, dialogHeader, menuItems);

                processed = true;
            } else if (url.startsWith("sms:")) {// 发送短信
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(sendIntent);
                processed = true;
            } else if (url.contains("value=weixinpay")) {// 微信支付
                // The whole URL goes to payWithWeixin, so it must itself carry &prepayid=,
                // &noncestr=, &timestamp= and &sign=.
                payWithWeixin(url);
                processed = true;
            } else if (url.contains("value=unionpay")) {// 银联支付
                // Takes the word characters after each prepayid= and starts one payment per match.
                String reg = "(?<=prepayid\\=)(\\w*)";
                Pattern pattern = Pattern.compile(reg);
                Matcher matcher = pattern.matcher(url);
                while (matcher.find()) {
                    payWithUnionPay(matcher.group());
                }
                processed = true;
            } else if (url.contains("value=alipay_app")) {// 支付宝
                // Here .* takes everything after prepayid= to the end of the URL, later parameters
                // included: prepayid=P&x=1 yields P&x=1 for decodeAndSend.
                String reg = "(?<=prepayid\\=)(.*)";
                Pattern pattern = Pattern.compile(reg);
                Matcher matcher = pattern.matcher(url);
                while (matcher.find()) {
                    decodeAndSend(matcher.group());
                }
                processed = true;
            } else if (url.contains("userLogOffFail")) {// 注销失败
                // Logoff markers show the result dialog instead of loading the page.
                showLogoutResult("fail");
                processed = true;
            } else if (url.contains("userLogOffSuccess")) {
                showLogoutResult("success");
                processed = true;
            }
            return processed;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {
                Logger.info("zh", "onPageStarted:" + url);
                // A retpswSuc URL carries the new password as the value of its second &-separated
                // segment: h?retpswSuc&p=abc gives abc. It is stored when non-empty, the screen
                // finishes and EDIT_PASSWORD_SUCCESS is broadcast. A URL with fewer segments
                // throws before finishing, which is caught and printed.
                if (url.contains("retpswSuc")) {
                    Logger.info("zh", "url:" + url);
                    try {
                        String password = url.split("&")[1].split("=")[1];
                        if (!TextUtils.isEmpty(password)) {
                            prefsEditor.putString("account_password", password);
                            prefsEditor.commit();
                        }
                        WebActivity.this.finish();
                        Logger.error("zh", "密码修改成功。。。");
                        sendBroadcast(new Intent("com.galtedex.wewe.broadcat.EDIT_PASSWORD_SUCCESS"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                Logger.debug("dj", url);
                String title = view.getTitle();
                // Each finished page recomputes onLicaiPage; on a licai page the title follows the
                // page title, or is blanked when offline.
                onLicaiPage = false;
                if (url.contains(WeweApplication.licaiUrl)) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        titleView.setText("");
                    } else {
                        titleView.setText(title);
                        Logger.debug("dj", "title:" + title);
                    }
                    onLicaiPage = true;
                }

                // The checks below are independent, so one URL can trigger several of them.
                reloadOnResume = false;
                // Index pages, matched case-sensitively as index or Index, receive the gesture
                // flag as getinputIos(true) or getinputIos(false).
                if (url.contains("index") || url.contains("Index")) {
                    Logger.debug("dj", "webActivity是否有手势密码：" + gestureEnabled);
                    webView.loadUrl("javascript:getinputIos(" + gestureEnabled + ")");
                }
                // The RemindMeListFreea page marks the service page, shows the introduction link,
                // and receives flagAC as addphone('yes') or addphone('no').
                if (url.contains("RemindMeListFreea")) {
                    rightTextView.setVisibility(View.VISIBLE);
                    rightTextView.setText(getString(R.string.server_introduce));
                    titleView.setText(getString(R.string.more_tel_sec));
                    inServicePage = true;

                    String fag = "";
                    if (WeweApplication.flagAC) {
                        fag = "yes";
                    } else {
                        fag = "no";
                    }
                    webView.loadUrl("javascript:addphone('" + fag + "')");
                }
                // Serveintro hides the right text; RemindMeFreea shows it again without setting
                // inServicePage.
                if (url.contains("Serveintro")) {
                    rightTextView.setVisibility(View.GONE);
                }
                if (url.contains("RemindMeFreea")) {
                    rightTextView.setVisibility(View.VISIBLE);
                    rightTextView.setText(getString(R.string.server_introduce));
                    titleView.setText(getString(R.string.more_tel_sec));
                }
                // Account pages receive getdata with open or close from gestureEnabled and the
                // fast mode, which defaults to fast when unset. This also moves prefs back to the
                // default preferences.
                if (url.contains("Account") || url.contains("account")) {
                    String type = "";
                    if (gestureEnabled) {
                        type = "open";
                    } else {
                        type = "close";
                    }
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    fastMode = prefs.getString("fast", "");
                    Logger.debug("dj", "===date:" + fastMode);
                    if (TextUtils.isEmpty(fastMode)) {
                        fastMode = "fast";
                    }
                    webView.loadUrl("javascript:getdata('" + type + "','" + fastMode + "')");
                }

                if (url.contains(WeweApplication.zhufuHost + "/Blessing")) {
                    reloadOnResume = true;
                }

                // A pswError page blanks the stored username and password and shows a
                // non-cancelable notice whose button opens LoginActivity and finishes this screen.
                if (!TextUtils.isEmpty(url) && url.contains("pswError")) {
                    prefsEditor.putString("account_username", "");
                    prefsEditor.putString("account_password", "");
                    prefsEditor.commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.password_wrong).setCancelable(false)
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(context, LoginActivity.class));
                                    finish();
                                }
                            });
                    builder.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load after logging it, so the page is never shown past
            // such an error.
            Logger.error("zh", "Received SSL error" + error.toString());
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    final class WebChromeHandler extends WebChromeClient {

        /**
         * Alerts are logged and confirmed at once without any dialog; returning true tells the
         * WebView the alert was handled.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.info("zh", "-------------------------------" + message);
            result.confirm();
            return true;
        }

        /**
         * Grants location to every asking origin without retaining the grant past the current
         * page, so later pages ask again.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the progress bar hides and the forward button image shows whether forward
            // history exists; below 100 the bar is shown if hidden and set to the value.
            if (newProgress == 100) {
                webView.getProgressBar().setVisibility(View.GONE);
                if (webView.canGoForward()) {
                    forwardButton.setBackgroundResource(R.drawable.webview_forward);
                } else {
                    forwardButton.setBackgroundResource(R.drawable.webview_no_forward);
                }
            } else {
                if (webView.getProgressBar().getVisibility() == View.GONE) {
                    webView.getProgressBar().setVisibility(View.VISIBLE);
                }
                webView.getProgressBar().setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * These openFileChooser overloads are not overrides; older WebView versions call them by
         * name for file inputs. The one- and two-argument forms drop the accept type and pass
         * capture filesystem.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openFileChooser(filePathCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            openFileChooser(filePathCallback, "", "filesystem");
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            // A new helper per call, kept in fileChooser so onActivityResult can pass it the 101
            // result.
            fileChooser = new FileChooserHelper(new ActivityHost());
            fileChooser.openChooser(filePathCallback, acceptType, capture);
        }

        /**
         * Lollipop-and-later file input: answers any earlier pending callback with null, stores
         * the new one, and starts a chooser of content images, plus a camera option when a camera
         * app and a new image file are available. Returning true commits the activity to answer
         * filePathCallback in onActivityResult.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Logger.info("zh", "====================5.0+调用此方法");
            // Prepares a fresh tempDir first, since the result handler copies the chosen image
            // there.
            prepareCompressTemp();
            if (filesCallback != null) {
                filesCallback.onReceiveValue(null);
            }
            filesCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", photoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // photoPath marks that a camera shot may return without data, and
                    // cameraFilePath is the file onActivityResult copies in that case.
                    photoPath = "file:" + photoFile.getAbsolutePath();
                    cameraFilePath = photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.galtedex.wewe.fileprovider", photoFile));
                } else {
                    // Without an image file the camera option is dropped and only the content
                    // picker remains.
                    takePictureIntent = null;
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, 101);
            return true;
        }
    }
}
