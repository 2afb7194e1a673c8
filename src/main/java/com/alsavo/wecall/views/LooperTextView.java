/*
 * A self-reposting runnable advances cur through tips and wraps at the end; setTipList swaps the
 * list and restarts the cycle.
 */
package com.alsavo.wecall.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/** Shows one notice at a time, moving to the next every 3 s. */
public class LooperTextView extends TextView {
    private List<String> tips;
    private int cur;
    private final Runnable next = new Runnable() {
        public void run() {
            if (tips == null || tips.isEmpty()) return;
            // With 3 tips, cur runs 0, 1, 2, 0.
            cur = (cur + 1) % tips.size();
            setText(tips.get(cur));
            // Reposting keeps the cycle going; an emptied list ends it.
            postDelayed(this, 3000);
        }
    };

    public LooperTextView(Context c, AttributeSet a) {
        super(c, a);
    }

    public void setAcrivity(Activity activity) {
    }

    public void setTipList(List<String> list) {
        tips = list;
        cur = 0;
        // Removing the pending run first keeps only one cycle alive.
        removeCallbacks(next);
        if (!list.isEmpty()) {
            setText(list.get(0));
            postDelayed(next, 3000);
        }
    }

    public int getCurTipIndex() {
        return cur;
    }
}
