/*
 * Encodes on a single line with NO_WRAP; DEFAULT decoding accepts input with or without line
 * breaks.
 */
package myobfuscated;

import android.util.Base64;

/** Base64 without line breaks. */
public class Base64Helper {
    public static String encode(byte[] data) { return Base64.encodeToString(data, Base64.NO_WRAP); }
    public static byte[] decode(String s) { return Base64.decode(s, Base64.DEFAULT); }
}
