package myobfuscated;

import android.content.Context;
import android.widget.ImageView;


/** Loads icons from the net into ImageViews, through Universal Image Loader, with a memory cache. */
public class ImageLoader {
    public ImageLoader(Context context) {
        ImageLoader2.init(context);
    }

    public void displayImage(String url, ImageView imageView) {
        ImageLoader2.getInstance().displayImage(url, imageView);
    }

    public void display(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    public void clearCache() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }
}
