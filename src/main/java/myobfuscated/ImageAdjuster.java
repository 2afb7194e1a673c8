package myobfuscated;

import android.widget.ImageView;

/** Zoom for the picture preview before sending (same gestures as the viewer). */
public class ImageAdjuster extends ImageViewHelper {
	public ImageAdjuster(ImageView view) {
		super(view);
	}
}
