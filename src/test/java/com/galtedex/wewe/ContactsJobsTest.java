package com.galtedex.wewe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.wewe.ui.*;
import com.galtedex.wewe.utils.HandlerUtil;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import myobfuscated.ContactInfo2;
import myobfuscated.ContactItem;
import myobfuscated.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 11 jobs: address book, contact cards, WeWe friends, customer service, cloud backup. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    Application app;
    SharedPreferences prefs;

    /** The host's part: the phone's contacts provider (raw contacts and their data rows, the views the app reads). */
    public static class PhoneContacts extends ContentProvider {
        SQLiteDatabase db;

        public boolean onCreate() {
            db = new SQLiteOpenHelper(getContext(), null, null, 1) {
                public void onCreate(SQLiteDatabase d) {
                    d.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT, account_type TEXT, starred INTEGER DEFAULT 0)");
                    d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
                    d.execSQL("CREATE VIEW v_data AS SELECT d.*, r.contact_id, r.starred, n.data1 AS display_name, n.data1 AS sort_key, CAST(r.contact_id AS TEXT) AS lookup FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                            + " LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = 'vnd.android.cursor.item/name'");
                }
                public void onUpgrade(SQLiteDatabase d, int o, int n) { }
            }.getWritableDatabase();
            return true;
        }

        String table(Uri uri) { return uri.getPathSegments().get(0); }

        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            String path = uri.getPath();
            if (path.equals("/data/phones")) return db.query("v_data", cols, "mimetype='vnd.android.cursor.item/phone_v2'" + (sel == null ? "" : " AND (" + sel + ")"), args, null, null, order);
            if (path.equals("/data")) return db.query("v_data", cols, sel, args, null, null, order);
            if (path.equals("/raw_contacts")) return db.query("raw_contacts", cols, sel, args, null, null, order);
            if (path.equals("/contacts")) return db.query("(SELECT contact_id AS _id, display_name, lookup, starred FROM v_data GROUP BY contact_id)", cols, sel, args, null, null, order);
            if (path.startsWith("/phone_lookup/"))
                return db.rawQuery("SELECT DISTINCT contact_id AS _id FROM v_data WHERE mimetype='vnd.android.cursor.item/phone_v2' AND replace(data1,' ','')=?", new String[]{uri.getLastPathSegment()});
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            long id = db.insert(table(uri), null, v);
            if (table(uri).equals("raw_contacts")) db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[]{id});
            return Uri.withAppendedPath(uri, "" + id);
        }

        public int update(Uri uri, ContentValues v, String sel, String[] args) { return db.update(table(uri), v, sel, args); }
        public int delete(Uri uri, String sel, String[] args) { return db.delete(table(uri), sel, args); }
        public String getType(Uri uri) { return null; }
    }

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("local_phone", "13900000001").commit();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        HandlerUtil.dbUtil = new DatabaseHelper(app).open();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A phone contact with one mobile number, saved the way the app saves one; its contact id. */
    long contact(String name, String number) {
        DatabaseHelper.saveContact(app, name, number);
        return HandlerUtil.dbUtil.getContactIdByPhone(number, app);
    }

    void login(String id, String pwd) {
        BackendServer.addAccount(id, pwd, "13900000001");
        prefs.edit().putString("account_username", id + "@" + WeweApplication.serverHost).putString("account_password", pwd).commit();
    }

    Intent next() { return shadowOf(app).getNextStartedActivity(); }

    static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static ContactItem row(ListView l, int i) { return (ContactItem) l.getItemAtPosition(i + l.getHeaderViewsCount()); }

    @Test
    public void addressBookListedAtoZAndSearched() throws Exception {
        contact("张三", "13800000001");
        contact("Bob", "13800000003");
        long ann = contact("Ann", "13800000002");
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView l = a.findViewById(R.id.contacts_list);
        TextView consent = a.findViewById(R.id.contact_read_control);
        assertEquals(android.view.View.VISIBLE, consent.getVisibility());
        consent.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> l.getCount() - l.getHeaderViewsCount() == 3);
        assertEquals("Ann", row(l, 0).getName());
        assertEquals("Bob", row(l, 1).getName());
        assertEquals("张三", row(l, 2).getName());
        EditText search = a.findViewById(R.id.contact_search_box);
        String[][] cases = {{"zs", "张三"}, {"0003", "Bob"}, {"an", "Ann"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            waitFor(() -> l.getCount() - l.getHeaderViewsCount() == 1 && c[1].equals(row(l, 0).getName()));
        }
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        Intent i = next();
        assertEquals(ContactOrCallDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ann, i.getIntExtra("id", 0));
    }
}
