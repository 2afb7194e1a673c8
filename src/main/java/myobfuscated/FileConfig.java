package myobfuscated;

import android.os.Environment;

import java.io.File;

/** Base folder of the app's files on external storage (one sub-folder per user). */
public final class FileConfig {
	public static String basePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "wewe" + File.separator;
}
