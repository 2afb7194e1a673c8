/*
 * Binds the activity's five item rows and their five second text views to its fields by looking
 * each up in the given view tree. All five rows send clicks to the same onViewClicked, which must
 * therefore tell them apart by view id. The row views are also kept here so unbind can remove
 * their listeners after clearing the activity's fields.
 */
package com.alsavo.wecall.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.alsavo.wecall.R;

public class PersonalSettingActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by the first unbind; a later call finds it null and throws.
   */
  private PersonalSettingActivity target;
  /**
   * The clicked rows are held here as well, because unbind nulls the activity's fields before it
   * removes the listeners.
   */
  private View view_ll_item1;
  private View view_ll_item2;
  private View view_ll_item3;
  private View view_ll_item4;
  private View view_ll_item5;

  public PersonalSettingActivity_ViewBinding(PersonalSettingActivity target) {
    // Searches the whole window from its decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PersonalSettingActivity_ViewBinding(final PersonalSettingActivity target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws when the id is missing, and the quoted text names the field and
    // method in the message.
    view = Utils.findRequiredView(source, R.id.ll_item1, "field 'llItem1' and method 'onViewClicked'");
    // castView throws if the view found is not a LinearLayout.
    target.llItem1 = Utils.castView(view, R.id.ll_item1, "field 'llItem1'", LinearLayout.class);
    view_ll_item1 = view;
    // The debouncing listener drops a click that comes too soon after another, even one on a
    // different debounced view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Item 2 uses the same lookup, cast, keep and debounced listener as item 1; items 3 to 5
    // repeat it with their own ids.
    view = Utils.findRequiredView(source, R.id.ll_item2, "field 'llItem2' and method 'onViewClicked'");
    target.llItem2 = Utils.castView(view, R.id.ll_item2, "field 'llItem2'", LinearLayout.class);
    view_ll_item2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_item3, "field 'llItem3' and method 'onViewClicked'");
    target.llItem3 = Utils.castView(view, R.id.ll_item3, "field 'llItem3'", LinearLayout.class);
    view_ll_item3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_item4, "field 'llItem4' and method 'onViewClicked'");
    target.llItem4 = Utils.castView(view, R.id.ll_item4, "field 'llItem4'", LinearLayout.class);
    view_ll_item4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_item5, "field 'llItem5' and method 'onViewClicked'");
    target.llItem5 = Utils.castView(view, R.id.ll_item5, "field 'llItem5'", LinearLayout.class);
    view_ll_item5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The second text views get fields only and no listener, so only the rows react to taps.
    target.tvItem1Text2 = Utils.findRequiredViewAsType(source, R.id.tv_item1_text2, "field 'tvItem1Text2'", TextView.class);
    target.tvItem2Text2 = Utils.findRequiredViewAsType(source, R.id.tv_item2_text2, "field 'tvItem2Text2'", TextView.class);
    target.tvItem3Text2 = Utils.findRequiredViewAsType(source, R.id.tv_item3_text2, "field 'tvItem3Text2'", TextView.class);
    target.tvItem4Text2 = Utils.findRequiredViewAsType(source, R.id.tv_item4_text2, "field 'tvItem4Text2'", TextView.class);
    target.tvItem5Text2 = Utils.findRequiredViewAsType(source, R.id.tv_item5_text2, "field 'tvItem5Text2'", TextView.class);
  }

  @Override
  public void unbind() {
    PersonalSettingActivity target = this.target;
    // Guards against a second unbind, which would otherwise find the kept views already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Clears the fields first so the activity stops holding views from its torn-down layout.
    target.llItem1 = null;
    target.llItem2 = null;
    target.llItem3 = null;
    target.llItem4 = null;
    target.llItem5 = null;
    target.tvItem1Text2 = null;
    target.tvItem2Text2 = null;
    target.tvItem3Text2 = null;
    target.tvItem4Text2 = null;
    target.tvItem5Text2 = null;
    // Each row's listener holds the activity through target, so removing them breaks that link
    // from the views.
    view_ll_item1.setOnClickListener(null);
    view_ll_item1 = null;
    view_ll_item2.setOnClickListener(null);
    view_ll_item2 = null;
    view_ll_item3.setOnClickListener(null);
    view_ll_item3 = null;
    view_ll_item4.setOnClickListener(null);
    view_ll_item4 = null;
    view_ll_item5.setOnClickListener(null);
    view_ll_item5 = null;
  }
}
