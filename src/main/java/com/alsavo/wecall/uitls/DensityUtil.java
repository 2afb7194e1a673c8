/*
 * Converts screen units: the display's pixel size as {width, height}, and dp to px rounded to
 * nearest.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
    public static int[] getScreenDispaly(Context c) {
        DisplayMetrics m = c.getResources().getDisplayMetrics();
        return new int[]{m.widthPixels, m.heightPixels};
    }

    public static int dip2px(Context c, float dp) {
        // E.g. 10 dp at density 1.5 gives 15.5, which the cast cuts to 15.
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }
}
