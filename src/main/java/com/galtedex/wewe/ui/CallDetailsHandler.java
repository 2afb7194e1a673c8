package com.galtedex.wewe.ui;

import android.os.Handler;
import android.os.Message;

/** Reloads the details page's call list when a call screen reports a change. */
public class CallDetailsHandler extends Handler {
	private final CallDetailsActivity activity;

	public CallDetailsHandler(CallDetailsActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.callLogAdapter != null) activity.callLogAdapter.changeCursor(activity.callLogDao.query(activity.phoneNumber));
	}
}
