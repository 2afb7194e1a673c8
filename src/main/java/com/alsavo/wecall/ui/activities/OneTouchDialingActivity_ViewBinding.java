/*
 * Finds the grid view by id in the activity's window, stores it in the activity's gridViewNum
 * field, and clears that field again on unbind.
 */
package com.alsavo.wecall.ui.activities;

import android.view.View;
import android.widget.GridView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.alsavo.wecall.R;

public class OneTouchDialingActivity_ViewBinding implements Unbinder {
  private OneTouchDialingActivity target;

  public OneTouchDialingActivity_ViewBinding(OneTouchDialingActivity target) {
    // Searches from the window's decor view, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public OneTouchDialingActivity_ViewBinding(final OneTouchDialingActivity target, View source) {
    this.target = target;
    View view;
    target.gridViewNum = Utils.findRequiredViewAsType(source, R.id.grid_view_num, "field 'gridViewNum'", GridView.class);
  }

  @Override
  public void unbind() {
    OneTouchDialingActivity target = this.target;
    // target is nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.gridViewNum = null;
  }
}
