/*
 * Both checks use FileUtils' folder, which may be internal storage when external is missing; free
 * space is in bytes.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;
import android.os.StatFs;

public class StoreSizeUtil {
    public static boolean externalMemoryAvailable() {
        return new java.io.File(FileUtils.getExternalStorageDirectory()).exists();
    }

    public static long getAvailableExternalMemorySize(Context context) {
        return new StatFs(FileUtils.getExternalStorageDirectory()).getAvailableBytes();
    }
}
