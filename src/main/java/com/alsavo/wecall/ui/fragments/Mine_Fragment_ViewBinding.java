/*
 * Connects a Mine_Fragment's view fields to the views inside an inflated layout, and routes taps
 * on ten of those views to the fragment's single onViewClicked method. The constructor looks up
 * each id under source, casts it and assigns the matching fragment field. For the clickable views
 * it also attaches a listener and keeps its own reference to the view. unbind must be called once
 * the layout is gone: it nulls every fragment field and detaches every listener, and a second call
 * throws.
 */
package com.alsavo.wecall.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.alsavo.wecall.R;
import com.alsavo.wecall.views.CircleImageView;

public class Mine_Fragment_ViewBinding implements Unbinder {
  /**
   * Stays set from construction until unbind, and null afterwards, which is how unbind detects a
   * repeated call.
   */
  private Mine_Fragment target;
  /**
   * These ten fields hold only the clickable views, so unbind can still reach them to clear
   * listeners after it has nulled the fragment's own fields.
   */
  private View view_ll_sta;
  private View view_ci_user_header;
  private View view_tv_user_name;
  private View view_rl_mine;
  private View view_tv_minutes_number;
  private View view_tv_we_coin_number;
  private View view_ll_item1;
  private View view_ll_item2;
  private View view_ll_item3;
  private View view_ll_item4;

  public Mine_Fragment_ViewBinding(final Mine_Fragment target, View source) {
    this.target = target;
    View view;
    // If the id is absent or the view has another type, the lookup throws, and the quoted text
    // names the field in that error.
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    // The view is looked up once and used three ways: cast into the fragment field, kept for
    // unbind, and given the listener.
    view = Utils.findRequiredView(source, R.id.ci_user_header, "field 'ciUserHeader' and method 'onViewClicked'");
    target.ciUserHeader = Utils.castView(view, R.id.ci_user_header, "field 'ciUserHeader'", CircleImageView.class);
    view_ci_user_header = view;
    // The debouncing listener drops further taps until the main thread has handled the previous
    // one, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All ten listeners call this same method, so the passed view is the only thing that tells
        // the taps apart.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName' and method 'onViewClicked'");
    target.tvUserName = Utils.castView(view, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    view_tv_user_name = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views get a plain typed lookup with no listener and no extra reference.
    target.tvUserNumber = Utils.findRequiredViewAsType(source, R.id.tv_user_number, "field 'tvUserNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_minutes_number, "field 'tvMinutesNumber' and method 'onViewClicked'");
    target.tvMinutesNumber = Utils.castView(view, R.id.tv_minutes_number, "field 'tvMinutesNumber'", TextView.class);
    view_tv_minutes_number = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_we_coin_number, "field 'tvWeCoinNumber' and method 'onViewClicked'");
    target.tvWeCoinNumber = Utils.castView(view, R.id.tv_we_coin_number, "field 'tvWeCoinNumber'", TextView.class);
    view_tv_we_coin_number = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMinutesDes = Utils.findRequiredViewAsType(source, R.id.tv_minutes_des, "field 'tvMinutesDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_item1, "field 'llItem1' and method 'onViewClicked'");
    target.llItem1 = Utils.castView(view, R.id.ll_item1, "field 'llItem1'", LinearLayout.class);
    view_ll_item1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
    // These two layouts get no listener, so taps on them reach onViewClicked only if one of the
    // bound views contains them.
    target.llItemMinutes = Utils.findRequiredViewAsType(source, R.id.ll_item_minutes, "field 'llItemMinutes'", LinearLayout.class);
    target.llItemCoin = Utils.findRequiredViewAsType(source, R.id.ll_item_coin, "field 'llItemCoin'", LinearLayout.class);
    target.tvAboutMinutes = Utils.findRequiredViewAsType(source, R.id.tv_about_minutes, "field 'tvAboutMinutes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_mine, "field 'rlMine' and method 'onViewClicked'");
    target.rlMine = Utils.castView(view, R.id.rl_mine, "field 'rlMine'", RelativeLayout.class);
    view_rl_mine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvItem1Text = Utils.findRequiredViewAsType(source, R.id.tv_item1_text, "field 'tvItem1Text'", TextView.class);
    target.tvItem2Text1 = Utils.findRequiredViewAsType(source, R.id.tv_item2_text1, "field 'tvItem2Text1'", TextView.class);
    target.tvItem2Text2 = Utils.findRequiredViewAsType(source, R.id.tv_item2_text2, "field 'tvItem2Text2'", TextView.class);
    target.tvItem3Text = Utils.findRequiredViewAsType(source, R.id.tv_item3_text, "field 'tvItem3Text'", TextView.class);
    target.tvItem4Text = Utils.findRequiredViewAsType(source, R.id.tv_item4_text, "field 'tvItem4Text'", TextView.class);
    target.llStaText1 = Utils.findRequiredViewAsType(source, R.id.ll_sta_text1, "field 'llStaText1'", TextView.class);
    target.llStaText2 = Utils.findRequiredViewAsType(source, R.id.ll_sta_text2, "field 'llStaText2'", TextView.class);
    target.llStaText3 = Utils.findRequiredViewAsType(source, R.id.ll_sta_text3, "field 'llStaText3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_sta, "field 'llSta' and method 'onViewClicked'");
    target.llSta = Utils.castView(view, R.id.ll_sta, "field 'llSta'", LinearLayout.class);
    view_ll_sta = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local so the field can be cleared before its views are released.
    Mine_Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.ivBg = null;
    target.ciUserHeader = null;
    target.tvUserName = null;
    target.tvUserNumber = null;
    target.tvMinutesNumber = null;
    target.tvWeCoinNumber = null;
    target.tvMinutesDes = null;
    target.llItem1 = null;
    target.llItem2 = null;
    target.llItem3 = null;
    target.llItem4 = null;
    target.llItemMinutes = null;
    target.llItemCoin = null;
    target.tvAboutMinutes = null;
    target.rlMine = null;
    target.tvItem1Text = null;
    target.tvItem2Text1 = null;
    target.tvItem2Text2 = null;
    target.tvItem3Text = null;
    target.tvItem4Text = null;
    target.llStaText1 = null;
    target.llStaText2 = null;
    target.llStaText3 = null;
    target.llSta = null;
    // The anonymous listeners capture target, so they are removed here; otherwise views that
    // outlive this binding would keep the fragment reachable.
    view_ll_sta.setOnClickListener(null);
    view_ll_sta = null;
    view_ci_user_header.setOnClickListener(null);
    view_ci_user_header = null;
    view_tv_user_name.setOnClickListener(null);
    view_tv_user_name = null;
    view_rl_mine.setOnClickListener(null);
    view_rl_mine = null;
    view_tv_minutes_number.setOnClickListener(null);
    view_tv_minutes_number = null;
    view_tv_we_coin_number.setOnClickListener(null);
    view_tv_we_coin_number = null;
    view_ll_item1.setOnClickListener(null);
    view_ll_item1 = null;
    view_ll_item2.setOnClickListener(null);
    view_ll_item2 = null;
    view_ll_item3.setOnClickListener(null);
    view_ll_item3 = null;
    view_ll_item4.setOnClickListener(null);
    view_ll_item4 = null;
  }
}
