/*
 * Builds and stores avatar bitmaps. createAvatar prefers a ContactInfo2's stored picture, and
 * otherwise draws a disc with createDisc from the last two characters of the nickname or phone.
 * The other helpers round corners, write JPEGs, downscale large images and make 100x100 PNG
 * thumbnails. The alias methods all forward to decodeBitmap or createAvatar and add no behaviour
 * of their own.
 */
package myobfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Avatars: the stored picture when there is one, otherwise a coloured disc with the last digits or name. */
public class AvatarUtil {
    private static final int SIZE = 120;

    public static Bitmap decodeBitmap(byte[] data) {
        // Null or empty input returns null without calling BitmapFactory.
        return data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
    public static Bitmap decodeBytes(byte[] data) { return decodeBitmap(data); }
    public static Bitmap decode(byte[] data) { return decodeBitmap(data); }

    /** info: a ContactInfo2 (its avatar), else any card; phone gives the text of a drawn one. */
    public static Bitmap createAvatar(Object info, Context context, String phone) {
        if (info instanceof ContactInfo2) {
            ContactInfo2 c = (ContactInfo2) info;
            // Avatar arrays of 10 bytes or fewer count as no picture; a decode failure also falls
            // through to the drawn disc.
            Bitmap b = c.getAvatar() != null && c.getAvatar().length > 10 ? decodeBitmap(c.getAvatar()) : null;
            if (b != null) return b;
            if (StringUtil.isNotEmpty(c.getNickname())) phone = c.getNickname();
        }
        // Takes the last two characters: "13800001234" gives "34", "7" stays "7" and null gives
        // "". context is not used on this path.
        String text = phone == null ? "" : phone.length() > 2 ? phone.substring(phone.length() - 2) : phone;
        return createDisc(text, text);
    }

    /** A disc in the colour that key picks, with text on it in white. */
    public static Bitmap createDisc(String key, String text) {
        Bitmap out = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] colors = {0xff0277bd, 0xff2e7d32, 0xffad4e00, 0xffc62828, 0xff6a1b9a}; // dark enough for white text
        // Masking the sign bit keeps the index non-negative. For "34" the hash is 51*31+52 = 1633,
        // and 1633 % 5 = 3 picks 0xffc62828.
        p.setColor(colors[(key.hashCode() & 0x7fffffff) % colors.length]);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, p);
        p.setColor(0xffffffff);
        p.setTextSize(SIZE / 3f);
        p.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of ascent+descent moves the baseline down until
        // the glyphs sit vertically centred in the 120 px square.
        canvas.drawText(text, SIZE / 2f, SIZE / 2f - (p.ascent() + p.descent()) / 2, p);
        return out;
    }
    public static Bitmap getAvatar(Object info, Context context, String phone) { return createAvatar(info, context, phone); }
    public static Bitmap createDefault(Object info, Context context, String phone) { return createAvatar(info, context, phone); }
    public static Bitmap createContactAvatar(Object info, Context context, String phone) { return createAvatar(info, context, phone); }
    public static Bitmap createMyAvatar(Object info, Context context, String phone) { return createAvatar(info, context, phone); }
    public static Bitmap getContactPhoto(Object info, Context context, String phone) { return createAvatar(info, context, phone); }

    public static Bitmap roundCorners(Bitmap src, float radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, p);
        // SRC_IN keeps the source pixels only where the rounded rectangle was drawn, which makes
        // the corners transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, p);
        return out;
    }

    /** Writes the bitmap as JPEG; true when written. */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) { return saveBitmap(bitmap, quality, new File(path)); }
    public static boolean saveBitmap(Bitmap bitmap, int quality, File file) {
        if (bitmap == null) return false;
        // Parent folders are created first, so writing to a new folder does not fail on a missing
        // directory.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** Scales the picture at src to at most 800 px and writes it to dst; dst, or null when it cannot be read. */
    public static String compressImage(String src, String dst, int quality) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // This pass reads only the dimensions; no pixels are allocated.
        BitmapFactory.decodeFile(src, o);
        int scale = 1;
        while (Math.max(o.outWidth, o.outHeight) / scale > 800) scale *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = scale;
        Bitmap b = BitmapFactory.decodeFile(src, o);
        // A failed decode or a failed write returns null, not dst.
        return b != null && saveBitmap(b, quality, dst) ? dst : null;
    }

    /** A WeChat thumbnail: 100x100 PNG bytes. */
    public static byte[] toThumbBytes(Bitmap bitmap, boolean recycle) {
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling follows the compress, so the source is released only after the thumbnail bytes
        // exist; the caller chooses whether the source may be freed.
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }
}
