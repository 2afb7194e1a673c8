/*
 * Extends PopupWindow with a Builder that sets up a wrap-content, focusable popup that closes on
 * touches outside it. It also adds a placement method that turns the content's measured size into
 * drop-down offsets from the anchor.
 */
package com.galtedex.wewe.wiget.smartpopupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup shown next to an anchor view. */
public class SmartPopupWindow extends PopupWindow {
	/**
	 * The vertical and horizontal constants share the values 1 and 2; any vertical value other
	 * than ABOVE shows below, and any horizontal value other than ALIGN_RIGHT aligns left.
	 */
	public static final int ABOVE = 1, BELOW = 2, ALIGN_LEFT = 1, ALIGN_RIGHT = 2;

	public SmartPopupWindow(Activity a) {
		super(a);
	}

	/** Shows below (vertical BELOW) or above the anchor, its left or right edge (horizontal) lined up with the anchor's. */
	public void showAtAnchorView(View anchor, int vertical, int horizontal) {
		View v = getContentView();
		// UNSPECIFIED (0) gives the content its natural size before it has been shown.
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Example: with an anchor 200 wide and content 120 wide, x = 80, so the right edges meet.
		int x = horizontal == ALIGN_RIGHT ? anchor.getWidth() - v.getMeasuredWidth() : 0;
		// showAsDropDown starts at the anchor's bottom-left corner; for example, an anchor 50 high
		// and content 100 high give y = -150, placing the popup directly above.
		int y = vertical == ABOVE ? -anchor.getHeight() - v.getMeasuredHeight() : 0;
		showAsDropDown(anchor, x, y);
	}

	public static class Builder {
		private final SmartPopupWindow window;

		private Builder(Activity a, View content) {
			window = new SmartPopupWindow(a);
			window.setContentView(content);
			window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setFocusable(true);
			window.setOutsideTouchable(true);
			// On older platform versions a PopupWindow with no background ignores outside touches,
			// so a transparent one is set.
			window.setBackgroundDrawable(new ColorDrawable(0));
		}

		public static Builder build(Activity a, View content) {
			return new Builder(a, content);
		}

		public SmartPopupWindow createPopupWindow() {
			return window;
		}
	}
}
