/*
 * Tracks touches over a 3x3 grid of points and adds each point the finger comes near to the path
 * once, in the order reached. On release it turns the path into a digit string and reports it; in
 * verify mode it also compares that string with code. locked, set from outside this class, makes
 * it ignore every touch. clearDrawing empties the path after a delay.
 */
package com.galtedex.wewe.wiget.gestureView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The 3x3 gesture pad: draws the points and the line through the touched ones; the code is their numbers 1..9. */
public class GestureDrawline extends View {
    public interface Callback {
        void onGestureInput(String code);
        void onCheckPassed();
        void onCheckFailed();
    }

    private final boolean verify;
    private final String code;
    private final Callback callback;
    private final List<Integer> path = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x, y;
    /**
     * Package-private so GestureContentView can set it; nothing in this class sets it back to
     * false.
     */
    boolean locked;

    public GestureDrawline(Context context, boolean verify, String code, Callback callback) {
        super(context);
        this.verify = verify;
        this.code = code;
        this.callback = callback;
    }

    /**
     * Points are numbered 0..8 row by row, with centres at 1/6, 3/6 and 5/6 of the width and
     * height; for example, point 5 is in column 2 and row 1, at 5/6 of the width and 3/6 of the
     * height.
     */
    private float cx(int i) { return getWidth() * (i % 3 * 2 + 1) / 6f; }
    private float cy(int i) { return getHeight() * (i / 3 * 2 + 1) / 6f; }

    @Override
    protected void onDraw(Canvas c) {
        paint.setStrokeWidth(8);
        // Each dot is drawn with radius r/3, which is 1/36 of the smaller side.
        float r = Math.min(getWidth(), getHeight()) / 12f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(path.contains(i) ? 0xfff98f12 : 0xff949494);
            c.drawCircle(cx(i), cy(i), r / 3, paint);
        }
        paint.setColor(0xfff98f12);
        for (int k = 1; k < path.size(); k++) c.drawLine(cx(path.get(k - 1)), cy(path.get(k - 1)), cx(path.get(k)), cy(path.get(k)), paint);
        // x > 0 serves as the finger-down flag: it is set to 0 on release, which hides the
        // trailing segment, and a touch exactly at x = 0 also hides it.
        if (!path.isEmpty() && x > 0) c.drawLine(cx(path.get(path.size() - 1)), cy(path.get(path.size() - 1)), x, y, paint);
    }

    /** Input as a sequence of touch points; returns the code drawn when the finger lifts. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (locked) return true;
        if (e.getAction() == MotionEvent.ACTION_DOWN) path.clear();
        x = e.getX();
        y = e.getY();
        // The hit radius is 1/8 of the smaller side, so a hit circle (1/4 across) is smaller than
        // the point spacing (1/3), and one touch sample can hit at most one point.
        float r = Math.min(getWidth(), getHeight()) / 8f;
        for (int i = 0; i < 9; i++)
            if (!path.contains(i) && Math.hypot(x - cx(i), y - cy(i)) < r) path.add(i);
        if (e.getAction() == MotionEvent.ACTION_UP) {
            x = 0;
            // A release that touched no point reports nothing.
            if (!path.isEmpty()) finish();
        }
        invalidate();
        return true;
    }

    private void finish() {
        StringBuilder b = new StringBuilder();
        // Example: the path [0, 4, 8] gives "159".
        for (int i : path) b.append(i + 1);
        String drawn = b.toString();
        callback.onGestureInput(drawn);
        if (verify) {
            // A null code never equals the drawn string, so the check fails.
            if (drawn.equals(code)) callback.onCheckPassed();
            else callback.onCheckFailed();
        }
    }

    /** Clears the drawn line after delay ms. */
    public void clearDrawing(long delay) {
        // The clear runs on the view's handler after delay ms, even if a new gesture has started
        // in the meantime.
        postDelayed(new Runnable() {
            public void run() { path.clear(); invalidate(); }
        }, delay);
    }
}
