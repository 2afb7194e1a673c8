/*
 * Turns each broadcast it receives into a NetWorkChangeEvent on the default EventBus. The event
 * carries whether NetUtils reports a usable network at that moment, so subscribers learn of
 * changes without registering their own receiver.
 */
package com.alsavo.wecall.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsavo.wecall.uitls.NetUtils;

import org.greenrobot.eventbus.EventBus;

public class NetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean postContent = NetUtils.isNetworkAvailable(context);
        /**---  发送订阅的事件  ---**/
        EventBus.getDefault().post(new NetWorkChangeEvent(postContent));
    }
}
