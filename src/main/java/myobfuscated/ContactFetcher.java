/*
 * Gathers phone numbers, either all numbers from the phone's contacts or a list the caller passes,
 * and sends them to the back end on a new thread. match posts them with the signed-in user's name
 * and writes each returned phone-to-jid pair into the database. Both paths share the process-wide
 * DatabaseHelper held in HandlerUtil, which openDb creates and opens on first use.
 */
package myobfuscated;

import android.content.Context;
import android.preference.PreferenceManager;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Asks the back end which phone numbers belong to WeWe users and stores their WeWe ids (wewe_ids). */
public class ContactFetcher {
    /**
     * Computed once, when the class is first loaded.
     */
    public static final String MATCH_URL = UrlBuilder.url("contactHost", "/contacts/match.aspx");
    private final Context context;

    public ContactFetcher(Context context) {
        this.context = context;
    }

    /** In the background: every number of the phone's contacts. */
    public void fetch() {
        new Thread(new Runnable() {
            public void run() {
                DatabaseHelper db = openDb();
                ArrayList<String> numbers = new ArrayList<String>();
                // Each number goes through formatPhone before it is sent.
                for (ContactItem item : db.getAllContactNumbers(context)) numbers.add(StringUtil.formatPhone(item.getNumber()));
                match(numbers);
            }
        }).start();
    }

    /** In the background: these numbers. */
    public void queryNumbers(final ArrayList<String> numbers) {
        new Thread(new Runnable() {
            public void run() { match(numbers); }
        }).start();
    }

    /** Posts the numbers (comma-joined); the answer's Data lists {phone, jid}. Returns how many are WeWe users, -1 on failure. */
    public int match(List<String> numbers) {
        // An empty list makes no request and counts as zero matches, not as a failure.
        if (numbers.isEmpty()) return 0;
        // The uid is the name part of the saved account user name; an unset preference hands an
        // empty string to parseName.
        String uid = StringUtil.parseName(PreferenceManager.getDefaultSharedPreferences(context).getString("account_username", ""));
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("phones", android.text.TextUtils.join(",", numbers)));
        try {
            JSONObject json = new JSONObject(HttpHelper.post(MATCH_URL, params, context));
            // A nonzero ErrNo is reported as -1, and nothing is stored.
            if (json.getInt("ErrNo") != 0) return -1;
            JSONArray data = json.getJSONArray("Data");
            DatabaseHelper db = openDb();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                // Each returned pair is stored with flag 1.
                db.saveWeweId(o.getString("phone"), o.getString("jid"), 1);
            }
            // The result is the number of entries in Data; for example, posting three numbers and
            // getting two entries back gives 2.
            return data.length();
        } catch (Exception e) {
            Logger.e("ContactFetcher", "match failed: " + e);
            return -1;
        }
    }

    /**
     * Reuses the HandlerUtil helper, creating it on first use and reopening it if it was closed.
     */
    private DatabaseHelper openDb() {
        DatabaseHelper db = com.galtedex.wewe.utils.HandlerUtil.dbUtil;
        if (db == null) db = com.galtedex.wewe.utils.HandlerUtil.dbUtil = new DatabaseHelper(context);
        if (!db.isOpen()) db.open();
        return db;
    }
}
