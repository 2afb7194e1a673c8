/*
 * Turns a message timestamp into list text by comparing its calendar year and day of year with now
 * and with a copy of now moved back one day.
 */
package myobfuscated;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    /** A message time as the lists show it: "HH:mm" today, "昨天 HH:mm" yesterday, else the date. */
    public static String formatChatTime(long time, Context context) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        Date date = new Date(time);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Catches yesterday across a change of year, which the same-year day difference below
        // can't: on the first day of a year, a time on the last day of the previous year still
        // shows as yesterday.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                && then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // A later time in the same year gives a negative difference and falls through to the
            // MM-dd form.
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return new SimpleDateFormat("HH:mm").format(date);
            }
            if (days == 1) {
                return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
            }
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
