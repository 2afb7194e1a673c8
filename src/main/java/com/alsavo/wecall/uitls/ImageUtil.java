package com.alsavo.wecall.uitls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.galtedex.wewe.WeweApplication;

import java.io.File;

/** Camera and gallery intents for the web pages' file uploads, and the picked file's path. */
public class ImageUtil {
    public static String getNewPhotoPath(long name) {
        File dir = WeweApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = WeweApplication.getContext().getFilesDir();
        dir.mkdirs();
        return new File(dir, name + ".jpg").getPath();
    }

    public static Intent takeBigPicture(long name) {
        // the camera app writes through the app's file provider: a file: address throws on Android 7 and later
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(WeweApplication.getContext(), "com.galtedex.wewe.fileprovider", new File(getNewPhotoPath(name))));
    }

    public static Intent choosePicture() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** Path of the file the gallery returned (data), or of the camera's output (source). */
    public static String retrievePath(Context context, Intent source, Intent data) {
        Uri uri = data != null && data.getData() != null ? data.getData()
                : source != null ? (Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
