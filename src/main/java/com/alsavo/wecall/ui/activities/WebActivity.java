/*
 * Shows a web page in a ProgressWebView and routes some of its navigations to native code: payment
 * links, download links and a mini-program payment link. shouldOverrideUrlLoading is the router.
 * Alipay links run zfbPay on a worker thread, which posts its result to mHandler, and mHandler
 * loads the pay-result page with the price read earlier from a charge URL. WeChat outcomes arrive
 * as EventBus messages in setTopColor, or as a stored sync URL that onResume replays. File inputs
 * on the page go through showOptions to the camera or gallery, and onActivityResult or
 * restoreUploadMsg answers the stored upload callback. EventBus registration in initView is paired
 * with unregistration in onDestroy.
 */
package com.alsavo.wecall.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.model.AdListModel;
import com.alsavo.wecall.model.Bean;
import com.alsavo.wecall.model.MessageEvent;
import com.alsavo.wecall.uitls.DialogUtil;
import com.alsavo.wecall.uitls.ImageUtil;
import com.alsavo.wecall.uitls.MyBase64;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.PermissionUtil;
import com.alsavo.wecall.uitls.VersionUtil;
import com.alsavo.wecall.views.ProgressWebView;
import com.alsavo.wecall.views.TitleBuilder;
import com.alsavo.wecall.web.ForJs;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.yechaoa.yutils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import myobfuscated.StringUtil;

public class WebActivity extends BaseActivity {

    /**
     * Evaluates to 102, so it stays apart from the two activity request codes 100 and 101, and
     * onRequestPermissionsResult can tell a permission answer from a picker result.
     */
    private static final int P_CODE_PERMISSIONS = 101 + 1;
    private static final int REQUEST_CODE_PICK_IMAGE = 100; // 相册选择
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 101;

    @BindView(R.id.titlebar_bg)
    RelativeLayout titlebarBg;
    @BindView(R.id.titlebar_iv_left)
    ImageView titlebarIvLeft;
    @BindView(R.id.titlebar_iv_right)
    ImageView titlebarIvRight;
    @BindView(R.id.titlebar_tv)
    TextView titlebarTv;
    @BindView(R.id.titlebar_tv_left)
    TextView titlebarTvLeft;
    @BindView(R.id.titlebar_tv_right)
    TextView titlebarTvRight;

    /**
     * Both are read from the TITLE and URL intent extras in initView, and only when the TITLE
     * extra is present.
     */
    private String title, url;
    private ProgressWebView web_view;
    /**
     * Assigned only in WXMiniProgramPay; shouldOverrideUrlLoading makes its own local instance for
     * the installed-app check.
     */
    private IWXAPI api;
    private Handler handler = new Handler();
    private String dialogMsg = "";
    /**
     * The camera or gallery intent last launched from showOptions; onActivityResult hands it to
     * ImageUtil.retrievePath together with the returned intent.
     */
    private Intent mSourceIntent;
    private Uri imageUri;
    /**
     * Records loaded URLs for the back-button log. An entry is skipped when its text from the
     * first colon onward matches the previous entry, so the http and https forms of one address
     * count once.
     */
    private List<String> loadHistoryUrls = new ArrayList<>();
    /**
     * Upload callback used by the pre-Lollipop openFileChooser path; the page's file input waits
     * until onReceiveValue is called on it.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Upload callback used by the Lollipop and later onShowFileChooser path; it is answered with
     * an array of Uris or with null.
     */
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private View parentView;
    private LinearLayout linearLayout;
    private TitleBuilder titleBuilder;
    /**
     * Stays "-1" until a chargeType.html?money= link is seen; it is appended as the money
     * parameter of every pay-result URL.
     */
    private String price = "-1";
    /**
     * Becomes true after a reloadChargeUrl event; from then on every history update clears the
     * WebView history, so canGoBack turns false and back closes the activity.
     */
    private boolean IS_NEED_CLEAR=false;
    /**
     * Holds an intercepted WeChat sync-callback URL until the next onResume loads it and resets it
     * to empty.
     */
    private String weChatUrl = "";

