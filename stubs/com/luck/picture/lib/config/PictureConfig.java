package com.luck.picture.lib.config;

/** Stand-in for PictureSelector's constants. */
public class PictureConfig {
    public static final int SINGLE = 1;
}
