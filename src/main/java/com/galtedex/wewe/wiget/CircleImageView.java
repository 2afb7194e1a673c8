/*
 * Clips the ImageView's normal drawing to a circle centred in the view, with a diameter equal to
 * the smaller of width and height. In a non-square view the strips left over on the longer side
 * stay empty.
 */
package com.galtedex.wewe.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside a circle. */
public class CircleImageView extends ImageView {
	private final Path path = new Path();

	public CircleImageView(Context c) { super(c); }
	public CircleImageView(Context c, AttributeSet a) { super(c, a); }
	public CircleImageView(Context c, AttributeSet a, int s) { super(c, a, s); }

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so size changes are picked up; save and restore keep
		// the clip from affecting later drawing.
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
