/*
 * Binds the dial fragment's fields to views in its layout and routes every clickable view's taps
 * to the fragment's single onViewClicked. Some views only get a field (title texts, input, list,
 * banner, tips), some get a field and a listener (right title icon, ten digit keys, looper
 * layout), and some only a listener (character key, paste, send SMS, clear, add and new contact).
 * Each clicked view is also kept here so unbind can detach its listener after nulling the
 * fragment's fields.
 */
package com.alsavo.wecall.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.alsavo.wecall.R;
import com.galtedex.wewe.ui.call.AddressText;
import com.alsavo.wecall.views.LooperTextView;
import com.zhouwei.mzbanner.MZBannerView;

public class Dial_Fragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, where it also acts as the guard against a second
   * call.
   */
  private Dial_Fragment target;
  /**
   * One reference per view that gets a click listener, whether or not the fragment holds it too.
   * unbind uses these to remove the listeners.
   */
  private View view_keybord_character_func;
  private View view_keybord_paste_btn;
  private View view_looperLayout;
  private View view_sendSMS;
  private View view_clear_text;
  private View view_addContact;
  private View view_newContact;
  private View view_titlebar_iv_right;
  /**
   * The ten digit keys, from 0 to 9.
   */
  private View view_keyboard_number_0;
  private View view_keyboard_number_1;
  private View view_keyboard_number_2;
  private View view_keyboard_number_3;
  private View view_keyboard_number_4;
  private View view_keyboard_number_5;
  private View view_keyboard_number_6;
  private View view_keyboard_number_7;
  private View view_keyboard_number_8;
  private View view_keyboard_number_9;

  /**
   * Only the two-argument form exists, so the caller must pass the root view to search.
   */
  public Dial_Fragment_ViewBinding(final Dial_Fragment target, View source) {
    this.target = target;
    View view;
    // Required lookups throw with the quoted description when the id is missing or the view is of
    // another type.
    target.titlebarIvLeft = Utils.findRequiredViewAsType(source, R.id.titlebar_iv_left, "field 'titlebarIvLeft'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titlebar_tv, "field 'titleTv'", TextView.class);
    // Found as a plain View first, so one reference is both cast into the field and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.titlebar_iv_right, "field 'titlebarIvRight' and method 'onViewClicked'");
    target.titlebarIvRight = Utils.castView(view, R.id.titlebar_iv_right, "field 'titlebarIvRight'", ImageView.class);
    view_titlebar_iv_right = view;
    // Debounced: a tap that comes too soon after another, on any debounced view, is dropped before
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titlebarTvRight = Utils.findRequiredViewAsType(source, R.id.titlebar_tv_right, "field 'titlebarTvRight'", TextView.class);
    // inputPhone is typed as AddressText, so the layout's inputPhone view must be that class or
    // the cast throws.
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.inputPhone, "field 'inputPhone'", AddressText.class);
    // Each digit key must be a RelativeLayout. All ten share onViewClicked, which has to branch on
    // the view id to know the digit.
    view = Utils.findRequiredView(source, R.id.keyboard_number_0, "field 'keyboardNumber0' and method 'onViewClicked'");
    target.keyboardNumber0 = Utils.castView(view, R.id.keyboard_number_0, "field 'keyboardNumber0'", RelativeLayout.class);
    view_keyboard_number_0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Keys 1 to 9 repeat the pattern of key 0 with their own ids: look up, cast, keep, then add
    // the debounced listener.
    view = Utils.findRequiredView(source, R.id.keyboard_number_1, "field 'keyboardNumber1' and method 'onViewClicked'");
    target.keyboardNumber1 = Utils.castView(view, R.id.keyboard_number_1, "field 'keyboardNumber1'", RelativeLayout.class);
    view_keyboard_number_1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_number_2, "field 'keyboardNumber2' and method 'onViewClicked'");
    target.keyboardNumber2 = Utils.castView(view, R.id.keyboard_number_2, "field 'keyboardNumber2'", RelativeLayout.class);
    view_keyboard_number_2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_number_3, "field 'keyboardNumber3' and method 'onViewClicked'");
    target.keyboardNumber3 = Utils.castView(view, R.id.keyboard_number_3, "field 'keyboardNumber3'", RelativeLayout.class);
    view_keyboard_number_3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_number_4, "field 'keyboardNumber4' and method 'onViewClicked'");
    target.keyboardNumber4 = Utils.castView(view, R.id.keyboard_number_4, "field 'keyboardNumber4'", RelativeLayout.class);
    view_keyboard_number_4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_number_5, "field 'keyboardNumber5' and method 'onViewClicked'");
    target.keyboardNumber5 = Utils.castView(view, R.id.keyboard_number_5, "field 'keyboardNumber5'", RelativeLayout.class);
    view_keyboard_number_5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_number_6, "field 'keyboardNumber6' and method 'onViewClicked'");
    target.keyboardNumber6 = Utils.castView(view, R.id.keyboard_number_6, "field 'keyboardNumber6'", RelativeLayout.class);
    view_keyboard_number_6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_number_7, "field 'keyboardNumber7' and method 'onViewClicked'");
    target.keyboardNumber7 = Utils.castView(view, R.id.keyboard_number_7, "field 'keyboardNumber7'", RelativeLayout.class);
    view_keyboard_number_7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_number_8, "field 'keyboardNumber8' and method 'onViewClicked'");
    target.keyboardNumber8 = Utils.castView(view, R.id.keyboard_number_8, "field 'keyboardNumber8'", RelativeLayout.class);
    view_keyboard_number_8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.keyboard_number_9, "field 'keyboardNumber9' and method 'onViewClicked'");
    target.keyboardNumber9 = Utils.castView(view, R.id.keyboard_number_9, "field 'keyboardNumber9'", RelativeLayout.class);
    view_keyboard_number_9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // banner must be an MZBannerView. listView is looked up by the callList id, not by a name
    // matching the field.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", MZBannerView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.callList, "field 'listView'", ListView.class);
    // phoneArea, inputLayout, optionLayout and linear get fields only and no listener.
    target.phoneArea = Utils.findRequiredViewAsType(source, R.id.phoneArea, "field 'phoneArea'", TextView.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.inputLayout, "field 'inputLayout'", LinearLayout.class);
    target.optionLayout = Utils.findRequiredViewAsType(source, R.id.optionLayout, "field 'optionLayout'", LinearLayout.class);
    target.linear = Utils.findRequiredViewAsType(source, R.id.linear, "field 'linear'", LinearLayout.class);
    // The text view gets a field only; the listener goes on looperLayout, bound next.
    target.looperTextView = Utils.findRequiredViewAsType(source, R.id.looperTextView, "field 'looperTextView'", LooperTextView.class);
    view = Utils.findRequiredView(source, R.id.looperLayout, "field 'looperLayout' and method 'onViewClicked'");
    // looperLayout must be a ConstraintLayout, unlike the other clickable views here.
    target.looperLayout = Utils.castView(view, R.id.looperLayout, "field 'looperLayout'", ConstraintLayout.class);
    view_looperLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The field closePermissionTips comes from the tv_close_tips id and gets no listener here.
    target.closePermissionTips = Utils.findRequiredViewAsType(source, R.id.tv_close_tips, "field 'closePermissionTips'", TextView.class);
    // permissionTips comes from rl_permission_tips and must be a RelativeLayout; tvPermissionTips
    // is a plain text field.
    target.permissionTips = Utils.findRequiredViewAsType(source, R.id.rl_permission_tips, "field 'permissionTips'", RelativeLayout.class);
    target.tvPermissionTips = Utils.findRequiredViewAsType(source, R.id.tv_permission_tips, "field 'tvPermissionTips'", TextView.class);
    // From here on views bind only a method: the fragment has no field for them, and the kept
    // reference is the only handle unbind has.
    view = Utils.findRequiredView(source, R.id.keybord_character_func, "method 'onViewClicked'");
    view_keybord_character_func = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The paste key routes to onViewClicked as well, so its id must be handled there.
    view = Utils.findRequiredView(source, R.id.keybord_paste_btn, "method 'onViewClicked'");
    view_keybord_paste_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The send SMS, clear, add contact and new contact views follow the same method-only pattern.
    view = Utils.findRequiredView(source, R.id.sendSMS, "method 'onViewClicked'");
    view_sendSMS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_text, "method 'onViewClicked'");
    view_clear_text = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addContact, "method 'onViewClicked'");
    view_addContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.newContact, "method 'onViewClicked'");
    view_newContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the fragment's fields can still be nulled after this.target is cleared.
    Dial_Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Nulls every field the constructor set, so the fragment holds no views after its layout is
    // gone.
    target.titlebarIvLeft = null;
    target.titleTv = null;
    target.titlebarIvRight = null;
    target.titlebarTvRight = null;
    target.inputPhone = null;
    target.keyboardNumber0 = null;
    target.keyboardNumber1 = null;
    target.keyboardNumber2 = null;
    target.keyboardNumber3 = null;
    target.keyboardNumber4 = null;
    target.keyboardNumber5 = null;
    target.keyboardNumber6 = null;
    target.keyboardNumber7 = null;
    target.keyboardNumber8 = null;
    target.keyboardNumber9 = null;
    target.banner = null;
    target.listView = null;
    target.phoneArea = null;
    target.inputLayout = null;
    target.optionLayout = null;
    target.linear = null;
    target.looperTextView = null;
    target.looperLayout = null;
    target.closePermissionTips = null;
    target.permissionTips = null;
    target.tvPermissionTips = null;
    // Detaches listeners from all eighteen kept views. Each listener holds the fragment, so
    // leaving one would keep the fragment reachable from that view.
    view_keybord_character_func.setOnClickListener(null);
    view_keybord_character_func = null;
    view_keybord_paste_btn.setOnClickListener(null);
    view_keybord_paste_btn = null;
    view_looperLayout.setOnClickListener(null);
    view_looperLayout = null;
    view_sendSMS.setOnClickListener(null);
    view_sendSMS = null;
    view_clear_text.setOnClickListener(null);
    view_clear_text = null;
    view_addContact.setOnClickListener(null);
    view_addContact = null;
    view_newContact.setOnClickListener(null);
    view_newContact = null;
    // The right title icon and the digit keys also had fields above. Their listeners are removed
    // through the kept references because those fields are already null.
    view_titlebar_iv_right.setOnClickListener(null);
    view_titlebar_iv_right = null;
    // Each key's listener is removed before its reference is dropped; the other order would leave
    // no handle to reach the listener.
    view_keyboard_number_0.setOnClickListener(null);
    view_keyboard_number_0 = null;
    view_keyboard_number_1.setOnClickListener(null);
    view_keyboard_number_1 = null;
    view_keyboard_number_2.setOnClickListener(null);
    view_keyboard_number_2 = null;
    view_keyboard_number_3.setOnClickListener(null);
    view_keyboard_number_3 = null;
    view_keyboard_number_4.setOnClickListener(null);
    view_keyboard_number_4 = null;
    view_keyboard_number_5.setOnClickListener(null);
    view_keyboard_number_5 = null;
    view_keyboard_number_6.setOnClickListener(null);
    view_keyboard_number_6 = null;
    view_keyboard_number_7.setOnClickListener(null);
    view_keyboard_number_7 = null;
    view_keyboard_number_8.setOnClickListener(null);
    view_keyboard_number_8 = null;
    view_keyboard_number_9.setOnClickListener(null);
    view_keyboard_number_9 = null;
  }
}
