/*
 * Adds itself over the activity's decor view, paints a translucent dark layer and clears a
 * rectangle or oval over each target's current bounds, drawing the target's picture just below the
 * hole. Builder gathers the targets, and onDraw reads their live positions each time. Every touch
 * is consumed while the guide is shown; when cancelable, a finger release removes it.
 */
package com.galtedex.wewe.wiget.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A one-time guide: darkens the screen, cuts a hole around each target view and shows its picture below it. */
public class Guide extends View {
    public enum State { OVAL, RECT }

    public static class Target {
        public final View view;
        public State state = State.RECT;
        /**
         * 0 means no picture is drawn.
         */
        public int imageRes;
        /**
         * Pixels added below the target's bottom edge before the picture is drawn.
         */
        public int offsetY;

        public Target(View view) {
            this.view = view;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final List<Target> targets = new ArrayList<Target>();
        private boolean cancelable;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder addTarget(Target target) {
            targets.add(target);
            return this;
        }

        public Guide build() {
            // The builder's list is passed, not copied, so addTarget after build also changes this
            // guide.
            Guide guide = new Guide(activity, targets);
            guide.cancelable = cancelable;
            return guide;
        }
    }

    private final Activity activity;
    private final List<Target> targets;
    private boolean cancelable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Guide(Activity activity, List<Target> targets) {
        super(activity);
        this.activity = activity;
        this.targets = targets;
        // Drawing into its own software layer lets the CLEAR mode in onDraw erase only this view's
        // dark fill, so the screen below shows through the holes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so touches never reach the views below, even when the guide is not
        // cancelable.
        if (cancelable && event.getAction() == MotionEvent.ACTION_UP) dismiss();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB0000000);
        int[] me = new int[2], at = new int[2];
        // This view's own window position is subtracted, turning each target's window coordinates
        // into coordinates local to this view.
        getLocationInWindow(me);
        for (Target t : targets) {
            if (t.view == null) continue;
            t.view.getLocationInWindow(at);
            // Example: a target at window position (100, 300) under a guide at (0, 0) gives a hole
            // from (100, 300) to (100 + width, 300 + height).
            RectF r = new RectF(at[0] - me[0], at[1] - me[1], at[0] - me[0] + t.view.getWidth(),
                    at[1] - me[1] + t.view.getHeight());
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (t.state == State.OVAL) canvas.drawOval(r, paint);
            else canvas.drawRect(r, paint);
            paint.setXfermode(null);
            if (t.imageRes != 0) {
                // The bitmap is decoded again on every draw and is not cached.
                Bitmap b = BitmapFactory.decodeResource(getResources(), t.imageRes);
                // The xfermode was reset to null just above, so the picture draws normally,
                // left-aligned with the target.
                if (b != null) canvas.drawBitmap(b, r.left, r.bottom + t.offsetY, paint);
            }
        }
    }
}
