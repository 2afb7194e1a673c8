/*
 * Runs the app's background messaging service under Robolectric against a live XMPP server and
 * checks its jobs end to end: login and its broadcasts, a failed login, chat messages both ways,
 * roster and presence events, vCard lookup, reconnecting after a dropped socket, a server push
 * that opens a page, and the receivers declared in the manifest. Most tests start the service
 * through the start helper, which follows the launcher's path through the validation service. They
 * then poll with await until a condition holds while the main looper is run. A second Smack
 * session, logged in as the other account, plays the peer. The after-each hook destroys the
 * service and disconnects the peer.
 */
package com.galtedex.wewe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galtedex.wewe.model.SignAfterInfo;
import com.galtedex.wewe.services.ContactInfo;
import com.galtedex.wewe.ui.CallDetailsActivity;
import com.galtedex.wewe.ui.KeyboardActivity;
import com.galtedex.wewe.ui.SignAfterActivity;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.InitValidateService;
import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.services.PresenceAdapter;
import com.galtedex.wewe.services.XmppConnectionAdapter;
import com.galtedex.wewe.services.aidl.IChat;
import com.galtedex.wewe.services.aidl.IRoster;
import com.galtedex.wewe.services.aidl.IWeweRosterListener;
import com.galtedex.wewe.services.aidl.IXmppFacade;

