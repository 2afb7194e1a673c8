/*
 * Empties the Universal Image Loader memory cache if the loader has been set up, then asks the VM
 * to run garbage collection.
 */
package myobfuscated;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Frees the image loader's memory cache. */
public final class ImageLoaderUtil {
	public static void clearMemory(Context context) {
		if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}
}
