/*
 * Wraps the Universal Image Loader singleton with one set of display options caching in memory and
 * on disk. The library is set up lazily on the first display, so callers need no init step.
 */
package myobfuscated;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The shared banner image loader: Universal Image Loader with memory and disk caches. */
public class ImageLoader2 {
    /**
     * Created on first getInstance; the method is synchronized, so two threads cannot create two
     * instances.
     */
    private static ImageLoader2 instance;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).build();

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) instance = new ImageLoader2();
        return instance;
    }

    /**
     * Safe to call repeatedly, because isInited skips setup after the first time. The application
     * context is used so the loader holds no screen.
     */
    static void init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!uil.isInited()) uil.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    public void displayImage(String url, ImageView imageView) {
        // Ensures the library is set up before the first display, using the view's context.
        init(imageView.getContext());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Drops only the memory cache; disk files stay, and nothing happens if the loader was never
     * set up.
     */
    public void release() {
        com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (uil.isInited()) uil.clearMemoryCache();
    }
}
