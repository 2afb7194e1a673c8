package myobfuscated;

import android.content.Context;

import java.io.File;

/** Pictures downloaded from a URL, kept in the app's cache dir under the URL's hash. */
public class ImageCache {
    private final File dir;

    public ImageCache(Context context) {
        dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
    }

    public File getFile(String url) {
        return new File(dir, String.valueOf(url.hashCode() & 0xffffffffL));
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
