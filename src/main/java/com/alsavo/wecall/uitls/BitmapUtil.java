/*
 * Converts between Bitmaps and PNG bytes; null or empty input gives null without a decode attempt.
 */
package com.alsavo.wecall.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    public static Bitmap Bytes2Bimap(byte[] b) {
        return b == null || b.length == 0 ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling comes after compress has written the bytes, and it leaves bmp unusable for the
        // caller.
        if (recycle) bmp.recycle();
        return out.toByteArray();
    }
}
