/*
 * Reads the display metrics for the pixel size and the density-based unit conversions, and looks
 * up the status bar height from the platform's dimension resources.
 */
package myobfuscated;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes and unit conversions. */
public class ScreenUtil {

    /** Width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }

    /** "widthxheight", e.g. 1080x1920. */
    public static String getResolution(Context context) {
        int[] size = getScreenSize(context);
        return size[0] + "x" + size[1];
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, unlike density.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
        // found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
