/*
 * Exercises the app's chat features through its real screens and services. IMService signs in as
 * 10001 on a live XMPP server, a plain Smack client signs in as 10002, and a back end also runs.
 * Screens hand outgoing messages to IMService as started-service intents. sent() takes the latest
 * intent off the queue; arrives() replays it, reads the packet the peer receives, checks any file
 * through the body's address, and answers with a receipt until the stored row shows status 2.
 * await polls a condition while advancing the paused main looper. peer() must run before arrives()
 * or any read of got.
 */
package com.galtedex.wewe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.wewe.db.MessageProvider;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.InitValidateService;
import com.galtedex.wewe.services.Message;
import com.galtedex.wewe.ui.ChangeChatBgActivity;
import com.galtedex.wewe.ui.ChatForwardSelectWeweUserActivity;
import com.galtedex.wewe.ui.ChattingActivity;
import com.galtedex.wewe.ui.EditMessageActivity;
import com.galtedex.wewe.ui.FeedBackActivity;
import com.galtedex.wewe.ui.GroupRecordActivity;
import com.galtedex.wewe.ui.GroupRecordAddContactActivity;
import com.galtedex.wewe.ui.GroupRecordChatActivity;
import com.galtedex.wewe.ui.GroupRecordDetailActivity;
import com.galtedex.wewe.ui.LocationMapActivity;
import com.galtedex.wewe.ui.MessageListActivity;
import com.galtedex.wewe.ui.MessageRemindActivity;
import com.galtedex.wewe.ui.MsgSettingActivity;
import com.galtedex.wewe.ui.NewMsgWarnActivity;
import com.galtedex.wewe.ui.ShowImageActivity;
import com.galtedex.wewe.ui.ViewImageActivity;
import com.galtedex.wewe.utils.HandlerUtil;
import com.keyboard.XhsEmoticonsKeyBoardBar;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import myobfuscated.ContactMessageStore;
import myobfuscated.DatabaseHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private Application app;
	/**
	 * Used to seed message rows directly and to check what the screens and IMService stored.
	 */
	private ContactMessageStore store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MessageProvider.class, "com.galtedex.wewe.db.MessageProvider");
		store = new ContactMessageStore(app.getContentResolver());
		HandlerUtil.dbUtil = new DatabaseHelper(app).open();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_username", "10001").putString("local_phone", "13800000001").commit();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		WeweApplication.groupMessageMode = false; // a fresh process: no group chat left open by an earlier test
	}

	/**
	 * Null unless startIm ran, which is how tearDown knows whether a service is left to stop.
	 */
	private org.robolectric.android.controller.ServiceController<IMService> im;
	private XMPPConnection peer;

	@After
	public void tearDown() {
		if (im != null) {
			im.get().getServiceHandler().getLooper().quit(); // as the process ends: no 10001 left to reconnect
			// disconnect can throw on a connection that never opened; the exception is swallowed
			// so destroy still runs.
			try {
				im.get().getConnection().disconnect();
			} catch (Exception e) {
			}
			im.destroy();
		}
		if (peer != null) peer.disconnect();
	}

	/** IMService started as the launcher starts it (account 10001 saved as the login screen saves it), bound as the chat screens bind it. */
	private IMService startIm() throws Exception {
		if (System.getProperty("wewe.xmpp") == null) System.setProperty("wewe.xmpp", "127.0.0.1:5222");
		// startIm is the only place a password is saved, so tests that skip it have no saved
		// password.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_username", "10001@im.example").putString("account_password", "pass1").commit();
		Robolectric.buildService(InitValidateService.class).create().startCommand(0, 1);
		Intent next = null;
		// Polls every 100 ms for at most 50 tries, about 5 seconds, for the intent
		// InitValidateService uses to start IMService.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = Shadows.shadowOf(app).getNextStartedService();
		}
		im = Robolectric.buildService(IMService.class, next).create().startCommand(0, 1);
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), im.get().onBind(next));
		await(((WeweApplication) app)::isLoggedIn); // signed in, with the chat listener on the connection
		return im.get();
	}

	/** Hands the intents the screens started to IMService, as Android would. */
	private void deliver() {
		Intent i;
		while ((i = Shadows.shadowOf(app).getNextStartedService()) != null) im.get().onStartCommand(i, 0, 2);
	}

	/**
	 * Each of up to 150 rounds advances the main looper's clock by 100 ms and sleeps 100 ms of
	 * real time for network and background threads, about 15 seconds in all. The condition is
	 * checked once more after the loop, and the assertion turns a timeout into a test failure.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Reads host:port from wewe.xmpp, so it fails with a NullPointerException if neither startIm
	 * nor the run set that property. It opens a client with TLS off on service im.example, signed
	 * in with resource "peer".
	 */
	static XMPPConnection login(String user, String password) throws Exception {
		String[] hp = System.getProperty("wewe.xmpp").split(":");
		ConnectionConfiguration c = new ConnectionConfiguration(hp[0], Integer.parseInt(hp[1]), "im.example");
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		x.login(user, password, "peer");
		return x;
	}

	private static boolean shows(ListView list, String text) {
		return shows(list, R.id.chatting_content_itv, text);
	}

	/**
	 * Starts at adapter position 1, so position 0 is never searched. Each row is built fresh with
	 * getView rather than read from the list's children, so rows scrolled off screen still count.
	 */
	private static boolean shows(ListView list, int id, String text) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
			if (t != null && t.getText().toString().contains(text)) return true;
		}
		return false;
	}

	/**
	 * Opens the chat with 10002 and number 13800000002. It lets one second of posted work run,
	 * then drains every activity the chat started, so later getNextStartedActivity calls see only
	 * what the test triggers.
	 */
	private ChattingActivity openChat() {
		Intent i = new Intent(app, ChattingActivity.class).putExtra("key_jid", "10002@im.example").putExtra("key_phone_number", "13800000002");
		ChattingActivity a = Robolectric.buildActivity(ChattingActivity.class, i).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		while (Shadows.shadowOf(a).getNextStartedActivity() != null);
		return a;
	}

	@Test
	public void textTypedInChatReachesContactAndReplyShows() throws Exception {
		peer();
		ChattingActivity a = openChat();
		XhsEmoticonsKeyBoardBar bar = a.findViewById(R.id.kv_bar);
		bar.getEt_chat().setText("hello 10002");
		// Taps the seventh child of the bar's first view group, the control that sends the typed
		// text here.
		Tap.tap(((ViewGroup) bar.getChildAt(0)).getChildAt(6));
		deliver();
		org.jivesoftware.smack.packet.Message p;
		// Skips packets with no body, such as receipts. A null from poll, which happens after 10
		// seconds without a packet, fails the test with a NullPointerException.
		do p = got.poll(10, TimeUnit.SECONDS); while (p.getBody() == null);
		assertEquals("hello 10002", p.getBody());
		assertEquals("13800000001", p.getProperty("phoneNumber")); // the sender's own number: the receiver's notification and chat show it
		// direction 1 is the value outgoing() gives to sent messages.
		Cursor c = app.getContentResolver().query(ContactMessageStore.MESSAGES, null, "contact_id=? AND direction=1", new String[] { "10002" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("hello 10002", c.getString(c.getColumnIndex("text_content")));
		c.close();
		org.jivesoftware.smack.packet.Message in = new org.jivesoftware.smack.packet.Message("10001@im.example/02", org.jivesoftware.smack.packet.Message.Type.chat);
		in.setBody("hi 10001");
		in.setProperty("chatType", 100);
		in.setProperty("messageID", 5151L);
		peer.sendPacket(in);
		ListView list = a.findViewById(R.id.chatting_history_lv);
		await(() -> shows(list, "hi 10001"));
		assertTrue(shows(list, "hello 10002"));
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView rows = messages.findViewById(R.id.messagelist);
		await(() -> rows.getCount() > 0);
		// Searches with no bound; if no row belongs to 10002, the loop ends only when getContactAt
		// fails.
		int at = 0;
		while (!"10002".equals(messages.getContactAt(at).getJid())) at++;
		assertEquals("hi 10001", ((TextView) row(rows, at).findViewById(R.id.message_text_last)).getText().toString()); // the newest message
	}


	@Test
	public void feedbackIsSentAndTheServersAnswerShown() throws Exception {
		startIm();
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Runs the screen's start-up posts before the text is typed.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		((EditText) f.findViewById(R.id.edit)).setText("works well");
		Tap.tap(f.findViewById(R.id.submit));
		deliver();
		// The screen finishes only after the answer comes back through IMService, which deliver()
		// handed the feedback to.
		await(f::isFinishing);
		assertEquals(app.getString(R.string.feedback_text), ShadowToast.getTextOfLatestToast());
	}

	/** The shown view of row n, the list scrolled to it. */
	private static View row(ListView list, int n) {
		list.setSelection(n);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	@Test
	public void pictureIsPickedSentAndShownFullSize() throws Exception {
		File png = new File(app.getFilesDir(), "pick.png");
		java.nio.file.Files.write(png.toPath(), png(40, 30));
		peer();
		ChattingActivity a = openChat();
		XhsEmoticonsKeyBoardBar bar = a.findViewById(R.id.kv_bar);
		// Opens the extra panel first, since the picture button is reached through it; the chat
		// then starts a chooser.
		Tap.tap(bar.getImageMulti());
		Tap.tap(bar.getButtonPic());
		Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Answers the chooser as a gallery would, with the file URI of the 40x30 picture.
		Shadows.shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent preview = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(ViewImageActivity.class.getName(), preview.getComponent().getClassName());
		ViewImageActivity v = Robolectric.buildActivity(ViewImageActivity.class, preview).setup().get();
		((EditText) v.findViewById(R.id.image_describe_edit)).setText("my cat");
		Tap.tap(v.findViewById(R.id.image_describe_send_btn));
		// Passes the preview screen's result back to the chat, as Android does when that screen
		// finishes.
		Shadows.shadowOf(a).receiveResult(preview, Shadows.shadowOf(v).getResultCode(), Shadows.shadowOf(v).getResultIntent());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// sent() also keeps the intent in sending, which arrives() replays further down.
		Message m = sent();
		assertEquals(200, m.getType());
		assertTrue(new File(m.getPicPath()).length() > 0);
		ListView list = a.findViewById(R.id.chatting_history_lv);
		await(() -> shows(list, R.id.chatting_pic_des, "my cat"));
		// Row 1 is the first message row, since position 0 is not a message.
		Tap.tap(row(list, 1).findViewById(R.id.chatting_bg_linear));
		Intent full = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(m.getPicPath(), full.getStringExtra("image_path"));
		ShowImageActivity s = Robolectric.buildActivity(ShowImageActivity.class, full).setup().get();
		assertNotNull(((ImageView) s.findViewById(R.id.view_image_iv)).getDrawable());
		assertEquals("my cat", ((TextView) s.findViewById(R.id.view_pic_des)).getText().toString());
		// Because a path is given, arrives also checks that the peer can download exactly the
		// picked file's bytes.
		assertEquals("my cat", arrives(full.getStringExtra("image_path"), m).getProperty("picdes"));
	}

	@Test
	public void locationIsFixedSentAndOpensOnTheMap() throws Exception {
		// Every location request reports this fixed position and address.
		com.baidu.location.LocationClient.setTestLocation(39.9, 116.4, "1 Test Road");
		Shadows.shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		peer();
		ChattingActivity a = openChat();
		Tap.tap(a.findViewById(R.id.chatpop_additional_location));
		Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
		LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class, pick).setup().get();
		// Two seconds of posted work give the map screen time to receive the fixed location before
		// send is tapped.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Tap.tap(map.findViewById(R.id.location_send));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.isFinishing());
		Shadows.shadowOf(a).receiveResult(pick, Shadows.shadowOf(map).getResultCode(), Shadows.shadowOf(map).getResultIntent());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Message m = sent();
		assertEquals("1 Test Road", m.getAddress());
		assertEquals(39.9, Double.parseDouble(m.getLatitude()), 0.05);
		ListView list = a.findViewById(R.id.chatting_history_lv);
		await(() -> shows(list, R.id.chatting_location_address, "1 Test Road"));
		Tap.tap(row(list, 1).findViewById(R.id.chatting_bg_linear));
		Intent shown = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(LocationMapActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(116.4, shown.getDoubleExtra("longitude", 0), 0.05);
		// arrives compares file bytes only when getPicPath is non-null; either way, it returns the
		// packet the peer received.
		org.jivesoftware.smack.packet.Message p = arrives(m.getPicPath(), m);
		assertEquals("1 Test Road", p.getProperty("locationAddress"));
		assertEquals(m.getLongitude(), p.getProperty("locationLongitude"));
	}

	/**
	 * Action 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL; the position is the same for every
	 * event.
	 */
	private static void touch(View v, int action) {
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1000, 1000, 0));
	}

	/** A microphone that gives samples in real time, and leave to use it. */
	private void microphone() {
		Shadows.shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				try {
					// At 8000 samples of 2 bytes per second, a microphone gives 16 bytes a
					// millisecond, so reading n bytes takes n/16 ms; for example, 1600 bytes take
					// 100 ms.
					Thread.sleep(n / 16); // 8 kHz, 16 bit: as fast as a microphone
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// A constant non-zero value, so the recording is not silence.
				java.util.Arrays.fill(b, off, off + n, (byte) 7);
				return n;
			}
		});
	}

	@Test
	public void voiceIsRecordedTooShortOneDiscardedAndPlayed() throws Exception {
		microphone();
		peer();
		ChattingActivity a = openChat();
		XhsEmoticonsKeyBoardBar bar = a.findViewById(R.id.kv_bar);
		Tap.tap(bar.getButtonVoice());
		// A 300 ms press is below the shortest length accepted, so the too-short toast is shown.
		touch(bar.getSpeakBtn(), 0);
		Thread.sleep(300);
		touch(bar.getSpeakBtn(), 1);
		assertEquals(app.getString(R.string.voice_short), ShadowToast.getTextOfLatestToast());
		touch(bar.getSpeakBtn(), 0);
		Thread.sleep(1300);
		touch(bar.getSpeakBtn(), 3); // the system takes the press away: the recording is dropped
		assertEquals(View.GONE, a.findViewById(R.id.chatpop_speak_time_tips_rly).getVisibility());
		// The third press, 1.3 seconds long, is sent; its duration is reported as 1.
		touch(bar.getSpeakBtn(), 0);
		Thread.sleep(1300);
		touch(bar.getSpeakBtn(), 1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Message m = sent();
		assertEquals(300, m.getType());
		assertEquals(1, m.getVoiceDuration());
		long size = new File(m.getVoicePath()).length();
		assertTrue(size > 0);
		// An array, so the listener lambda can add to the count.
		final long[] played = { 0 };
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		ListView list = a.findViewById(R.id.chatting_history_lv);
		Tap.tap(row(list, 1).findViewById(R.id.chatting_video_content));
		// Playback is complete when every byte of the voice file has reached the audio track and
		// the header is hidden again.
		await(() -> played[0] == size && a.findViewById(R.id.chatting_model_header).getVisibility() == View.GONE);
		assertEquals(1, arrives(m.getVoicePath(), m).getProperty("voiceDuration"));
	}

	/**
	 * The last SEND_MESSAGE intent sent() found; arrives() replays it, so sent() must come first.
	 */
	private Intent sending;

	/** The last message a screen handed to IMService to send. */
	private Message sent() {
		Message m = null;
		for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null;)
			if ("com.galtedex.wewe.intent.action.SEND_MESSAGE".equals(i.getAction())) m = (sending = i).getParcelableExtra("message");
		return m;
	}

	/**
	 * Every Message packet the peer receives, in order of arrival. Smack's listener thread fills
	 * it, so the test thread polls it with a timeout.
	 */
	private final BlockingQueue<org.jivesoftware.smack.packet.Message> got = new LinkedBlockingQueue<org.jivesoftware.smack.packet.Message>();

	/** IMService signed in as 10001, and 10002 on a plain client keeping the messages it gets. */
	private void peer() throws Exception {
		// The back end is started before IMService, which reaches it on sign-in and for uploads.
		backend.BackendServer.ensureStarted();
		startIm();
		peer = login("10002", "pass2");
		peer.addPacketListener(p -> got.add((org.jivesoftware.smack.packet.Message) p), new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
	}

	/** IMService sends message m: the peer gets the file's bytes (if it has a file) from its body's address and answers with a receipt; the row turns delivered. */
	private org.jivesoftware.smack.packet.Message arrives(String file, Message m) throws Exception {
		// The file is read before sending, so the peer's download is compared with the bytes as
		// they were on disk.
		byte[] bytes = file == null ? null : java.nio.file.Files.readAllBytes(new File(file).toPath());
		String contact = m.getContactId();
		long id = m.getMessageId();
		im.get().onStartCommand(sending, 0, 2);
		org.jivesoftware.smack.packet.Message p;
		do p = got.poll(20, TimeUnit.SECONDS); while (p.getBody() == null);
		if (bytes != null) org.junit.Assert.assertArrayEquals(bytes, new java.net.URL(p.getBody()).openStream().readAllBytes());
		// A receipt is a body-less chat message sent back to the sender's full JID, carrying the
		// same messageID.
		org.jivesoftware.smack.packet.Message r = new org.jivesoftware.smack.packet.Message(p.getFrom(), org.jivesoftware.smack.packet.Message.Type.chat);
		r.setProperty("messageID", p.getProperty("messageID"));
		peer.sendPacket(r);
		// Status 2 is the delivered state the stored row must reach once the receipt is handled.
		await(() -> store.queryChatStatus(contact, id) == 2);
		return p;
	}

	@Test
	public void deliveredChatAndSubscriptionRowShowTodaysTime() throws Exception {
		peer();
		backend.BackendServer.addAccount("10001", "pass1", "13800000001"); // the back end has news for the subscription row
		XhsEmoticonsKeyBoardBar bar = openChat().findViewById(R.id.kv_bar);
		bar.getEt_chat().setText("what time is it");
		Tap.tap(((ViewGroup) bar.getChildAt(0)).getChildAt(6));
		// A text message has no file, so only the send and the receipt are checked.
		arrives(null, sent());
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView rows = messages.findViewById(R.id.messagelist);
		// Two rows: the chat with 10002 and the back end's subscription row.
		await(() -> rows.getCount() == 2);
		for (int i = 0; i < 2; i++)
			assertTrue(((TextView) row(rows, i).findViewById(R.id.message_last_time)).getText().toString().matches("\\d\\d:\\d\\d")); // today's time
	}

	@Test
	public void myTabStatusReadsOfflineConnectingThenOnline() throws Exception {
		backend.BackendServer.ensureStarted();
		// The screen's status text before IMService starts.
		TextView state = Robolectric.buildActivity(com.galtedex.wewe.ui.MoreActivity.class).setup().get().findViewById(R.id.myState);
		assertEquals("离线", state.getText().toString());
		ArrayList<String> shown = new ArrayList<String>();
		// Records every later status text in order, so the intermediate state cannot be missed
		// between polls.
		state.addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
		});
		startIm();
		await(() -> shown.contains("在线"));
		// The first change must be the connecting state, shown before the online one.
		assertEquals("连接中", shown.get(0));
	}

	/** Long-presses row 1 of the chat list as the list does, then picks item n of the context menu shown. */
	private static void menu(ListView list, int n) {
		View row = row(list, 1);
		// The long-click listener is called directly, then the context menu is raised for the same
		// row, as a real long press would do; item n of the resulting dialog is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		assertTrue(list.showContextMenuForChild(row));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, n, n);
	}

	@Test
	public void chatMenuCopiesForwardsResendsAndDeletes() throws Exception {
		Message failed = outgoing("10002", "try again", 3000L);
		// Status 0 marks the row as not sent, so the menu offers a resend item.
		failed.setStatus(0);
		store.insertMessage(failed);
		ChattingActivity a = openChat();
		ListView list = a.findViewById(R.id.chatting_history_lv);
		await(() -> shows(list, "try again"));
		// Item 0 copies the text to the clipboard.
		menu(list, 0);
		assertEquals("try again", ((ClipboardManager) app.getSystemService("clipboard")).getText().toString());
		// Item 1 opens the forward screen with the text.
		menu(list, 1);
		Intent fwd = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(ChatForwardSelectWeweUserActivity.class.getName(), fwd.getComponent().getClassName());
		assertEquals("try again", fwd.getStringExtra("forward_text"));
		// Item 2 resends the message; sent() finds the intent the screen queued.
		menu(list, 2);
		assertEquals("try again", sent().getBody());
		menu(list, 2); // resent: the row is sending again, so no resend item
		// With the resend item gone, item 2 is the next one, and the test waits for the row to
		// leave the list.
		await(() -> !shows(list, "try again"));
	}

	/** The device's address book: Bob, 13800000002, with a 24x16 photo. */
	public static class AddressBook extends android.content.ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(p);
			java.util.Map<String, Object> bob = new java.util.HashMap<String, Object>();
			bob.put("data15", png(24, 16));
			bob.put("contact_id", 1);
			bob.put("_id", 1);
			bob.put("display_name", "Bob");
			bob.put("data1", "13800000002");
			bob.put("sort_key", "B");
			Object[] row = new Object[p.length];
			for (int i = 0; i < p.length; i++) row[i] = bob.get(p[i]);
			c.addRow(row);
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void forwardedTextGoesToTheChosenContact() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
		// Links the number 13800000002 to account 10002, so Bob counts as an app user.
		HandlerUtil.dbUtil.saveWeweId("13800000002", "10002", 1);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
		Intent i = new Intent(app, ChatForwardSelectWeweUserActivity.class).putExtra("forward_type", 100).putExtra("forward_text", "pass it on");
		ChatForwardSelectWeweUserActivity f = Robolectric.buildActivity(ChatForwardSelectWeweUserActivity.class, i).setup().get();
		ListView list = f.findViewById(R.id.list_view);
		// The screen loads contacts in the background; the wait holds until the list allows
		// several choices and shows Bob alone.
		await(() -> list.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE && list.getAdapter().getCount() == 1);
		Tap.tap(f.findViewById(R.id.message_forward_contact_finish));
		// With nothing checked, finish keeps the screen open.
		assertFalse(f.isFinishing());
		list.setItemChecked(0, true);
		Tap.tap(f.findViewById(R.id.message_forward_contact_finish));
		assertTrue(f.isFinishing());
		Message m = sent();
		assertEquals("pass it on", m.getBody());
		assertEquals("10002@im.example", m.getTo());
		// The forward is stored once, under 10002.
		Cursor c = app.getContentResolver().query(ContactMessageStore.MESSAGES, null, "contact_id=?", new String[] { "10002" }, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	/**
	 * Builds a sent text message: type 100, direction 1 and status 1. The time is used as both
	 * timestamps and as the message id, so rows with different times have different ids.
	 */
	private Message outgoing(String jid, String text, long time) {
		Message m = new Message(jid + "@im.example", 200);
		m.setType(100);
		m.setBody(text);
		m.setDirection(1);
		m.setStatus(1);
		m.setChatTime(time);
		m.setMessageTime(time);
		m.setMessageId(time);
		m.setContactId(jid);
		return m;
	}

	@Test
	public void historyPagesBackTwentyAtATime() throws Exception {
		// Stores m0 to m24 with times 1000 to 1024.
		for (int i = 0; i < 25; i++) store.insertMessage(outgoing("10002", "m" + i, 1000L + i));
		ChattingActivity a = openChat();
		ListView list = a.findViewById(R.id.chatting_history_lv);
		await(() -> shows(list, "m24"));
		// A page of the 20 newest shows m5 to m24. "m3" is not contained in any of those texts, so
		// its absence shows the older messages are not loaded yet.
		assertFalse(shows(list, "m3"));
		row(list, 0);
		list.setSelection(0);
		// reportScrollStateChange is private in AbsListView; calling it with 1, touch scroll, and
		// then 0, idle, makes the list's scroll listener fire as a user's drag would.
		java.lang.reflect.Method scroll = android.widget.AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
		scroll.setAccessible(true);
		scroll.invoke(list, 1);
		scroll.invoke(list, 0); // the list comes to rest at its top
		await(() -> shows(list, "m0"));
	}

	/** The peer sends a message with a file in the app's form: the file uploaded to the back end, its address the body. */
	private void peerSends(int type, File file, long id, Object... props) throws Exception {
		org.jivesoftware.smack.packet.Message out = new org.jivesoftware.smack.packet.Message("10001@im.example/02", org.jivesoftware.smack.packet.Message.Type.chat);
		out.setBody(myobfuscated.UploadUtils.uploadFile(file, "img", myobfuscated.ApiUrls.uploadUrl));
		out.setProperty("chatType", type);
		out.setProperty("messageID", id);
		out.setProperty("phoneNumber", "13800000002");
		for (int i = 0; i < props.length; i += 2) out.setProperty((String) props[i], props[i + 1]);
		peer.sendPacket(out);
		Thread.sleep(50); // rows listed in the order sent
	}

	@Test
	public void pictureVoiceAndLocationReceivedAreListedAndOpen() throws Exception {
		peer();
		File png = new File(app.getFilesDir(), "dog.png"), voice = new File(app.getFilesDir(), "hi.voice");
		java.nio.file.Files.write(png.toPath(), png(20, 10));
		// 3200 bytes of zeros; the play check counts bytes, not sound.
		java.nio.file.Files.write(voice.toPath(), new byte[3200]);
		peerSends(200, png, 8001L, "picdes", "a dog");
		peerSends(300, voice, 8002L, "voiceDuration", 2);
		// The location message uses the picture as its body, with the location in properties.
		peerSends(200, png, 8003L, "locationLatitude", "31.2", "locationLongitude", "121.5", "locationAddress", "2 Test Road");
		// The third message is the last one sent, so waiting for it waits for all three.
		await(() -> store.queryChatType("10002", 8003L) == 200);
		ChattingActivity a = openChat();
		ListView list = a.findViewById(R.id.chatting_history_lv);
		// A voice duration of 2 is shown as 2''.
		await(() -> shows(list, R.id.chatting_pic_des, "a dog") && shows(list, "2''") && shows(list, R.id.chatting_location_address, "2 Test Road"));
		Tap.tap(row(list, 1).findViewById(R.id.chatting_bg_linear));
		Intent pic = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals("a dog", pic.getStringExtra("image_des"));
		org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(png.toPath()), java.nio.file.Files.readAllBytes(new File(pic.getStringExtra("image_path")).toPath()));
		final long[] played = { 0 };
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		Tap.tap(row(list, 2).findViewById(R.id.chatting_video_content));
		// Playback has finished when all 3200 bytes of the received file have reached the audio
		// track.
		await(() -> played[0] == 3200);
		Tap.tap(row(list, 3).findViewById(R.id.chatting_bg_linear));
		assertEquals(121.5, Shadows.shadowOf(a).getNextStartedActivity().getDoubleExtra("longitude", 0), 0.01);
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class).setup().get(); // opened afresh: the chat opens with the sender's number
		ListView rows = messages.findViewById(R.id.messagelist);
		await(() -> rows.getCount() > 0);
		rows.performItemClick(row(rows, 0), 0, 0);
		assertEquals("13800000002", Shadows.shadowOf(messages).getNextStartedActivity().getStringExtra("key_phone_number"));
	}

	/** The peer writes "hello" in the app's form (a chat message from 13800000002); returns once IMService has stored it. */
	private void peerWrites(long id) throws Exception {
		org.jivesoftware.smack.packet.Message out = new org.jivesoftware.smack.packet.Message("10001@im.example/02", org.jivesoftware.smack.packet.Message.Type.chat);
		out.setBody("hello");
		out.setProperty("chatType", 100);
		out.setProperty("messageID", id);
		out.setProperty("phoneNumber", "13800000002");
		peer.sendPacket(out);
		// Returns only once the stored row has chat type 100, so callers can open the chat at
		// once.
		await(() -> store.queryChatType("10002", id) == 100);
	}

	@Test
	public void conversationsBegunByOthersShowTheContactsNameOrTheNumber() throws Exception {
		Robolectric.setupContentProvider(ContactsJobsTest.PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
		// Gives 13800000002 the contact name 李娜.
		DatabaseHelper.saveContact(app, "李娜", "13800000002");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
		peer();
		peerWrites(8101L);
		Message stranger = new Message(); // as WeweChatManager stores one from a number not in the contacts
		stranger.setRemark("20006");
		stranger.setBody("hi");
		stranger.setChatType(100);
		stranger.setMessageId(8102L);
		stranger.setPhoneNumber("13755550005");
		store.saveMessage(app, stranger);
		ListView rows = Robolectric.buildActivity(MessageListActivity.class).setup().get().findViewById(R.id.messagelist);
		await(() -> rows.getCount() >= 2); // and the subscription row, where the back end knows the account
		java.util.Map<String, String> shown = new java.util.HashMap<String, String>();
		// Maps each row's contact name to its photo label.
		for (int i = 0; i < rows.getCount(); i++) {
			View r = row(rows, i);
			shown.put(((TextView) r.findViewById(R.id.message_contact_name)).getText().toString(), ((TextView) r.findViewById(R.id.message_photo_name)).getText().toString());
		}
		// A saved contact's photo label is the last character of the name.
		assertEquals("娜", shown.get("李娜"));
		// A number missing from the contacts is shown under the number itself.
		assertTrue(shown.containsKey("13755550005"));
	}

	@Test
	public void chatTitleShowsThePeersNickname() throws Exception {
		startIm();
		peer = login("10002", "pass2");
		org.jivesoftware.smackx.packet.VCard card = new org.jivesoftware.smackx.packet.VCard();
		card.setNickName("Bobby");
		// The peer publishes its card on the server, where the chat fetches it.
		card.save(peer);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
		openChat(); // fetches the card
		// The second opening reads the nickname stored after the first opening's fetch.
		await(() -> HandlerUtil.dbUtil.getContactInfo("10002") != null);
		assertEquals("Bobby", ((TextView) openChat().findViewById(R.id.chatting_title_contact_name)).getText().toString());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CONTACT_READ_CONTROL", false).commit(); // contacts not read: the title is the number
		Intent service = new Intent(app, ChattingActivity.class).putExtra("key_jid", "10003@im.example").putExtra("key_phone_number", "10086"); // a five-digit service number
		assertEquals("10086", ((TextView) Robolectric.buildActivity(ChattingActivity.class, service).setup().get().findViewById(R.id.chatting_title_contact_name)).getText().toString());
	}

	/** A black PNG of that size. */
	private static byte[] png(int width, int height) {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return png.toByteArray();
	}

	/**
	 * The width of the bitmap behind row 1's avatar. It fails with a ClassCastException when the
	 * drawable is not a BitmapDrawable.
	 */
	private static int avatarWidth(ListView list) {
		return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row(list, 1).findViewById(R.id.chatting_avatar)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void peersPictureShowsInTheOpenChatOnceItsCardArrives() throws Exception {
		peer();
		org.jivesoftware.smackx.packet.VCard card = new org.jivesoftware.smackx.packet.VCard();
		card.setAvatar(png(30, 20));
		card.save(peer);
		peerWrites(8201L);
		ChattingActivity a = openChat(); // the first opening: no card stored yet, it is fetched
		ListView list = a.findViewById(R.id.chatting_history_lv);
		// Width 30 is the card's 30x20 picture, not a default avatar.
		await(() -> avatarWidth(list) == 30);
		// With a picture shown, the avatar's name text is empty.
		assertEquals("", ((TextView) row(list, 1).findViewById(R.id.chatting_avatar_name)).getText().toString());
	}

	@Test
	public void phoneBookPhotoStaysInTheOpenChatWhenACardWithoutAPictureArrives() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
		peer();
		org.jivesoftware.smackx.packet.VCard card = new org.jivesoftware.smackx.packet.VCard();
		card.setNickName("Bobby");
		card.save(peer);
		peerWrites(8301L);
		ChattingActivity a = openChat(); // Bob's photo from the phone book; the card is fetched
		ListView list = a.findViewById(R.id.chatting_history_lv);
		// Width 24 comes from the address book's 24x16 photo.
		assertEquals(24, avatarWidth(list));
		await(() -> HandlerUtil.dbUtil.queryContact("10002") != null);
		// Gives the stored card time to reach the open chat before checking the photo again.
		Thread.sleep(300);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // message 21
		assertEquals(24, avatarWidth(list));
	}

	@Test
	public void receivedMessageCountsOnceAsUnread() {
		Message in = new Message();
		in.setRemark("20004");
		in.setBody("hi");
		in.setChatType(100);
		in.setMessageId(77L);
		// A second save of the same message id is refused, so the unread count stays 1.
		assertTrue(store.saveMessage(app, in));
		assertFalse(store.saveMessage(app, in));
		assertEquals(1, store.getUnreadCount());
		store.resetUnreadCount("20004");
		assertEquals(0, store.getUnreadCount());
	}

	@Test
	public void deletedChatLeavesNoMessages() {
		store.insertMessage(outgoing("20005", "bye", 2000L));
		// Deleting by JID removes every row of that contact.
		store.deleteMessagesByJid("20005");
		Cursor c = app.getContentResolver().query(ContactMessageStore.MESSAGES, null, "contact_id=?", new String[] { "20005" }, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void chatBackgroundChosenIsShownInTheChat() {
		ChangeChatBgActivity a = Robolectric.buildActivity(ChangeChatBgActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.chat_bg_setting_gridview);
		// Picking grid position 2 saves position 2 and closes the screen.
		grid.performItemClick(null, 2, 2);
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("chat_bg_position", 0));
		assertTrue(a.isFinishing());
		ListView list = openChat().findViewById(R.id.chatting_history_lv);
		// Position 2 shows the background chat_bg_3.
		assertEquals(R.drawable.chat_bg_3, Shadows.shadowOf(list.getBackground()).getCreatedFromResId());
	}

	@Test
	public void messageSettingsOpenAlertSettings() {
		MsgSettingActivity s = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
		Tap.tap(s.findViewById(R.id.msg_set_warn));
		assertEquals(NewMsgWarnActivity.class.getName(), Shadows.shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void voiceMessageGroupMembersAreEditedOnItsScreen() throws Exception {
		ArrayList<ContentValues> members = new ArrayList<ContentValues>();
		ContentValues v = new ContentValues();
		v.put("contact_name", "Ann");
		v.put("contact_phone", "13800000002");
		members.add(v);
		// Creates group "friends" with one member, Ann at 13800000002; an unknown name has no id.
		HandlerUtil.dbUtil.createGroup(members, "friends");
		String id = HandlerUtil.dbUtil.getRecordGroupId("friends");
		assertNull(HandlerUtil.dbUtil.getRecordGroupId("nobody"));
		GroupRecordDetailActivity d = Robolectric.buildActivity(GroupRecordDetailActivity.class, new Intent().putExtra("group_id", id)).setup().get();
		GridView grid = d.findViewById(R.id.group_call_detail_gridview);
		// Members load in the background; one cell is expected.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		EditText number = d.findViewById(R.id.group_call_detail_search);
		// An empty number, the own number 13800000001 saved in setUp, and a number already in the
		// group each show a toast and add nothing.
		Tap.tap(d.findViewById(R.id.group_call_detail_add_btn));
		assertEquals("号码不能为空！", ShadowToast.getTextOfLatestToast());
		number.setText("13800000001");
		Tap.tap(d.findViewById(R.id.group_call_detail_add_btn));
		assertEquals("不要添加本机号码！", ShadowToast.getTextOfLatestToast());
		number.setText("13800000003");
		Tap.tap(d.findViewById(R.id.group_call_detail_add_btn));
		await(() -> grid.getAdapter().getCount() == 2);
		number.setText("13800000003");
		Tap.tap(d.findViewById(R.id.group_call_detail_add_btn));
		assertEquals("此电话号码已存在！", ShadowToast.getTextOfLatestToast());
		// Members are stored as one comma-separated list in the order they were added.
		assertEquals("13800000002,13800000003", HandlerUtil.dbUtil.getGroupPhones(id));
		// Deletes the first cell, 13800000002.
		Tap.tap(grid.getChildAt(0).findViewById(R.id.group_call_detail_detele_image));
		await(() -> grid.getAdapter().getCount() == 1);
		assertEquals("13800000003", HandlerUtil.dbUtil.getGroupPhones(id));
		Tap.tap(d.findViewById(R.id.group_call_detail_edit));
		assertEquals(id, Shadows.shadowOf(d).getNextStartedActivity().getStringExtra("group_id"));
		GroupRecordActivity list = Robolectric.buildActivity(GroupRecordActivity.class).setup().get();
		// Exactly one group exists, the one created above.
		assertEquals(1, ((ListView) list.findViewById(R.id.group_record_list)).getAdapter().getCount());
	}

	@Test
	public void voiceMessageGroupIsMadeFromContactsAndItsVoiceMessageSent() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
		// Makes Bob, 13800000002, an app user as account 10002, so he can be picked.
		HandlerUtil.dbUtil.saveWeweId("13800000002", "10002", 1);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CONTACT_READ_CONTROL", true).commit();
		microphone();
		peer();
		GroupRecordActivity groups = Robolectric.buildActivity(GroupRecordActivity.class).setup().get();
		Tap.tap(groups.findViewById(R.id.group_record_new));
		GroupRecordAddContactActivity pick = Robolectric.buildActivity(GroupRecordAddContactActivity.class, Shadows.shadowOf(groups).getNextStartedActivity()).setup().get();
		ListView contacts = pick.findViewById(R.id.list_view);
		await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
		contacts.setItemChecked(0, true);
		contacts.getAdapter().getView(0, null, contacts);
		Tap.tap(pick.findViewById(R.id.group_record_contact_finish));
		Intent open = Shadows.shadowOf(pick).getNextStartedActivity();
		assertEquals("13800000002", HandlerUtil.dbUtil.getGroupPhones(open.getStringExtra("group_id")));
		GroupRecordChatActivity chat = Robolectric.buildActivity(GroupRecordChatActivity.class, open).setup().get();
		View record = chat.findViewById(R.id.chatting_call_recording_btn);
		// A one-second press is too short for a group voice message and shows that text in the
		// recording state view.
		touch(record, 0);
		Thread.sleep(1000);
		touch(record, 1);
		assertEquals(app.getString(R.string.voice_short), ((TextView) chat.findViewById(R.id.record_state_ivt)).getText().toString());
		// A 2.3-second press is sent with duration 2, addressed to the group's member.
		touch(record, 0);
		Thread.sleep(2300);
		touch(record, 1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Message m = sent();
		assertEquals(300, m.getType());
		assertEquals(2, m.getVoiceDuration());
		assertEquals("13800000002", m.getToPhone());
		assertEquals(open.getStringExtra("group_id"), m.getGroupId());
		Cursor c = app.getContentResolver().query(ContactMessageStore.MESSAGES, null, "message_group_id=?", new String[] { m.getGroupId() }, null);
		// The group message is stored once, under its group id.
		assertEquals(1, c.getCount());
		c.close();
		org.jivesoftware.smack.packet.Message p = arrives(m.getVoicePath(), m); // the member's copy
		assertEquals("10001", p.getProperty("fromid"));
		assertEquals(m.getGroupId(), p.getProperty("groupid"));
		assertNull(p.getProperty("pwd")); // the sender's password is for the server only
		touch(record, 0);
		Thread.sleep(1300);
		touch(record, 3); // the system takes the press away: the recording is dropped, not sent at its time limit
		assertEquals(View.GONE, chat.findViewById(R.id.rcChat_popup).getVisibility());
		// the message read back from the database, marked not delivered, is sent again from its menu
		ContentValues undelivered = new ContentValues();
		undelivered.put("chat_status", 0);
		app.getContentResolver().update(ContactMessageStore.MESSAGES, undelivered, "message_id=?", new String[] { String.valueOf(m.getMessageId()) });
		// The screen's private list of shown messages; the wait holds until it has reloaded the
		// row as not delivered.
		java.util.List<Message> rows = org.robolectric.util.ReflectionHelpers.getField(chat, "messages");
		await(() -> rows.size() == 2 && rows.get(1).getStatus() == 0);
		ListView history = chat.findViewById(R.id.chatting_history_lv);
		// A long press on the row, then the dialog's first item, which resends here.
		history.getOnItemLongClickListener().onItemLongClick(history, row(history, 1), 1, 1);
		Tap.tap(ShadowDialog.getLatestDialog().findViewById(R.id.item0_ll_dialog));
		Message again = sent();
		assertEquals(m.getGroupId(), again.getGroupId());
		assertEquals("13800000002", again.getToPhone());
		arrives(m.getVoicePath(), again);
	}

	@Test
	public void messageRemindIsSwitchedOnByTheServerAndRefusedForAnUnknownAccount() throws Exception {
		backend.BackendServer.ensureStarted();
		// 10077 has no account on the back end yet, so the first switch-on is refused with a
		// toast.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("account_username", "10077").commit();
		MessageRemindActivity r = Robolectric.buildActivity(MessageRemindActivity.class).setup().get();
		Tap.tap(r.findViewById(R.id.soft_remind_check_btn));
		await(() -> "设置失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		backend.BackendServer.addAccount("10077", "pass7", "13800000077");
		Tap.tap(r.findViewById(R.id.soft_remind_check_btn));
		// Once the account exists, the server's answer stores "2" as the remind setting.
		await(() -> "2".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("soft_remind_set", null)));
	}

	@Test
	public void checkedMessagesAreDeletedInEditMode() throws Exception {
		store.insertMessage(outgoing("10002", "keep", 4000L));
		store.insertMessage(outgoing("10002", "drop", 4001L));
		EditMessageActivity e = Robolectric.buildActivity(EditMessageActivity.class, new Intent().putExtra("key_jid", "10002")).setup().get();
		ListView list = e.findViewById(R.id.chatting_history_lv);
		// Both seeded messages appear before editing starts.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		Tap.tap(e.findViewById(R.id.delete_ms_button));
		// Delete with nothing checked only shows a toast.
		assertEquals(app.getString(R.string.dialog_select_msg), ShadowToast.getTextOfLatestToast());
		Tap.tap(row(list, 1).findViewById(R.id.messsage_check_box));
		Tap.tap(e.findViewById(R.id.delete_ms_button));
		// Confirms the deletion in the dialog.
		Tap.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		await(() -> list.getAdapter().getCount() == 1);
		Cursor c = app.getContentResolver().query(ContactMessageStore.MESSAGES, null, "contact_id=?", new String[] { "10002" }, null);
		assertTrue(c.moveToFirst());
		// Only the unchecked message remains.
		assertEquals("keep", c.getString(c.getColumnIndex("text_content")));
		c.close();
	}

	@Test
	public void emptyFeedbackOrFeedbackWhileOfflineIsRefused() {
		// IMService is not started here, so the app is offline.
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) f.findViewById(R.id.edit)).setText("  ");
		Tap.tap(f.findViewById(R.id.submit));
		// Text of blanks only counts as empty.
		assertEquals(app.getString(R.string.feedback_submit), ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.edit)).setText("works");
		Tap.tap(f.findViewById(R.id.submit));
		assertEquals(app.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());
		// The refused feedback must not have queued a packet for IMService to send.
		for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null;)
			assertFalse("com.galtedex.wewe.intent.action.SEND_PACKET".equals(i.getAction()));
	}
}
