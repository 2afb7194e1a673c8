/*
 * String helpers: blank checks, MD5 hex, phone cleanup, and a digit-rule check that shows a dialog
 * when it fails.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;

public class StringUtills {
    public static boolean isNULL(String s) {
        // Only the exact text "null" matches, not " null ".
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    public static String MD5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each of the 16 bytes gives two lowercase hex digits, 32 chars; a null s throws
            // inside the try and yields "".
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "+" prefix to "00", spaces and dashes dropped. */
    public static String replacePlus(String phone) {
        if (phone == null) return "";
        // E.g. "+86 138-0000" becomes "+861380000", then "00861380000".
        phone = phone.replaceAll("[\\s-]", "");
        return phone.startsWith("+") ? "00" + phone.substring(1) : phone;
    }

    public static String paramName(String name) {
        return name == null ? "" : name.trim();
    }

    /** Digits only, 3 to 20 of them; otherwise a dialog says why. */
    public static boolean isWellFormedPhoneNumber(Context context, String number) {
        if (!TextUtils.isEmpty(number) && number.matches("\\d{3,20}")) return true;
        DialogUtil.createNotPhoneRuleDialog(context, number);
        return false;
    }
}
