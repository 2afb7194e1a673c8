/*
 * Shows or hides the soft keyboard for a view or a screen.
 */
package myobfuscated;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard. */
public class KeyboardUtil {
	public static void hideSoftInput(Context c) {
		// Only an Activity has a focused view to take the window token from; any other context, or
		// a screen with no focus, leaves the keyboard as it is.
		View v = c instanceof Activity ? ((Activity) c).getCurrentFocus() : null;
		if (v != null) ((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showSoftInput(View v) {
		// The view takes focus first because the input method only shows for the focused view;
		// SHOW_IMPLICIT marks the request as not explicitly made by the user.
		v.requestFocus();
		((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}
}
