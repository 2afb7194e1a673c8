/*
 * Drives the app's start-up, account and main-tab screens under Robolectric against the in-process
 * BackendServer, checking each screen through the intents it starts, the dialogs and toasts it
 * shows, and the preferences it writes. Activities are built one at a time with open(), and the
 * Intent that one starts is taken with next() and handed to the next open(). Results between
 * screens are returned by hand with receiveResult. waitFor() lets the main looper and the server
 * threads progress until a condition holds. Server state is JVM-wide and outlives each test, so
 * every test uses its own account ids and phone numbers.
 */
package com.galtedex.wewe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.wewe.ui.*;
import com.galtedex.wewe.ui.call.AddressText;

import java.util.concurrent.TimeUnit;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import myobfuscated.ApiUrls;
import myobfuscated.AppEntry;
import myobfuscated.ContactMessageStore;
import myobfuscated.ContactsFragment;
import myobfuscated.PermissionRequest;
import myobfuscated.StringUtil;
import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.wiget.AutoPlayingViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 7 and 8 jobs: start-up, sign-up, log-in, account screens; the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The app's default preferences. Tests seed them and assert on account_username,
     * account_password, local_phone, first_open and call_set_flag.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // After the first test this returns at once, because the server and its accounts stay up
        // for the whole JVM.
        BackendServer.ensureStarted();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 200 times, which is about 10 s of real time and 20 s of looper time. If the
     * condition is still false after the last round, the final assertTrue fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            // Runs main-thread work that is due, or posted with a delay, within the next 100 ms.
            // The sleep that follows gives the HTTP threads real time to answer.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Takes the next started Intent off the activity's queue, so each Intent is returned only
     * once. It waits because a start often follows a server reply. The array is there because a
     * lambda cannot assign a local variable.
     */
    static Intent next(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible. A null
     * intent becomes an empty one.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().get();
    }

    /**
     * Saves the credentials in the id@host form the app keeps after logging in, without contacting
     * the server. The server only knows the account if the test added it.
     */
    void login(String id, String pwd) {
        prefs.edit().putString("account_username", id + "@" + WeweApplication.serverHost).putString("account_password", pwd).commit();
    }

    /**
     * The entry at index d is the key for digit d, so a character c maps to KEYS[c - '0'].
     */
    static final int[] KEYS = { R.id.register_verify_number_0, R.id.register_verify_number_1, R.id.register_verify_number_2, R.id.register_verify_number_3,
            R.id.register_verify_number_4, R.id.register_verify_number_5, R.id.register_verify_number_6, R.id.register_verify_number_7,
            R.id.register_verify_number_8, R.id.register_verify_number_9 };

    static void enterCode(Activity v, String code) {
        // Only digits are allowed. Any other character gives an index outside 0..9 and throws.
        for (char c : code.toCharArray()) Tap.tap(v.findViewById(KEYS[c - '0']));
    }

    /** The code with its first digit changed. */
    static String wrong(String code) {
        // Example: "483920" becomes 4 + 1 = 5, giving "583920". A leading 9 wraps to 0. The result
        // always has the same length as the code and never equals it.
        return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
    }

    /** Deletes what was typed and types the code. */
    static void retype(Activity v, String code) {
        // Taps delete once per digit, which clears the field only when the text typed before has
        // the same length as the code, as with wrong().
        for (int i = 0; i < code.length(); i++) Tap.tap(v.findViewById(R.id.register_verify_delete));
        enterCode(v, code);
    }

    static String loginPrompt() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog exists or the latest one has been dismissed.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Builds the consent screen from the intent InitActivity started. It then idles 600 ms of
     * looper time so that delayed posts have run before the latest popup window is read.
     */
    static View consentPopup(Intent i) {
        open(WeWePermissionActivity.class, i);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void firstRunConsentAndPermissions() throws Exception {
        // refused: every screen closes and the app ends
        InitActivity init = open(InitActivity.class, null);
        Intent consent = next(init);
        assertEquals(WeWePermissionActivity.class.getName(), consent.getComponent().getClassName());
        // Turns System.exit into a SecurityException so the test outlives the app's exit.
        // checkPermission allows everything else, including the reset in finally.
        System.setSecurityManager(new SecurityManager() {
            public void checkExit(int status) { throw new SecurityException("exit"); }
            public void checkPermission(Permission p) { }
        });
        try {
            Tap.tap(consentPopup(consent).findViewById(R.id.dont_agree));
            // Reached only if refusing did not end the process.
            fail();
        } catch (SecurityException e) {
            // Refusing must have finished InitActivity before the exit.
            assertTrue(init.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
        // agreed: the date is kept and InitActivity asks for the permissions
        init = open(InitActivity.class, null);
        consent = next(init);
        Tap.tap(consentPopup(consent).findViewById(R.id.agree));
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn));
        assertFalse(prefs.getString("first_open", "").isEmpty());
        // Hands the consent screen's result back by hand, with the request code the test gives,
        // because the two activities are built separately. InitActivity then starts the permission
        // request.
        shadowOf(init).receiveResult(consent, 2020081, new Intent());
        Intent ask = next(init);
        // permissions refused: a dialog names them and leads to the app's settings
        open(PermissionRequest.RequestActivity.class, ask).onRequestPermissionsResult(1, new String[0], new int[0]);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(R.id.dialog_message)).getText().toString().contains("通讯录，通话记录，存储，设备信息"));
        Tap.tap(d.findViewById(R.id.dialog_ok));
        // The dialog's OK opens the app's details settings and closes InitActivity.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(init).getAction());
        assertTrue(init.isFinishing());
    }

    @Test
    public void guidePagesEndInAutoLogin() throws Exception {
        WelcomeActivity a = open(WelcomeActivity.class, null);
        ((ViewPager) a.findViewById(R.id.welcome_pages)).setCurrentItem(3);
        assertEquals(LoginAutoActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void registerWithSmsCodeSavesAccount() throws Exception {
        RegisterActivity r = open(RegisterActivity.class, null);
        // With the phone field still empty, the request fails locally with the error text and no
        // screen is started.
        r.requestVerifyCode();
        assertEquals(r.getString(R.string.forein_reg_getcode_failtrue), ((TextView) r.findViewById(R.id.error_text)).getText().toString());
        type(r, R.id.reg_et_phonenumber, "13912345678");
        r.requestVerifyCode();
        RegisterVerifyActivity v = open(RegisterVerifyActivity.class, next(r));
        // The code the server logged for this phone, read through the shared server state.
        String code = BackendServer.smsCode("13912345678");
        enterCode(v, wrong(code));
        waitFor(() -> "验证码错误".equals(((TextView) v.findViewById(R.id.register_verify_error_text)).getText().toString()));
        retype(v, code);
        waitFor(() -> prefs.getString("account_username", "").contains("@"));
        assertEquals("13912345678", prefs.getString("local_phone", ""));
        assertEquals(MainTabActivity.class.getName(), next(open(LoginAutoActivity.class, null)).getComponent().getClassName());
        // Registering replaced the phone's SMS entry with the new account's password, so the same
        // call now returns that password.
        String pwd = BackendServer.smsCode("13912345678"); // the password the server sent by SMS
        LoginActivity l = open(LoginActivity.class, null);
        type(l, R.id.login_account, "13912345678");
        // A password with an extra digit must be refused by the server.
        type(l, R.id.login_password, pwd + "0");
        Tap.tap(l.findViewById(R.id.login_btn));
        waitFor(() -> l.getString(R.string.login_failed).equals(((TextView) l.findViewById(R.id.login_error)).getText().toString()));
        type(l, R.id.login_password, pwd);
        Tap.tap(l.findViewById(R.id.login_btn));
        assertEquals(MainTabActivity.class.getName(), next(l).getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyAndWrongPassword() throws Exception {
        // The server keeps the salted digest, but the test types the plain "pw1" further down and
        // expects the login to pass.
        BackendServer.addAccount("30001", StringUtil.digest("PASSWORD_SALT_PLACEHOLDER" + "pw1"), "13900000001"); // as MoreSetPassworkActivity sets it
        LoginActivity a = open(LoginActivity.class, null);
        // Both fields are empty, so the error is set at once without a request, and no waitFor is
        // needed.
        Tap.tap(a.findViewById(R.id.login_btn));
        TextView err = a.findViewById(R.id.login_error);
        assertEquals(a.getString(R.string.login_empty), err.getText().toString());
        type(a, R.id.login_account, "13900000001");
        type(a, R.id.login_password, "bad");
        Tap.tap(a.findViewById(R.id.login_btn));
        waitFor(() -> a.getString(R.string.login_failed).equals(err.getText().toString()));
        type(a, R.id.login_password, "pw1");
        Tap.tap(a.findViewById(R.id.login_btn));
        assertEquals(MainTabActivity.class.getName(), next(a).getComponent().getClassName());
        // Logging in by phone number stores the account id the server answered with, not the phone
        // number.
        assertTrue(prefs.getString("account_username", "").startsWith("30001@"));
        assertEquals("13900000001", prefs.getString("local_phone", ""));
    }

    @Test
    public void startReachesTabsAndLogsInWithSavedAccount() throws Exception {
        // A first-open date and granted permissions let InitActivity skip the consent and
        // permission screens.
        prefs.edit().putString("first_open", "2026-01-01").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALL_LOG", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        // Without saved credentials the start still goes to the tabs.
        assertEquals(MainTabActivity.class.getName(), next(open(InitActivity.class, null)).getComponent().getClassName()); // no account yet
        BackendServer.addAccount("30002", "pw2", "13900000002");
        login("30002", "pw2");
        assertEquals(LoginAutoActivity.class.getName(), next(open(InitActivity.class, null)).getComponent().getClassName());
        assertEquals(MainTabActivity.class.getName(), next(open(LoginAutoActivity.class, null)).getComponent().getClassName());
        // A saved password the server rejects sends auto-login to the manual login screen.
        login("30002", "old");
        assertEquals(LoginActivity.class.getName(), next(open(LoginAutoActivity.class, null)).getComponent().getClassName());
    }

    @Test
    public void bindPhoneSavesVerifiedPhone() throws Exception {
        BackendServer.addAccount("30007", "pw7", "13900000007");
        login("30007", "pw7");
        // a number another account holds: a warning first, then the code is asked for all the same
        BackendServer.addAccount("30010", "pw10", "13900000010");
        BindPhoneActivity a = open(BindPhoneActivity.class, null);
        type(a, R.id.bind_phone_phonenumber, "13900000010");
        a.requestVerifyCode();
        // 13900000010 already belongs to account 30010, so binding it shows the warning screen
        // first.
        BindPhoneWarnActivity w = open(BindPhoneWarnActivity.class, next(a));
        Tap.tap(w.findViewById(R.id.bind_phone_warn_confim));
        // Confirming the warning passes "nobind" on to the next screen.
        assertEquals("nobind", next(w).getStringExtra("bindrequest"));
        a = open(BindPhoneActivity.class, null);
        type(a, R.id.bind_phone_phonenumber, "13955555555");
        a.requestVerifyCode();
        RegisterVerifyBindPhoneActivity v = open(RegisterVerifyBindPhoneActivity.class, next(a));
        String code = BackendServer.smsCode("13955555555");
        enterCode(v, wrong(code));
        // This screen reports a wrong code in a toast, whereas registration puts it in a text
        // view.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        retype(v, code);
        // A correct code ends at InitActivity with the new number saved as local_phone.
        assertEquals(InitActivity.class.getName(), next(v).getComponent().getClassName());
        assertEquals("13955555555", prefs.getString("local_phone", ""));
    }

    @Test
    public void changePasswordStoresNewOne() throws Exception {
        BackendServer.addAccount("30003", "pw3", "13900000003");
        login("30003", "pw3");
        MoreSetPassworkActivity a = open(MoreSetPassworkActivity.class, null);
        type(a, R.id.edit, "newpass1");
        type(a, R.id.edit2, "newpass2");
        Tap.tap(a.findViewById(R.id.confirm));
        // Passwords that do not match are refused locally with a toast.
        assertEquals(a.getString(R.string.more_wewe_password_inequality), ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit2, "newpass1");
        Tap.tap(a.findViewById(R.id.confirm));
        // The saved password changes once the server accepts the change. It is compared only
        // against the old value, because the app keeps a derived form.
        waitFor(() -> !"pw3".equals(prefs.getString("account_password", "")));
        LoginActivity l = open(LoginActivity.class, null); // the new password logs in
        type(l, R.id.login_account, "30003");
        type(l, R.id.login_password, "newpass1");
        Tap.tap(l.findViewById(R.id.login_btn));
        assertEquals(MainTabActivity.class.getName(), next(l).getComponent().getClassName());
    }

    @Test
    public void countryCodePicked() throws Exception {
        RegisterActivity r = open(RegisterActivity.class, null);
        TextView country = r.findViewById(R.id.reg_tv_countrycode);
        Tap.tap(country);
        Intent pick = next(r);
        CountryCodeActivity a = open(CountryCodeActivity.class, pick);
        ListView list = a.findViewById(R.id.country_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View bar = a.findViewById(R.id.MyLetterListView02);
        // ACTION_DOWN (action 0) at x = 1 and at half the height. Half of 27 equal bands is the
        // middle of band 13 counted from 0, which the comment marks as "M".
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, bar.getHeight() * 13.5f / 27, 0)); // "M"
        ShadowLooper.idleMainLooper();
        // Touching the letter bar scrolls the list, so the first visible row is the first country
        // under that letter.
        int at = list.getFirstVisiblePosition();
        android.content.ContentValues m = (android.content.ContentValues) list.getItemAtPosition(at);
        assertTrue(m.getAsString("sort_key").startsWith("M"));
        shadowOf(list).performItemClick(at);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Returns the picker's result to RegisterActivity by hand, as with the consent screen.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("+" + m.getAsString("code"), country.getText().toString());
    }

    @Test
    public void userProtocolShown() throws Exception {
        RegisterActivity r = open(RegisterActivity.class, null);
        Tap.tap(r.findViewById(R.id.reg_protocol_link));
        UserProtocolActivity a = open(UserProtocolActivity.class, next(r));
        assertEquals(ApiUrls.protocolUrl, shadowOf((WebView) a.findViewById(R.id.protocol_wv)).getLastLoadedUrl());
    }

    @Test
    public void tabsDialPadAndContacts() throws Exception {
        // This account is not on the server. Switching tabs and using the dial pad must work
        // without it.
        login("30004", "x");
        MainTabActivity m = open(MainTabActivity.class, null);
        // tabs[i] must show an instance of screens[i]. The dial tab comes last so that
        // KeyboardActivity stays current for the rest of the test.
        int[] tabs = { R.id.tab_contact, R.id.tab_detection, R.id.tab_my, R.id.tab_dial };
        Class<?>[] screens = { MessageListActivity.class, DetectionActivity.class, MoreActivity.class, KeyboardActivity.class };
        for (int i = 0; i < tabs.length; i++) {
            Tap.tap(m.findViewById(tabs[i]));
            // getCurrentActivity comes from ShadowLocalActivityManager, which builds each tab's
            // activity the first time it is started.
            assertTrue(screens[i].isInstance(m.getCurrentActivity()));
        }
        KeyboardActivity k = (KeyboardActivity) m.getCurrentActivity();
        ShadowLooper.idleMainLooper();
        AddressText number = k.findViewById(R.id.dial_number);
        View pad = k.findViewById(R.id.numpad);
        // The pad's keys are found by their tags, not by ids.
        Tap.tap(pad.findViewWithTag("1"));
        Tap.tap(pad.findViewWithTag("2"));
        ShadowLooper.idleMainLooper();
        assertEquals("12", number.getText().toString());
        // The bottom bar with the call button sits in MainTabActivity's layout and shows once
        // digits are typed.
        assertEquals(View.VISIBLE, m.findViewById(R.id.keyboard_bottom).getVisibility());
        Tap.tap(m.findViewById(R.id.audio));
        Intent call = next(m);
        assertEquals(CallIndexActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("12", ((CallerInfo) call.getParcelableExtra("callerInfoValue")).getPhone());
        // With flag 4 the same button hands the number to the phone's dialler as a tel: URI
        // instead of CallIndexActivity.
        prefs.edit().putInt("call_set_flag", 4).commit(); // the style set to the phone's own dialler
        Tap.tap(m.findViewById(R.id.audio));
        assertEquals("tel:12", next(m).getDataString());
        Tap.tap(m.findViewById(R.id.keybord_delete_btn));
        ShadowLooper.idleMainLooper();
        assertEquals("1", number.getText().toString());
        // A long press on delete clears the whole number, where a tap removes one digit.
        m.findViewById(R.id.keybord_delete_btn).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", number.getText().toString());
        Tap.tap(k.findViewById(R.id.keyboard_top_right_rb));
        ShadowLooper.idleMainLooper();
        // The fragment must be visible, not merely added.
        assertTrue(k.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ContactsFragment && f.isVisible()));
        assertTrue(k.findViewById(R.id.contact_add_word).isShown() && k.findViewById(R.id.contact_cloud_word).isShown()); // the page's keys carry their words
    }

    @Test
    public void moreTabShowsAccountAndEntries() throws Exception {
        BackendServer.addAccount("30005", "pw5", "13900000005");
        login("30005", "pw5");
        Activity a = open(MoreActivity.class, null);
        // not bound yet: a bound-only entry asks to bind a phone
        Tap.tap(a.findViewById(R.id.more_tel_sec));
        assertEquals(BindPhoneActivity.class.getName(), next(a).getComponent().getClassName());
        Tap.tap(a.findViewById(R.id.more_bind_phone)); // shown only while no phone is bound
        assertEquals(BindPhoneActivity.class.getName(), next(a).getComponent().getClassName());
        prefs.edit().putString("local_phone", "13900000005").commit();
        // Reopened so that the screen reads the bound phone and loads the account's figures.
        a = open(MoreActivity.class, null);
        TextView balance = a.findViewById(R.id.more_wewe_balance);
        waitFor(() -> "0.00".equals(balance.getText().toString()));
        // 100 matches the monthly free minutes a new server account starts with.
        assertEquals("100", ((TextView) a.findViewById(R.id.more_wewe_balance_time)).getText().toString());
        assertEquals("13900000005", ((TextView) a.findViewById(R.id.myPhoneNumber)).getText().toString());
        // Pairs a view id name with its target. A value starting with "http" is a URL WebActivity
        // must get as "url". Any other value is the simple name of a class in
        // com.galtedex.wewe.ui.
        String[][] entries = { { "more_wewe_query_balance", ApiUrls.ACCOUNT_URL }, { "more_tel_sec", ApiUrls.TEL_SEC_URL }, { "more_recharge", ApiUrls.RECHARGE_URL },
                { "more_wewe_zhufu", ApiUrls.ZHUFU_URL }, { "more_monthly_welfare", ApiUrls.WELFARE_URL }, { "more_wewe_money", ApiUrls.WEWE_MONEY_URL },
                { "more_share_wewe", "WebActivity" }, { "more_call_record", "CallRecordsActivity" }, { "more_cloud_contacts", "SyncContactsActivity" },
                { "more_call_message", "GroupRecordActivity" }, { "more_about", "AboutActivity" }, { "more_setting", "MoreSettingActivity" },
                { "more_text_note", "MoreEditNoteActivity" } };
        for (String[] e : entries) {
            // Looks the view id up by name at run time, so the table can hold plain strings.
            Tap.tap(a.findViewById(a.getResources().getIdentifier(e[0], "id", a.getPackageName())));
            Intent i = next(a);
            // The target must be declared in the manifest, not just named.
            assertNotNull(a.getPackageManager().resolveActivity(i, 0));
            boolean web = e[1].startsWith("http");
            assertEquals("com.galtedex.wewe.ui." + (web ? "WebActivity" : e[1]), i.getComponent().getClassName());
            if (web) assertEquals(e[1], i.getStringExtra("url"));
        }
    }

    @Test
    public void discoverLoadsAndOpensItems() throws Exception {
        BackendServer.addAccount("30006", "pw6", "13900000006");
        login("30006", "pw6");
        DetectionActivity a = open(DetectionActivity.class, null);
        ListView list = a.findViewById(R.id.detection_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Item 0 is kept so its URL can be compared with what the click sends.
        AppEntry entry = (AppEntry) list.getAdapter().getItem(0);
        assertNotNull(((ViewPager) a.findViewById(R.id.vp_horizontal_grid_view)).getAdapter());
        AutoPlayingViewPager banner = a.findViewById(R.id.auto_play_viewpager);
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(list).performItemClick(0);
        Intent web = next(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(entry.getGoToUrl(), web.getStringExtra("url"));
        // Tapping the first page of the banner pager.
        Tap.tap(((ViewPager) banner.findViewById(R.id.viewPager)).getChildAt(0));
        assertTrue(next(a).getStringExtra("url").endsWith("/welfare.html"));
        // an item that needs an account asks to log in first
        prefs.edit().remove("account_username").commit();
        shadowOf(list).performItemClick(0);
        assertEquals(a.getString(R.string.login_prompt_message), loginPrompt());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void discoverGridShowsAndOpensItems() throws Exception {
        BackendServer.addAccount("30011", "pw11", "13900000011");
        login("30011", "pw11");
        DetectionActivity a = open(DetectionActivity.class, null);
        ViewPager pager = a.findViewById(R.id.vp_horizontal_grid_view);
        // Waits for the pager's first page to be a grid with children, which appear only after the
        // server's list has loaded.
        waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0)).getChildCount() > 0);
        GridView grid = (GridView) pager.getChildAt(0);
        View item = grid.getChildAt(0);
        assertEquals("每日签到", ((TextView) item.findViewById(R.id.detection_item_title)).getText().toString());
        // Tap is not used on the grid item itself. Instead the item must be laid out and shown,
        // and the click goes through the grid.
        assertTrue(item.isShown() && item.getHeight() > 0);
        grid.performItemClick(item, 0, grid.getItemIdAtPosition(0));
        assertTrue(next(a).getStringExtra("url").endsWith("/welfare.html"));
    }

    @Test
    public void subscriptionRowOpensSubscribeDetail() throws Exception {
        BackendServer.addAccount("30012", "pw12", "13900000012");
        login("30012", "pw12");
        MessageListActivity a = open(MessageListActivity.class, null);
        ListView list = a.findViewById(R.id.messagelist);
        int[] at = { -1 };
        // Scans every row on each poll and keeps the last row whose jid is "-9999". The wait ends
        // once any row has it.
        waitFor(() -> { for (int i = 0; i < list.getCount(); i++) if ("-9999".equals(a.getContactAt(i).getJid())) at[0] = i; return at[0] >= 0; });
        shadowOf(list).performItemClick(at[0]);
        assertEquals(SubscribeDetailActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void messageListShowsAndOpensConversation() throws Exception {
        Message msg = new Message();
        msg.setRemark("40001");
        msg.setBody("hello");
        msg.setChatType(100);
        msg.setPhoneNumber("13900000040");
        // A local message only, not sent to the server. Its remark becomes the jid of the list
        // row.
        new ContactMessageStore(RuntimeEnvironment.getApplication().getContentResolver()).saveMessage(RuntimeEnvironment.getApplication(), msg);
        MessageListActivity a = open(MessageListActivity.class, null);
        ListView list = a.findViewById(R.id.messagelist);
        waitFor(() -> list.getCount() > 0);
        int at = 0;
        while (!"40001".equals(a.getContactAt(at).getJid())) at++;
        // Child views cover only the visible rows, so the position is taken relative to the first
        // visible one.
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        assertEquals("hello", ((TextView) row.findViewById(R.id.message_text_last)).getText().toString());
        assertEquals("13900000040", ((TextView) row.findViewById(R.id.message_contact_name)).getText().toString());
        shadowOf(list).performItemClick(at);
        // Opening a conversation without saved credentials shows the login prompt instead.
        assertEquals(a.getString(R.string.login_prompt_message), loginPrompt());
        // Only credentials saved locally are needed for the row to open the chat.
        login("30009", "pw9");
        shadowOf(list).performItemClick(at);
        Intent chat = next(a);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("40001", chat.getStringExtra("key_jid"));
    }
}
