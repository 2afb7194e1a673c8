package myobfuscated;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.galtedex.wewe.R;
import com.galtedex.wewe.ui.SignActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Day counting, and the daily sign-in the dial pad's sign button makes (one a day, kept as "sign_date"). */
public class DateUtil {
    private final Context context;

    public DateUtil(Context context) {
        this.context = context;
    }

    /** Signs in for today and opens the sign-in page; a second sign-in the same day is refused. */
    public boolean sign() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String last = prefs.getString("sign_date", "");
        if (last.length() > 0 && daysSince(last) <= 0) {
            Toast.makeText(context, R.string.sign_already_today, Toast.LENGTH_SHORT).show();
            return false;
        }
        prefs.edit().putString("sign_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
        context.startActivity(new Intent(context, SignActivity.class));
        return true;
    }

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