import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The XMPP service's jobs against the project's prosody (stubs/prosody/run.sh PORT 10001:pass1
 * 10002:pass2, reached through -Dwewe.xmpp=127.0.0.1:PORT, default 5222).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * Prefix of the app's broadcast actions; tests append names such as CONNECTED and compare them
     * with recorded broadcast intents.
     */
    private static final String A = "com.galtedex.wewe.intent.action.";
    /**
     * Controller of the service under test. It is set by start and destroyed after each test, and
     * stays null in a test that never starts the service.
     */
    private ServiceController<IMService> service;
    /**
     * Second XMPP session acting as the other party; only tests that need a peer set it.
     */
    private XMPPConnection peer;

    @BeforeClass
    public static void hosts() {
        if (System.getProperty("wewe.xmpp") == null) System.setProperty("wewe.xmpp", "127.0.0.1:5222");
        if (System.getProperty("wewe.host") == null) System.setProperty("wewe.host", "127.0.0.1");
    }

    /**
     * Runs after every test, failed ones included, so the next test starts without this test's
     * service or peer session.
     */
    @After
    public void stop() {
        if (service != null) service.destroy();
        if (peer != null) peer.disconnect();
    }

    /** Starts IMService the way the launcher does: through InitValidateService, with the saved account. */
    private IMService start(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the account is in place before the validation service is
        // created on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_username", user).putString("account_password", password).commit();
        // The validation service is expected to check the account and then start IMService;
        // Robolectric records that start instead of running it.
        Robolectric.buildService(InitValidateService.class).create().startCommand(0, 1);
        Intent next = null;
        // Polls up to 50 times at 100 ms, about 5 seconds, for the recorded started-service
        // intent.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedService();
        }
        assertEquals(IMService.class.getName(), next.getComponent().getClassName());
        // The service is built from the recorded intent, so it receives whatever the validation
        // service put into it.
        service = Robolectric.buildService(IMService.class, next).create().startCommand(0, 1);
        return service.get();
    }

    /**
     * Polls up to 150 times, about 15 seconds. Main-looper tasks run before each sleep so handlers
     * and broadcasts posted there make progress, and the condition is asserted once more after the
     * loop.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * True if any broadcast recorded so far has exactly this action, so a broadcast sent before
     * the first poll still counts.
     */
    private boolean sent(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    /**
     * Logged in means the service's connection is authenticated and already has a roster. Any
     * exception, for example when there is no instance or connection yet, counts as not logged in.
     */
    private static boolean loggedIn() {
        try {
            return IMService.getInstance().getConnection().isAuthenticated() && IMService.getInstance().getConnection().getRoster() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens a plain Smack session for the peer on the service's host and port, with security off
     * and resource peer. The roster accepts every incoming subscription request without approval.
     */
    private static XMPPConnection login(String user, String password) throws Exception {
        String[] hp = System.getProperty("wewe.xmpp").split(":");
        ConnectionConfiguration c = new ConnectionConfiguration(hp[0], Integer.parseInt(hp[1]), "im.example");
        c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection x = new XMPPConnection(c);
        x.connect();
        x.login(user, password, "peer");
        x.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        return x;
    }

    @Test
    public void looksUpServersLogsInAndReportsConnected() throws Exception {
        backend.BackendServer.ensureStarted();
        IMService s = start("10001", "pass1");
        await(() -> loggedIn() && sent(A + "CONNECTED"));
        // The stored settings_key_xmpp_port must equal the port in wewe.xmpp, for example 10001,
        // which shows the looked-up address was saved.
        assertEquals(System.getProperty("wewe.xmpp").split(":")[1], String.valueOf(s.getPrefs().getInt("settings_key_xmpp_port", 0)));
    }

    @Test
    public void wrongPasswordReportsFailure() throws Exception {
        start("10001", "wrong");
        // Only the failure broadcast is awaited; after it, the service must not be logged in.
        await(() -> sent(A + "ACTION_CONTECT_FAILED"));
        assertFalse(loggedIn());
    }

    @Test
    public void textGoesOutAndComesInStored() throws Exception {
        IMService s = start("10001", "pass1");
        await(ServicesJobsTest::loggedIn);
        peer = login("10002", "pass2");
        BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        // Every chat the peer opens records each message as body/chatType, so type 100 must travel
        // as a message property to give hello peer/100.
        peer.getChatManager().addChatListener((chat, local) -> chat.addMessageListener((c, m) -> got.add(m.getBody() + "/" + m.getProperty("chatType"))));
        IChat chat = s.getConnection().getChatManager().createChat("10002@im.example", null);
        Message out = new Message("10002@im.example");
        out.setBody("hello peer");
        out.setType(100);
        out.setSendTime(System.currentTimeMillis());
        chat.sendMessage(out);
        // Waits up to 10 seconds for the peer to receive the message.
        assertEquals("hello peer/100", got.poll(10, TimeUnit.SECONDS));

        // Addressed to the app's full JID with resource 02; the messageID property is the key the
        // stored row is looked up by.
        org.jivesoftware.smack.packet.Message in = new org.jivesoftware.smack.packet.Message("10001@im.example/02", org.jivesoftware.smack.packet.Message.Type.chat);
        in.setBody("hello app");
        in.setProperty("chatType", 100);
        in.setProperty("messageID", 4242L);
        peer.sendPacket(in);
        // The incoming text is expected in the message provider under the sender's user name,
        // 10002, with message_id 4242.
        Uri rows = Uri.parse("content://com.galtedex.wewe.db.MessageProvider/messages/10002");
        await(() -> {
            // Each poll runs a new query, and the cursor is closed in the finally block whether or
            // not the row is found yet.
            Cursor c = s.getContentResolver().query(rows, new String[] { "text_content" }, "message_id=?", new String[] { "4242" }, null);
            try {
                return c.moveToFirst() && "hello app".equals(c.getString(0));
            } finally {
                c.close();
            }
        });
        // Receiving is also expected to broadcast this missed-message count change.
        await(() -> sent("com.galtedex.wewe.intent.extra.MISSED_MESSAGE_COUNT_CHANGE"));
    }

    /** Waits for an event that starts with want; earlier ones are passed over. */
    private static void expect(BlockingQueue<String> events, String want) throws Exception {
        // Each poll waits up to 10 seconds. Events that don't match are taken off the queue, so a
        // later expect sees only events after this match.
        for (String e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) if (e.startsWith(want)) return;
        fail("no " + want);
    }

    @Test
    public void rosterAndPresenceArrive() throws Exception {
        IMService s = start("10001", "pass1");
        await(ServicesJobsTest::loggedIn);
        peer = login("10002", "pass2");
        IRoster roster = s.getConnection().getRoster();
        roster.removeContact("10002@im.example"); // when an earlier run left it
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        roster.addListener(new IWeweRosterListener.Stub() {
            public void onEntriesAdded(List<String> j) { events.add("added " + j); }
            public void onEntriesUpdated(List<String> j) { events.add("updated " + j); }
            public void onEntriesDeleted(List<String> j) { events.add("deleted " + j); }
            public void onPresenceChanged(PresenceAdapter p) { events.add(p.getFrom() + " " + p.getAvailability() + " " + p.getStatus()); }
        });
        // The peer adds the app's account; the app's roster is then expected to report the peer as
        // added and then with availability 1.
        peer.getRoster().createEntry("10001@im.example", "First", null);
        expect(events, "added [10002@im.example]");
        expect(events, "10002@im.example/peer 1");
        Presence away = new Presence(Presence.Type.available, "driving", 0, Presence.Mode.away);
        peer.sendPacket(away);
        expect(events, "10002@im.example/peer 3 driving");
        // The contact has exactly one resource, the peer session's resource.
        assertEquals(java.util.Arrays.asList("peer"), roster.getContact("10002@im.example").getResources());
        roster.removeContact("10002@im.example");
        expect(events, "deleted [10002@im.example]");
    }

    @Test
    public void readsContactVCard() throws Exception {
        IMService s = start("10001", "pass1");
        await(ServicesJobsTest::loggedIn);
        peer = login("10002", "pass2");
        // The peer saves its own vCard on the server, and the service then fetches it by bare JID,
        // giving its nickname and note.
        VCard card = new VCard();
        card.setNickName("Peer Two");
        card.setField("NOTE", "on the road");
        card.save(peer);
        ContactInfo info = s.getConnection().getVCard().getVCard("10002@im.example");
        assertEquals("Peer Two", info.getNickname());
        assertEquals("on the road", info.getNote());
    }

    @Test
    public void lostConnectionIsRetried() throws Exception {
        IMService s = start("10001", "pass1");
        await(ServicesJobsTest::loggedIn);
        // The facade is bound before the drop and checked at the end, so it must return the new
        // connection.
        IXmppFacade facade = IXmppFacade.Stub.asInterface(service.get().onBind(new Intent()));
        XMPPConnection first = ((XmppConnectionAdapter) s.getConnection()).getConnection();
        // Closing Smack's private socket field by reflection drops the link without a logout, as a
        // lost network would.
        java.lang.reflect.Field f = XMPPConnection.class.getDeclaredField("socket");
        f.setAccessible(true);
        ((Socket) f.get(first)).close();
        await(() -> sent(A + "ACTION_CONTECT_FAILED"));
        // the DISCONNECT the receiver sent, delivered as Android would
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) s.onStartCommand(next, 0, 2);
        // Moves the main-looper clock forward 5 seconds so delayed tasks posted there come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A retry is shown by a new authenticated connection object, not the one whose socket was
        // closed.
        await(() -> loggedIn() && ((XmppConnectionAdapter) s.getConnection()).getConnection() != first);
        assertTrue(facade.getConnection().isAuthenticated());
    }

    @Test
    public void signServersPushOpensTheRewardPage() throws Exception {
        backend.BackendServer.ensureStarted();
        start("10001", "pass1");
        await(ServicesJobsTest::loggedIn);
        Robolectric.buildActivity(KeyboardActivity.class).setup(); // the dial pad, where one signs: its ad done (message 15), the page may open
        peer = login("10002", "pass2");
        // A chat message from the peer with no body, only properties; the page is expected to open
        // with content as its text.
        org.jivesoftware.smack.packet.Message push = new org.jivesoftware.smack.packet.Message("10001@im.example/02", org.jivesoftware.smack.packet.Message.Type.chat);
        push.setProperty("messageID", 4343L); // the server's push after a sign (message 14): no body, the page's texts
        push.setProperty("weweAd", "sign");
        push.setProperty("notifyVertion", "1");
        push.setProperty("content", "5 minutes added");
        peer.sendPacket(push);
        Application app = RuntimeEnvironment.getApplication();
        // Activities the app starts are recorded, not shown. peek leaves the intent in the queue,
        // so getNextStartedActivity can take it next.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SignAfterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("5 minutes added", page.<SignAfterInfo>getParcelableExtra("signAfterInfo").getContent());
    }

    @Test
    public void declaredReceiversGetBootAndWeChatRefreshAndDetailsScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        // No service or server is involved here; boot_flag and FIRST_LOGIN start as true, and the
        // receivers are expected to clear FIRST_LOGIN.
        p.edit().putString("account_username", "10001").putBoolean("boot_flag", true).putBoolean("FIRST_LOGIN", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling the main looper delivers the two broadcasts to the receivers declared in the
        // manifest.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(p.getBoolean("FIRST_LOGIN", true));
        // The refresh receiver's registration attempt fails under test, and that SDK log line
        // shows the receiver ran.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("register app failed")));
        // An open database helper is put in HandlerUtil.dbUtil before the details screen is built.
        com.galtedex.wewe.utils.HandlerUtil.dbUtil = new myobfuscated.DatabaseHelper(app).open();
        Intent details = new Intent(app, CallDetailsActivity.class).putExtra("PHONE", "13800000003");
        // resolveActivity returns non-null only if CallDetailsActivity is declared in the
        // manifest.
        assertNotNull(app.getPackageManager().resolveActivity(details, 0));
        android.app.Activity d = Robolectric.buildActivity(CallDetailsActivity.class, details).setup().get();
        // The number passed in PHONE must appear in the call number view.
        assertEquals("13800000003", ((android.widget.TextView) d.findViewById(R.id.call_detail_call_number)).getText().toString());
    }
}
