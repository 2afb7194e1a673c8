/*
 * Reads a whole file into memory and returns it as one Base64 string with no line breaks, or null
 * if reading fails for any reason.
 */
package com.alsavo.wecall.uitls;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

public class Base64Util {
    public static String imageToBase64(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
