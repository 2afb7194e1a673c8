/*
 * Draws "#" and A–Z in equal vertical slots and maps a touch's height to a slot. The listener is
 * told only when the slot changes during a gesture.
 */
package com.galtedex.wewe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The A–Z bar beside a contact list: touching a letter reports it. */
public class MyLetterListView extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int chosen = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each of the 27 slots is height/27 high. The text size is 80% of the slot height or of
		// the width, whichever is smaller, and the baseline sits 20% of a slot above the slot's
		// bottom.
		float h = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch height picks a slot: with a height of 540, y = 270 gives 13.5, truncated to
		// 13, which is "M".
		int i = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Lifting or cancelling clears the choice, so the next touch reports even the same
			// letter again. Out-of-range slots from dragging past either end are ignored.
			chosen = -1;
		} else if (i != chosen && i >= 0 && i < LETTERS.length) {
			chosen = i;
			if (listener != null) listener.onTouchingLetterChanged(LETTERS[i]);
		}
		return true;
	}
}