    /**
     * Timestamp that names the camera photo; onActivityResult rebuilds the same file path from it,
     * so it must not change while the camera is open.
     */
    private long mImageName;
    /**
     * Handler bound to the main thread; it receives what=1 messages carrying the raw Alipay result
     * string from the payment thread in zfbPay.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String resultInfo = (String) msg.obj;
                    Log.d("支付结果：",resultInfo);
                    // The lazy group takes the text inside the first braces after resultStatus=.
                    // For example "resultStatus={9000};memo={}" yields "9000".
                    Pattern pattern = Pattern.compile("resultStatus=\\{(.*?)\\}");
                    Matcher matcher = pattern.matcher(resultInfo);
                    if (matcher.find()){
                        String code = matcher.group(1);
                        LogUtil.i("code="+code);
                        if (code!= null){
                            // Only status 9000 gives result=true; any other status gives
                            // result=false. If the pattern is not found, no page is loaded at all.
                            if (code.equals("9000")){
                                web_view.loadUrl(ApiConstant.getPayResult+"?result=true&money="+price);
                            }else {
                                web_view.loadUrl(ApiConstant.getPayResult+"?result=false&money="+price);
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }

    };


    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // This inflated copy of the layout is used only as the anchor view that showOptions passes
        // to PopupWindow.showAtLocation.
        parentView = getLayoutInflater().inflate(R.layout.activity_web, null);
        // Registration lets setTopColor receive MessageEvents; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        titleBuilder = new TitleBuilder(this)
                .setImageLeftRes(R.mipmap.icon24_fh_w)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back arrow in the title bar: it steps back through WebView history
                        // first, and closes the activity only when no history is left.
                        LogE("----->"+loadHistoryUrls.size());
                        if (web_view.canGoBack()) {
                            web_view.goBack();
                        } else {
                            finish();
                        }
                    }
                });
        titleBuilder.build();
        web_view = findViewById(R.id.web_message);
        linearLayout = findViewById(R.id.web_message_linerlayout);
        web_view.setWebChromeClient(new WebChromeClient() {

            // A progress of 100 hides the bar; any lower value shows it again and updates it, so a
            // new navigation brings the bar back.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {
                    web_view.getProgressBar().setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (web_view.getProgressBar().getVisibility() == View.GONE) {
                        web_view.getProgressBar().setVisibility(View.VISIBLE);
                    }
                    web_view.getProgressBar().setProgress(newProgress);//设置进度值
                }

                super.onProgressChanged(view, newProgress);
            }

            // The title reported by each page replaces the title taken from the intent extra.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleBuilder.setTitle(title);

            }


            // These openFileChooser overloads do not override anything; older WebView versions
            // call them by name. Each overload ends in openFileChooserCallBack.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserCallBack(uploadMsg, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // Used on Lollipop and later. Returning true tells the WebView that the activity will
            // answer filePathCallback.
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                return openFileChooserCallBackAndroid5(webView, filePathCallback,
                        fileChooserParams);
            }

        });


        web_view.setWebViewClient(new WebViewClient() {


            //多数网页都通过JS实行页面的跳转，这个时候不会调用shouldOverrideUrlLoading(WebView view, String url)方法。
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Page navigations driven by JavaScript also pass through here, so clearing at
                // this point covers history entries that shouldOverrideUrlLoading never sees.
                super.doUpdateVisitedHistory(view, url, isReload);
                if (IS_NEED_CLEAR){
                    view.clearHistory();
                }
            }

            // The order of checks matters. An Alipay link is consumed at once. A charge link only
            // records price and falls through. A weixin: link without WeChat installed shows a
            // toast and falls through to the later checks. Anything unmatched returns false and
            // the WebView loads it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                if (url.contains("value=alipay_app")) {
                    DialogUtil.createStatusDialog(WebActivity.this, 1,getString(R.string.open_alipay));

                    // The lookbehind starts the match right after prepayid= and the greedy group
                    // runs to the end of the URL. For example "...prepayid=XYZ&a=1" gives
                    // "XYZ&a=1", so the whole tail reaches zfbPay.
                    Pattern pattern = Pattern.compile("(?<=prepayid\\=)(.*)");
                    Matcher matcher = pattern.matcher(url);

                    while (matcher.find()) {
                        String payInfo = matcher.group();
                        zfbPay(payInfo);
                    }
                    return true;
                }
                if (url.contains("chargeType.html?money=")){
                    // The price needs a following &. "chargeType.html?money=30&t=1" sets price to
                    // "30", while a URL ending in "money=30" leaves price unchanged.
                    Pattern pattern = Pattern.compile("chargeType\\.html\\?money=(.*?)\\&");
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.find()){
                        price = matcher.group(1);
                    }
                }

                //处理微信支付功能
                Log.e("debug_拦截", url);
                // The weixin: pay URL is handed to the system through ACTION_VIEW, but only when
                // the WeChat app reports it is installed.
                if (url.startsWith("weixin://wap/pay?")) {
                    IWXAPI api = WXAPIFactory.createWXAPI(WebActivity.this, null);
                    if (api.isWXAppInstalled()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        Toast.makeText(WebActivity.this, R.string.install_wechat_notice, Toast.LENGTH_SHORT).show();
                    }
                }
                // The sync-callback page is not loaded now; it is stored and loaded in onResume
                // after the user returns from WeChat.
                if (url.contains("app_weixin/wxpaybacksync.aspx")) {
                    weChatUrl = url;
                    return true;
                }
                // Links on this download host are given to the system DownloadManager instead of
                // being loaded in the WebView.
                if (url.contains("http://dl.app-files.example/")){
                    //调用系统下载
                    downloadBySystem(url);
                    return true;
                }

                //处理小程序支付功能
               if(url.contains("http://www.pay-portal.example/ClientSelf?value=shouxin")){
                    // WXMiniProgramPay finishes this activity after sending the request.
                    WXMiniProgramPay(url);
                    return true;
                }

                return false;
            }

            // Every SSL error cancels the load, so a page with a certificate problem is never
            // shown.
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogE("finished:---->"+url);
                if (loadHistoryUrls.size() > 0) {
                    String last = loadHistoryUrls.get(loadHistoryUrls.size() - 1);
                    try {
                        if (!last.substring(last.indexOf(":")).equals(url.substring(url.indexOf(":")))) {
                            loadHistoryUrls.add(url);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    loadHistoryUrls.add(url);
                }
                // After every page load the userAgent key in the page's localStorage is set to
                // wewe. KitKat and later run the script directly; older versions load a
                // javascript: URL and then reload the page.
                String javascript = "window.localStorage.setItem('userAgent','" +"wewe" + "');";
                String url2 = "javascript:(function({ var localStorage = window.localStorage; localStorage.setItem('userAgent','" + "wewe"+ "') })()";
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    view.evaluateJavascript(javascript,null);
                }else{
                    view.loadUrl(url2);
                    view.reload();
                }


            }
        });

        // Compatibility mode on Lollipop and later lets an https page load some http subresources,
        // such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web_view.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        web_view.getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network. The app cache below is capped at 1024*1024*8
        // = 8,388,608 bytes.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setAppCacheEnabled(true);
        web_view.getSettings().setTextZoom(100);
        String appCachePath = getApplication().getCacheDir().getAbsolutePath();
        web_view.getSettings().setAppCachePath(appCachePath);
        web_view.getSettings().setDatabaseEnabled(true);
        web_view.getSettings().setBlockNetworkImage(false);

        // Page scripts reach the ForJs object as window.android.
        web_view.addJavascriptInterface(new ForJs(this, web_view,WebActivity.this), "android");
        // The URL extra is read only when a TITLE extra exists; otherwise url stays null when it
        // is loaded below.
        if (getIntent().getStringExtra("TITLE") != null) {
            title = getIntent().getStringExtra("TITLE");
            url = getIntent().getStringExtra("URL");
        }
        titleBuilder.setTitle(title);
        web_view.loadUrl(url);
        Log.e("debug",url);
        // Seeds the history list with the start URL, so the first onPageFinished for the same
        // address is deduplicated against it.
        loadHistoryUrls.add(url);
    }

    /**
     * 跳转微信小程序支付
     */
    private void WXMiniProgramPay(String url) {
        Log.e("支付", "微信小程序支付");
        // Takes the text from "url=" and keeps the piece after the first "=". For example
        // "...&url=p?a=1" splits into ["url","p?a","1"] and gives "p?a", so a payUrl that contains
        // "=" is cut short there.
        String substring1 = url.substring(url.indexOf("url="));
        String[] split = substring1.split("=");
        String url3 = split[1];

        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "MINI_PROGRAM_ID_PLACEHOLDER"; // 填小程序原始id

        req.path="pages/directPay/directPay?action=epPay&payUrl="+url3;
        Log.e("支付","url="+url3);

        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
        // The activity closes right after the request is sent, so the payment result is not
        // handled on this screen.
        finish();
    }

