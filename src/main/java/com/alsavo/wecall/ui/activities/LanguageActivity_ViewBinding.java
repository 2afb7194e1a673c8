/*
 * Binds LanguageActivity's search box, clear button and both RecyclerViews from a source view.
 * Clicks on the clear button and on the title bar's left image go to onViewClicked through
 * debouncing listeners. Both clicked views are kept so unbind can detach their listeners. unbind
 * clears the activity's fields and throws if called again.
 */
package com.alsavo.wecall.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.wecall.R;

public class LanguageActivity_ViewBinding implements Unbinder {
    private LanguageActivity target;

    private View view7f0800cd;

    private View view7f080320;

    /**
     * Looks up views under the activity window's decor view, so the content view must be set first
     * or the required lookups throw.
     */
    public LanguageActivity_ViewBinding(LanguageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LanguageActivity_ViewBinding(final LanguageActivity target, View source) {
        this.target = target;

        View view;
        target.searchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'searchEt'", EditText.class);
        // clearInput is both a field and a click target, so it is found once as a View, cast for
        // the field and kept for unbinding.
        view = Utils.findRequiredView(source, R.id.clearInput, "field 'clearInput' and method 'onViewClicked'");
        target.clearInput = Utils.castView(view, R.id.clearInput, "field 'clearInput'", ImageView.class);
        view7f0800cd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.searchRecyclerView = Utils.findRequiredViewAsType(source, R.id.searchRecyclerView, "field 'searchRecyclerView'", RecyclerView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // titlebar_iv_left has no field in the activity; it is kept only so unbind can remove its
        // listener.
        view = Utils.findRequiredView(source, R.id.titlebar_iv_left, "method 'onViewClicked'");
        view7f080320 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Nulling the target before clearing fields makes a repeated call fail at the guard.
        LanguageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchEt = null;
        target.clearInput = null;
        target.searchRecyclerView = null;
        target.recyclerView = null;

        view7f0800cd.setOnClickListener(null);
        view7f0800cd = null;
        view7f080320.setOnClickListener(null);
        view7f080320 = null;
    }
}
