package com.alsavo.wecall.uitls;

import com.galtedex.wewe.WeweApplication;

import java.io.File;

/** App-specific external storage: shared storage is refused for writes on target SDK 30+. */
public class FileUtils {
    public static String getExternalStorageDirectory() {
        File f = WeweApplication.getContext().getExternalFilesDir(null);
        return (f != null ? f : WeweApplication.getContext().getFilesDir()).getAbsolutePath();
    }

    public static File createSDDir(String dir) {
        File f = new File(getExternalStorageDirectory() + dir);
        f.mkdirs();
        return f;
    }
}