    /**
     * Each check compares the whole message text, so one event can trigger at most one of these
     * branches. The two wxPay messages reload the result page with the stored price.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTopColor(MessageEvent messageEvent) {
        if (messageEvent.getMessage().equals("reloadChargeUrl")) {
            SharedPreferences spfModePrivate = WeweApplication.getSpfModePrivate();
            String url = spfModePrivate.getString("chargeUrl", "");
            web_view.loadUrl(url);
            // The flag is set after loadUrl, but the history clearing takes effect as the new page
            // commits its history entry.
            IS_NEED_CLEAR=true;
        }
        if (messageEvent.getMessage().equals("wxPay=success")) {
            web_view.loadUrl(ApiConstant.getPayResult+"?result=true&money="+price);
        }else if (messageEvent.getMessage().equals("wxPay=fail")){
            web_view.loadUrl(ApiConstant.getPayResult+"?result=false&money="+price);
        }

        if (messageEvent.getMessage().equals("showAdFinishDialog")){//用于显示签到完成后分享弹出框
            getWatchVideoReward();
        }
    }

    /**
     * 显示签到后领取奖励弹出框
     *
     * @param msg 后台返回的提示信息例如：您已获得5个包裹
     */
    private void showAdFinishDialog(String msg) {
        // Type 2 makes showSignedAd request ad types 55 and 56 and show the given message as the
        // tip.
        int type = 2;
        showSignedAd(type, msg);
    }


