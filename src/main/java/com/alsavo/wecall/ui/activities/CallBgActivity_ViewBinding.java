/*
 * Binds recyclerView_bg under the given root into CallBgActivity.recyclerViewBg. The one-argument
 * form uses the window's decor view, so the content view must already be set.
 */
package com.alsavo.wecall.ui.activities;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.alsavo.wecall.R;

public class CallBgActivity_ViewBinding implements Unbinder {
  private CallBgActivity target;

  public CallBgActivity_ViewBinding(CallBgActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallBgActivity_ViewBinding(final CallBgActivity target, View source) {
    this.target = target;
    View view;
    // Throws if the id is missing or the view is not a RecyclerView; the quoted text names the
    // field in that error.
    target.recyclerViewBg = Utils.findRequiredViewAsType(source, R.id.recyclerView_bg, "field 'recyclerViewBg'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CallBgActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.recyclerViewBg = null;
  }
}
