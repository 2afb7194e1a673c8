/*
 * Each setter finds its view inside root and returns this, so calls chain; the Activity
 * constructor searches the whole window, and build returns root.
 */
package com.alsavo.wecall.views;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.wecall.R;

/** Fills the title bar (layout_titlebar) of a screen. */
public class TitleBuilder {
    private final View root;

    public TitleBuilder(Activity activity) {
        this(activity.getWindow().getDecorView());
    }

    /**
     * The view must contain titlebar_tv and titlebar_iv_left, or the setters fail on a null view.
     */
    public TitleBuilder(View root) {
        this.root = root;
    }

    public TitleBuilder setTitle(String title) {
        ((TextView) root.findViewById(R.id.titlebar_tv)).setText(title);
        return this;
    }

    public TitleBuilder setTitleColor(int colorRes) {
        TextView t = root.findViewById(R.id.titlebar_tv);
        // colorRes is a color resource id that is resolved here, not a colour value.
        t.setTextColor(t.getResources().getColor(colorRes));
        return this;
    }

    public TitleBuilder setImageLeftRes(int res) {
        ImageView v = root.findViewById(R.id.titlebar_iv_left);
        v.setImageResource(res);
        // Setting the icon also makes it visible.
        v.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBuilder setLeftListener(View.OnClickListener l) {
        root.findViewById(R.id.titlebar_iv_left).setOnClickListener(l);
        return this;
    }

    public View build() {
        return root;
    }
}
