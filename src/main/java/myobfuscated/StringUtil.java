/*
 * Static string helpers with no shared state: null-tolerant emptiness tests, JID and phone-number
 * cleanup, the MD5 request hash, URL coding, pinyin sort keys, and lookups in preferences and the
 * countryCode.txt asset. The phone checks run formatPhone first, and getAreaCodeName runs
 * stripCodePrefix on both sides so a prefix in any of its three forms compares equal.
 */
package myobfuscated;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Random;

/** Text helpers: emptiness, JIDs and phone numbers, pinyin sort keys, and the request hash. */
public class StringUtil {

    public static boolean isEmpty(String s) {
        // No trimming here: " " counts as not empty, unlike in isBlank.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // Also treats the literal text "null" as blank, so " null " gives true.
        return s == null || s.trim().length() == 0 || "null".equals(s.trim());
    }

    /** The request hash the server checks: MD5 of the UTF-8 text, lower-case hex. */
    public static String digest(String text) {
        try {
            // A null text throws inside the try and so yields "" like any other failure.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes the byte unsigned and %02x pads it, so byte -1 becomes
                // "ff" and 10 becomes "0a"; the 16 MD5 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The local part of a JID or account name: "123@im.example/res" gives "123". */
    public static String parseName(String jid) {
        if (jid == null) {
            return null;
        }
        // '@' is checked first and wins wherever it sits, so "a/b@c" gives "a/b"; only without it
        // is the resource cut at '/', as "abc/res" gives "abc".
        int at = jid.indexOf('@');
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /** The bare address of a JID, without its resource. */
    public static String parseAddress(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /** A dialable number: spaces, dashes and brackets dropped, and the +86 / 0086 prefix cut off. */
    public static String formatPhone(String number) {
        if (number == null) {
            return null;
        }
        // Removes whitespace, dashes and round brackets, then at most one country prefix: "+86
        // 138-0013-8000" becomes "13800138000".
        String n = number.replaceAll("[\\s\\-()]", "");
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("0086")) {
            n = n.substring(4);
        }
        return n;
    }

    public static boolean isMobileNumber(String number) {
        // Eleven digits, a 1 then 3 to 9, after formatting, so "+86 138 0013 8000" passes.
        return number != null && formatPhone(number).matches("1[3-9]\\d{9}");
    }

    public static boolean isPhoneNumber(String number) {
        // A leading + other than +86 survives formatPhone, so "+852 1234" becomes "+8521234" and
        // still matches 3 to 20 digits.
        return number != null && formatPhone(number).matches("\\+?\\d{3,20}");
    }

    /** Service codes dialled with a leading star or hash, e.g. *99#. */
    public static boolean isStarCallNumber(String number) {
        return number != null && (number.startsWith("*") || number.startsWith("#"));
    }

    /**
     * The country named by a dialling prefix ("00852", "+852", "852"), from the asset countryCode.txt
     * (lines "index,code,chinese name,english name"); null when none matches.
     */
    public static String getAreaCodeName(String prefix, Context context) {
        String code = stripCodePrefix(prefix);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("countryCode.txt"), "UTF-8"));
            try {
                // The first matching line wins; lines with fewer than four fields are skipped.
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] parts = line.split(",");
                    if (parts.length > 3 && stripCodePrefix(parts[1].trim()).equals(code)) {
                        return isChinese() ? parts[2].trim() : parts[3].trim();
                    }
                }
            } finally {
                // Runs on the early return too, so the asset is closed whenever it was opened.
                reader.close();
            }
        } catch (Exception e) {
            // A missing asset or a read error ends up here, and the method then returns null.
            Logger.e("StringUtil", "countryCode.txt: " + e);
        }
        return null;
    }

    private static String stripCodePrefix(String code) {
        // Null becomes "", and only one prefix is removed: "+852" and "00852" both give "852".
        String c = code == null ? "" : code.trim();
        if (c.startsWith("+")) {
            return c.substring(1);
        }
        return c.startsWith("00") ? c.substring(2) : c;
    }

    public static String getUserPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("account_password", "");
    }

    public static String encode(String s) {
        try {
            // Null is coded as ""; on failure the input comes back unchanged.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String truncate(String s, int max) {
        // The cut keeps max characters and adds "...", so truncate("abcdef", 3) gives "abc..."
        // (six characters); text no longer than max comes back as is.
        return s == null || s.length() <= max ? s : s.substring(0, max) + "...";
    }

    public static String formatDecimal(double value) {
        // Always two decimals: 1.5 gives "1.50".
        return new DecimalFormat("0.00").format(value);
    }

    public static boolean isChinese() {
        // Compares the language only, so any Chinese locale counts, whatever its country.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** Pinyin of the Chinese characters (lower case, no tones); other characters stay. */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] py = null;
            try {
                // The first reading is taken for characters with several; a null or empty result
                // or an exception keeps the character itself.
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // not a Chinese character
            }
            sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
        }
        return sb.toString();
    }

    /** The A-Z section letter of a name's pinyin, "#" for anything else. */
    public static String toSortKey(String pinyin) {
        if (pinyin == null || pinyin.length() == 0) {
            return "#";
        }
        // Only the first character decides: "zhang" gives "Z", while "1abc" gives "#".
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // False without a clipboard service or without text, and then nothing is copied.
        if (cm == null || text == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static String getRandomKey() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // Eight characters drawn from 36 symbols, with a fresh java.util.Random on each call.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** A conference member's call state: 0 not connected, 1 in the call, 2 being called. */
    public static String callStateText(int state) {
        // Any state other than 1 and 2, 0 or an unknown value, shows as not connected.
        switch (state) {
            case 1:
                return "通话中";
            case 2:
                return "呼叫中";
            default:
                return "未接通";
        }
    }
}
