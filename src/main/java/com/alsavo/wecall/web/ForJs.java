/*
 * Lets web pages in a WebView call native actions through @JavascriptInterface methods: sharing to
 * WeChat, QQ, Weibo or SMS, daily sign-in, account-cancellation results, loading a payment page,
 * leaving the payment page and changing the theme color. Most page-facing methods hand off to
 * private helpers. Sign-in is posted to a Handler and then sent to the sign endpoint; on success
 * it stores the reward in private preferences and fetches ad entries, which are merged into a
 * signed dialog. Results reach the rest of the app as EventBus MessageEvent posts, Toasts,
 * DialogUtil dialogs and analytics events. Only the three-argument constructor sets webView, which
 * wechatPay and the sign-in success path use.
 */
package com.alsavo.wecall.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.common.GlobalConstant;
import com.alsavo.wecall.model.AdListModel;
import com.alsavo.wecall.model.MessageEvent;
import com.alsavo.wecall.model.signModel;
import com.galtedex.wewe.ui.InitActivity;
import com.alsavo.wecall.uitls.ActivityManager;
import com.alsavo.wecall.uitls.BitmapUtil;
import com.alsavo.wecall.uitls.DialogUtil;
import com.alsavo.wecall.uitls.LoggerUtil;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.VersionUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import myobfuscated.StringUtil;

public class ForJs {
    /**
     * Null when the two-argument constructor was used, so wechatPay and a successful sign-in need
     * the three-argument form.
     */
    private WebView webView;
    private Context context;
    private Activity activity;

    public ForJs(Context context, WebView webView, Activity a) {
        super();
        this.context = context;
        this.webView = webView;
        this.activity = a;

    }

    /**
     * Leaves webView null; fits pages that only share, log out or set colors.
     */
    public ForJs(Context context, Activity activity) {
        super();
        this.context = context;
        this.activity = activity;

    }

    /**
     * Result callback for Weibo shares only; QQ and WeChat report through their own listeners.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(context, R.string.share_s, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(context, "2131755407" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(context, R.string.share_cancel, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Dispatches on a string code, "1" WeChat, "2" QQ, "3" Weibo, "4" SMS; any other non-empty
     * code does nothing. type must not be null because isEmpty is called on it.
     */
    @JavascriptInterface
    public void share(String type, String url, String msg) {
        LoggerUtil.E("type=" + type + ",url=" + url + msg);
        if (!type.isEmpty()) {
            switch (type) {
                case "1":
                    shareToWeChat(msg, url);
                    break;
                case "2":
                    shareToQQ(msg, url);
                    break;
                case "3":
                    shareToWeibo(msg, url);
                    break;
                case "4":
                    // Last case, so no break is needed.
                    shareToSms(msg, url);

            }
        }
    }

    private void shareToSms(String msg, String url) {

        // An "smsto:" URI with no number lets the user choose the recipient in the messaging app.
        Uri uri = Uri.parse("smsto:");
        Intent mmsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        mmsIntent.putExtra("sms_body", msg + url);
        context.startActivity(mmsIntent);
    }

