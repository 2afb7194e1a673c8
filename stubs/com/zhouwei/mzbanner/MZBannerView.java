package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.List;

/** Stand-in for MZBannerView: shows one page at a time, turning every 3 s when looping. */
public class MZBannerView<T> extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> pages;
    private MZHolderCreator<? extends MZViewHolder<T>> creator;
    private boolean canLoop = true, running;
    private int current;
    private final Runnable turn = new Runnable() {
        public void run() {
            if (!running || pages == null || pages.size() < 2) return;
            show((current + 1) % pages.size());
            handler.postDelayed(this, 3000);
        }
    };

    public MZBannerView(Context c, AttributeSet a) {
        super(c, a);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setPages(List<T> pages, MZHolderCreator<? extends MZViewHolder<T>> creator) {
        this.pages = pages;
        this.creator = creator;
        show(0);
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Each turn builds a fresh holder and view for just this page, so unlike the library's
     * ViewPager-based banner the user cannot swipe between pages.
     */
    private void show(int i) {
        removeAllViews();
        current = i;
        if (pages == null || pages.isEmpty()) return;
        MZViewHolder<T> h = creator.createViewHolder();
        addView(h.createView(getContext()));
        h.onBind(getContext(), i, pages.get(i));
    }

    public void start() {
        running = canLoop;
        handler.removeCallbacks(turn);
        if (running) handler.postDelayed(turn, 3000);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(turn);
    }
}
