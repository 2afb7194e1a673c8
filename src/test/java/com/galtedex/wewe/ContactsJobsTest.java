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
    /**
     * Shared by every test; setUp refills both before each one.
     */
    Application app;
    SharedPreferences prefs;

    /** The host's part: the phone's contacts provider (raw contacts and their data rows, the views the app reads). */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Opened in onCreate; an open helper with a null name keeps the database in memory, so
         * every test starts with an empty address book.
         */
        SQLiteDatabase db;

        public boolean onCreate() {
            // v_data joins each data row to its raw contact and to that raw contact's name row, so
            // each row carries contact_id, starred and the name as display_name and sort_key, with
            // lookup set to the contact id as text.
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

        /**
         * The first path segment is used as the table name, so /raw_contacts and /data writes go
         * straight to those tables.
         */
        String table(Uri uri) { return uri.getPathSegments().get(0); }

        /**
         * Routes on the URI path; any other path returns null.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            String path = uri.getPath();
            // The phone mimetype filter is ANDed with the caller's selection in parentheses, so an
            // OR in the selection cannot widen the result beyond phone rows.
            if (path.equals("/data/phones")) return db.query("v_data", cols, "mimetype='vnd.android.cursor.item/phone_v2'" + (sel == null ? "" : " AND (" + sel + ")"), args, null, null, order);
            if (path.equals("/data")) return db.query("v_data", cols, sel, args, null, null, order);
            if (path.equals("/raw_contacts")) return db.query("raw_contacts", cols, sel, args, null, null, order);
            // Grouping v_data by contact_id yields one row per contact, so a contact with a name
            // and a phone row is still counted once.
            if (path.equals("/contacts")) return db.query("(SELECT contact_id AS _id, display_name, lookup, starred FROM v_data GROUP BY contact_id)", cols, sel, args, null, null, order);
            // Matches the last path segment against stored numbers with spaces removed; the
            // segment itself is not normalised.
            if (path.startsWith("/phone_lookup/"))
                return db.rawQuery("SELECT DISTINCT contact_id AS _id, display_name FROM v_data WHERE mimetype='vnd.android.cursor.item/phone_v2' AND replace(data1,' ','')=?", new String[]{uri.getLastPathSegment()});
            return null;
        }

        /**
         * Every insert, whatever its table, is followed by a change notification and returns the
         * URI with the new row id appended.
         */
        public Uri insert(Uri uri, ContentValues v) {
            long id = db.insert(table(uri), null, v);
            // Each new raw contact takes its own _id as contact_id, so every raw contact forms a
            // separate contact.
            if (table(uri).equals("raw_contacts")) db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[]{id});
            return changed(Uri.withAppendedPath(uri, "" + id));
        }

        /** Tells the observers of the contacts, as the phone's provider does. */
        <T> T changed(T result) {
            // One notification on the contacts authority follows every insert, update and delete;
            // being generic, changed passes back the Uri or row count unchanged.
            getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
            return result;
        }

        /**
         * Update and delete return the affected row count from SQLite after notifying.
         */
        public int update(Uri uri, ContentValues v, String sel, String[] args) { return changed(db.update(table(uri), v, sel, args)); }
        public int delete(Uri uri, String sel, String[] args) { return changed(db.delete(table(uri), sel, args)); }
        public String getType(Uri uri) { return null; }
    }

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The same number that login gives to every account it creates.
        prefs.edit().putString("local_phone", "13900000001").commit();
        // Registering the provider here makes every ContactsContract URI in the app and the tests
        // resolve to a new, empty PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        HandlerUtil.dbUtil = new DatabaseHelper(app).open();
    }

    /**
     * Polls up to 200 rounds. Each round advances the main looper by 100 ms of virtual time and
     * sleeps 30 ms of real time, so work on other threads can finish. The final assert fails the
     * test if the condition is still false after the last round.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A phone contact with one mobile number, saved the way the app saves one; its contact id. */
    long contact(String name, String number) {
        // Saves through the app's helper, then reads the new contact's id back by phone number.
        DatabaseHelper.saveContact(app, name, number);
        return HandlerUtil.dbUtil.getContactIdByPhone(number, app);
    }

    /**
     * Creates the account on the backend with the local number, then stores the credentials where
     * the app reads them; the user name is the id followed by "@" and the server host.
     */
    void login(String id, String pwd) {
        BackendServer.addAccount(id, pwd, "13900000001");
        prefs.edit().putString("account_username", id + "@" + WeweApplication.serverHost).putString("account_password", pwd).commit();
    }

    Intent next() { return shadowOf(app).getNextStartedActivity(); }

    /**
     * Finds a TextView by id on an activity and returns its text.
     */
    static String text(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * i counts contact rows only; the header count is added to get the adapter position.
     */
    static ContactItem row(ListView l, int i) { return (ContactItem) l.getItemAtPosition(i + l.getHeaderViewsCount()); }

    /** Where the list shows a contact of that name, or -1. */
    static int at(ListView l, String name) {
        for (int i = 0; i < l.getCount() - l.getHeaderViewsCount(); i++) if (name.equals(row(l, i).getName())) return i;
        return -1;
    }

    @Test
    public void addressBookListedAtoZAndSearched() throws Exception {
        contact("张三", "13800000001");
        contact("Bob", "13800000003");
        long ann = contact("Ann", "13800000002");
        prefs.edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView l = a.findViewById(R.id.contacts_list);
        // The list fills asynchronously, so the header-free row count is polled until all three
        // contacts are in.
        waitFor(() -> l.getCount() - l.getHeaderViewsCount() == 3);
        assertEquals("Ann", row(l, 0).getName());
        assertEquals("Bob", row(l, 1).getName());
        assertEquals("张三", row(l, 2).getName());
        EditText search = a.findViewById(R.id.contact_search_box);
        String[][] cases = {{"zs", "张三"}, {"0003", "Bob"}, {"ann", "Ann"}}; // "an" is in 张三's pinyin, zhangsan, too
        // Each search must narrow the list to exactly the expected contact: pinyin initials, a
        // number suffix, and a name.
        for (String[] c : cases) {
            search.setText(c[0]);
            waitFor(() -> l.getCount() - l.getHeaderViewsCount() == 1 && c[1].equals(row(l, 0).getName()));
        }
        // After the last search only Ann is left, so the first row past the headers is Ann. The
        // card intent carries her id as an int extra.
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        Intent i = next();
        assertEquals(ContactOrCallDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ann, i.getIntExtra("id", 0));
    }

    /** The dial tab's 联系人 page, opened from the app's tabs. */
    android.view.View contactsPage(KeyboardActivity k) {
        // Idling the looper lets the tab switch commit its fragment before the fragments are
        // searched.
        Tap.tap(k.findViewById(R.id.keyboard_top_right_rb)); // 联系人
        ShadowLooper.idleMainLooper();
        // get() throws when no ContactsFragment is attached, failing the test.
        return k.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof myobfuscated.ContactsFragment).findFirst().get().getView();
    }

    KeyboardActivity dialTab() {
        // Consent is set before MainTabActivity is built, so the dial tab's contacts page loads
        // the address book at once.
        prefs.edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
        MainTabActivity m = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Tap.tap(m.findViewById(R.id.tab_dial));
        return (KeyboardActivity) m.getCurrentActivity();
    }

    @Test
    public void dialTabContactsPageSearchesAndOpensCardServiceAndFriends() throws Exception {
        long zhang = contact("张三", "13800000001");
        android.view.View page = contactsPage(dialTab());
        ListView l = page.findViewById(R.id.contacts_list);
        ((EditText) page.findViewById(R.id.contact_search_box)).setText("zs");
        waitFor(() -> l.getCount() - l.getHeaderViewsCount() == 1 && "张三".equals(row(l, 0).getName()));
        // The clicked row must be laid out and visible, not only present in the adapter.
        android.view.View shown = l.getChildAt(l.getHeaderViewsCount());
        assertTrue(shown.isShown() && shown.getHeight() > 0);
        l.performItemClick(shown, l.getHeaderViewsCount(), 0);
        assertEquals(zhang, next().getIntExtra("id", 0));
        // Customer service opens without a login; the friends entry is tapped only after login.
        Tap.tap(page.findViewById(R.id.contact_kefu_rl));
        assertEquals(".ui.CustomerServiceActivity", screen(next()));
        login("81108", "pw8");
        Tap.tap(page.findViewById(R.id.contact_wewe));
        assertEquals(".ui.ContactWeweActivity", screen(next()));
    }

    @Test
    public void contactsPageFollowsThePhonesContactsAfterADeleteAndAnAdd() throws Exception {
        contact("张三", "13800000001");
        contact("Bob", "13800000003");
        KeyboardActivity k = dialTab();
        android.view.View page = contactsPage(k);
        ListView l = page.findViewById(R.id.contacts_list);
        // The deleted row is found by name, since its position depends on the sort order.
        waitFor(() -> at(l, "Bob") >= 0 && at(l, "张三") >= 0); // among the service's numbers that the app saves
        int bob = at(l, "Bob") + l.getHeaderViewsCount();
        // A long click on Bob must be consumed (true) and open the row's action dialog.
        assertTrue(l.getOnItemLongClickListener().onItemLongClick(l, null, bob, 0));
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.item1_ll_dialog)); // 删除联系人
        // Bob must disappear while 张三 stays, after the provider's change notification.
        waitFor(() -> at(l, "Bob") < 0 && at(l, "张三") >= 0);
        Tap.tap(k.findViewById(R.id.contact_add)); // 添加: the phone's own screen saves the new contact
        assertEquals(Intent.ACTION_INSERT, next().getAction());
        contact("Ann", "13800000002");
        // The added contact appears without any manual refresh, then must be searchable by name.
        waitFor(() -> at(l, "Ann") >= 0);
        ((EditText) page.findViewById(R.id.contact_search_box)).setText("ann");
        waitFor(() -> l.getCount() - l.getHeaderViewsCount() == 1 && "Ann".equals(row(l, 0).getName()));
    }

    @Test
    public void sideIndexShowsTheTappedLettersFirstContactOnTop() throws Exception {
        // Ten names, two for each letter A to E, with numbers 1380000010 to 1380000019.
        String[] names = {"Amy", "Ann", "Ben", "Bob", "Cal", "Cid", "Dan", "Don", "Eli", "Eve"};
        for (int i = 0; i < names.length; i++) contact(names[i], "138000001" + i);
        prefs.edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView l = a.findViewById(R.id.contacts_list);
        waitFor(() -> l.getCount() - l.getHeaderViewsCount() == names.length);
        android.view.View bar = a.findViewById(R.id.indexer_layout);
        // A touch at 3.5/27 of the bar's height must scroll the list so the row at index 4, Cal,
        // the first name under C, is first visible.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 3.5f / 27, 0));
        waitFor(() -> l.getFirstVisiblePosition() == l.getHeaderViewsCount() + 4);
        assertEquals("Cal", row(l, 4).getName());
    }

    ContactOrCallDetailActivity card(long id) {
        // The card is opened with come_page 2 and the contact id cast to int, the extra type the
        // tests read back with getIntExtra.
        return Robolectric.buildActivity(ContactOrCallDetailActivity.class, new Intent(app, ContactOrCallDetailActivity.class).putExtra("come_page", 2).putExtra("id", (int) id)).setup().get();
    }

    /**
     * With a component, the class name relative to the package, such as ".ui.CallIndexActivity";
     * otherwise the intent's action.
     */
    static String screen(Intent i) { return i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName(); }

    @Test
    public void contactCardCallsMessagesAndOpensCallLog() throws Exception {
        long id = contact("Ann", "13800000002");
        ContactOrCallDetailActivity a = card(id);
        assertEquals("Ann", text(a, R.id.detail_title));
        ListView numbers = a.findViewById(R.id.detail_list_view);
        // The numbers list fills its rows only after the main looper runs.
        ShadowLooper.idleMainLooper();
        android.view.View row = numbers.getChildAt(0);
        assertEquals("13800000002", ((TextView) row.findViewById(R.id.detail_call_number)).getText().toString());
        Tap.tap(row.findViewById(R.id.detail_call_btn));
        assertEquals(".ui.CallIndexActivity", screen(next()));
        Tap.tap(a.findViewById(R.id.detail_calllog_btn));
        assertEquals(id, next().getLongExtra("contactId", 0));
        Tap.tap(a.findViewById(R.id.detail_invite_btn));
        Intent sms = next();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("13800000002", sms.getStringExtra("address"));
        Tap.tap(a.findViewById(R.id.detail_chat_btn));
        // Chat before any login brings up an AlertDialog, not the chat screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        login("81101", "pw1");
        Tap.tap(a.findViewById(R.id.detail_chat_btn));
        // Signed in, but the number has no saved id yet, so only a toast is shown.
        assertEquals(a.getString(R.string.detail_chat_notwewe), ShadowToast.getTextOfLatestToast());
        // Linking the number to id 20002 lets the next tap open the chat with that id as key_jid.
        HandlerUtil.dbUtil.saveWeweId("13800000002", "20002", 1);
        Tap.tap(a.findViewById(R.id.detail_chat_btn));
        Intent chat = next();
        assertEquals(".ui.ChattingActivity", screen(chat));
        assertEquals("20002", chat.getStringExtra("key_jid"));
        // A card opened by a bare number, with no saved contact, titles itself with the number and
        // offers to save it.
        ContactOrCallDetailActivity u = Robolectric.buildActivity(ContactOrCallDetailActivity.class, new Intent(app, ContactOrCallDetailActivity.class).putExtra("PHONE", "13800000009")).setup().get();
        assertEquals("13800000009", text(u, R.id.detail_title));
        assertEquals(u.getString(R.string.save), text(u, R.id.detail_edit_contact));
    }

    /**
     * Opens the edit screen from the intent the card just started, enters the value and taps
     * finish; the screen must close.
     */
    void edit(Intent i, String value) {
        ContactOtherEditActivity e = Robolectric.buildActivity(ContactOtherEditActivity.class, i).setup().get();
        ((EditText) e.findViewById(R.id.comp_note_content)).setText(value);
        Tap.tap(e.findViewById(R.id.comp_note_finish_btn));
        assertTrue(e.isFinishing());
    }

    @Test
    public void companyAndNoteSavedToPhoneContacts() {
        org.robolectric.android.controller.ActivityController<ContactOrCallDetailActivity> c = Robolectric.buildActivity(ContactOrCallDetailActivity.class,
                new Intent(app, ContactOrCallDetailActivity.class).putExtra("come_page", 2).putExtra("id", (int) contact("Ann", "13800000002"))).setup();
        ContactOrCallDetailActivity a = c.get();
        Tap.tap(a.findViewById(R.id.detail_edit_comp_btn));
        edit(next(), "Acme");
        Tap.tap(a.findViewById(R.id.detail_edit_note_btn));
        edit(next(), "met at the fair");
        // Pausing and resuming makes the card show the saved company and note.
        c.pause().resume();
        assertEquals("Acme", text(a, R.id.detail_show_comp_content));
        assertEquals("met at the fair", text(a, R.id.detail_show_note_content));
        Tap.tap(a.findViewById(R.id.detail_edit_comp_btn));
        Intent again = next();
        // A second edit of the company is marked as having content, and its value replaces the
        // first.
        assertTrue(again.getBooleanExtra("has_content", false));
        edit(again, "Beta");
        c.pause().resume();
        assertEquals("Beta", text(a, R.id.detail_show_comp_content));
    }

    @Test
    public void blacklistAddedThroughBackEnd() throws Exception {
        ContactOrCallDetailActivity a = card(contact("Ann", "13800000002"));
        Tap.tap(a.findViewById(R.id.detail_blacklist_btn));
        // Confirming before any login brings up an AlertDialog.
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_confim_btn));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        login("81102", "pw2");
        // The same number is blacklisted twice while signed in: the first confirm adds it, the
        // second gets the "already in blacklist" toast.
        for (String want : new String[]{"已加入黑名单 1 个号码", "号码已在黑名单中"}) {
            Tap.tap(a.findViewById(R.id.detail_blacklist_btn));
            Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_confim_btn));
            waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void weweFriendsMatchedListedAndInvited() throws Exception {
        contact("Ann", "13800000002");
        long bob = contact("Bob", "13800000003");
        // Only Bob's number belongs to a backend account, so only he should be matched as a
        // friend.
        BackendServer.addAccount("81113", "pwb", "13800000003");
        login("81103", "pw3");
        ContactActivity c = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView all = c.findViewById(R.id.contacts_list);
        TextView consent = c.findViewById(R.id.contact_read_control);
        // Without consent, the consent prompt is shown and the list is empty.
        assertEquals(android.view.View.VISIBLE, consent.getVisibility());
        assertEquals(0, all.getCount() - all.getHeaderViewsCount());
        Tap.tap(consent);
        Tap.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // After consent is granted, both checks must pass: Bob's number maps to 81113, and both
        // contacts are listed.
        waitFor(() -> "81113".equals(HandlerUtil.dbUtil.getWeweIdByPhone("13800000003")) && all.getCount() - all.getHeaderViewsCount() == 2);
        Tap.tap(c.findViewById(R.id.contact_wewe));
        ContactWeweActivity a = Robolectric.buildActivity(ContactWeweActivity.class, next()).setup().get();
        ListView l = a.findViewById(R.id.contacts_list);
        // The friends screen lists only the matched contact, Bob.
        waitFor(() -> l.getCount() - l.getHeaderViewsCount() == 1);
        assertEquals("Bob", row(l, 0).getName());
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        assertEquals(bob, next().getIntExtra("id", 0));
        Tap.tap(a.findViewById(R.id.contact_wewe_invite_btn));
        Intent web = next();
        assertEquals("share_friend", web.getStringExtra("key"));
        // The invite intent's param starts with the signed-in user's id.
        assertTrue(web.getStringExtra("param").startsWith("weweid=81103&"));
    }

    @Test
    public void phoneBookChangeSeenByTheServiceMatchesWeweUsersOnceAllowed() throws Exception {
        login("81106", "pw6");
        // Creating the service lets it react to changes in the phone's contacts.
        Robolectric.buildService(com.galtedex.wewe.services.IMService.class).create();
        contact("Cid", "13800000006");
        BackendServer.addAccount("81116", "pwc", "13800000006");
        Uri phones = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;
        app.getContentResolver().notifyChange(phones, null);
        // Real time is given for any matching; with consent still off, no id may be stored.
        Thread.sleep(1000);
        assertNull(HandlerUtil.dbUtil.getWeweIdByPhone("13800000006"));
        prefs.edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
        app.getContentResolver().notifyChange(phones, null);
        // With consent on, the same notification must now link the number to its account.
        waitFor(() -> "81116".equals(HandlerUtil.dbUtil.getWeweIdByPhone("13800000006")));
    }

    @Test
    public void customerServiceListAgentCardChatAndCall() throws Exception {
        // The first build runs without a login, so the list load ends in the "账户不存在" toast.
        Robolectric.buildActivity(CustomerServiceActivity.class).setup();
        waitFor(() -> "账户不存在".equals(ShadowToast.getTextOfLatestToast()));
        login("81104", "pw4");
        CustomerServiceActivity a = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        ListView l = a.findViewById(R.id.contacts_list);
        // Signed in, three agents are listed, 技术支持 first. Its row opens a chat with key_jid 90003
        // and the customer-service flag "yes".
        waitFor(() -> l.getCount() - l.getHeaderViewsCount() == 3);
        assertEquals("技术支持", row(l, 0).getName());
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        Intent chat = next();
        assertEquals("90003", chat.getStringExtra("key_jid"));
        assertEquals("yes", chat.getStringExtra("jump_customer_service_flag"));
        Tap.tap(a.findViewById(R.id.wewe_kefu_call));
        assertEquals(".ui.CallIndexActivity", screen(next()));
        ContactInfo2 info = new ContactInfo2();
        info.setSignature("at your service");
        // Stored info for 69705 must appear as the signature on its KefuActivity page.
        HandlerUtil.dbUtil.putContactInfo("69705", info);
        Tap.tap(a.findViewById(R.id.contact_kefu_rl));
        KefuActivity k = Robolectric.buildActivity(KefuActivity.class, next()).setup().get();
        assertEquals("at your service", text(k, R.id.kefu_detail_tv_qianming));
        Tap.tap(k.findViewById(R.id.kefu_chat_btn));
        assertEquals("69705", next().getStringExtra("key_jid"));
        Tap.tap(k.findViewById(R.id.kefu_detail_call_btn));
        assertEquals(".ui.CallIndexActivity", screen(next()));
        Tap.tap(k.findViewById(R.id.kefu_calllog_btn));
        assertEquals("10000000000", next().getStringExtra("phone"));
    }

    @Test
    public void customerServiceRowsShowTheirOwnAgent() throws Exception {
        login("81107", "pw7");
        ListView l = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get().findViewById(R.id.contacts_list);
        int h = l.getHeaderViewsCount();
        // Waits until at least two contact rows are laid out past the headers.
        waitFor(() -> l.getChildCount() > h + 1);
        // Each laid-out row must contain a view showing the name of the adapter item at that
        // position, so no row shows another agent.
        for (int i = h; i < l.getChildCount(); i++) {
            java.util.ArrayList<android.view.View> shown = new java.util.ArrayList<>();
            l.getChildAt(i).findViewsWithText(shown, row(l, i - h).getName(), android.view.View.FIND_VIEWS_WITH_TEXT);
            assertFalse(row(l, i - h).getName(), shown.isEmpty());
        }
        // Clicking the second row opens a chat with that row's own id.
        l.performItemClick(l.getChildAt(h + 1), h + 1, 0);
        assertEquals(row(l, 1).getWeweId(), next().getStringExtra("key_jid"));
    }

    @Test
    public void addressBookBackedUpAndRestored() throws Exception {
        contact("Ann", "13800000002");
        prefs.edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
        Tap.tap(Robolectric.buildActivity(ContactActivity.class).setup().get().findViewById(R.id.contact_cloud_ll));
        SyncContactsActivity a = Robolectric.buildActivity(SyncContactsActivity.class, next()).setup().get();
        TextView status = a.findViewById(R.id.sync_status);
        Tap.tap(a.findViewById(R.id.sync_backup));
        // Backup before any login reports failure in the status text.
        waitFor(() -> a.getString(R.string.sync_failed).equals(status.getText().toString()));
        login("81105", "pw5");
        Tap.tap(a.findViewById(R.id.sync_backup));
        waitFor(() -> a.getString(R.string.sync_backup_done, 1).equals(status.getText().toString()));
        // Only phone rows are deleted; Ann's raw contact and name row stay.
        app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "mimetype=?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        Tap.tap(a.findViewById(R.id.sync_restore)); // the numbers put back on the contact, not on a second one
        waitFor(() -> a.getString(R.string.sync_restore_done, 1).equals(status.getText().toString()));
        // The /contacts view groups by contact id, so exactly one Ann proves restore did not make
        // a second contact.
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "display_name=?", new String[]{"Ann"}, null)) {
            assertEquals(1, c.getCount());
        }
        assertTrue(HandlerUtil.dbUtil.getContactIdByPhone("13800000002", app) > 0);
        // The status is cleared so the next wait sees a new message, not the one already shown.
        status.setText("");
        // Removing every raw contact and data row empties the address book, so the number's lookup
        // gives 0.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
        assertEquals(0, HandlerUtil.dbUtil.getContactIdByPhone("13800000002", app));
        Tap.tap(a.findViewById(R.id.sync_restore));
        waitFor(() -> a.getString(R.string.sync_restore_done, 1).equals(status.getText().toString()));
        // After a full wipe, restore recreates the contact under its name and number.
        assertEquals("Ann", HandlerUtil.dbUtil.getContactById(app, "" + HandlerUtil.dbUtil.getContactIdByPhone("13800000002", app)).getName());
    }
}
