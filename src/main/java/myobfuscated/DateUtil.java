package myobfuscated;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** Whole days from a "yyyy-MM-dd" date to today (0 for today, negative for a later date, 0 if unreadable). */
    public static int daysSince(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long then = format.parse(date).getTime();
            long today = format.parse(format.format(new Date())).getTime();
            return (int) Math.round((today - then) / 86400000.0);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
