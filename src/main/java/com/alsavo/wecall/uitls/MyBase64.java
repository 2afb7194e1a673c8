/*
 * Decodes a Base64 string to bytes using Android's DEFAULT flags.
 */
package com.alsavo.wecall.uitls;

public class MyBase64 {
    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
