/*
 * Binds MyInfoNextActivity's single ll_item2 row: it stores the view in the activity and sends its
 * debounced clicks to onViewClicked. unbind clears the field and the listener, and throws if
 * called twice.
 */
package com.alsavo.wecall.ui.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.wecall.R;

public class MyInfoNextActivity_ViewBinding implements Unbinder {
  private MyInfoNextActivity target;

  private View llItem2View;

  public MyInfoNextActivity_ViewBinding(MyInfoNextActivity target) {
    // Searches the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MyInfoNextActivity_ViewBinding(final MyInfoNextActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the layout has no ll_item2.
    view = Utils.findRequiredView(source, R.id.ll_item2, "field 'llItem2' and method 'onViewClicked'");
    target.llItem2 = Utils.castView(view, R.id.ll_item2, "field 'llItem2'", LinearLayout.class);
    llItem2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyInfoNextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llItem2 = null;

    llItem2View.setOnClickListener(null);
    llItem2View = null;
  }
}
