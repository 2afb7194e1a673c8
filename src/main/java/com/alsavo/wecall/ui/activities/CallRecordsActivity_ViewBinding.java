/*
 * Binds the activity's five view fields from a root view and sends clicks on the two title-bar
 * views to onViewClicked. The constructor does all lookups at once, and unbind clears the fields
 * and listeners, after which the binding cannot be used again.
 */
package com.alsavo.wecall.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.wecall.R;

public class CallRecordsActivity_ViewBinding implements Unbinder {
  private CallRecordsActivity target;

  private View titlebarTvRightView;

  private View titlebarIvLeftView;

  /**
   * Uses the window's decor view as the root for all lookups.
   */
  public CallRecordsActivity_ViewBinding(CallRecordsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallRecordsActivity_ViewBinding(final CallRecordsActivity target, View source) {
    this.target = target;

    View view;
    target.titlebarTv = Utils.findRequiredViewAsType(source, R.id.titlebar_tv, "field 'titlebarTv'", TextView.class);
    // Required lookups throw if the id is absent; the message names the field and the method that
    // depend on it.
    view = Utils.findRequiredView(source, R.id.titlebar_tv_right, "field 'titlebarTvRight' and method 'onViewClicked'");
    target.titlebarTvRight = Utils.castView(view, R.id.titlebar_tv_right, "field 'titlebarTvRight'", TextView.class);
    titlebarTvRightView = view;
    // The debouncing listener ignores repeated clicks in quick succession before calling
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.titlebar_iv_left, "field 'titlebarIvLeft' and method 'onViewClicked'");
    target.titlebarIvLeft = Utils.castView(view, R.id.titlebar_iv_left, "field 'titlebarIvLeft'", ImageView.class);
    titlebarIvLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.list = Utils.findRequiredViewAsType(source, R.id.call_record_list, "field 'list'", ListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CallRecordsActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebarTv = null;
    target.titlebarTvRight = null;
    target.titlebarIvLeft = null;
    target.list = null;
    target.emptyView = null;

    // Removing the listeners stops the views from keeping a reference to the activity after
    // unbinding.
    titlebarTvRightView.setOnClickListener(null);
    titlebarTvRightView = null;
    titlebarIvLeftView.setOnClickListener(null);
    titlebarIvLeftView = null;
  }
}
