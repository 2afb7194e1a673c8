package com.luck.picture.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector's v2 API (the served v3.11.1 has another one): the system picker or camera
 * is started for result, and obtainMultipleResult crops the picked image to the asked ratio into a file.
 */
public class PictureSelector {
    final Activity activity;
    final Fragment fragment;
    static PictureSelectionModel last;

    private PictureSelector(Activity a, Fragment f) {
        activity = a;
        fragment = f;
    }

    public static PictureSelector create(Activity a) {
        return new PictureSelector(a, null);
    }

    public static PictureSelector create(Fragment f) {
        return new PictureSelector(f.getActivity(), f);
    }

    /**
     * The mime kind is ignored; the picker always asks for images.
     */
    public PictureSelectionModel openGallery(int mime) {
        return last = new PictureSelectionModel(this, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
    }

    /**
     * No output file is set, so the camera returns only a small thumbnail in its data extra.
     */
    public PictureSelectionModel openCamera(int mime) {
        return last = new PictureSelectionModel(this, new Intent("android.media.action.IMAGE_CAPTURE"));
    }

    /**
     * Builds the list from the intent's image and the last model made, where PictureSelector reads
     * a list from the intent.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> list = new ArrayList<>();
        PictureSelectionModel m = last;
        if (data == null || m == null) return list;
        try {
            Bitmap b;
            Uri uri = data.getData();
            if (uri != null) {
                try (InputStream in = m.selector.activity.getContentResolver().openInputStream(uri)) {
                    b = BitmapFactory.decodeStream(in);
                }
            } else b = (Bitmap) data.getParcelableExtra("data");
            if (b == null) return list;
            if (m.crop && m.ratioX > 0 && m.ratioY > 0) {
                int w = b.getWidth(), h = b.getHeight();
                if (w * m.ratioY > h * m.ratioX) w = h * m.ratioX / m.ratioY;
                else h = w * m.ratioY / m.ratioX;
                b = Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h);
            }
            File f = new File(m.selector.activity.getCacheDir(), m.cropName != null ? m.cropName : "pick_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, m.quality, out);
            }
            list.add(new LocalMedia(uri != null ? uri.toString() : f.getPath(), f.getAbsolutePath(), m.crop));
        } catch (Exception e) {
            android.util.Log.e("PictureSelector", "pick failed", e);
        }
        return list;
    }
}
