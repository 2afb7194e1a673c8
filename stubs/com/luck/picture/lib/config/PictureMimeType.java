package com.luck.picture.lib.config;

/** Stand-in for PictureSelector's mime kinds. */
public class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
