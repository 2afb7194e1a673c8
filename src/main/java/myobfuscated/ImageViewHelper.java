/*
 * Adds pinch zoom and one-finger drag to an ImageView through a shared Matrix, and turns a touch
 * without movement into a click. The ScaleGestureDetector sees every event first; onTouch then
 * handles drag and tap, and both paths go through apply, which switches the view to matrix scaling
 * once.
 */
package myobfuscated;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/** Pinch zoom and drag for a full-screen ImageView; a plain tap still reaches its click listener. */
public class ImageViewHelper implements View.OnTouchListener {
	private ImageView view;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector detector;
	private float lastX, lastY;
	private boolean moved;

	public ImageViewHelper(ImageView view) {
		this.view = view;
		// Scales about the midpoint of the fingers, so that point stays put on screen.
		detector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				apply();
				return true;
			}
		});
		view.setOnTouchListener(this);
	}

	private void apply() {
		// On the first gesture the view's current image matrix from its original scale type is
		// folded into ours, so the picture does not jump when switching to MATRIX.
		if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
			matrix.preConcat(view.getImageMatrix());
			view.setScaleType(ImageView.ScaleType.MATRIX);
		}
		view.setImageMatrix(matrix);
		// Any zoom or drag marks the touch as not a tap, so ACTION_UP will not click.
		moved = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		detector.onTouchEvent(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only with one finger, no pinch running, and more than 8 px from the last
			// point. For example, moving from (100,100) to (105,105) is about 7.07 px and is
			// ignored, while (110,100) moves the picture by 10 px.
			if (e.getPointerCount() == 1 && !detector.isInProgress() && Math.hypot(e.getX() - lastX, e.getY() - lastY) > 8) {
				matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
				apply();
				lastX = e.getX();
				lastY = e.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After one finger of two lifts, tracking continues from the other: if pointer 0
			// lifts, index 1 is used, otherwise index 0, so the next drag does not jump.
			int rest = e.getActionIndex() == 0 ? 1 : 0;
			lastX = e.getX(rest);
			lastY = e.getY(rest);
			break;
		case MotionEvent.ACTION_UP:
			// A touch with no zoom or drag counts as a tap and goes to the view's click listener.
			if (!moved) v.performClick();
			break;
		}
		// Consumes every event so the view keeps receiving the whole gesture.
		return true;
	}

	/**
	 * Detaches the listener and drops the view; later touches are not handled.
	 */
	public void release() {
		if (view != null) view.setOnTouchListener(null);
		view = null;
	}
}