    /**
     * Builds the ad list request for one dialog style. Type 1 asks for ad types 50 to 53, any
     * other type asks for 55 and 56, and the reply goes to handleData.
     */
    private void showSignedAd(final int type, final String msg) {
        // The user id is derived from the stored account_username through StringUtil.parseName; an
        // empty string is used when nothing is stored.
        String weweId = StringUtil.parseName(WeweApplication.getSpfModePrivate().getString("account_username", ""));
        int versionCode = VersionUtil.getVersionCode(this, getClass());
        String typeNum = "";
        if (type == 1) {
            typeNum = "50,51,52,53";
        } else {
            typeNum = "55,56";
        }

        OkGo.<String>get(ApiConstant.getAdList)
                .tag(this)
                .params("userId", weweId)
                .params("channel", VersionUtil.getMarketCode(this, getClass()))
                .params("version", versionCode)
                .params("plat", "android")
                .params("type", typeNum)
                .execute(new StringCallback() {
                    // DialogUtil.destroy closes the status dialog that getWatchVideoReward opened,
                    // whatever the reply is.
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String responseBody = response.body();
                        DialogUtil.destroy();
                        if (responseBody != null) {
                            AdListModel adListModel = gson.fromJson(responseBody, AdListModel.class);
                            // Only a code of "1" builds the dialog and records the success events.
                            // A body with another code records nothing.
                            if (adListModel.getCode().equals("1")) {
                                handleData(adListModel, type, msg);
                                MobclickAgent.onEvent(WebActivity.this, "videosignin");
                                MyUtils.appStatistic("videosignin", "WebActivtiy", "视频签到", "videosignin");
                            }
                        } else {
                            MobclickAgent.onEvent(WebActivity.this, "videosigninerror");
                            MyUtils.appStatistic("videosigninerror", "WebActivtiy", "视频签到失败", "videosigninerror");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        DialogUtil.destroy();
                        MobclickAgent.onEvent(WebActivity.this, "videosigninerror");
                        MyUtils.appStatistic("videosigninerror", "WebActivtiy", "视频签到失败", "videosigninerror");
                    }
                });
    }

