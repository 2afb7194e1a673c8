package myobfuscated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/** The app's folders on the shared storage ("wewe/..." under its root), and scaled image loading. */
public class StoragePaths {
    /** The storage root, ending with a separator. */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static final String MUSIC_DIR = rootDir + "wewe" + File.separator + "music" + File.separator;

    public static String getRootPath() {
        return rootDir;
    }

    public static String getCachePath() {
        return createDir("wewe" + File.separator + "cache").getAbsolutePath() + File.separator;
    }

    /** The folder at a path under the root, made if missing. */
    public static File getDirectory(String relativePath) {
        return createDir(relativePath);
    }

    public static File createDir(String relativePath) {
        File dir = new File(rootDir + relativePath);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.w("StoragePaths", "cannot make " + dir);
        }
        return dir;
    }

    /** The image at the path, scaled down by powers of two to about width x height; null if unreadable. */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
