package com.galtedex.wewe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

/** Taps a view the way a user can: only one that is shown on the screen with a size, scrolled into view first. */
public final class Tap {
    private Tap() {}

    public static void tap(View v) {
        assertNotNull("no such view", v);
        shadowOf(Looper.getMainLooper()).idle();
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        assertTrue(name + " is not shown", v.isShown());
        Rect r = new Rect();
        assertTrue(name + " has no size on the screen", v.getGlobalVisibleRect(r) && r.width() > 0 && r.height() > 0);
        v.performClick();
    }
}
