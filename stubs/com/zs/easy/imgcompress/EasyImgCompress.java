package com.zs.easy.imgcompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zs.easy.imgcompress.listener.OnCompressSinglePicListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Stand-in for EasyImgCompress: JPEG quality steps down until the file is at most maxSize KB. */
public class EasyImgCompress {
    private final Context context;
    private final String path;
    private int maxKb = 200;
    private OnCompressSinglePicListener listener;

    private EasyImgCompress(Context c, String p) {
        context = c;
        path = p;
    }

    public static EasyImgCompress withSinglePic(Context c, String path) {
        return new EasyImgCompress(c, path);
    }

    public EasyImgCompress maxSize(int kb) {
        maxKb = kb;
        return this;
    }

    public EasyImgCompress setOnCompressSinglePicListener(OnCompressSinglePicListener l) {
        listener = l;
        return this;
    }

    public void start() {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            try {
                Bitmap b = BitmapFactory.decodeFile(path);
                if (b == null) throw new IllegalArgumentException("not an image: " + path);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Only JPEG quality falls, 90, 80 and so on down to 10, and the loop stops at 10
                // even if the file is still over maxKb; the pixel size is never reduced, as the
                // library can do.
                for (int q = 90; ; q -= 10) {
                    out.reset();
                    b.compress(Bitmap.CompressFormat.JPEG, q, out);
                    if (out.size() <= maxKb * 1024 || q <= 10) break;
                }
                File f = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream fo = new FileOutputStream(f)) {
                    out.writeTo(fo);
                }
                main.post(() -> listener.onSuccess(f));
            } catch (Exception e) {
                main.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