    private void shareToWeibo(String msg, String url) {
        // Shares only when the Weibo client is installed; otherwise a Toast asks the user to
        // install it.
        if (MyUtils.isWeiBoClientAvailable(context)) {
            UMWeb web = new UMWeb(url);
            web.setTitle(VersionUtil.getAppName(context));
            UMImage image = new UMImage(context, R.mipmap.wewe);
            web.setThumb(image);
            web.setDescription(msg);
            // The web card and the thumbnail image are both attached, and shareListener Toasts the
            // outcome.
            new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withMedia(web).withMedia(image).setCallback(shareListener)
                    .share();
        } else {
            Toast.makeText(context, R.string.install_wb_notice, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    private void shareToQQ(String msg, String url) {
        // A fresh Tencent instance is created on each share; a null result silently skips sharing.
        final Tencent mTencent = Tencent.createInstance(GlobalConstant.mAppid, context);
        if (mTencent != null) {
            if (MyUtils.isQQClientAvailable(context)) {
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("targetUrl", url);
                params.putString("title", VersionUtil.getAppName(context));
                params.putString("summary", msg);
                // The listener only logs success, failure or cancel; the page gets no result back.
                mTencent.shareToQQ(activity, params, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        LoggerUtil.I("分享成功");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        LoggerUtil.I("分享失败");
                    }

                    @Override
                    public void onCancel() {
                        LoggerUtil.I("分享取消");
                    }
                });
            } else {
                Toast.makeText(context, R.string.install_qq_notice, Toast.LENGTH_SHORT)
                        .show();
            }

        }

    }

    private void shareToWeChat(String msg, String url) {
        // Replaces the api field on each call, then passes the activity's launching intent to
        // WXEventHandler so a pending WeChat response is delivered there.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(activity.getIntent(), new WXEventHandler());
        // Registration and sending happen only when WeChat is installed; otherwise the user sees
        // an install notice.
        if (api.isWXAppInstalled()) {
            api.registerApp("YOUR_WECHAT_APP_ID");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msge = new WXMediaMessage(webpage);
            msge.title = VersionUtil.getAppName(context);
            msge.description = msg;
            // The app's launcher-style image resource becomes the card thumbnail, converted to
            // bytes for thumbData.
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.wewe);
            msge.thumbData = BitmapUtil.bmpToByteArray(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives the request a unique id, e.g. "wewe" plus currentTimeMillis 1234 gives
            // "wewe1234".
            req.transaction = buildTransaction("wewe");
            req.message = msge;
            req.scene = SendMessageToWX.Req.WXSceneSession;//SendMessageToWX.Req.WXSceneSession代表发送到对话，WXSceneTimeline;代表发表到朋友圈
            api.sendReq(req);
        } else {
            Toast.makeText(
                    context,
                    R.string.install_wechat_notice,
                    Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Receives WeChat callbacks for intents handed over in shareToWeChat; requests are only
     * logged, responses become a Toast.
     */
    private class WXEventHandler implements IWXAPIEventHandler {
        @Override
        public void onReq(BaseReq baseReq) {
            switch (baseReq.getType()) {
                // COMMAND_GETMESSAGE_FROM_WX
                case 3:
                    Log.d("zh", "COMMAND_GETMESSAGE_FROM_WX");
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // Maps the errCode to a string resource: OK, denied and cancelled have their own text,
            // and every other code shows the unknown-error text.
            int result = 0;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.errcode_success;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.errcode_deny;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.errcode_cancel;
                    break;
                default:
                    result = R.string.errcode_unknown;
                    break;
            }
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }

    private IWXAPI api;

    /**
     * A null type yields only the millisecond timestamp; otherwise the timestamp is appended to
     * type.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object;
     * signType posts work to it. Messages with what 1 log their String obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("wewe", (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Page-side sign-in entry; androidSign is posted to mHandler so it runs on that Handler's
     * thread instead of the JavaScript bridge thread. Both analytics events fire at once, before
     * the server answers.
     */
    @JavascriptInterface
    public void signType(int type) {
        LoggerUtil.E("h5调用签到");
        mHandler.post(() -> androidSign(type));
        MobclickAgent.onEvent(context, "signin");
        MyUtils.appStatistic("signin", "WebActivity", "签到", "signin");
    }

    /**
     * Called by the page after the server has cancelled the account.
     */
    @JavascriptInterface
    public void logoutByH5Success() {
        MobclickAgent.onEvent(context, "cancelaccountsuccess");
        MyUtils.appStatistic("cancelaccountsuccess", "WebActivity", "注销账号成功", "cancelaccountsuccess");
        SharedPreferences spfMode = WeweApplication.getSpfModePrivate();
        SharedPreferences.Editor editor = spfMode.edit();
        // clear removes every key in the private preferences, including the stored username,
        // password and phone that androidSign reads.
        editor.clear();
        editor.apply();

        final Intent intent = new Intent();
        intent.setClass(context, InitActivity.class);
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so the user cannot navigate back
        // into signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);


    }

    @JavascriptInterface
    public void logoutByH5Failed() {
        MobclickAgent.onEvent(context, "cancelaccounterror");
        MyUtils.appStatistic("cancelaccounterror", "WebActivity", "注销账号失败", "cancelaccounterror");
    }

    /**
     * authCode is used directly as a URL for a GET; the response body is expected to be another
     * URL, and only an http or https body is loaded.
     */
    @JavascriptInterface
    public void wechatPay(String authCode) {
        Log.e("weChat", authCode);
        OkGo.get(authCode).execute(new StringCallback() {

            @Override
            public void onSuccess(final Response<String> response) {
                if (response.body() != null && isWebUrl(response.body())) {

                    // WebView methods must run on the UI thread, so the load is wrapped in
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            // The Referer header is sent with the page load; the target page may
                            // check it.
                            extraHeaders.put("Referer", "http://pay.example");
                            webView.loadUrl("" + response.body(), extraHeaders);
                        }
                    });
                }
            }
        });
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * If a non-empty chargeUrl is stored, a reloadChargeUrl event asks the host to reload that
     * page; otherwise the hosting activity is closed.
     */
    @JavascriptInterface
    public void goback() {
        LoggerUtil.I("-----》支付返回调用");
        if (!WeweApplication.getSpfModePrivate().getString("chargeUrl", "").equals("")) {
            EventBus.getDefault().post(new MessageEvent("reloadChargeUrl"));
        } else {
            ActivityManager.getInstance().finishActivity(activity);
        }
    }

    private void wxPay(String authCode) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        if (iwxapi.isWXAppInstalled()) {
            PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "YOUR_WECHAT_PARTNER_ID";
            req.prepayId = getParamValue(authCode, "prepayid");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = getParamValue(authCode, "noncestr");
            req.timeStamp = getParamValue(authCode, "timestamp");
            req.sign = getParamValue(authCode, "sign");
            iwxapi.sendReq(req);
        } else {
            Toast.makeText(context, R.string.install_wechat_notice, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 正则匹配
     *
     * @param param 参数
     * @return value
     */
    private String getParamValue(String param, String valuestring) {
        String regex = "";
        if ("prepayid".equals(valuestring)) {
            regex = "(?<=&prepayid\\=)(\\w*)";
        } else if ("noncestr".equals(valuestring)) {
            regex = "(?<=&noncestr\\=)(\\w*)";
        } else if ("timestamp".equals(valuestring)) {
            regex = "(?<=&timestamp\\=)(\\w*)";
        } else if ("sign".equals(valuestring)) {
            regex = "(?<=&sign\\=)(\\w*)";
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(param);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }


    /**
     * The color string is passed on unchanged inside a setTopColor event; parsing it is left to
     * the subscriber.
     */
    @JavascriptInterface
    public void setThemeColor(String color) {
        LoggerUtil.E("color=" + color);
        EventBus.getDefault().post(new MessageEvent("setTopColor", color));
    }

    /**
     * Shows a status dialog and sends the stored account details to the sign endpoint. The dialog
     * is not closed on success here; showSignedAd closes it once the ad request finishes, so it
     * stays up across both requests.
     */
    private void androidSign(int type) {
        DialogUtil.createStatusDialog(context, 1, "正在签到...");
        SharedPreferences spfMode = WeweApplication.getSpfModePrivate();
        String userId = StringUtil.parseName(spfMode.getString("account_username", ""));
        String phone = spfMode.getString("local_phone", "");
        int versionCode = VersionUtil.getVersionCode(context, getClass());
        String password = spfMode.getString("account_password", "");

        HttpParams httpParams = new HttpParams();
        httpParams.put("channel", VersionUtil.getMarketCode(context, getClass()), new boolean[0]);
        String key = "lau";
        httpParams.put(key, MyUtils.getInfo(key), new boolean[0]);
        httpParams.put("pass", password, new boolean[0]);
        httpParams.put("plat", "android", new boolean[0]);
        httpParams.put("userId", userId, new boolean[0]);
        httpParams.put("userPhone", phone, new boolean[0]);
        httpParams.put("version", versionCode, new boolean[0]);
        // type 1 sends signType 1; every other value sends signType 2. Both send empty sign and
        // signTran fields.
        if (type == 1) {
            httpParams.put("signType", 1, new boolean[0]);
            httpParams.put("sign", "", new boolean[0]);
            httpParams.put("signTran", "", new boolean[0]);
        } else {
            httpParams.put("signType", 2, new boolean[0]);
            httpParams.put("sign", "", new boolean[0]);
            httpParams.put("signTran", "", new boolean[0]);
        }
        // The request is tagged with this bridge object, so requests can be cancelled by that tag.
        OkGo.<String>post(ApiConstant.sign)
                .tag(this)
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String s = response.body();
                        signModel signModel = new Gson().fromJson(s, signModel.class);
                        // A code of "1" means success, and data then holds the reward, stored
                        // under today_sign_reward for the placeholder in handleData.
                        if (signModel.getCode().equals("1")) {
                            String data = signModel.getData();
                            spfMode.
                                    edit().
                                    putString("today_sign_reward", data).
                                    apply();

                            // The updateAccount event lets account screens refresh; the page is
                            // reloaded after the ad request starts, so it shows the signed state.
                            EventBus.getDefault().post(new MessageEvent("updateAccount"));
                            MobclickAgent.onEvent(context, "dailycheckin");
                            MyUtils.appStatistic("dailycheckin", "WebActivity", "日常签到", "dailycheckin");
                            showSignedAd(1, "");
                            webView.reload();
                        } else {
                            // The progress dialog is removed before the failure status dialog
                            // (status 3) shows the server's message.
                            DialogUtil.destroy();
                            DialogUtil.createStatusDialog(context, 3, signModel.getData());
                            MobclickAgent.onEvent(context, "signinerror");
                            MyUtils.appStatistic("signinerror", "WebActivity", "签到失败", "signinerror");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A transport failure shows a fixed failure text instead of a server
                        // message and logs the same analytics as a refused sign-in.
                        super.onError(response);
                        DialogUtil.destroy();
                        DialogUtil.createStatusDialog(context, 3, "签到失败");
                        MobclickAgent.onEvent(context, "signinerror");
                        MyUtils.appStatistic("signinerror", "WebActivity", "签到失败", "signinerror");
                    }
                });
    }

    /**
     * type 1 asks for ad types 50 to 53, any other value for 55 and 56. The progress dialog is
     * closed on any response, and handleData runs only when the body is non-null and its code is
     * "1".
     */
    private void showSignedAd(final int type, final String data) {

        String userId = StringUtil.parseName(WeweApplication.getSpfModePrivate().
                getString(
                        "account_username",
                        ""
                ));
        int version = VersionUtil.getVersionCode(context, getClass());
        String types;

        if (type == 1) {
            types = "50,51,52,53";
        } else {
            types = "55,56";
        }

        OkGo.<String>get(ApiConstant.getAdList).tag(this)
                .params("userId", userId, new boolean[0])
                .params("channel", VersionUtil.getMarketCode(context, getClass()), new boolean[0])
                .params("version", version, new boolean[0])
                .params("plat", "android", new boolean[0])
                .params("type", types, new boolean[0])
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        String s = response.body();
                        DialogUtil.destroy();
                        if (s != null) {
                            AdListModel adListModel = gson.fromJson(s, AdListModel.class);
                            if (adListModel.getCode().equals("1")) {
                                handleData(adListModel, type, data);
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
     * Walks all ad entries and keeps the last value seen for each slot, so a later entry of the
     * same type overwrites an earlier one. A null icon or goto URL leaves the earlier value in
     * place. No dialog appears when the list is empty.
     */
    private void handleData(AdListModel model, int type, String msgString) {
        String imgUrl = "";
        String jumpUrl = "";
        String type_jump = "";
        String msg = "";
        String other = "";
        String other_two = "";
        int length = model.getData().size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                AdListModel.DataBean data = model.getData().get(i);
                String ids = data.getType();
                // For type 1: entry 50 supplies image, jump URL and jump type; 51 the message; 52
                // and 53 the two extra texts.
                if (type == 1) {
                    if (ids.equals("50")) {
                        if (data.getIcoUrl() != null) {
                            imgUrl = data.getIcoUrl();
                        }
                        if (data.getGotoUrl() != null) {
                            jumpUrl = data.getGotoUrl();
                        }
                        type_jump = data.getGotoType();
                    } else if (ids.equals("51")) {
                        String name = data.getName();
                        SharedPreferences spfModePrivate = WeweApplication.getSpfModePrivate();
                        String today_sign_reward = spfModePrivate.getString(
                                "today_sign_reward",
                                "0"
                        );
                        // The placeholder is replaced with the stored reward, defaulting to "0";
                        // e.g. "Got {分钟} minutes" with reward "30" becomes "Got 30 minutes".
                        name = name.replace("{分钟}", today_sign_reward);
                        msg = name;
                    } else if (ids.equals("52")) {
                        other = data.getName();
                    } else if (ids.equals("53")) {
                        other_two = data.getName();
                    }
                } else {
                    if (ids.equals("55")) {
                        if (data.getIcoUrl() != null) {
                            imgUrl = data.getIcoUrl();
                        }
                        if (data.getGotoUrl() != null) {
                            jumpUrl = data.getGotoUrl();
                        }
                        type_jump = data.getGotoType();
                        other = msgString;
                    } else if (ids.equals("56")) {
                        msg = data.getName();
                        other = msgString;
                    } else {
                        other = msgString;
                    }
                }
            }
            // Shown even if no entry matched a known type, in which case its fields stay empty
            // strings.
            DialogUtil.createSignedDialog(
                    activity,
                    context,
                    imgUrl.toString(),
                    jumpUrl.toString(),
                    type_jump,
                    msg,
                    other,
                    other_two,
                    type
            );
        }
    }
}
