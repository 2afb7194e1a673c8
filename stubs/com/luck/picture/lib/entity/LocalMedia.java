package com.luck.picture.lib.entity;

/** Stand-in for PictureSelector's picked item. */
public class LocalMedia {
    private final String path, cutPath;
    private final boolean cut;

    /**
     * PictureSelector's LocalMedia has setters; in this stub all three values are fixed here.
     */
    public LocalMedia(String path, String cutPath, boolean cut) {
        this.path = path;
        this.cutPath = cutPath;
        this.cut = cut;
    }

    public String getPath() { return path; }
    public String getCutPath() { return cutPath; }
    public boolean isCut() { return cut; }
}
