// Stand-in for the QQ SDK's Tencent: never signed in, so every share answers onError on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	private final String appId;
	private Tencent(String appId) { this.appId = appId; }

	public static Tencent createInstance(String appId, Context c) { return appId == null ? null : new Tencent(appId); }

	public void shareToQQ(Activity a, Bundle params, IUiListener l) { notSignedIn(l); }
	public void shareToQzone(Activity a, Bundle params, IUiListener l) { notSignedIn(l); }

	private void notSignedIn(final IUiListener l) {
		if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onError(new UiError(-1, "Not signed in to QQ (app " + appId + ")")));
	}
}
