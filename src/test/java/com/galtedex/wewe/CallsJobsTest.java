/*
 * Drives the app's calling features end to end under Robolectric, against the local back end from
 * BackendServer and, for app-to-app calls, an XMPP server named by the wewe.xmpp system property.
 * setUp gives each test a local phone number, a fresh DatabaseHelper in HandlerUtil.dbUtil, an
 * in-memory call log and a paused choreographer. Helpers set the call style, dial through
 * CallManager, open screens at the lifecycle stage needed and poll with waitFor while moving the
 * main looper. Sign-in tests keep the service and peer in fields so tearDown can hang up and
 * release them.
 */
package com.galtedex.wewe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.model.FixedDialingNumber;
import com.galtedex.wewe.ui.*;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.InitValidateService;
import com.galtedex.wewe.services.XmppConnectionAdapter;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewesdk.sdkCore;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import myobfuscated.CallManager;
import myobfuscated.DatabaseHelper;
import myobfuscated.FixedDialingStore;
import myobfuscated.GroupCallInfo;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smackx.jingle.JingleSession;
import org.jivesoftware.smackx.jingle.JingleSessionRequest;
import org.jivesoftware.smackx.packet.Jingle;
import org.jivesoftware.smackx.jingle.JingleManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Issue 9 jobs: dialling in each style, in-call and incoming screens, call-back, conference, logs, settings. */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {
    /**
     * Reset for every test in setUp: the Robolectric application and its default shared
     * preferences.
     */
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before each test, so every test can reach the back end whether or not it signs in.
        BackendServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // login() ties its back-end accounts to this same number, and the conference test expects
        // it as the group's first member.
        prefs.edit().putString("local_phone", "13900000001").commit();
        // Every media source reports a 1000 ms length and no preparation delay, so ringtones and
        // record playback can start without real audio files.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource d) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Screens reach the database through this static field, so what they write is what the
        // assertions read.
        HandlerUtil.dbUtil = new DatabaseHelper(app).open();
        // Writes the app makes to CallLog.Calls.CONTENT_URI land in CallLogProvider's table
        // through this registration.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ShadowChoreographer.setPaused(true); // frames only as the clock moves: the call screen's animations never end
    }

    /**
     * Set only by tests that sign in; tearDown checks each for null.
     */
    ServiceController<IMService> service;
    XMPPConnection peer;

    @After
    public void tearDown() throws Exception {
        // Up to 50 rounds of hangUp 100 ms apart, about five seconds, so a call a failed test left
        // live does not carry CallManager's in-call state into the next test.
        for (int i = 0; i < 50 && CallManager.isInCall(); i++) {
            sdkCore.hangUp();
            Thread.sleep(100);
        }
        if (service != null) service.destroy();
        if (peer != null) peer.disconnect();
    }

    /** The phone's call log, which the platform keeps: a plain table the host gives the test. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Each provider instance has its own database.
         */
        SQLiteDatabase db;
        public boolean onCreate() {
            // create(null) makes a database with no file behind it, so rows never outlive the
            // provider.
            db = SQLiteDatabase.create(null);
            // Column names follow CallLog.Calls; number and name have no declared type, so SQLite
            // keeps whatever value it is given.
            db.execSQL("create table calls(_id integer primary key, number, name, type integer, date integer, duration integer, new integer)");
            return true;
        }
        /**
         * The Uri is ignored here and in the other operations: everything goes to the one calls
         * table, with no grouping.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("calls", p, s, a, null, null, o); }
        /**
         * Returns the new row id appended to the request Uri; SQLiteDatabase.insert gives -1 on
         * failure, which is appended the same way.
         */
        public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, db.insert("calls", null, v)); }
        public int update(Uri u, ContentValues v, String s, String[] a) { return db.update("calls", v, s, a); }
        public int delete(Uri u, String s, String[] a) { return db.delete("calls", s, a); }
        public String getType(Uri u) { return null; }
    }

    /**
     * Counts call log rows with exactly this number and type, e.g. logged("13800000002",
     * OUTGOING_TYPE). The type is bound as text, and the column's integer affinity converts it for
     * the comparison.
     */
    int logged(String number, int type) {
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number=? and type=?", new String[] { number, "" + type }, null)) {
            return c.getCount();
        }
    }

    /**
     * Moves the main looper's clock ahead by whole seconds and runs every task that falls due,
     * such as delayed finishes and timers.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Waits up to 40 s of the clock, however busy the machine (the round trips through prosody included). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Each round tests the condition first and stops as soon as it holds. ok keeps the last
        // result, so the assertion fails only when 40 s of wall clock pass without success.
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end && !(ok = done.getAsBoolean()); ) {
            // Each round runs main-thread work posted by network threads, then gives those threads
            // 50 ms of real time. The looper clock therefore moves slowly: at most about 800
            // rounds of 20 ms, roughly 16 s of looper time in the 40 s.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(ok);
    }

    /**
     * Creates a back-end account bound to the local phone and saves its credentials. The user name
     * is qualified with WeweApplication.serverHost, so "81004" becomes "81004@" plus that host.
     */
    void login(String id, String pwd) {
        BackendServer.addAccount(id, pwd, "13900000001");
        prefs.edit().putString("account_username", id + "@" + WeweApplication.serverHost).putString("account_password", pwd).commit();
    }

    /**
     * call_set_flag chooses how CallManager.dial places the call. Here 0 opens the chooser, 1
     * CallScreen for a direct call, 2 CallBackActivity and 3 an app call. Returns the started
     * intent, or null if dial started nothing.
     */
    Intent dialWithStyle(int style, String number) {
        prefs.edit().putInt("call_set_flag", style).commit();
        CallManager.getInstance(app).dial(number, app, false);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Created and resumed but not made visible: the call screen's pulse animations never end, and a visible window would be drawn frame after frame. */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        // Stops at resume without visible(): the views exist but no window is attached, so nothing
        // is laid out or drawn.
        return Robolectric.buildActivity(c, i).create().start().postCreate(null).resume().get();
    }

    @Test
    public void directCallGoesThroughInCallScreen() throws Exception {
        login("81004", "pw4");
        WeweApplication.callConnected = false; // as a new app: no earlier test's screen left it set
        Intent i = dialWithStyle(1, "13800000002");
        assertEquals(CallScreen.class.getName(), i.getComponent().getClassName());
        CallerInfo info = CallManager.getInstance().getCallerInfo();
        assertTrue(info.isPstn());
        assertEquals("13800000002", info.getPhone());
        CallScreen s = openShown(CallScreen.class, i);
        Chronometer time = (Chronometer) s.findViewById(R.id.time_audio);
        // Before the call is answered, the chronometer shows the call session id instead of a
        // time.
        assertEquals(info.getCallSessionId(), time.getText().toString());
        // Mounted storage with free blocks registered for its directory lets the record button
        // pass its storage checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Tap.tap(s.findViewById(R.id.call_record)); // recording starts once the call is answered
        // The call counts as answered once its start time is set and the chronometer has switched
        // from the session id to a running time.
        waitFor(() -> info.getStartTime() > 0 && !time.getText().toString().equals(info.getCallSessionId()));
        // The chronometer's base is the answer time, so the shown time counts from the answer, not
        // from dialling.
        assertEquals(info.getStartTime(), time.getBase());
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d+:\\d\\d"));
        Tap.tap(s.findViewById(R.id.call_record)); // stopped: saved
        Tap.tap(s.findViewById(R.id.call_record)); // started after answer: saved at hang-up
        ImageView mute = (ImageView) s.findViewById(R.id.call_mute);
        Tap.tap(mute);
        // Mute switched on shows the call_mute_open drawable.
        assertEquals(R.drawable.call_mute_open, shadowOf(mute.getDrawable()).getCreatedFromResId());
        Tap.tap(s.findViewById(R.id.call_speaker));
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        Tap.tap(s.findViewById(R.id.call_show_keyboard));
        // One second of looper time lets the keypad open before its keys are tapped.
        idle(1);
        // Keypad keys are found by tag, and each press is appended to the name field: "5" then "#"
        // gives "5#".
        Tap.tap(s.findViewById(R.id.keyboard_dtmf).findViewWithTag("5"));
        Tap.tap(s.findViewById(R.id.keyboard_dtmf).findViewWithTag("#"));
        assertEquals("5#", ((EditText) s.findViewById(R.id.name_audio)).getText().toString());
        Tap.tap(s.findViewById(R.id.call_hangup));
        idle(1);
        assertTrue(s.isFinishing());
        waitFor(() -> !CallManager.isInCall());
        // One outgoing log entry, plus two recordings from the two saves noted at the record taps;
        // the first record listed carries the dialled number as its name.
        assertEquals(1, logged("13800000002", CallLog.Calls.OUTGOING_TYPE));
        assertEquals(2, HandlerUtil.dbUtil.queryRecords().size());
        assertEquals("13800000002", HandlerUtil.dbUtil.queryRecords().get(0).getContactName());
    }

    @Test
    public void callBackStyleOpensCallBackScreenAndLogsTheCall() {
        Intent i = dialWithStyle(2, "13800000003");
        assertEquals(CallBackActivity.class.getName(), i.getComponent().getClassName());
        // The dialled number reaches the call-back screen in the callback_called extra.
        assertEquals("13800000003", i.getStringExtra("callback_called"));
        // The call-back choice alone leaves one entry for the number, which both the log screen
        // and the detail screen list.
        CallLogActivity log = open(CallLogActivity.class, new Intent().putExtra("phone", "13800000003"));
        assertEquals(1, ((ListView) log.findViewById(R.id.call_detail_list)).getAdapter().getCount());
        // The detail screen reads its number from the upper-case "PHONE" extra, unlike the log
        // screen's "phone".
        CallDetailsActivity d = open(CallDetailsActivity.class, new Intent().putExtra("PHONE", "13800000003"));
        assertEquals("13800000003", ((TextView) d.findViewById(R.id.call_detail_call_number)).getText().toString());
        assertEquals(1, ((ListView) d.findViewById(R.id.call_detail_list)).getAdapter().getCount());
    }

    @Test
    public void askStyleOpensChooser() {
        Intent i = dialWithStyle(0, "13800000004");
        assertEquals(CallIndexActivity.class.getName(), i.getComponent().getClassName());
        // Style 0 passes the whole CallerInfo to the chooser as a parcelable under
        // callerInfoValue.
        assertEquals("13800000004", ((CallerInfo) i.getParcelableExtra("callerInfoValue")).getPhone());
    }

    @Test
    public void weweCallWithoutJingleFallsBackToDirect() {
        CallerInfo info = new CallerInfo();
        info.setPhone("13800000005");
        // This test never signs in, so the style-3 app call cannot go out and the call becomes a
        // PSTN call instead.
        CallManager.getInstance(app).startCall(3, info, app);
        assertTrue(CallManager.getInstance().getCallerInfo().isPstn());
    }

    @Test
    public void callStyleSavedAndUsedByNextCall() {
        CallStyleSettingActivity a = open(CallStyleSettingActivity.class, new Intent());
        ListView l = (ListView) a.findViewById(R.id.call_set_list_view);
        // Clicks the third row (position 2, id 2); the saved flag equals the position, and the
        // next dial follows it to CallBackActivity.
        l.performItemClick(l.getChildAt(2), 2, 2);
        assertEquals(2, prefs.getInt("call_set_flag", -1));
        CallManager.getInstance(app).dial("13800000006", app, false);
        assertEquals(CallBackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fixedNumberSwitchSavedThroughBackEnd() throws Exception {
        ShadowChoreographer.setPaused(false); // no endless animation here: frames as the looper idles, so the views are laid out
        login("81006", "pw6");
        // The first screen is fully set up so its switch can be tapped; the setting is stored only
        // after the back end answers, hence the waitFor.
        Tap.tap(Robolectric.buildActivity(CallSettingActivity.class).setup().get().findViewById(R.id.call_set_switch_btn));
        waitFor(() -> prefs.getBoolean("fixed_dialing_open", false));
        CallSettingActivity b = open(CallSettingActivity.class, new Intent());
        // A second screen reads the stored setting and shows the switch as on.
        assertEquals("已开启", ((TextView) b.findViewById(R.id.call_set_is_show_num_tv)).getText().toString());
    }

    @Test
    public void incomingCallRefusedAndOnlyWifiCountAsMissed() {
        // Two rounds: the refuse button inside the audio_incoming panel, then the only-Wi-Fi
        // button on the screen itself; each must close the screen and log one missed call.
        for (int id : new int[] { R.id.refuse, R.id.only_wifi_incoming }) {
            CallerInfo info = new CallerInfo();
            info.setPstn(false);
            info.setCaller(false);
            info.setCalleeNumber("13800000007");
            info.setCalleeName("13800000007");
            // The incoming call is set up directly as a non-PSTN call where this side is not the
            // caller, with no network involved.
            CallManager.getInstance(app).setCallerInfo(info);
            InCallActivity a = openShown(InCallActivity.class, new Intent());
            Tap.tap(id == R.id.refuse ? a.findViewById(R.id.audio_incoming).findViewById(id) : a.findViewById(id));
            assertTrue(a.isFinishing());
            idle(1);
        }
        // Both rounds count as missed: two log entries, two rows on the missed-call screen, and
        // WeweApplication.missedCount at 2.
        assertEquals(2, logged("13800000007", CallLog.Calls.MISSED_TYPE));
        MissedCallActivity m = open(MissedCallActivity.class, new Intent());
        assertEquals(2, ((ListView) m.findViewById(R.id.missed_call_listview)).getAdapter().getCount());
        assertEquals(2, WeweApplication.missedCount);
    }

    /** Signs in to prosody as 10001 through IMService, started the way the launcher starts it; the call screens can bind it. */
    XMPPConnection signIn() throws Exception {
        // A bare user name with no host part, unlike login().
        prefs.edit().putString("account_username", "10001").putString("account_password", "pass1").commit();
        // InitValidateService starts IMService through startService, which Robolectric only
        // records; the recorded intent is taken and the service is built from it.
        Robolectric.buildService(InitValidateService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent si = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(IMService.class, si).create().startCommand(0, 1);
        XmppConnectionAdapter[] x = new XmppConnectionAdapter[1];
        // signed in once the service's listeners are on the connection (a friend request is answered from then on)
        waitFor(() -> (x[0] = (XmppConnectionAdapter) service.get().getConnection()) != null && ((WeweApplication) app).isLoggedIn());
        // Later bindService calls for IMService get this same service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.galtedex.wewe", IMService.class.getName()), service.get().onBind(si));
        // The Smack connection inside the adapter, used for roster checks and as the Jingle
        // target.
        return x[0].getConnection();
    }

    /** The callee is a plain Smack client on prosody (10002, resource "peer") that answers with the stand-in's accept. */
    @Test
    public void weweCallRingsThePeerConnectsOnItsAnswerAndEndsOnBothSides() throws Exception {
        XMPPConnection own = signIn();
        peer = peer();
        // The peer accepts every subscription and asks 10001 for one, so each side sees the other
        // online before the call.
        peer.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        peer.getRoster().createEntry("10001@im.example", "First", null);
        waitFor(() -> own.getRoster().getPresence("10002@im.example").isAvailable());
        BlockingQueue<Jingle> got = new LinkedBlockingQueue<Jingle>();
        // Every Jingle packet that reaches the peer is queued, so the test can check what the app
        // sent, in order.
        peer.addPacketListener(p -> got.add((Jingle) p), new PacketTypeFilter(Jingle.class));
        // Links the dialled number to XMPP user 10002, so style 3 makes an app call to the peer
        // rather than a PSTN call.
        HandlerUtil.dbUtil.saveContact("13800000015", "10002", 1);
        Intent i = dialWithStyle(3, "13800000015");
        CallerInfo info = CallManager.getInstance().getCallerInfo();
        assertFalse(info.isPstn());
        CallScreen s = openShown(CallScreen.class, i);
        Jingle ring = got.poll(10, TimeUnit.SECONDS);
        assertEquals("session-initiate", ring.action);
        // 3.5 s of real time and 1 s of looper time pass with no answer.
        Thread.sleep(3500);
        idle(1);
        assertEquals(0, info.getStartTime()); // rings, not answered: not connected
        // The peer accepts the session-initiate it received, which the app treats as the answer.
        new JingleManager(peer).createIncomingJingleSession(new JingleSessionRequest(ring)).accept(ring, false);
        Chronometer time = (Chronometer) s.findViewById(R.id.time_audio);
        waitFor(() -> info.getStartTime() > 0 && !time.getText().toString().equals(info.getCallSessionId()));
        idle(90); // past the call timeout: the answered call goes on, free
        // Nothing more reaches the peer after the timeout: the call was neither ended nor
        // redialled.
        assertNull(got.poll(1, TimeUnit.SECONDS));
        assertFalse(info.isPstn());
        Tap.tap(s.findViewById(R.id.call_end));
        idle(1);
        // Ending the call sends session-terminate to the peer.
        assertEquals("session-terminate", got.poll(10, TimeUnit.SECONDS).action);
        assertTrue(s.isFinishing());
        assertEquals(1, logged("13800000015", CallLog.Calls.OUTGOING_TYPE));
        prefs.edit().putInt("call_set_flag", 1).commit(); // the next call from the dial pad, direct
        ShadowChoreographer.setPaused(false); // the tabs have no endless animation: frames as the looper idles
        MainTabActivity m = openShown(MainTabActivity.class, new Intent());
        // the dial pad's number reaches the tab bar from this app alone
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction("com.galtedex.wewe.intent.extra.CONCEAL_MAINTAB") && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        // The dial pad lives in the tab host's current activity; its digit keys are found by tag.
        View pad = m.getCurrentActivity().findViewById(R.id.numpad);
        for (char c : "13800000018".toCharArray()) Tap.tap(pad.findViewWithTag("" + c));
        idle(1);
        // The tab bar's audio button places a direct call to the typed number, since style 1 was
        // set above.
        Tap.tap(m.findViewById(R.id.audio));
        assertTrue(CallManager.isInCall());
        assertEquals("13800000018", CallManager.getInstance().getCallerInfo().getPhone());
    }

    /** A plain Smack client signed in as 10002 with resource "peer". */
    static XMPPConnection peer() throws Exception {
        // wewe.xmpp holds "host:port"; a value without a colon throws
        // ArrayIndexOutOfBoundsException here.
        String[] hp = System.getProperty("wewe.xmpp").split(":");
        ConnectionConfiguration c = new ConnectionConfiguration(hp[0], Integer.parseInt(hp[1]), "im.example");
        // Connects without TLS.
        c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection x = new XMPPConnection(c);
        x.connect();
        x.login("10002", "pass2", "peer");
        return x;
    }

    /** Signs in, and the plain Smack peer (10002) calls this app: the intent of the incoming screen it opens. */
    Intent ringFromPeer() throws Exception {
        XMPPConnection own = signIn();
        peer = peer();
        // The peer opens an outgoing Jingle session to this app's full JID; the session is kept in
        // calling so a test can end it.
        calling = new JingleManager(peer).createOutgoingJingleSession(own.getUser());
        Intent[] in = new Intent[1];
        // Polls until the app starts InCallActivity; any other started activity is taken off the
        // queue and skipped.
        waitFor(() -> (in[0] = shadowOf(app).getNextStartedActivity()) != null && in[0].getComponent().getClassName().equals(InCallActivity.class.getName()));
        return in[0];
    }

    /**
     * The peer's outgoing session from ringFromPeer.
     */
    JingleSession calling;

    @Test
    public void incomingJingleCallTheCallerGivesUpIsMissed() throws Exception {
        InCallActivity a = openShown(InCallActivity.class, ringFromPeer());
        idle(1);
        calling.terminate(null); // the caller hangs up while it rings
        // The screen must close, and one missed entry must be logged under the caller's user name
        // 10002.
        waitFor(() -> a.isFinishing() && logged("10002", CallLog.Calls.MISSED_TYPE) == 1);
    }

    @Test
    public void incomingJingleCallAnswered() throws Exception {
        Intent in = ringFromPeer();
        CallerInfo info = CallManager.getInstance().getCallerInfo();
        // For an incoming app call, the caller's user name is stored as the callee number.
        assertEquals("10002", info.getCalleeNumber());
        // Opening and closing this resource URI throws if the ringtone resource does not resolve.
        app.getContentResolver().openInputStream(Uri.parse("android.resource://com.galtedex.wewe/2131099663")).close(); // the ringtone it plays
        InCallActivity a = openShown(InCallActivity.class, in);
        idle(1);
        Tap.tap(a.findViewById(R.id.audio_incoming).findViewById(R.id.accept_audio));
        // Accepting hands the call to CallScreen; it counts as connected once its start time is
        // set.
        assertEquals(CallScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> info.getStartTime() > 0);
    }

    @Test
    public void callBackPlacedThroughBackEnd() throws Exception {
        login("81001", "pw1");
        Intent i = new Intent(app, CallBackActivity.class).putExtra("callback_caller", "13900000001")
                .putExtra("callback_called", "13800000008").putExtra("callback_phone", "13800000008");
        open(CallBackActivity.class, i);
        // The called number goes to the back end as a call-back request; the test waits until the
        // back-end log mentions it.
        waitFor(() -> BackendServer.log().contains("13800000008"));
    }

    @Test
    public void callBackRefusedForEmptyNumber() throws Exception {
        login("81002", "pw2");
        open(CallBackActivity.class, new Intent(app, CallBackActivity.class).putExtra("callback_called", ""));
        // With an empty called number, the screen shows an alert dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void conferenceCallMembersMutedHungUpAddedEnded() throws Exception {
        ShadowChoreographer.setPaused(false); // no endless animation here: frames as the looper idles, so the views are laid out
        login("81005", "pw5");
        open(GroupCallActivity.class, new Intent());
        List<GroupCallInfo> groups = HandlerUtil.dbUtil.queryGroups();
        // The last group row has id -1; the members go into the group of the first row.
        assertEquals(-1, groups.get(groups.size() - 1).getId());
        int gid = groups.get(0).getId();
        GroupCallAddContactActivity p = Robolectric.buildActivity(GroupCallAddContactActivity.class,
                new Intent().putExtra("jump_addcontact_flag", 1).putExtra("group_id", gid)).setup().get();
        // Two numbers are typed and added one at a time, then confirmed, giving a member count of
        // 2.
        for (String ph : new String[] { "13800000009", "13800000015" }) {
            ((EditText) p.findViewById(R.id.group_call_add_input)).setText(ph);
            Tap.tap(p.findViewById(R.id.group_call_add_btn));
        }
        Tap.tap(p.findViewById(R.id.group_call_add_confirm));
        assertEquals(2, HandlerUtil.dbUtil.getGroupMemberCount(gid));
        // The controller stops at postCreate so each round can resume it. Resuming loads the
        // members into a new adapter, which waitFor detects by comparing against the previous one.
        ActivityController<GroupCallDetailActivity> dc = Robolectric.buildActivity(GroupCallDetailActivity.class,
                new Intent().putExtra("group_id", gid).putExtra("group_name", "g")).create().start().postCreate(null);
        GridView members = (GridView) dc.get().findViewById(R.id.group_call_detail_gridview);
        for (int round = 0; round < 2; round++) {
            Object old = members.getAdapter();
            dc.resume();
            // Attached to a window in the first round only; the second round resumes the screen
            // again after round one paused it.
            if (round == 0) dc.visible();
            waitFor(() -> members.getAdapter() != old);
            Tap.tap(dc.get().findViewById(R.id.group_call_detail_call_btn));
            Intent[] in = new Intent[1];
            // Calling the group starts GroupCallInComingActivity; other started activities are
            // skipped.
            waitFor(() -> (in[0] = shadowOf(app).getNextStartedActivity()) != null
                    && in[0].getComponent().getClassName().equals(GroupCallInComingActivity.class.getName()));
            // the host's extras are not parcelled here, and the detail screen clears its list once started: the list as sent
            java.util.ArrayList<ContentValues> sent = new java.util.ArrayList<ContentValues>();
            // The list as the detail screen sends it: the local phone and the two members, each in
            // call state 2.
            for (String ph : new String[] { "13900000001", "13800000009", "13800000015" }) {
                ContentValues v = new ContentValues();
                v.put("group_contact_name", ph);
                v.put("group_contact_phone", ph);
                v.put("call_state", 2);
                sent.add(v);
            }
            in[0].putParcelableArrayListExtra("group_select_call", sent);
            ActivityController<GroupCallInComingActivity> gc = Robolectric.buildActivity(GroupCallInComingActivity.class, in[0]).setup();
            GridView grid = (GridView) gc.get().findViewById(R.id.group_call_incoming_gridview);
            // Waits until grid positions 1 and 2, the two members, show the in-call text; position
            // 0 is the local phone.
            waitFor(() -> grid.getChildCount() > 2 && "通话中".equals(((TextView) grid.getChildAt(1).findViewById(R.id.group_call_incoming_state)).getText().toString())
                    && "通话中".equals(((TextView) grid.getChildAt(2).findViewById(R.id.group_call_incoming_state)).getText().toString()));
            if (round == 0) {
                Tap.tap(grid.getChildAt(1).findViewById(R.id.group_call_incoming_mute_btn));
                // Splitting the log on "mute.aspx" gives one more piece than there are requests: 2
                // pieces for one mute request, 3 for two.
                waitFor(() -> BackendServer.log().split("mute.aspx").length == 2);
                Tap.tap(grid.getChildAt(2).findViewById(R.id.group_call_incoming_mute_btn)); // another member, while the first is muted: muted too
                waitFor(() -> BackendServer.log().split("mute.aspx").length == 3);
                // The second mute request's body ends with msg 1, so the second member is muted
                // too.
                assertTrue(BackendServer.log().split("mute.aspx")[2].split("\n")[0].endsWith("<msg>1</msg></root>"));
                // Hangs up the first member, then adds 13800000014 through the add-member cell in
                // the last grid position.
                Tap.tap(grid.getChildAt(1).findViewById(R.id.group_call_incoming_hangup_btn));
                Tap.tap(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.group_call_incoming_add_member));
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                ((EditText) d.findViewById(R.id.dialog_groupcall_edit)).setText("13800000014");
                Tap.tap(d.findViewById(R.id.dialog_groupcall_add_one));
                waitFor(() -> BackendServer.log().contains("/group/mute.aspx") && BackendServer.log().contains("已挂断 13800000009")
                        && BackendServer.log().contains("已呼叫 13800000014"));
                // the picker, left without a pick and then with one: only the one picked is called
                for (String ph : new String[] { null, "13800000016" }) {
                    // Scrolls to the last cell and idles so it is laid out; the child index is its
                    // adapter position minus the first visible position.
                    grid.setSelection(grid.getCount() - 1);
                    shadowOf(Looper.getMainLooper()).idle();
                    Tap.tap(grid.getChildAt(grid.getCount() - 1 - grid.getFirstVisiblePosition()).findViewById(R.id.group_call_incoming_add_member));
                    Tap.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_groupcall_add_more));
                    Intent pick = shadowOf(gc.get()).getNextStartedActivity();
                    if (ph != null) {
                        GroupCallAddContactActivity more = Robolectric.buildActivity(GroupCallAddContactActivity.class, pick).setup().get();
                        ((EditText) more.findViewById(R.id.group_call_add_input)).setText(ph);
                        Tap.tap(more.findViewById(R.id.group_call_add_btn));
                        Tap.tap(more.findViewById(R.id.group_call_add_confirm));
                    }
                    // The first pick is cancelled, the second returns OK. Only 13800000016 gets
                    // called, and 13800000014 appears in one "called" entry, so splitting gives 2
                    // pieces.
                    shadowOf(gc.get()).receiveResult(pick, ph == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
                }
                waitFor(() -> BackendServer.log().contains("已呼叫 13800000016"));
                assertEquals(2, BackendServer.log().split("已呼叫 13800000014").length);
                // Round one ends by destroying the incoming screen and pausing the detail screen,
                // so round two resumes it and loads a fresh adapter.
                gc.pause().stop().destroy();
                dc.pause();
            } else {
                // The finish button hangs up all members and closes the screen.
                Tap.tap(gc.get().findViewById(R.id.group_call_incoming_finish_btn));
                waitFor(() -> BackendServer.log().contains("已挂断 all") && gc.get().isFinishing());
                gc.pause().stop().destroy();
            }
        }
        ActivityController<GroupCallActivity> gl = Robolectric.buildActivity(GroupCallActivity.class).create().start().postCreate(null).visible();
        // The button switches to its finish label before the list loads, and the grid shows more
        // than one cell only after resume.
        Tap.tap(gl.get().findViewById(R.id.group_call_edit)); // before the list has loaded
        assertEquals(app.getString(R.string.group_call_detail_finish), ((TextView) gl.get().findViewById(R.id.group_call_edit)).getText().toString());
        gl.resume();
        GridView groupGrid = (GridView) gl.get().findViewById(R.id.group_call_gridview);
        waitFor(() -> groupGrid.getChildCount() > 1);
    }

    @Test
    public void speedDialSlotShownAndClearedOnScreen() {
        ShadowChoreographer.setPaused(false); // no endless animation here: frames as the looper idles, so the views are laid out
        // After the screen is first opened, the fdn_list store holds nine slots, which the test
        // reads and edits.
        open(FixedDialingNumbersActivity.class, new Intent());
        FixedDialingStore store = new FixedDialingStore(app, "fdn_list");
        List<FixedDialingNumber> l = store.getList("fdn_list");
        assertEquals(9, l.size());
        l.get(0).setContactPhone("13800000010");
        store.saveList("fdn_list", l);
        // A new screen is built so it shows the number just saved in slot 0.
        FixedDialingNumbersActivity a = Robolectric.buildActivity(FixedDialingNumbersActivity.class).setup().get();
        GridView g = (GridView) a.findViewById(R.id.fixed_dialing_num_gridview);
        // Slot 1 comes first: it is empty, shows its add icon, and deleting it gives the no-number
        // toast. Slot 0 holds the number, hides the add icon, and deleting it asks for
        // confirmation.
        for (int slot = 1; slot >= 0; slot--) {
            View cell = g.getChildAt(slot);
            assertEquals(slot == 0 ? View.GONE : View.VISIBLE, cell.findViewById(R.id.fixed_dialing_num_item_add).getVisibility());
            if (slot == 0) assertEquals("13800000010", ((TextView) cell.findViewById(R.id.fixed_dialing_num_item_phone)).getText().toString());
            Tap.tap(cell.findViewById(R.id.ll));
            Tap.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_delete));
        }
        assertTrue(ShadowToast.showedToast("没有号码可删除"));
        Tap.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_confim_btn));
        // Once confirmed, slot 0's phone is stored as an empty string.
        assertEquals("", store.getList("fdn_list").get(0).getContactPhone());
    }

    @Test
    public void recordedCallListedAndPlayed() throws Exception {
        ShadowChoreographer.setPaused(false); // no endless animation here: frames as the looper idles, so the views are laid out
        String rec1 = Environment.getExternalStorageDirectory() + "/wewe/records/rec1.mp3"; // where a call is recorded
        // The row points at a file that does not exist yet; the shadow player still plays it,
        // using the media info set in setUp.
        HandlerUtil.dbUtil.insertRecord("rec1", 12, "2026-01-01", "13800000011", rec1);
        CallRecordsActivity a = Robolectric.buildActivity(CallRecordsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView l = (ListView) a.findViewById(R.id.call_record_list);
        assertEquals(1, l.getAdapter().getCount());
        Tap.tap(l.getChildAt(0).findViewById(R.id.expandable_toggle_button));
        Tap.tap(l.getChildAt(0).findViewById(R.id.call_record_play_btn));
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(rec1), shadowOf(a.mediaPlayer).getDataSource());
        // each test has its own storage folder here, while the file provider keeps the first one it saw
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        new java.io.File(rec1).getParentFile().mkdirs();
        // The file must exist before it can be shared.
        assertTrue(new java.io.File(rec1).createNewFile());
        Tap.tap(l.getChildAt(0).findViewById(R.id.call_record_more_btn));
        Tap.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.call_record_more_share));
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme()); // the other app reads it through a grant
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        HandlerUtil.dbUtil.insertRecord("rec2", 12, "2026-01-02", "13800000013", "/sdcard/rec2.mp3");
        // The shadow player throws IOException for this path, and the test expects the player not
        // to be playing after the tap.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/rec2.mp3"), new java.io.IOException()); // its file deleted: it cannot be played
        CallRecordsActivity b = Robolectric.buildActivity(CallRecordsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        l = (ListView) b.findViewById(R.id.call_record_list);
        Tap.tap(l.getChildAt(0).findViewById(R.id.expandable_toggle_button)); // the newest first
        Tap.tap(l.getChildAt(0).findViewById(R.id.call_record_play_btn));
        idle(1);
        assertFalse(b.mediaPlayer.isPlaying());
    }

    @Test
    public void blacklistAddedAndRemovedThroughBackEnd() throws Exception {
        ShadowChoreographer.setPaused(false); // no endless animation here: frames as the looper idles, so the views are laid out
        login("81003", "pw3");
        BlacklistActivity a = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        // First an empty number, which shows the empty-number toast, then a real one, which the
        // back end adds and the list shows as its one row.
        for (String n : new String[] { "", "13800000012" }) {
            Tap.tap(a.findViewById(R.id.blacklist_from_input_ll));
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.new_backup_contact_title)).setText(n);
            Tap.tap(d.findViewById(R.id.dialog_edit_confim_btn));
        }
        assertTrue(ShadowToast.showedToast("号码不能为空"));
        ListView l = (ListView) a.findViewById(R.id.blacklist_list_view);
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
        idle(1);
        // Clicking the row opens a popup whose cancel button removes the number; the test waits
        // for the back end's removal log entry and an empty list.
        l.performItemClick(l.getChildAt(0), 0, 0);
        Tap.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cancel));
        waitFor(() -> BackendServer.log().contains("已移出黑名单") && l.getAdapter().getCount() == 0);
    }

    /** Opened and made visible, so its views can be tapped. */
    static <T extends Activity> T openShown(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).create().start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); // a frame: laid out
        return a;
    }

    @Test
    public void directCallHungUpWhileRingingEndsAndNextCallDials() throws Exception {
        login("81007", "pw7");
        CallScreen s = openShown(CallScreen.class, dialWithStyle(1, "13800000016"));
        // 1.5 s of real time for the call to register and ring before it is hung up.
        Thread.sleep(1500); // registered, the call rings
        Tap.tap(s.findViewById(R.id.call_end));
        waitFor(() -> !CallManager.isInCall());
        // The cancelled call never connected.
        assertFalse(CallManager.isConnected());
        dialWithStyle(1, "13800000017");
        assertTrue(CallManager.isInCall());
        // The next direct call goes out with no error message left over from the cancelled one.
        assertNull(CallManager.getInstance().getCallerInfo().getErrorMessage());
    }

    @Test
    public void callBackScreenShowsTheNumbersPlace() {
        login("81008", "pw8");
        // Each pair is a dialled number and the place text the call-back screen shows for it: a
        // mobile number, a landline with its area code, and a number with no known place.
        String[][] shown = { { "13800101234", "[ 北京 ]" }, { "075512345678", "[ 075512345678 深圳 ]" }, { "13999991234", "[ 未知 ]" } };
        for (String[] n : shown) {
            CallBackActivity a = open(CallBackActivity.class, new Intent().putExtra("callback_called", n[0]).putExtra("callback_phone", n[0]));
            assertEquals(n[1], ((TextView) a.findViewById(R.id.callback_called_nulber_or_location)).getText().toString());
        }
    }
}
