// Stand-in for the TuiA ad SDK's AppWallView: an empty view; every load answers "no ad".
package com.db.ta.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallView extends FrameLayout {
	private TmListener listener;

	public AppWallView(Context c, AttributeSet a) { super(c, a); }

	public void setAdListener(TmListener l) { listener = l; }

	public void loadAd(int slot) {
		post(() -> { if (listener != null) listener.onFailedToReceiveAd(); });
	}
}
