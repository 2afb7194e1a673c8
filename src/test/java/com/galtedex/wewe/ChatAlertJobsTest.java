/*
 * Drives one new-message alert end to end. IMService is started the way the launcher starts it and
 * signs in as 10001 against the XMPP server named by the wewe.xmpp property. A second client signs
 * in as 10002, sends chat packets, and the test inspects the notification IMService posts. The
 * alert screen is tapped between the two messages, so the first notification must carry the chosen
 * tone and the second no sound. setUp must prepare the message provider, database helper and saved
 * account before startIm runs; tearDown destroys the service and disconnects the peer.
 */
package com.galtedex.wewe;

import static com.galtedex.wewe.ChatJobsTest.await;
import static com.galtedex.wewe.ChatJobsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galtedex.wewe.db.MessageProvider;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.InitValidateService;
import com.galtedex.wewe.ui.NewMsgWarnActivity;
import com.galtedex.wewe.utils.HandlerUtil;

import myobfuscated.DatabaseHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** New-message alerts, in a JVM of their own: an IMService left by another test in the same process posts to the same notifications. */
@RunWith(RobolectricTestRunner.class)
public class ChatAlertJobsTest {
	private Application app;
	/**
	 * The started IMService, kept so tearDown can destroy it; it stays null when a test never
	 * reaches startIm.
	 */
	private org.robolectric.android.controller.ServiceController<IMService> im;
	private XMPPConnection peer;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MessageProvider.class, "com.galtedex.wewe.db.MessageProvider");
		// HandlerUtil.dbUtil is a static the app's code reads, so each test reopens it on this
		// test's application.
		HandlerUtil.dbUtil = new DatabaseHelper(app).open();
		// commit writes synchronously, so the account is saved before InitValidateService reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_username", "10001").putString("account_password", "pass1").putString("local_phone", "13800000001").commit();
	}

	@After
	public void tearDown() {
		if (im != null) im.destroy();
		if (peer != null) peer.disconnect();
	}

	private void startIm() throws Exception {
		// A run can point at another server by setting wewe.xmpp to host:port; otherwise a local
		// server on 5222 is used.
		if (System.getProperty("wewe.xmpp") == null) System.setProperty("wewe.xmpp", "127.0.0.1:5222");
		Robolectric.buildService(InitValidateService.class).create().startCommand(0, 1);
		Intent next = null;
		// InitValidateService is expected to start IMService with an intent; this polls the
		// started-services queue every 100 ms for at most 50 tries, about 5 seconds, and stops at
		// the first intent found.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = Shadows.shadowOf(app).getNextStartedService();
		}
		// Building IMService from that same intent gives it the extras InitValidateService put
		// there.
		im = Robolectric.buildService(IMService.class, next).create().startCommand(0, 1);
		// Registers IMService's binder, so screens that bind IMService receive this running
		// instance.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), im.get().onBind(next));
		// An exception from a connection not made yet counts as "not yet", so the wait keeps
		// polling.
		await(() -> { try { return im.get().getConnection().isAuthenticated(); } catch (Exception e) { return false; } });
	}

	/**
	 * Sends a chat packet (chatType 100) from the peer to 10001's resource 02; the test passes a
	 * distinct messageID for each message.
	 */
	private void peerSays(String text, long id) throws Exception {
		org.jivesoftware.smack.packet.Message in = new org.jivesoftware.smack.packet.Message("10001@im.example/02", org.jivesoftware.smack.packet.Message.Type.chat);
		in.setBody(text);
		in.setProperty("chatType", 100);
		in.setProperty("messageID", id);
		peer.sendPacket(in);
	}

	@Test
	public void newMessageAlertPlaysTheChosenToneOrNone() throws Exception {
		startIm();
		peer = login("10002", "pass2");
		// Every media source reports 500 ms and no error, so the shadow player can prepare and
		// play a tone.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
		android.media.AudioManager am = (android.media.AudioManager) app.getSystemService("audio");
		java.util.Map<Integer, Object> streams = org.robolectric.util.ReflectionHelpers.getField(Shadows.shadowOf(am), "streamStatus");
		// Reaches into the shadow's private per-stream map to give the ring stream a maximum of
		// 10.
		org.robolectric.util.ReflectionHelpers.setField(streams.get(android.media.AudioManager.STREAM_RING), "maxVolume", 10); // the system sounds' range stays 7
		NewMsgWarnActivity w = Robolectric.buildActivity(NewMsgWarnActivity.class).setup().get();
		// Sixty percent of the system range, 7, would be about 4, so reading 6 shows the screen
		// scaled by the ring's own maximum.
		assertEquals(6, am.getStreamVolume(android.media.AudioManager.STREAM_RING)); // the screen sets the ring to 60% of the ring's own range
		Tap.tap(w.findViewById(R.id.btn_voice_two));
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService("notification");
		peerSays("first", 6001L);
		await(() -> Shadows.shadowOf(nm).getNotification(0) != null);
		android.app.Notification n = Shadows.shadowOf(nm).getNotification(0);
		assertEquals("first", Shadows.shadowOf(n).getContentText().toString());
		// The sound must be a URI ending in "/" followed by the raw resource id of messageremind;
		// on failure, the message shows the actual URI and the notification title.
		assertTrue(n.sound + " " + Shadows.shadowOf(n).getContentTitle(), n.sound.toString().endsWith("/" + R.raw.messageremind));
		Tap.tap(w.findViewById(R.id.btn_mute));
		peerSays("second", 6002L);
		// Both messages use notification id 0, so the wait holds until the first notification has
		// been replaced before its sound is read.
		await(() -> Shadows.shadowOf(nm).getNotification(0) != null && !"first".equals(Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(0)).getContentText().toString()));
		assertNull(Shadows.shadowOf(nm).getNotification(0).sound);
	}
}
