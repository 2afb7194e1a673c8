/*
 * Watches touches on top of normal ListView handling. A press that starts while the first row is
 * visible records its Y position. A release more than a fifth of the view's height lower calls the
 * listener once, and refreshing blocks further calls until onRefreshComplete.
 */
package com.galtedex.wewe.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** A list that asks for a refresh when pulled down from its top by more than a fifth of its height. */
public class PullToRefeshListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    /**
     * -1 means the current gesture did not start at the top of the list.
     */
    private float startY = -1;
    private boolean refreshing;

    public PullToRefeshListView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setonRefreshListener(OnRefreshListener listener) { this.listener = listener; }

    public void onRefreshComplete() { refreshing = false; }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the first visible position is checked, so a partly scrolled first row still counts
        // as the top.
        if (e.getAction() == MotionEvent.ACTION_DOWN) startY = getFirstVisiblePosition() == 0 ? e.getY() : -1;
        else if (e.getAction() == MotionEvent.ACTION_UP && startY >= 0 && e.getY() - startY > getHeight() / 5f
                && listener != null && !refreshing) {
            refreshing = true;
            listener.onRefresh();
        }
        // Events are still passed to ListView, so scrolling and clicks keep working.
        return super.onTouchEvent(e);
    }
}
