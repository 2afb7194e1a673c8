package myobfuscated;

import android.content.Context;

import com.galtedex.wewe.WeweApplication;

/** Called when the dial pad comes back into view: marks it shown for the tab bar's dial key. */
public class DialpadHelper {
    public static void refresh(Context context) {
        WeweApplication.callFragmentShown = true;
    }
}
