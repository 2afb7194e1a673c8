package com.galtedex.wewe.wiget.gestureView;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Holds the gesture pad: set mode (verify false) reports each code drawn; verify mode checks it against code. */
public class GestureContentView extends FrameLayout {
    private final GestureDrawline drawline;

    public GestureContentView(Context context, boolean verify, String phone, String code, GestureDrawline.Callback callback) {
        super(context);
        drawline = new GestureDrawline(context, verify, code, callback);
        addView(drawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clearDrawing(long delay) { drawline.clearDrawing(delay); }

    /** No more input (too many wrong tries). */
    public void lockInput() { drawline.locked = true; }

    public GestureDrawline getDrawline() { return drawline; }
}
