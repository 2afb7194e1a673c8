/*
 * Robolectric tests of the calling app's screens, run against the local back end that is started
 * once per class, with a fresh account saved before each test. Views are driven with tap, which
 * reopens ButterKnife's shared click gate, or with click, which also waits out time-based guards.
 * Background work is awaited with waitFor, and dialogs are read through dialogWords. Call tests
 * get a new LinphoneManager from linphone(), set a CallerInfo and then check
 * LinphoneManager.getCallPstn, the activities started and the stored preferences. The nested
 * Contacts and Calls providers serve fixed or in-memory rows at the platform's contacts and call
 * log authorities.
 */
package com.alsavo.wecall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.alsavo.wecall.bean.CallerInfo;
import com.alsavo.wecall.bean.Contact;
import com.alsavo.wecall.broadcastreceiver.NetBroadcastReceiver;
import com.alsavo.wecall.broadcastreceiver.NetWorkChangeEvent;
import com.alsavo.wecall.model.OneKeyNumber;
import com.alsavo.wecall.service.LoadNumberService;
import com.alsavo.wecall.ui.activities.*;
import com.alsavo.wecall.ui.fragments.Dial_Fragment;
import com.alsavo.wecall.uitls.ActivityManager;
import com.alsavo.wecall.uitls.ContactsUtils;
import com.alsavo.wecall.uitls.DataSave;
import com.alsavo.wecall.uitls.LinphoneManager;
import com.alsavo.wecall.web.ForJs;
import com.galtedex.wewe.ContactsJobsTest;
import com.galtedex.wewe.Tap;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewesdk.sdkCore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AlsavoScreensTest {
    /**
     * Robolectric's Application for the current test; activity starts made through it are recorded
     * on its shadow, not on an activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; the accounts each test adds are what keep the tests apart.
        BackendServer.ensureStarted();
    }

    /** A click a second after the last: ButterKnife's and isFastClick's debounces pass. */
    private static void click(View v) throws Exception {
        // The real-time gap is what lets a second click on a time-guarded view through; tap alone
        // only resets ButterKnife's flag, so two quick taps on such a view would drop the second.
        Thread.sleep(850);
        tap(v);
    }

    /** A click ButterKnife's debounce lets through. */
    private static void tap(View v) throws Exception {
        // DebouncingOnClickListener keeps one static enabled flag that a click clears until the
        // main looper runs the posted re-enable; setting it through reflection (null target, as
        // the field is static) lets taps in a row through without idling the looper.
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, true);
        Tap.tap(v);
    }

    @Before
    public void setUp() throws Exception {
        // AsyncTask background work runs on real pool threads, so tests wait for results with
        // waitFor instead of only idling the looper.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // Empties the app's activity stack left over from earlier tests; the loop ends when
        // getCurrentActivity returns null.
        for (Activity a; (a = ActivityManager.getInstance().getCurrentActivity()) != null; ) ActivityManager.getInstance().removeActivity(a);
        // Example: a nanoTime ending in 123456789 gives al56789; Math.abs covers a negative
        // nanoTime, so each test most likely gets an id the back end has not seen.
        login("al" + Math.abs(System.nanoTime() % 100000), "13800000000");
    }

    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // Up to 100 rounds of 100 ms sleep followed by a main looper idle, about ten seconds, then
        // a final check that fails the test; the sleep lets worker threads finish and the idle
        // runs what they posted.
        for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    private static void login(String id, String phone) {
        // The back end holds the bare id, while the app's preferences hold the full address
        // id@serverHost and the same pw-prefixed password.
        BackendServer.addAccount(id, "pw" + id, phone);
        WeweApplication.getSpfModePrivate().edit().putString("account_username", id + "@" + WeweApplication.serverHost).putString("account_password", "pw" + id)
                .putString("local_phone", phone).commit();
    }

    private <T extends Activity> T open(Class<T> c) {
        // The activity is already resumed and laid out when it is returned, so views can be found
        // and tapped at once.
        return Robolectric.buildActivity(c).setup().get();
    }

    private LinphoneManager linphone() {
        // Destroying first keeps a manager or core from an earlier test out of this one.
        LinphoneManager.destroy();
        LinphoneManager lm = LinphoneManager.createAndStart(app);
        try { Thread.sleep(600); } catch (InterruptedException e) {} // the SIP stand-in registers 300 ms in
        return lm;
    }

    /** Phone contacts provider: one contact "Zhang San" with 13912345678. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The cursor's columns are exactly the projection the app asks for, so each added row
            // must have one value per projected column or addRow throws.
            MatrixCursor c = new MatrixCursor(p);
            // A query on the contacts table returns the single contact with id 1 and its lookup
            // key; any other path without a match returns an empty cursor.
            if (u.getPath().startsWith("/contacts")) c.addRow(new Object[]{1, "Zhang San", "k1"});
            else if (u.getPath().startsWith("/data") && a != null && "1".equals(a[0])) c.addRow(new Object[]{"139 1234 5678"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void homeShowsDialTabAndSwitchesToMine() throws Exception {
        Home_Activity home = open(Home_Activity.class);
        // Each key's id is looked up by the name keyboard_number_ followed by the digit.
        for (char ch : "13800101234".toCharArray()) tap(home.findViewById(home.getResources().getIdentifier("keyboard_number_" + ch, "id", home.getPackageName())));
        assertEquals("13800101234", ((TextView) home.findViewById(R.id.inputPhone)).getText().toString()); // every key on the default screen
        // Clears the typed number before the tab switch so it does not carry over into later
        // steps.
        tap(home.findViewById(R.id.clear_text));
        click(home.findViewById(R.id.tab_mine));
        assertTrue(home.findViewById(R.id.tv_user_number).isShown());
        assertFalse(home.findViewById(R.id.inputPhone).isShown());
        click(home.findViewById(R.id.tab_contact));
        // The contacts tab hands off to the platform contacts list by its content address instead
        // of opening an in-app screen.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void dialPlacesSipCallThroughStandInAndHangsUp() throws Exception {
        login("al100", "13800000100");
        // call_set_flag is set to 1 here; the dialog test below uses 0, the ask-each-time setting.
        WeweApplication.getSpfDafault().edit().putInt("call_set_flag", 1).commit();
        // Robolectric denies dangerous permissions until they are granted, and the call path needs
        // audio recording.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LinphoneManager lm = linphone();
        Home_Activity home = open(Home_Activity.class);
        // no minutes: the balance tip's "continue" is refused by invite, no call screen
        lm.newOutgoingCall("13912345678", home);
        // The new account has no minutes, so a balance tip comes up instead of a call.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The tip's continue button carries the dialog_cancel id, as dialogWords shows in the
        // dialog test below.
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        shadowOf(Looper.getMainLooper()).idle();
        // No SIP call is active, and the manager still reports that it is ready for a new call.
        assertFalse(LinphoneManager.getCallPstn());
        assertTrue(lm.isNewCall(home));
        // sign in through the web bridge: 5 minutes, then the call goes through
        WebActivity w = open(WebActivity.class);
        // signType is called on a bridge built directly, with no page loaded, so only its back end
        // request is tested; the back end then credits five minutes.
        new ForJs(w, new WebView(w), w).signType(1);
        waitFor(() -> BackendServer.minutes("al100") == 5);
        // Clears the earlier tip so the next wait sees only the dialog raised by this dial.
        ShadowDialog.reset();
        for (char ch : "13912345678".toCharArray()) tap(home.findViewById(home.getResources().getIdentifier("keyboard_number_" + ch, "id", home.getPackageName())));
        click(home.findViewById(R.id.tab_call));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        // getCallPstn turns true once the call has been placed.
        waitFor(LinphoneManager::getCallPstn);
        // The call screen is started through the application context, so it is read from the
        // application's shadow.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallScreen.class.getName(), screen.getComponent().getClassName());
        assertEquals("13912345678", lm.getCurrentCallInfo().getPhoneNumber());
        sdkCore.hangUp();
        // hangUp has to bring getCallPstn back to false before the blocked-call check starts.
        waitFor(() -> !LinphoneManager.getCallPstn());
        // a blocked call after the finished one dials again instead of reopening a dead call screen
        CallerInfo blocked = CallerInfo.getCallerInfo(app, "13912345678", null);
        // A caller with zero minutes left makes invite refuse the call.
        blocked.setRemainMinutes(0);
        lm.invite("D13912345678", blocked);
        // After the refused invite the manager is again ready for a new call, instead of pointing
        // at the call that ended.
        assertTrue(lm.isNewCall(home));
    }

    /** The dialog shown last: its message and button texts, as a user reads them. */
    private static String[] dialogWords() {
        // The dialog must contain all three ids; any one missing makes findViewById return null
        // and the getText call throw.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        String[] w = new String[3];
        int[] ids = { R.id.dialog_message, R.id.dialog_ok, R.id.dialog_cancel };
        for (int i = 0; i < 3; i++) w[i] = ((TextView) d.findViewById(ids[i])).getText().toString();
        return w;
    }

    @Test
    public void callDialogsSayWhatTheyDoAndLeadToCallBack() throws Exception {
        login("al102", "13800000102");
        WeweApplication.getSpfDafault().edit().putInt("call_set_flag", 0).commit(); // ask each time
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        linphone();
        Home_Activity home = open(Home_Activity.class);
        for (char ch : "13912345678".toCharArray()) tap(home.findViewById(home.getResources().getIdentifier("keyboard_number_" + ch, "id", home.getPackageName())));
        click(home.findViewById(R.id.tab_call));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The first dialog shows the number and the two ways of calling; the button with the
        // dialog_cancel id leads on to the balance tip.
        assertArrayEquals(new String[] { "13912345678", "直拨", "回拨" }, dialogWords());
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        // The message id is checked first because a dialog between the two may not have it; then
        // the wait is for the tip that shows the caller's own number.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null
                && dialogWords()[0].equals("主叫显示 13800000102"));
        assertArrayEquals(new String[] { "主叫显示 13800000102", "充值", "继续拨打" }, dialogWords()); // few minutes left
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel));
        // The third dialog's message is the callback_tips string.
        waitFor(() -> dialogWords()[0].equals(app.getString(R.string.callback_tips)));
        assertArrayEquals(new String[] { app.getString(R.string.callback_tips), "确定", "取消" }, dialogWords());
        // The OK button opens CallBackActivity; the loop skips any other starts recorded before
        // it.
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null && !i.getComponent().getClassName().endsWith("CallBackActivity")) ;
        // If no CallBackActivity was started, the loop ends with i null and this line throws.
        assertEquals("13912345678", i.getStringExtra("callback_phone"));
    }

    @Test
    public void malformedNumberIsNotDialled() {
        login("al101", "13800000101");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A two-digit number is not a valid dial target, so no call is placed and no screen is
        // started.
        linphone().newOutgoingCall("12", open(Home_Activity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LinphoneManager.getCallPstn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callScreenWithNoCallCloses() {
        // With no current call info, CallScreen closes itself during setup.
        linphone().setCurrentCallInfo(null);
        ActivityController<CallScreen> c = Robolectric.buildActivity(CallScreen.class).setup();
        assertTrue(c.get().isFinishing());
        // Destroying the controller ends the activity's lifecycle so it does not leak into later
        // tests.
        c.destroy();
    }

    @Test
    public void callScreenErrorFromWorkerThreadShowsCallEnded() throws Exception {
        CallerInfo info = CallerInfo.getCallerInfo(app, "13912345678", null);
        info.setRemainMinutes(5);
        linphone().setCurrentCallInfo(info);
        CallScreen s = open(CallScreen.class);
        // error() is called off the main thread and joined; the view change has to arrive through
        // the main looper, which waitFor idles.
        Thread t = new Thread(s::error);
        t.start();
        t.join();
        waitFor(() -> s.findViewById(R.id.call_end_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void speedDialSlotSetFromContactAndCleared() throws Exception {
        OneTouchDialingActivity a = open(OneTouchDialingActivity.class);
        GridView g = a.findViewById(R.id.grid_view_num);
        // The speed-dial grid always has nine slots.
        assertEquals(9, g.getAdapter().getCount());
        Tap.tap(g.getChildAt(0).findViewById(R.id.rl_item));
        // Item 0 of the slot menu picks a contact and item 1 clears the slot, as used further
        // down.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactsChoiceActivity.class.getName(), pick.getComponent().getClassName());
        // The chooser's result is delivered as if the user picked a contact, and the slot is then
        // read back from DataSave.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "Li").putExtra("number", "13700000000"));
        List<OneKeyNumber> l = new DataSave(a, WeweApplication.OneKey_List_name).getDataList(WeweApplication.OneKey_List_name, OneKeyNumber.class);
        assertEquals("13700000000", l.get(0).getContactPhone());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        linphone();
        Home_Activity home = open(Home_Activity.class);
        ShadowDialog.reset();
        // A long press on key 1 fills in slot 0's number and raises the call dialog for it.
        home.findViewById(R.id.keyboard_number_1).performLongClick();
        assertEquals("13700000000", ((TextView) home.findViewById(R.id.inputPhone)).getText().toString());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogWords()[0].contains("13700000000"));
        // g belongs to the first screen, which is still set up, so its slot 0 is cleared there.
        Tap.tap(g.getChildAt(0).findViewById(R.id.rl_item));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        l = new DataSave(a, WeweApplication.OneKey_List_name).getDataList(WeweApplication.OneKey_List_name, OneKeyNumber.class);
        assertEquals("", l.get(0).getContactPhone());
        // The later recreate() stands in for the turn: a new instance gets the chooser result and
        // must still know that slot 2 was the one picked.
        ActivityController<OneTouchDialingActivity> c = Robolectric.buildActivity(OneTouchDialingActivity.class).setup(); // turned while the contact chooser is open
        Tap.tap(((GridView) c.get().findViewById(R.id.grid_view_num)).getChildAt(2).findViewById(R.id.rl_item));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pick = shadowOf(c.get()).getNextStartedActivity();
        c.recreate();
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "Wang").putExtra("number", "13700000003"));
        l = new DataSave(a, WeweApplication.OneKey_List_name).getDataList(WeweApplication.OneKey_List_name, OneKeyNumber.class);
        assertEquals("13700000003", l.get(2).getContactPhone());
    }

    @Test
    public void t9SearchFindsContactByNameAndNumber() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Resetting the singleton makes getInstance load contacts again from this test's provider.
        org.robolectric.util.ReflectionHelpers.setStaticField(ContactsUtils.class, "instance", null); // loads this provider's contacts, whatever an earlier test typed
        ContactsUtils cu = ContactsUtils.getInstance();
        // Loading runs in the background, so the search is repeated each round until it finds the
        // single contact.
        waitFor(() -> {
            // On a phone keypad 9, 4 and 2 carry the first three letters of the contact's name, so
            // this is a name match (type 1).
            cu.parseT9InputSearchContacts("942");
            return cu.getSearchContacts().size() == 1;
        });
        Contact c = cu.getSearchContacts().get(0);
        assertEquals(1, c.getType());
        assertEquals("13912345678", c.getNumber());
        // 345 appears inside 13912345678, so this is a number match (type 2); 000 matches neither.
        cu.parseT9InputSearchContacts("345");
        assertEquals(2, cu.getSearchContacts().get(0).getType());
        cu.parseT9InputSearchContacts("000");
        assertTrue(cu.getSearchContacts().isEmpty());
    }

    @Test
    public void dialPadLoadsKeySoundSetting() throws Exception {
        // The key-sound choice is stored as a string; Dial_Fragment keeps it in a private field,
        // which is read through reflection.
        WeweApplication.getSpfDafault().edit().putString("musicNowNum", "系统").commit();
        Home_Activity home = open(Home_Activity.class);
        java.lang.reflect.Field f = Dial_Fragment.class.getDeclaredField("testMusic");
        f.setAccessible(true);
        Dial_Fragment d = null;
        // Takes the last Dial_Fragment found; if there is none, d stays null and reading the
        // instance field throws.
        for (android.app.Fragment x : home.getFragmentManager().getFragments()) if (x instanceof Dial_Fragment) d = (Dial_Fragment) x;
        assertEquals("系统", f.get(d));
    }

    @Test
    public void mineTabShowsPhoneAndBalanceOfAccountSignedInThroughLogin() throws Exception {
        // The back end stores StringUtil.digest of a fixed prefix followed by pw2, so the sign-in
        // passes only if the typed password is sent in that digested form.
        BackendServer.addAccount("al102", myobfuscated.StringUtil.digest("PASSWORD_SALT_PLACEHOLDER" + "pw2"), "13800000102");
        com.galtedex.wewe.ui.LoginActivity in = open(com.galtedex.wewe.ui.LoginActivity.class);
        ((TextView) in.findViewById(R.id.login_account)).setText("al102");
        ((TextView) in.findViewById(R.id.login_password)).setText("pw2");
        Tap.tap(in.findViewById(R.id.login_btn));
        // LoginActivity finishes once the sign-in succeeds.
        waitFor(in::isFinishing);
        Home_Activity home = open(Home_Activity.class);
        click(home.findViewById(R.id.tab_mine));
        assertEquals("13800000102", ((TextView) home.findViewById(R.id.tv_user_number)).getText().toString());
        // The balance arrives later from the back end, so it is waited for; the phone number and
        // the minutes are checked straight away.
        waitFor(() -> "0.00".equals(((TextView) home.findViewById(R.id.tv_we_coin_number)).getText().toString()));
        assertEquals("100", ((TextView) home.findViewById(R.id.tv_minutes_number)).getText().toString());
    }

    @Test
    public void sipIdentityCarriesTheBareAccountId() {
        login("al107", "13800000107");
        linphone();
        Object core = org.robolectric.util.ReflectionHelpers.getStaticField(sdkCore.class, "linphoneCore");
        Object config = ((org.linphone.core.LinphoneCore) core).getDefaultProxyConfig();
        // The identity is the phone, an underscore and the password, then the bare account id on
        // SIP_FAST_SERVER, without the @serverHost the preferences store.
        assertEquals("13800000107_pwal107<sip:al107@" + WeweApplication.SIP_FAST_SERVER + ">", org.robolectric.util.ReflectionHelpers.getField(config, "identity"));
    }

    @Test
    public void englishMineRowsReadAndOpenServedPages() throws Exception {
        // The app reads this saved language when the activity is built, so the rows are expected
        // in English.
        WeweApplication.getSpfDafault().edit().putString("language", "en").commit();
        Home_Activity home = open(Home_Activity.class);
        click(home.findViewById(R.id.tab_mine));
        TextView row1 = home.findViewById(R.id.tv_item1_text);
        waitFor(() -> "Recharge".equals(row1.getText().toString()));
        assertEquals("Invite friends", ((TextView) home.findViewById(R.id.tv_item3_text)).getText().toString());
        click(home.findViewById(R.id.ll_item1));
        // The recharge row opens WebActivity through the application context; the loop skips other
        // starts recorded before it.
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null && !WebActivity.class.getName().equals(i.getComponent().getClassName())) ;
        // The page is served by the local back end, with plat=0 as the first query parameter.
        assertTrue(i.getStringExtra("URL").startsWith("http://" + System.getProperty("wewe.host") + "/pay/recharge.html?plat=0&"));
    }

    @Test
    public void themeColourAndTextSizeSaved() {
        ThemeColorActivity t = open(ThemeColorActivity.class);
        ListView l = t.findViewById(R.id.list);
        // performItemClick takes no view, position 2 and id 2; the chosen position is saved as
        // colorPrimary.
        l.performItemClick(null, 2, 2);
        assertEquals(2, WeweApplication.getSpfDafault().getInt("colorPrimary", 0));
        // Position 3 in the text size list is expected to set a font scale of 1.3.
        TextSizeActivity s = open(TextSizeActivity.class);
        ((ListView) s.findViewById(R.id.list)).performItemClick(null, 3, 3);
        assertEquals(1.3f, WeweApplication.getInstance().getFontScale(), 0.001);
        PersonalSettingActivity p = open(PersonalSettingActivity.class);
        // The personal settings screen shows the colour list's item at position 2 as the current
        // theme.
        assertEquals(l.getItemAtPosition(2), ((TextView) p.findViewById(R.id.tv_item3_text2)).getText().toString());
    }

    @Test
    public void settingsMenuOpensProfileAndPersonalScreens() throws Exception {
        SettingActivity st = open(SettingActivity.class);
        // tap is enough here because each row is pressed once on a new activity; the later screens
        // use click.
        tap(st.findViewById(R.id.ll_item1));
        assertEquals(MyInfoActivity.class.getName(), shadowOf(st).getNextStartedActivity().getComponent().getClassName());
        tap(st.findViewById(R.id.ll_item2));
        assertEquals(PersonalSettingActivity.class.getName(), shadowOf(st).getNextStartedActivity().getComponent().getClassName());
        MyInfoActivity mi = open(MyInfoActivity.class);
        click(mi.findViewById(R.id.ll_item2));
        assertEquals(MyInfoNextActivity.class.getName(), shadowOf(mi).getNextStartedActivity().getComponent().getClassName());
        MyInfoNextActivity mn = open(MyInfoNextActivity.class);
        click(mn.findViewById(R.id.ll_item2));
        // The second row of MyInfoNextActivity opens a web page whose URL contains zxAccount.html.
        assertTrue(shadowOf(mn).getNextStartedActivity().getStringExtra("URL").contains("zxAccount.html"));
    }

    @Test
    public void signInTwiceIsRefused() throws Exception {
        login("al103", "13800000103");
        WebActivity w = open(WebActivity.class);
        ForJs js = new ForJs(w, new WebView(w), w);
        js.signType(1);
        waitFor(() -> BackendServer.minutes("al103") == 5);
        js.signType(1);
        // The half-second wait plus an idle gives any late credit time to arrive, so an unchanged
        // five really means the second sign-in was refused.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, BackendServer.minutes("al103"));
    }

    @Test
    public void cloudContactsBackedUpAndRestored() throws Exception {
        login("al106", "13800000106");
        // The contacts provider from ContactsJobsTest backs the phone's contacts here.
        Robolectric.setupContentProvider(ContactsJobsTest.PhoneContacts.class, ContactsContract.AUTHORITY);
        android.content.ContentResolver cr = app.getContentResolver();
        // The number is saved with spaces; the match at the end compares it without them.
        myobfuscated.DatabaseHelper.saveContact(app, "Zhang San", "139 1234 5678");
        CloudContactsActivity a = open(CloudContactsActivity.class);
        TextView status = a.findViewById(R.id.tv_title);
        ListView l = a.findViewById(R.id.list);
        // Backing up lists one cloud entry, and the status text includes the count.
        click(a.findViewById(R.id.ll_item1));
        waitFor(() -> l.getCount() == 1);
        assertTrue(status.getText().toString().contains("1"));
        // Restoring while the contact still has its number adds none (0); after the phone rows are
        // deleted, the same restore adds one (1).
        l.performItemClick(null, 0, 0);
        waitFor(() -> a.getString(R.string.contacts_restored, 0).equals(status.getText().toString()));
        cr.delete(ContactsContract.Data.CONTENT_URI, "mimetype=?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        l.performItemClick(null, 0, 0); // the numbers go back on the contact of that name, not on a second one
        waitFor(() -> a.getString(R.string.contacts_restored, 1).equals(status.getText().toString()));
        // Only one contact of that name remains after the restore.
        try (Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "display_name=?", new String[]{"Zhang San"}, null)) {
            assertEquals(1, c.getCount());
        }
        assertTrue(new com.alsavo.wecall.uitls.SyncUtil(a).compareIsSameContacts("Zhang San", "13912345678"));
    }

    @Test
    public void cloudContactsRefusedForUnknownAccount() throws Exception {
        // The back end does not know this account, so the backup is refused and the list stays
        // empty.
        WeweApplication.getSpfModePrivate().edit().putString("account_username", "nobody").commit();
        Robolectric.setupContentProvider(ContactsJobsTest.PhoneContacts.class, ContactsContract.AUTHORITY);
        CloudContactsActivity a = open(CloudContactsActivity.class);
        TextView status = a.findViewById(R.id.tv_title);
        click(a.findViewById(R.id.ll_item1));
        waitFor(() -> "账户不存在".equals(status.getText().toString()));
        assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());
    }

    @Test
    public void loadNumberServiceFillsNumbers() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contact c = new Contact();
        c.setContactId(1);
        c.setName("Zhang San");
        List<Contact> l = new ArrayList<>();
        l.add(c);
        // Saves a list with one contact that has an id and no numbers; the service fills the
        // numbers in from the provider.
        WeweApplication.getSpfModePrivate().edit().putString("sp_number", new com.google.gson.Gson().toJson(l)).commit();
        List<Object> got = new ArrayList<>();
        // The callback gets the Bundle the service hands back, with the filled list under the key
        // list.
        LoadNumberService.setData(b -> got.add(b.getSerializable("list")));
        // handleIntent runs the intent service on the test thread, so got is filled when it
        // returns.
        Robolectric.buildIntentService(LoadNumberService.class, new Intent().putExtra("loadNumber", "loadNumber")).handleIntent();
        assertEquals("13912345678", ((List<Contact>) got.get(0)).get(0).getNumberList().get(0));
    }

    /** Call log provider over an in-memory table. */
    public static class Calls extends ContentProvider {
        android.database.sqlite.SQLiteDatabase db;
        public boolean onCreate() {
            // create(null) opens an in-memory database that lives only as long as this provider.
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table calls(_id integer primary key, number, name, date, duration, type)");
            return true;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("calls", p, s, a, null, null, o); }
        public String getType(Uri u) { return null; }
        /**
         * The new row id is appended to the caller's URI, the way the platform's call log returns
         * inserts.
         */
        public Uri insert(Uri u, ContentValues v) { return android.content.ContentUris.withAppendedId(u, db.insert("calls", null, v)); }
        public int delete(Uri u, String s, String[] a) { return db.delete("calls", s, a); }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private CallScreen placeCall(LinphoneManager lm) {
        CallerInfo info = CallerInfo.getCallerInfo(app, "13912345678", null);
        info.setRemainMinutes(5);
        // The call info has to be set before CallScreen opens, or the screen closes at once, as
        // callScreenWithNoCallCloses shows.
        lm.setCurrentCallInfo(info);
        CallScreen s = open(CallScreen.class);
        // Uses the same D-prefixed dial string as the blocked-call step above; with five minutes
        // left the call starts at once.
        lm.invite("D13912345678", info);
        assertTrue(LinphoneManager.getCallPstn());
        return s;
    }

    @Test
    public void callRingsThenConnectsAndHangUpIsLogged() throws Exception {
        Robolectric.setupContentProvider(Calls.class, android.provider.CallLog.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // A sixty-second medium keeps the ringback playing until the app stops it; the listener
        // collects each player's shadow as it is created.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(sp));
        LinphoneManager lm = linphone();
        Home_Activity home = open(Home_Activity.class);
        ListView log = home.findViewById(R.id.callList);
        CallScreen s = placeCall(lm);
        // The ringback has to start first; when the call connects, waitingLayout hides and the
        // player is expected to have ended.
        waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        waitFor(() -> s.findViewById(R.id.waitingLayout).getVisibility() == View.GONE);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // No call log entry exists while the call is live.
        assertEquals(0, log.getCount());
        s.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // the shown window, as the platform tells it: the timer runs
        // The two idleFor calls advance 4.5 seconds of looper time between connect and the end
        // button; the logged duration asserted below is 4.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        click(s.findViewById(R.id.call_show_keyboard));
        Tap.tap(s.findViewById(R.id.keyboard_dtmf).findViewWithTag("5")); // the keypad hides the timer
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        click(s.findViewById(R.id.call_end));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(s.isFinishing());
        waitFor(() -> !LinphoneManager.getCallPstn() && log.getCount() == 1);
        try (Cursor c = app.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            // The column is looked up by name because the app's insert decides the column order.
            assertEquals(4, c.getInt(c.getColumnIndex("duration"))); // the call's length in seconds
        }
    }

    @Test
    public void sipCallKeysSendAndShowTheirDigits() throws Exception {
        CallScreen s = placeCall(linphone());
        waitFor(() -> s.findViewById(R.id.waitingLayout).getVisibility() == View.GONE); // connected
        click(s.findViewById(R.id.call_show_keyboard));
        View pad = s.findViewById(R.id.keyboard_dtmf);
        for (String k : new String[] { "5", "#" }) Tap.tap(pad.findViewWithTag(k));
        // The typed keys show in inputText in the order pressed.
        assertEquals("5#", ((TextView) s.findViewById(R.id.inputText)).getText().toString());
        org.linphone.core.LinphoneCore core = org.robolectric.util.ReflectionHelpers.getStaticField(sdkCore.class, "linphoneCore");
        // The core's current call keeps the tones it was sent in a field named dtmfs, read here
        // through reflection.
        assertEquals("5#", org.robolectric.util.ReflectionHelpers.getField(core.getCurrentCall(), "dtmfs").toString()); // what the SIP stand-in's call got
        sdkCore.hangUp();
    }

    @Test
    public void callBackButtonHandsTheCallToCallBackScreen() throws Exception {
        LinphoneManager lm = linphone();
        Home_Activity home = open(Home_Activity.class);
        CallScreen s = placeCall(lm);
        ShadowDialog.reset();
        // The call-back button asks first; confirming hands the number to CallBackActivity and
        // closes the call screen.
        click(s.findViewById(R.id.call_callback_layout));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
        shadowOf(Looper.getMainLooper()).idle();
        // The hand-off is started through the application context, so the loop searches the
        // application's shadow for it.
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null && !i.getComponent().getClassName().endsWith("CallBackActivity")) ;
        assertEquals("13912345678", i.getStringExtra("callback_phone"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void languageChosenFromListOrSearchIsSaved() {
        LanguageActivity a = open(LanguageActivity.class);
        androidx.recyclerview.widget.RecyclerView r = a.findViewById(R.id.recyclerView);
        // The third row is English; picking it saves en and closes the list.
        Tap.tap(r.getChildAt(2));
        assertEquals("en", WeweApplication.getSpfDafault().getString("language", ""));
        assertTrue(a.isFinishing());
        assertEquals("English", ((TextView) open(PersonalSettingActivity.class).findViewById(R.id.tv_item1_text2)).getText().toString());
        a = open(LanguageActivity.class);
        ((android.widget.EditText) a.findViewById(R.id.search_et)).setText("简体");
        // The search text leaves exactly one entry in the search list, and picking it saves zh.
        androidx.recyclerview.widget.RecyclerView sr = a.findViewById(R.id.searchRecyclerView);
        assertEquals(1, sr.getAdapter().getItemCount());
        // The idle lets the search list lay out its child before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Tap.tap(sr.getChildAt(0));
        assertEquals("zh", WeweApplication.getSpfDafault().getString("language", ""));
    }

    @Test
    public void callBackgroundPickedIsShownOnCallScreen() {
        CallBgActivity a = open(CallBgActivity.class);
        androidx.recyclerview.widget.RecyclerView r = a.findViewById(R.id.recyclerView_bg);
        // The first tap on slot 0 opens a picture picker; after the bitmap comes back, the second
        // tap marks that picture as chosen.
        Tap.tap(r.getChildAt(0));
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(30, 40, android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        Tap.tap(r.getChildAt(0));
        assertTrue(WeweApplication.dataSave.getDataList("callBgData", com.alsavo.wecall.model.PictureModel.class).get(0).isChecked());
        CallerInfo info = CallerInfo.getCallerInfo(app, "13912345678", null);
        linphone().setCurrentCallInfo(info);
        CallScreen s = open(CallScreen.class);
        // A chosen background is drawn with a colour filter on the call screen's image.
        assertNotNull(((android.widget.ImageView) s.findViewById(R.id.iv_bg)).getColorFilter());
    }

    private static String user(String id) throws Exception {
        try (java.util.Scanner sc = new java.util.Scanner(new java.net.URL("http://" + System.getProperty("wewe.host") + "/api/Users/GetUser?userId=" + id).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole response one token.
            return sc.useDelimiter("\\A").next();
        }
    }

    @Test
    public void mineTabEditsNameAndAvatar() throws Exception {
        login("al105", "13800000105");
        Home_Activity home = open(Home_Activity.class);
        click(home.findViewById(R.id.tab_mine));
        TextView name = home.findViewById(R.id.tv_user_name);
        click(name);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming an empty name only shows the input_name_nikename toast; the dialog stays open
        // for the real name.
        Tap.tap(d.findViewById(R.id.dialog_edit_confirm_btn));
        assertEquals(home.getString(R.string.input_name_nikename), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) d.findViewById(R.id.new_name)).setText("Lily");
        Tap.tap(d.findViewById(R.id.dialog_edit_confirm_btn));
        waitFor(() -> "Lily".equals(name.getText().toString()));
        click(home.findViewById(R.id.ci_user_header));
        // Item 1 of the avatar menu opens a picker; a 30×30 bitmap is returned as its result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(30, 30, android.graphics.Bitmap.Config.ARGB_8888)));
        waitFor(() -> {
            // The back end's user record is polled until it holds a base64 PNG data URL; a failed
            // fetch counts as not yet.
            try { return user("al105").contains("data:image/png;base64,"); } catch (Exception e) { return false; }
        });
    }

    @Test
    public void mineTabSurvivesRefusedAccountAndReportsFailedEdit() throws Exception {
        // An account the back end refuses, with a local phone set, so the Mine tab still has
        // something to show.
        WeweApplication.getSpfModePrivate().edit().putString("account_username", "nobody").putString("local_phone", "13800000199").commit();
        Home_Activity home = open(Home_Activity.class);
        click(home.findViewById(R.id.tab_mine));
        // The wait and idle let the refused profile load finish before the name is edited.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        click(home.findViewById(R.id.tv_user_name));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.new_name)).setText("Lily");
        Tap.tap(d.findViewById(R.id.dialog_edit_confirm_btn));
        // The failed save is reported in an alert dialog whose message is modify_fail.
        waitFor(() -> home.getString(R.string.modify_fail).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void webPageSharesBySmsAndWeChat() throws Exception {
        WebActivity w = open(WebActivity.class);
        // The bridge is taken from the web view, where the page reaches it under the name android.
        ForJs js = (ForJs) shadowOf((WebView) w.findViewById(R.id.web_message)).getJavascriptInterface("android");
        // Share type 4 starts an SMS whose body is the text followed by the link.
        js.share("4", "http://127.0.0.1/s.html", "Try it ");
        Intent sms = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Try it http://127.0.0.1/s.html", sms.getStringExtra("sms_body"));
        // Share type 1 only shows the install_wechat_notice toast while no package of that name is
        // installed; once it is installed, an activity of that package starts.
        js.share("1", "http://127.0.0.1/s.html", "Try it ");
        assertEquals(w.getString(R.string.install_wechat_notice), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(wx);
        js.share("1", "http://127.0.0.1/s.html", "Try it ");
        Intent wi = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", wi.getComponent().getPackageName());
        // the page's file input answered from the camera: the camera app writes through a content address
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // each test has its own storage folder here, while the file provider keeps the first one it saw
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // The file chooser callback is a no-op because only the camera intent it leads to is
        // checked.
        WebView web = w.findViewById(R.id.web_message);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> { }, null);
        Tap.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera));
        Intent camera = shadowOf(w).getNextStartedActivity();
        // The camera output is passed as a content address, not a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    public static class NetEvents {
        /**
         * Records isConnected from each event, in the order received.
         */
        final List<Boolean> seen = new ArrayList<>();
        @Subscribe
        public void on(NetWorkChangeEvent e) { seen.add(e.isConnected); }
    }

    @Test
    public void networkReceiverPostsState() {
        NetEvents n = new NetEvents();
        EventBus.getDefault().register(n);
        // onReceive is called directly, and one broadcast must post exactly one event;
        // unregistering before the check keeps later posts out.
        new NetBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        EventBus.getDefault().unregister(n);
        assertEquals(1, n.seen.size());
    }
}
