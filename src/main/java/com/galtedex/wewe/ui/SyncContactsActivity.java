/*
 * Runs backup or restore on a background thread and shows either the resulting count or a failure
 * message. Backup reads every phone row, groups the numbers by display name and posts the list as
 * JSON. Restore posts the same uid, reads the returned list and writes each entry through
 * ContactSaver and a BatchContactWriter that is committed once at the end. Both identify the user
 * by the saved account_username and return -1 on any failure.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.model.SyncContactInfo;
import com.galtedex.wewe.model.SyncPhone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import myobfuscated.BatchContactWriter;
import myobfuscated.ContactSaver;
import myobfuscated.HttpHelper;
import myobfuscated.StringUtil;
import myobfuscated.UrlBuilder;

/** Backs the phone's address book up to the back end ({name, phones} list) and restores it from there. */
public class SyncContactsActivity extends Activity implements View.OnClickListener {
    /**
     * Built once when the class loads, from UrlBuilder with the "contactHost" key.
     */
    public static final String BACKUP_URL = UrlBuilder.url("contactHost", "/contacts/backup.aspx");
    public static final String RESTORE_URL = UrlBuilder.url("contactHost", "/contacts/restore.aspx");
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_contacts);
        statusText = (TextView) findViewById(R.id.sync_status);
        findViewById(R.id.sync_backup).setOnClickListener(this);
        findViewById(R.id.sync_restore).setOnClickListener(this);
        findViewById(R.id.sync_back).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.sync_back) {
            finish();
            return;
        }
        // Any click other than back chooses the action by button id: backup for sync_backup,
        // restore otherwise.
        final boolean backup = v.getId() == R.id.sync_backup;
        statusText.setText(R.string.sync_running);
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... p) { return backup ? backup(SyncContactsActivity.this) : restore(SyncContactsActivity.this); }
            protected void onPostExecute(Integer n) {
                // A negative count shows the failure text; otherwise the count is formatted into
                // the done message for the action that ran.
                statusText.setText(n < 0 ? getString(R.string.sync_failed) : getString(backup ? R.string.sync_backup_done : R.string.sync_restore_done, n));
            }
        }.execute();
    }

    private static List<BasicNameValuePair> params(Context context) {
        List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
        // The uid is whatever StringUtil.parseName makes of the saved account_username.
        p.add(new BasicNameValuePair("uid", StringUtil.parseName(PreferenceManager.getDefaultSharedPreferences(context).getString("account_username", ""))));
        return p;
    }

    /** Posts every contact with its numbers; the number of contacts the back end stored, -1 on failure. */
    public static int backup(Context context) {
        // A LinkedHashMap keeps names in the cursor's display-name order while it gathers each
        // name's numbers.
        Map<String, JSONArray> contacts = new LinkedHashMap<String, JSONArray>();
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
        if (c != null) try {
            while (c.moveToNext()) {
                // A row without a name is filed under "", so all nameless numbers end up in one
                // entry.
                String name = c.getString(0) == null ? "" : c.getString(0);
                if (!contacts.containsKey(name)) contacts.put(name, new JSONArray());
                // Rows with the same name share one array, e.g. Ann/111 and Ann/222 become
                // {"name":"Ann","phones":["111","222"]}.
                contacts.get(name).put(c.getString(1));
            }
        } finally { c.close(); }
        try {
            JSONArray data = new JSONArray();
            for (Map.Entry<String, JSONArray> e : contacts.entrySet()) data.put(new JSONObject().put("name", e.getKey()).put("phones", e.getValue()));
            List<BasicNameValuePair> p = params(context);
            p.add(new BasicNameValuePair("data", data.toString()));
            // A null or non-JSON reply throws, and the exception is caught below to give -1.
            JSONObject json = new JSONObject(HttpHelper.post(BACKUP_URL, p, context));
            // ErrNo 0 means success, and Data then holds the stored count.
            return json.getInt("ErrNo") == 0 ? json.getInt("Data") : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Writes the backed-up contacts into the address book (numbers added to a contact of the same name); how many, -1 on failure. */
    public static int restore(Context context) {
        try {
            JSONObject json = new JSONObject(HttpHelper.post(RESTORE_URL, params(context), context));
            // A nonzero ErrNo ends the restore before anything is written.
            if (json.getInt("ErrNo") != 0) return -1;
            JSONArray data = json.getJSONArray("Data");
            BatchContactWriter writer = new BatchContactWriter(context, context.getContentResolver());
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                SyncContactInfo info = new SyncContactInfo();
                info.setName(o.getString("name"));
                List<SyncPhone> phones = new ArrayList<SyncPhone>();
                JSONArray a = o.getJSONArray("phones");
                for (int j = 0; j < a.length(); j++) {
                    SyncPhone sp = new SyncPhone();
                    // Every restored number gets the type "mobile", because the backup format
                    // keeps no type.
                    sp.setType("mobile");
                    sp.setContent(a.getString(j));
                    phones.add(sp);
                }
                info.setPhone(phones);
                ContactSaver.restoreContact(context, info, writer);
            }
            // Writes are batched and committed once after the loop; an exception before this point
            // returns -1 without the commit.
            writer.commit();
            // The count is the number of entries received, not the number of phone numbers.
            return data.length();
        } catch (Exception e) {
            return -1;
        }
    }
}
