// Stand-in for XhsEmoticonsKeyboard's XhsEmoticonsKeyBoardBar, in a plain form: a row with the
// mode icon, a voice toggle, the text field (or the hold-to-speak button), face and more buttons
// and a send button, above a panel (opened by "more") holding the picture button. No emoticon pages. The members
// keep the names the caller uses: a() clears the text, a(int) shows panel page n (-1 hides it),
// a(boolean) sets whether the text can be edited, b() hides the soft keyboard, b(int) picks text (0)
// or voice (1) input, c() returns to plain text input.
package com.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class XhsEmoticonsKeyBoardBar extends LinearLayout {
	public interface a {
		void a(int state, int height);
		void a(String text);
	}

	/** The emoticon pages: none in this plain bar, so listeners are never called. */
	public static class EmoticonsPageView {
		public void a(Object listener) {}
	}

	private final EditText et;
	private final ImageView message, voice, speak, face, multi, send, pic;
	private final LinearLayout panel;
	private final EmoticonsPageView pages = new EmoticonsPageView();
	private a listener;
	private Object builder;
	private int curModel, page = -1;

	public XhsEmoticonsKeyBoardBar(Context c, AttributeSet attrs) {
		super(c, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(c);
		message = icon(row, 0);
		voice = icon(row, android.R.drawable.ic_btn_speak_now);
		et = new EditText(c);
		row.addView(et, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		speak = icon(row, android.R.drawable.ic_btn_speak_now);
		speak.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		speak.setVisibility(GONE);
		face = icon(row, android.R.drawable.ic_menu_view);
		multi = icon(row, android.R.drawable.ic_menu_add);
		send = icon(row, android.R.drawable.ic_menu_send);
		addView(row);
		panel = new LinearLayout(c);
		pic = icon(panel, android.R.drawable.ic_menu_gallery);
		panel.setVisibility(GONE);
		addView(panel);
		voice.setOnClickListener(v -> b(speak.getVisibility() == VISIBLE ? 0 : 1));
		multi.setOnClickListener(v -> a(page == 0 ? -1 : 0));
		send.setOnClickListener(v -> { if (listener != null) listener.a(et.getText().toString()); });
	}

	private ImageView icon(LinearLayout parent, int res) {
		ImageView v = new ImageView(getContext());
		if (res != 0) v.setImageResource(res);
		parent.addView(v);
		return v;
	}

	public void setBuilder(Object b) { builder = b; }
	public void setCurModel(int m) { curModel = m; }
	public void setOnKeyBoardBarViewListener(a l) { listener = l; }
	public EditText getEt_chat() { return et; }
	public ImageView getSpeakBtn() { return speak; }
	public ImageView getImageMessage() { return message; }
	public ImageView getButtonVoice() { return voice; }
	public ImageView getImageFace() { return face; }
	public ImageView getImageMulti() { return multi; }
	public ImageView getButtonPic() { return pic; }
	public EmoticonsPageView getEmoticonsPageView() { return pages; }

	public void a() { et.setText(""); }

	public void a(int n) {
		boolean was = page >= 0;
		page = n >= 0 && n < panel.getChildCount() ? n : -1;
		for (int i = 0; i < panel.getChildCount(); i++) panel.getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
		panel.setVisibility(page < 0 ? GONE : VISIBLE);
		if (page >= 0) b();
		if (listener != null && was != page >= 0) listener.a(page < 0 ? 0 : 1, page < 0 ? 0 : panel.getHeight());
	}

	public void a(boolean editable) {
		et.setFocusable(editable);
		et.setFocusableInTouchMode(editable);
	}

	public void b() {
		InputMethodManager m = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m != null) m.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public void b(int mode) {
		speak.setVisibility(mode == 1 ? VISIBLE : GONE);
		et.setVisibility(mode == 1 ? GONE : VISIBLE);
		if (mode == 1) b();
	}

	public void c() {
		b(0);
		a(-1);
		a(true);
	}
}
