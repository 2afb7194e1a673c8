/*
 * A broadcast receiver that, for every broadcast it gets, registers the app id with the WeChat
 * open SDK and ignores the intent's contents.
 */
package com.galtedex.wewe.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** 
 * 收到广播后直接调用api向微信注册应用appid，不处理任何消息
 */

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // No app id is given when the API object is created; the registerApp call below supplies
        // it.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