    /**
     * Walks every returned entry; a later entry of the same type overwrites fields set by an
     * earlier one. At most one signed dialog is built from the collected strings, and an empty
     * list shows nothing.
     */
    private void handleData(AdListModel adListModel, int type, String msg) {
        int dataLen = adListModel.getData().size();
        if (dataLen > 0) {
            String imgUrl = "";
            String gotoUrl = "";
            String gotoType = "";
            String toastMsg = "";
            String tipMsg = "";
            String btnMsg = "";

            for (int i = 0; i < dataLen; i++) {
                AdListModel.DataBean dataBean = adListModel.getData().get(i);
                String dataType = dataBean.getType();
                if (type == 1) {
                    // In type 1, entry 50 supplies image, link and link type. Entry 51 supplies
                    // toast text with the {分钟} token replaced by the stored today_sign_reward,
                    // which defaults to "0". Entries 52 and 53 supply the tip and button text.
                    if (dataType.equals("50")) {//顶部图片数据
                        if (dataBean.getIcoUrl() != null)
                            imgUrl = dataBean.getIcoUrl();
                        if (dataBean.getGotoUrl() != null)
                            gotoUrl = dataBean.getGotoUrl();
                        gotoType = dataBean.getGotoType();
                    } else if (dataType.equals("51")) {//底部签到成功默认文本
                        SharedPreferences spf = WeweApplication.getSpfModePrivate();
                        toastMsg = dataBean.getName().replace("{分钟}", spf.getString("today_sign_reward", "0"));
                    } else if (dataType.equals("52")) {//底部签到成功未充值文本
                        tipMsg = dataBean.getName();
                    } else if (dataType.equals("53")) {//底部签到失败文本
                        btnMsg = dataBean.getName();
                    }
                } else {
                    // In type 2, every branch sets tipMsg to the server message and btnMsg stays
                    // empty; entry 55 supplies the image and link, and entry 56 supplies the toast
                    // text.
                    if (dataType.equals("55")) {//顶部图片数据
                        if (dataBean.getIcoUrl() != null)
                            imgUrl = dataBean.getIcoUrl();
                        if (dataBean.getGotoUrl() != null)
                            gotoUrl = dataBean.getGotoUrl();
                        gotoType = dataBean.getGotoType();
                        tipMsg = msg;
                    } else if (dataType.equals("56")) {//底部签到成功默认文本
                        toastMsg = dataBean.getName();
                        tipMsg = msg;
                    } else {
                        tipMsg = msg;
                    }
                }
            }
            DialogUtil.createSignedDialog(WebActivity.this, WebActivity.this, imgUrl, gotoUrl, gotoType, toastMsg, tipMsg, btnMsg, type);
        }
    }


