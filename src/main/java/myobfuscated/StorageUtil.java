package myobfuscated;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/** Whether the shared storage is there, and how much room it has. */
public class StorageUtil {

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableBytes(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
