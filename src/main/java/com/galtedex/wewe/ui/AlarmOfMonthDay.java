package com.galtedex.wewe.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 月闹钟广播接收器，收到广播时不做任何处理 */
public class AlarmOfMonthDay extends BroadcastReceiver
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
	
}
