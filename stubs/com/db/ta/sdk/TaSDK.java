// Stand-in for the TuiA ad SDK's TaSDK: nothing to set up, as no ad is ever served.
package com.db.ta.sdk;

import android.content.Context;

public class TaSDK {
	public static void init(Context c) {}
}