    /**
     * Asks the server for the sign-in video reward with signType 2 and the stored credentials,
     * keeping the status dialog up during the request. On code "1" it shows the reward dialog with
     * the returned data and reloads the page.
     */
    private void getWatchVideoReward() {
        DialogUtil.createStatusDialog(this, 1, "");
        HttpParams paramsInfo = new HttpParams();
        paramsInfo.put("pass", MyUtils.getInfo("pwd"));
        paramsInfo.put("userId", MyUtils.getInfo("weweId"));
        paramsInfo.put("channel", VersionUtil.getMarketCode(this, getClass()));
        paramsInfo.put("version", MyUtils.getInfo("version"));
        paramsInfo.put("plat", "android");
        paramsInfo.put("lau", MyUtils.getInfo("lau"));
        paramsInfo.put("signType", "2");
        paramsInfo.put("userPhone", MyUtils.getInfo("userPhone"));
        OkGo.<String>get(ApiConstant.getSignVideoResult)
                .tag(this)
                .params(paramsInfo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String responseBody = response.body();
                        DialogUtil.destroy();
                        if (responseBody != null) {
                            Bean bean = gson.fromJson(responseBody, Bean.class);
                            if (bean.getCode().equals("1")) {
                                showAdFinishDialog(bean.getData());
                                web_view.reload();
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

    //阿里支付
    public void zfbPay(final String payInfo) {
            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts
            // its result to mHandler as what=1. payInfo is the Base64 tail cut from the URL and is
            // decoded before use.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(WebActivity.this);
                    byte[] aliBase = MyBase64.decode(payInfo);
                    String aliBase2 = new String(aliBase);
                    String result = alipay.pay(aliBase2);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            // Closes the open-Alipay status dialog that shouldOverrideUrlLoading showed before
            // calling this method.
            DialogUtil.destroy();
            payThread.start();
        }

    /**
     * A non-OK result answers both upload callbacks with null, so the page's file input is
     * released.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
            }
            if (mUploadMsgForAndroid5 != null) {
                mUploadMsgForAndroid5.onReceiveValue(null);
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                try {
                    // Before Lollipop the single-Uri callback receives the file; from Lollipop on,
                    // the array callback receives a one-element array. A path that is missing or
                    // empty answers null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (null == mUploadMsg) {
                            return;
                        }
                        String sourcePath = ImageUtil.retrievePath(
                                WebActivity.this, mSourceIntent, intent);
                        if (!TextUtils.isEmpty(sourcePath)
                                && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            mUploadMsg.onReceiveValue(uri);
                        } else {
                            Log.e("asdf",
                                    "sourcePath empty or not exists.");
                            mUploadMsg.onReceiveValue(null);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Log.e("asdf", "exists.");
                        if (null == mUploadMsgForAndroid5) {
                            Log.e("asdf", "not exists.");
                            return;
                        }

                        String sourcePath = ImageUtil.retrievePath(
                                WebActivity.this, mSourceIntent, intent);
                        if (!TextUtils.isEmpty(sourcePath)
                                && new File(sourcePath).exists()) {
                            Uri uri = Uri.fromFile(new File(sourcePath));
                            mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                        } else {
                            Log.e("asdf",
                                    "sourcePath empty or not exists.");
                            mUploadMsgForAndroid5.onReceiveValue(null);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                break;
            case REQUEST_CODE_IMAGE_CAPTURE:
                // The photo path is rebuilt from mImageName, the same value used when the camera
                // intent was created. The Lollipop callback is preferred when both callbacks are
                // set.
                Uri uri = Uri.fromFile(new File(ImageUtil.getNewPhotoPath(mImageName)));
                if (mUploadMsgForAndroid5 != null) {
                    mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                } else if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(uri);
                }
                break;
        }
    }

    /**
     * 扩展浏览器上传文件
     *
     * @param uploadMsg
     */
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
        // The callback is stored before the popup opens, so every popup path can answer it later.
        mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * 扩展浏览器上传文件
     *
     * @param filePathCallback
     */
    public boolean openFileChooserCallBackAndroid5(WebView webView,
                                                   ValueCallback<Uri[]> filePathCallback,
                                                   WebChromeClient.FileChooserParams fileChooserParams) {
        // Stores the Lollipop-style callback; a callback from an earlier request is replaced
        // without being answered.
        this.mUploadMsgForAndroid5 = filePathCallback;
        showOptions();
        return true;
    }

    /**
     * Builds a new bottom popup on each call. Because it is neither focusable nor
     * outside-touchable, it closes only through its own views. Tapping the backdrop or cancel
     * answers the callback with null; the camera and gallery buttons launch activities whose
     * results arrive in onActivityResult.
     */
    public void showOptions() {
        pop = new PopupWindow(WebActivity.this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        pop.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(false);
        pop.setOutsideTouchable(false);
        pop.setContentView(view);

        ll_popup.startAnimation(AnimationUtils.loadAnimation(WebActivity.this,
                R.anim.activity_translate_in));
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                restoreUploadMsg();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // On Marshmallow and later, a missing storage or camera permission answers the
                // callback with null and starts a permission request, so the user has to pick the
                // file again after granting it.
                if (PermissionUtil.isOverMarshmallow()) {
                    if (!PermissionUtil
                            .isPermissionValid(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(WebActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限",
                                Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                        requestPermissionsAndroidM();
                        return;
                    } else if (!PermissionUtil
                            .isPermissionValid(WebActivity.this, Manifest.permission.CAMERA)) {
                        Toast.makeText(WebActivity.this, "请去\"设置\"中开启本应用的相机权限",
                                Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                        requestPermissionsAndroidM();
                        return;
                    }
                }
                try {
                    // The current time names the photo file; onActivityResult reads the same field
                    // to find the file again.
                    mImageName = System.currentTimeMillis();
                    mSourceIntent = ImageUtil.takeBigPicture(mImageName);
                    startActivityForResult(mSourceIntent,
                            REQUEST_CODE_IMAGE_CAPTURE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(WebActivity.this, "请去\"设置\"中开启本应用的相机和图片媒体访问权限",
                            Toast.LENGTH_SHORT).show();
                    restoreUploadMsg();
                }
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                if (PermissionUtil.isOverMarshmallow()) {
                    if (!PermissionUtil
                            .isPermissionValid(WebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(WebActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限",
                                Toast.LENGTH_SHORT).show();
                        restoreUploadMsg();
                        requestPermissionsAndroidM();
                        return;
                    }
                }
                try {
                    // The gallery result comes back under REQUEST_CODE_PICK_IMAGE, and
                    // onActivityResult then resolves the file path.
                    mSourceIntent = ImageUtil.choosePicture();
                    startActivityForResult(mSourceIntent,
                            REQUEST_CODE_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(WebActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限",
                            Toast.LENGTH_SHORT).show();
                    restoreUploadMsg();
                }
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                restoreUploadMsg();
            }
        });
    }

    /**
     * Answers null and clears whichever callback is set, checking the pre-Lollipop one first; when
     * that one is set, the Lollipop callback is left as it is.
     */
    private void restoreUploadMsg() {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        } else if (mUploadMsgForAndroid5 != null) {
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }


    /**
     * 权限处理回调
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限数组
     * @param grantResults 请求权限的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After the permission answer, any pending upload callback is answered with null, so the
        // page's file input is released.
        switch (requestCode) {
            case P_CODE_PERMISSIONS://权限请求码是否匹配
                requestResult(permissions, grantResults);//回调结果
                restoreUploadMsg();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * 请求权限(Android M及以上)
     */
    private void requestPermissionsAndroidM() {
        // All three permissions are requested together, whichever one was found missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsGroup = new ArrayList<>();
            permissionsGroup.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsGroup.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsGroup.add(Manifest.permission.CAMERA);
            PermissionUtil.requestPermissions(this, P_CODE_PERMISSIONS, permissionsGroup);
        }
    }

    /**
     * 请求结果回调
     *
     * @param permissions  请求的权限数组
     * @param grantResults 请求权限的结果
     */
    public void requestResult(String[] permissions, int[] grantResults) {
        // Each denied permission adds ",label". For example, denied write-storage and camera give
        // ",storage,camera", and substring(1) drops the leading comma. If both storage permissions
        // are denied, the storage label appears twice.
        ArrayList<String> noPermissions = new ArrayList<>();

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (PermissionUtil.isOverMarshmallow()) {//如果是Android M以上
                    noPermissions.add(permissions[i]);
                }
            }
        }
        if (noPermissions.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < noPermissions.size(); i++) {
                String permission = noPermissions.get(i);
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    sb.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    sb.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    sb.append("," + getString(R.string.permission_camera));
                }
            }
            //提示用户到应用设置界面启用权限
            Toast.makeText(this, "请允许使用\"" + sb.substring(1).toString() + "\"权限, 以正常使用APP的所有功能.", Toast.LENGTH_SHORT).show();
        }
    }

    // webview 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also walks WebView history before it leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_view.canGoBack()) {
                web_view.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The WebView is detached from its parent and loading is stopped before destroy is called;
     * EventBus is unregistered here to match the registration in initView.
     */
    @Override
    protected void onDestroy() {
        linearLayout.removeView(web_view);//实现webview的销毁并且不会内存泄漏
        web_view.stopLoading();
        web_view.getSettings().setJavaScriptEnabled(false);
        web_view.clearHistory();
        web_view.removeAllViews();
        web_view.destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected BasePresenter createPresenter() {
        // This screen has no presenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the title-bar fields marked with BindView after the base onCreate has run.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //微信支付返回后调用
        if (!TextUtils.isEmpty(weChatUrl)){
            // Loads the stored WeChat sync-callback page once after returning from WeChat, then
            // clears it so later resumes do not load it again.
            web_view.loadUrl(weChatUrl);
            weChatUrl = "";
        }
    }

    /**
     * Hands the URL to the system DownloadManager, which shows a notification while downloading
     * and after completion, and allows metered and roaming networks.
     */
    private void downloadBySystem(String url) {
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 允许在计费流量下下载
        request.setAllowedOverMetered(true);

       // 下载记录在下载管理界面不可见
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 设置下载文件保存的路径和文件名
        String fileName = "下载";
        // Every download is saved under the same fixed file name in the public Downloads
        // directory, whatever the URL points to.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 添加一个下载任务
    downloadManager.enqueue(request);

        Toast.makeText(this, "已开始下载", Toast.LENGTH_SHORT).show();
    }
}
