package myobfuscated;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /** The file path behind a file: or content: address, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.w("FileUtils", "path of " + uri + ": " + e);
        }
        return null;
    }

    /** Copies a file into a folder (made if missing), under its own name; returns the copy. */
    public static File copyToFile(String path, String targetDir) throws IOException {
        File source = new File(path);
        File dir = new File(targetDir);
        dir.mkdirs();
        File target = new File(dir, source.getName());
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(target)) {
            StreamUtils.copy(in, out);
        }
        return target;
    }
}
