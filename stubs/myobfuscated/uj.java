package myobfuscated;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/** Stand-in for the image loader's fade-in display: Universal Image Loader's, over the given milliseconds. */
public class uj extends FadeInBitmapDisplayer {
    public uj(int durationMillis) {
        super(durationMillis);
    }
}
