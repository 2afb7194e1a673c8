/*
 * Ties the IMService Wi-Fi lock to the screen state: screen on acquires it and screen off releases
 * it. A broadcast that arrives before IMService exists is only logged, and other actions do
 * nothing.
 */
package com.galtedex.wewe.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import myobfuscated.Logger;

public class ScreenLockReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!IMService.isInstantiated()) {
			Logger.log("LinphoneManager",
					"Keep alive broadcast received while Linphone service not ready");
		} else if (intent.getAction()
				.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
			IMService.getInstance().acquireWifiLock();
		} else if (intent.getAction().equalsIgnoreCase(
				Intent.ACTION_SCREEN_OFF)) {
			IMService.getInstance().releaseWifiLock();
		}
	}

}
