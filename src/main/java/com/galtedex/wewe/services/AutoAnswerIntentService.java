/*
 * Runs on the IntentService worker thread, so the polling loop can sleep without blocking the main
 * thread. Intents are handled one after another, and each one gets its own 15-second window.
 */
package com.galtedex.wewe.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import myobfuscated.Logger;

/** Answers the call-back leg: the first ringing call within 15 s is picked up. */
public class AutoAnswerIntentService extends IntentService {
	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The deadline uses elapsedRealtime, which keeps counting in deep sleep and ignores
		// wall-clock changes. At 300 ms per pass, the loop checks the call state about 50 times
		// before it gives up.
		long end = SystemClock.elapsedRealtime() + 15000;
		try {
			while (SystemClock.elapsedRealtime() < end) {
				if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
					((TelecomManager) getSystemService(TELECOM_SERVICE)).acceptRingingCall();
					// Returns after answering one call, so a second call that rings later in the
					// window is left alone.
					return;
				}
				SystemClock.sleep(300);
			}
		} catch (SecurityException e) {
			// A SecurityException from getCallState or acceptRingingCall, for instance when the
			// phone permission is not granted, ends the wait. It is only logged, and no call is
			// answered.
			Logger.e("AutoAnswer", "" + e);
		}
	}
}
