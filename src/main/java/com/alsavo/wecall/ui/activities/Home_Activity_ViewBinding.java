/*
 * Connects a Home_Activity to its layout. The constructor looks up each required view under a
 * source view and stores it in the activity's fields. It also attaches debouncing click listeners
 * that all forward to the activity's one onViewClicked handler. Each view that gets a listener is
 * also kept in a private field, so that unbind can detach the listener later. unbind clears the
 * activity's view fields and the kept views, and it throws if the binding was already cleared.
 */
package com.alsavo.wecall.ui.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.wecall.R;

/**
 * Holds the target activity only until unbind; a null target marks the binding as cleared and
 * makes any later unbind call throw.
 */
public class Home_Activity_ViewBinding implements Unbinder {
    private Home_Activity target;

    private View view7f0802e3;

    private View view7f0802e8;

    private View view7f0802e5;

    private View view7f0802eb;

    private View view7f0802e4;

    /**
     * Uses the activity window's decor view as the lookup root. The activity's content view must
     * already be set when this runs, or the required lookups throw.
     */
    public Home_Activity_ViewBinding(Home_Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    public Home_Activity_ViewBinding(final Home_Activity target, View source) {
        this.target = target;

        // Reused for every view that needs a listener, whether or not it also fills a field.
        View view;
        target.homeContainer = Utils.findRequiredViewAsType(source, R.id.home_container, "field 'homeContainer'", FrameLayout.class);
        target.tabDialText = Utils.findRequiredViewAsType(source, R.id.tab_dial_text, "field 'tabDialText'", TextView.class);
        target.tabContactText = Utils.findRequiredViewAsType(source, R.id.tab_contact_text, "field 'tabContactText'", TextView.class);
        target.tabMineText = Utils.findRequiredViewAsType(source, R.id.tab_mine_text, "field 'tabMineText'", TextView.class);
        target.tabDialImg = Utils.findRequiredViewAsType(source, R.id.tab_dial_img, "field 'tabDialImg'", ImageView.class);
        target.tabContactImg = Utils.findRequiredViewAsType(source, R.id.tab_contact_img, "field 'tabContactImg'", ImageView.class);
        target.tabMineImg = Utils.findRequiredViewAsType(source, R.id.tab_mine_img, "field 'tabMineImg'", ImageView.class);
        target.normalLayout = Utils.findRequiredViewAsType(source, R.id.normal_layout, "field 'normalLayout'", LinearLayout.class);
        target.dialLayout = Utils.findRequiredViewAsType(source, R.id.dial_layout, "field 'dialLayout'", LinearLayout.class);
        // tab_backSpace is found once as a plain View, so the same instance is cast into the field
        // and also kept here for removing its listener.
        view = Utils.findRequiredView(source, R.id.tab_backSpace, "field 'tab_backSpace' and method 'onViewClicked'");
        target.tab_backSpace = Utils.castView(view, R.id.tab_backSpace, "field 'tab_backSpace'", ImageView.class);
        view7f0802e3 = view;
        // DebouncingOnClickListener drops clicks until the main thread re-enables it, and that
        // state is shared by all such listeners, so quick taps on different tabs reach
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.llGuideView = Utils.findRequiredViewAsType(source, R.id.ll_guide_view, "field 'llGuideView'", LinearLayout.class);
        target.ivGuideView = Utils.findRequiredViewAsType(source, R.id.iv_guide_view, "field 'ivGuideView'", ImageView.class);
        // The dial, contact, mine and call tabs have no field in the activity; they are kept here
        // only so unbind can remove their listeners.
        view = Utils.findRequiredView(source, R.id.tab_dial, "method 'onViewClicked'");
        view7f0802e8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_contact, "method 'onViewClicked'");
        view7f0802e5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_mine, "method 'onViewClicked'");
        view7f0802eb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tab_call, "method 'onViewClicked'");
        view7f0802e4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading the target into a local and nulling the field first means a repeated call hits
        // the guard instead of touching the views again.
        Home_Activity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the activity's references lets the view hierarchy be collected even if the
        // activity object stays reachable.
        target.homeContainer = null;
        target.tabDialText = null;
        target.tabContactText = null;
        target.tabMineText = null;
        target.tabDialImg = null;
        target.tabContactImg = null;
        target.tabMineImg = null;
        target.normalLayout = null;
        target.dialLayout = null;
        target.tab_backSpace = null;
        target.llGuideView = null;
        target.ivGuideView = null;

        // Each listener holds the target activity, so it is removed before the kept view reference
        // is dropped.
        view7f0802e3.setOnClickListener(null);
        view7f0802e3 = null;
        view7f0802e8.setOnClickListener(null);
        view7f0802e8 = null;
        view7f0802e5.setOnClickListener(null);
        view7f0802e5 = null;
        view7f0802eb.setOnClickListener(null);
        view7f0802eb = null;
        view7f0802e4.setOnClickListener(null);
        view7f0802e4 = null;
    }
}
