/*
 * Call controller shared through a static singleton. dial reads the saved call style and either
 * opens the chooser screen or goes to startCall. startCall hands off to the call-back screen, the
 * system dialler, a Jingle call over XMPP, or a direct call through sdkCore. This class is the
 * sdkCore listener: regState completes a dial that waited for registration, and callState sets the
 * connection flags and notifies listeners. The flags are static, so they survive until release
 * resets them.
 */
package myobfuscated;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.model.CallerInfo;
import com.galtedex.wewe.services.aidl.IJingle;
import com.galtedex.wewe.ui.CallBackActivity;
import com.galtedex.wewe.ui.CallIndexActivity;
import com.galtedex.wewe.ui.CallScreen;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewesdk.sdkCore;
import com.galtedex.wewesdk.sdkListener;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The call session: places a call in the chosen style and keeps the current call's state. */
public class CallManager implements sdkListener {
	public interface Listener {
		void onCallMessage(String message);
		void endCall();
		void onSessionTimeSync(long startTime);
	}

	/**
	 * Static and filled in by startCall, so every instance and screen sees the last caller's
	 * values.
	 */
	public static String callerNumber = "", localNumber = "", callerScreenName = "";
	private static CallManager instance;
	/**
	 * Static, so they outlive the instance that set them; only release clears them all.
	 */
	private static boolean sdkLoaded, sdkReady, connected, inCall, starCallEnabled;
	private Context context;
	private CallerInfo callerInfo;
	private XMPPConnection connection;
	private IJingle jingle;
	private String pending;
	/**
	 * Copy-on-write lets a listener remove itself inside endCall without breaking the loop that is
	 * notifying it.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public static synchronized CallManager getInstance(Context c) {
		if (instance == null) instance = new CallManager();
		// Each call with a non-null context replaces the stored one; only the application context
		// is kept.
		if (c != null) instance.context = c.getApplicationContext();
		if (instance.context == null) instance.context = WeweApplication.getAppContext();
		return instance;
	}

	public static CallManager getInstance() {
		return getInstance(null);
	}

	public static synchronized void release(Context c) {
		// The SDK is destroyed only if it was created. Dropping the instance also drops its
		// listeners, caller info, connection and any pending number.
		if (sdkLoaded) sdkCore.sdkDestroy();
		sdkLoaded = sdkReady = connected = inCall = false;
		instance = null;
	}

	public static boolean isSdkLoaded() { return sdkLoaded; }
	public static boolean isSdkReady() { return sdkLoaded && sdkReady; }
	public static boolean isSdkCallActive() { return inCall; }
	public static boolean isConnected() { return connected; }
	public static boolean isInCall() { return inCall || sdkCore.isInCall(); } // the SIP call LinphoneManager placed too
	public static boolean isBusy() { return inCall || WeweApplication.callInProgress; }
	public static boolean isStarCallEnabled() { return starCallEnabled; }

	public void setConnection(XMPPConnection c) { connection = c; }
	public void setJingle(IJingle j) { jingle = j; }
	public void addListener(Listener l) { if (!listeners.contains(l)) listeners.add(l); }
	public void removeListener(Listener l) { listeners.remove(l); }
	public CallerInfo getCallerInfo() { return callerInfo; }
	public void setCallerInfo(CallerInfo c) { callerInfo = c; }

	public void call(String number, Context c, boolean video) { dial(number, c, video); }

	/** Dials in the style saved by CallStyleSettingActivity: 0 ask, 1 direct, 2 call-back. */
	public void dial(String number, Context c, boolean video) {
		if (StringUtil.isEmpty(number)) return;
		CallerInfo info = new CallerInfo();
		info.setPhone(StringUtil.formatPhone(number));
		info.setVideoCall(video);
		// With no saved style, 0 is used, which opens the chooser screen.
		int style = PreferenceManager.getDefaultSharedPreferences(c).getInt("call_set_flag", 0);
		if (style == 0) {
			Intent i = new Intent(c, CallIndexActivity.class).putExtra("callerInfoValue", info)
					.putExtra("user_state", weweId(c, info.getPhone()) != null ? 1 : 0);
			c.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else startCall(style, info, c);
	}

	/** A direct call to a number already prefixed for the SIP server ("D..."). */
	public void dial(String number, CallerInfo info) {
		// Strips one leading "D" before dialling.
		if (number.startsWith("D")) number = number.substring(1);
		info.setPhone(number);
		startCall(1, info, context);
	}

	/** mode 1 direct (wewesdk), 2 call-back (back-end), 3 WeWe user (Jingle), 4 system dialler. */
	public void startCall(int mode, CallerInfo info, Context c) {
		String phone = info.getPhone();
		// Both statics get the locally stored phone number.
		localNumber = callerNumber = AccountConfig.getLocalPhone(c, "");
		if (StringUtil.isEmpty(callerScreenName)) callerScreenName = localNumber;
		if (info.getName() == null) info.setName(phone);
		info.setCalleeName(info.getName());
		info.setCallerNumber(localNumber);
		info.setCaller(true);
		info.setCallType(mode);
		// The call-back and dialler branches return before a session id or callee number is set,
		// and leave callInProgress unchanged.
		if (mode == 2) {
			CallBackUtil.placeCallback(phone, info.getName(), c);
			c.startActivity(new Intent(c, CallBackActivity.class).putExtra("callback_caller", localNumber)
					.putExtra("callback_called", info.getName()).putExtra("callback_phone", phone)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		if (mode == 4) {
			c.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		info.setCalleeNumber(phone);
		info.setCallSessionId(StringUtil.getRandomKey());
		// Only mode 3 looks up an id; modes 1 and other values go to the direct path in the else
		// branch.
		String weweId = mode == 3 ? weweId(c, phone) : null;
		// A Jingle call needs an id, a Jingle binder and a connection; if any is missing the call
		// is placed directly instead.
		if (weweId != null && jingle != null && connection != null) {
			info.setPstn(false);
			info.setStatus(1);
			callerInfo = info;
			loadSdk(); // JingleService's media run on it
			try {
				String to = connection.getRoster().getPresence(weweId + "@" + connection.getServiceName()).getFrom(); // full JID, as querySupport
				jingle.placeCall(info.getCallSessionId(), to, info.isVideoCall());
			} catch (Exception e) {
				Logger.e("CallManager", "jingle: " + e);
				// If the Jingle call fails, it is retried as an audio-only direct call.
				info.setPstn(true);
				info.setVideoCall(false);
				if (!placeCall(phone, 1, info)) info.setErrorMessage("call failed");
			}
		} else {
			info.setPstn(true);
			info.setVideoCall(false);
			if (!placeCall(phone, 1, info)) info.setErrorMessage("call failed");
		}
		// Set even when placeCall failed, so the call screen opens and shows the error message.
		WeweApplication.callInProgress = true;
		c.startActivity(new Intent(c, CallScreen.class).putExtra("isCaller", true).putExtra("isNewCall", true)
				.putExtra("enableVideo", info.isVideoCall()).putExtra("message", info.getErrorMessage())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Places a direct call to number through wewesdk. */
	public boolean placeCall(String number, int callType, CallerInfo info) {
		callerInfo = info;
		info.setPstn(true);
		info.setCallType(callType);
		if (!loadSdk()) return false;
		// Before registration, the number is parked in pending and true is returned at once;
		// regState dials it once the server replies.
		if (!sdkReady) {
			if (sdkCore.userInit("wewe", TencentConfig.getWeweId(context, ""), AccountConfig.getLocalPhone(context, ""),
					StringUtil.getUserPassword(context)) != 0) return false;
			sdkCore.setSIPServer(WeweApplication.serverIp, Integer.parseInt(WeweApplication.serverPort));
			pending = number; // dialled once the SIP server answers the registration
			return inCall = true;
		}
		// sdkCore.callOut returns 0 on success here.
		inCall = sdkCore.callOut(number) == 0;
		return inCall;
	}

	private boolean loadSdk() {
		// A failed create leaves sdkLoaded false, so the next call tries again.
		if (!sdkLoaded) sdkLoaded = sdkCore.sdkCreate(this, context) == 0;
		return sdkLoaded;
	}

	/** Asks the peer (service discovery) for traceless and location chat, and remembers who has them. */
	public void querySupport(final String jid, final Context c) {
		final XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated() || StringUtil.isEmpty(jid)) return;
		new Thread() {
			public void run() {
				try {
					// A bare id gets the server's domain added before the presence lookup.
					String to = jid.contains("@") ? jid : jid + "@" + conn.getServiceName();
					to = conn.getRoster().getPresence(to).getFrom();
					DiscoverInfo d = ServiceDiscoveryManager.getInstanceFor(conn).discoverInfo(to);
					remember(c, "TRACELESS_SUPPORT", "traceless_support_user", jid, d.containsFeature("urn:wewe:traceless"));
					remember(c, "LOCATION_CHAT_SUPPORT", "location_chat_support_user", jid, d.containsFeature("urn:wewe:location"));
				} catch (Exception e) {
					Logger.e("CallManager", "querySupport: " + e);
				}
			}
		}.start();
	}

	/** The WeWe id of a phone number, or null when it is no WeWe user. */
	private static String weweId(Context c, String phone) {
		// Reopens the shared database helper when it is missing or closed.
		if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) HandlerUtil.dbUtil = new DatabaseHelper(c).open();
		return HandlerUtil.dbUtil.getWeweIdByPhone(phone);
	}

	private static void remember(Context c, String file, String key, String jid, boolean has) {
		String s = c.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
		// Wrapping both sides in commas makes the match exact: in "a,ab" the id "a" matches only
		// ",a,", not "ab". An id is only ever added, never removed.
		if (has && !("," + s + ",").contains("," + jid + ","))
			c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, s.length() == 0 ? jid : s + "," + jid).apply();
	}

	@Override
	public void regState(regState state, String info) {
		// Follows the latest registration state, so a later failure clears readiness.
		sdkReady = state == regState.RegisterOK;
		String n = pending;
		// Progress reports keep the parked number waiting; any final state uses it up.
		if (n == null || state == regState.RegisterProgress) return;
		pending = null;
		// A failed registration or a rejected dial is reported through callState as Error, so
		// listeners get the usual end sequence.
		if (!sdkReady || sdkCore.callOut(n) != 0) callState(callState.Error, info);
	}

	@Override
	public void callState(callState state, String info) {
		Logger.i("CallManager", state + " " + info);
		CallerInfo c = callerInfo;
		switch (state) {
		case Connected:
		case StreamsRunning:
			// Connected and StreamsRunning can both arrive; the flag makes the start time set and
			// sent once.
			if (connected) break;
			connected = true;
			long t = SystemClock.elapsedRealtime();
			if (c != null) c.setStartTime(t);
			for (Listener l : listeners) l.onSessionTimeSync(t);
			break;
		// Error falls through on purpose: it records the message and then runs the same end
		// handling as CallEnd.
		case Error:
			if (c != null) c.setErrorMessage(info);
		case CallEnd:
		case CallReleased:
			// The guard stops the listeners from being notified twice for one call.
			if (!inCall && !connected) break;
			inCall = connected = false;
			WeweApplication.callInProgress = false;
			for (Listener l : listeners) {
				l.onCallMessage(info);
				l.endCall();
			}
			break;
		default:
			// Any other state counts as an active call.
			inCall = true;
		}
	}
}
