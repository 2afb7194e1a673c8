/*
 * Connects the call screen's views to CallScreen's fields and routes clicks on seven of them to
 * target.onViewClicked: callback layout, record, speaker, delete, end, show keyboard and mute. The
 * constructor looks up each view under the given root and assigns it. The clickable views are also
 * kept in view_ fields so unbind can detach their listeners. unbind nulls every field it assigned,
 * removes those listeners and can run only once. Because all seven share one handler,
 * onViewClicked must tell them apart by the view passed in.
 */
package com.alsavo.wecall.ui.activities;

import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.alsavo.wecall.R;
import com.alsavo.wecall.views.CircleImageView;

public class CallScreen_ViewBinding implements Unbinder {
  private CallScreen target;
  /**
   * Each view_ field keeps the exact view that got a listener, separately from target's field, so
   * unbind can still reach it after target's fields are nulled.
   */
  private View view_call_callback_layout;
  private View view_call_mute;
  private View view_call_record;
  private View view_call_speaker;
  private View view_call_show_keyboard;
  private View view_call_delete_layout;
  private View view_call_end;

  public CallScreen_ViewBinding(CallScreen target) {
    // Uses the window's decor view as root, so the content view must be set first or the required
    // lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public CallScreen_ViewBinding(final CallScreen target, View source) {
    this.target = target;
    View view;
    // findRequiredViewAsType throws when the id is absent under source or the view has another
    // type; the quoted string names the field in that error.
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.headImg = Utils.findRequiredViewAsType(source, R.id.headImg, "field 'headImg'", CircleImageView.class);
    target.headName = Utils.findRequiredViewAsType(source, R.id.headName, "field 'headName'", TextView.class);
    // Clickable views are found first as a plain View, then cast, so one lookup serves both the
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.call_callback_layout, "field 'call_back' and method 'onViewClicked'");
    target.call_back = Utils.castView(view, R.id.call_callback_layout, "field 'call_back'", RelativeLayout.class);
    view_call_callback_layout = view;
    // DebouncingOnClickListener drops a click that arrives in the same main-thread pass as an
    // earlier handled one, so near-simultaneous taps on two controls do not both reach
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through unchanged, so onViewClicked can branch on its id, for
        // example R.id.call_end.
        target.onViewClicked(p0);
      }
    });
    // Record, speaker, delete, end, keyboard and mute repeat the same steps: find, cast and store,
    // then attach a debounced listener.
    view = Utils.findRequiredView(source, R.id.call_record, "field 'callRecord' and method 'onViewClicked'");
    target.callRecord = Utils.castView(view, R.id.call_record, "field 'callRecord'", ImageView.class);
    view_call_record = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_speaker, "field 'speaker' and method 'onViewClicked'");
    target.speaker = Utils.castView(view, R.id.call_speaker, "field 'speaker'", ImageView.class);
    view_call_speaker = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // call_keyboard_layout is bound as a field only and gets no listener.
    target.call_keyboard_layout = Utils.findRequiredViewAsType(source, R.id.call_keyboard_layout, "field 'call_keyboard_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.call_delete_layout, "field 'callDeleteLayout' and method 'onViewClicked'");
    target.callDeleteLayout = Utils.castView(view, R.id.call_delete_layout, "field 'callDeleteLayout'", RelativeLayout.class);
    view_call_delete_layout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // call_end is the ImageView here; call_end_view below is a separate TextView with no listener.
    view = Utils.findRequiredView(source, R.id.call_end, "field 'call_end' and method 'onViewClicked'");
    target.call_end = Utils.castView(view, R.id.call_end, "field 'call_end'", ImageView.class);
    view_call_end = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.call_end_view = Utils.findRequiredViewAsType(source, R.id.call_end_view, "field 'call_end_view'", TextView.class);
    // timeAudio and timeCallRecord are Chronometers bound as plain fields, with no behaviour added
    // here.
    target.timeAudio = Utils.findRequiredViewAsType(source, R.id.time_audio, "field 'timeAudio'", Chronometer.class);
    target.nameAudio = Utils.findRequiredViewAsType(source, R.id.name_audio, "field 'nameAudio'", TextView.class);
    target.remainTimeView = Utils.findRequiredViewAsType(source, R.id.call_remain_time, "field 'remainTimeView'", TextView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fl_screen, "field 'frameLayout'", FrameLayout.class);
    target.waitingLayout = Utils.findRequiredViewAsType(source, R.id.waitingLayout, "field 'waitingLayout'", RelativeLayout.class);
    // The id call_show_keyboard feeds the field keypad, so field name and id differ; go by the id
    // when changing the layout.
    view = Utils.findRequiredView(source, R.id.call_show_keyboard, "field 'keypad' and method 'onViewClicked'");
    target.keypad = Utils.castView(view, R.id.call_show_keyboard, "field 'keypad'", ImageView.class);
    view_call_show_keyboard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_mute, "field 'mute' and method 'onViewClicked'");
    target.mute = Utils.castView(view, R.id.call_mute, "field 'mute'", ImageView.class);
    view_call_mute = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining views are bound in one step each, with no listener.
    target.inputText = Utils.findRequiredViewAsType(source, R.id.inputText, "field 'inputText'", EditText.class);
    target.aboveLayout = Utils.findRequiredViewAsType(source, R.id.call_above_layout, "field 'aboveLayout'", LinearLayout.class);
    target.function_rlayout = Utils.findRequiredViewAsType(source, R.id.call_function_layout1, "field 'function_rlayout'", LinearLayout.class);
    target.keyboard_dtmf = Utils.findRequiredViewAsType(source, R.id.keyboard_dtmf, "field 'keyboard_dtmf'", LinearLayout.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.callback_icon_animation, "field 'iconView'", ImageView.class);
    // call_screen must be a ConstraintLayout in the layout, or this cast fails.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.call_screen, "field 'mainLayout'", ConstraintLayout.class);
    target.timeCallRecord = Utils.findRequiredViewAsType(source, R.id.time_call_record, "field 'timeCallRecord'", Chronometer.class);
    target.recordingLayout = Utils.findRequiredViewAsType(source, R.id.recordingLayout, "field 'recordingLayout'", LinearLayout.class);
    target.animCallingIV = Utils.findRequiredViewAsType(source, R.id.anim_calling_iv, "field 'animCallingIV'", ImageView.class);
    target.recordingText = Utils.findRequiredViewAsType(source, R.id.recordingText, "field 'recordingText'", TextView.class);
  }

  @Override
  public void unbind() {
    CallScreen target = this.target;
    // A second unbind throws IllegalStateException because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Nulling the fields drops CallScreen's references to these views.
    target.ivBg = null;
    target.headImg = null;
    target.headName = null;
    target.call_back = null;
    target.callRecord = null;
    target.speaker = null;
    target.call_keyboard_layout = null;
    target.callDeleteLayout = null;
    target.call_end = null;
    target.call_end_view = null;
    target.timeAudio = null;
    target.nameAudio = null;
    target.remainTimeView = null;
    target.frameLayout = null;
    target.waitingLayout = null;
    target.keypad = null;
    target.mute = null;
    target.inputText = null;
    target.aboveLayout = null;
    target.function_rlayout = null;
    target.keyboard_dtmf = null;
    target.iconView = null;
    target.mainLayout = null;
    target.timeCallRecord = null;
    target.recordingLayout = null;
    target.animCallingIV = null;
    target.recordingText = null;
    // Listeners are removed through the stored view_ references, since target's own fields were
    // nulled just above.
    view_call_callback_layout.setOnClickListener(null);
    view_call_callback_layout = null;
    view_call_mute.setOnClickListener(null);
    view_call_mute = null;
    view_call_record.setOnClickListener(null);
    view_call_record = null;
    view_call_speaker.setOnClickListener(null);
    view_call_speaker = null;
    view_call_show_keyboard.setOnClickListener(null);
    view_call_show_keyboard = null;
    view_call_delete_layout.setOnClickListener(null);
    view_call_delete_layout = null;
    view_call_end.setOnClickListener(null);
    view_call_end = null;
  }
}
