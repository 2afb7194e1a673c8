/*
 * Writes a bitmap as JPEG at the given quality, creating parent folders first, and returns false
 * with a printed stack trace on any exception, including a null bitmap.
 */
package myobfuscated;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/** Writes a bitmap as JPEG. */
public final class BitmapUtil {
	public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
