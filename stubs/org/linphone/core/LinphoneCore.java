// Stand-in for linphone's LinphoneCore: a SIP core with no network and no media. A call to a number
// goes OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning; terminateCall
// ends it (CallEnd, CallReleased). States reach the listener from iterate(), which the owner drives.
package org.linphone.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class LinphoneCore {
	public enum RegistrationState { RegistrationProgress, RegistrationOk, RegistrationFailed }
	static final Map<Long, LinphoneCore> cores = new ConcurrentHashMap<>();
	static final AtomicLong ids = new AtomicLong();
	final LinphoneCoreListener listener;
	final long ptr = ids.incrementAndGet();
	final List<Object[]> events = new ArrayList<>();
	final List<LinphoneAuthInfo> auth = new ArrayList<>();
	final List<LinphoneProxyConfig> proxies = new ArrayList<>();
	LinphoneProxyConfig defProxy;
	LinphoneCall call;
	volatile boolean registered;
	boolean ipv6, micMuted;
	float micGain, playGain;
	Object videoWindow, previewWindow;
	public int videoDevice;
	char dtmfPlaying;

	LinphoneCore(LinphoneCoreListener l) { listener = l; cores.put(ptr, this); }
	public static LinphoneCore fromPtr(long p) { return cores.get(p); }
	public long getNativePtr() { return ptr; }
	public void enableIpv6(boolean b) { ipv6 = b; }

	synchronized void post(long delay, Runnable r) { events.add(new Object[]{System.currentTimeMillis() + delay, r}); }

	public void iterate() {
		List<Runnable> due = new ArrayList<>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Iterator<Object[]> i = events.iterator(); i.hasNext();) {
				Object[] e = i.next();
				if ((Long) e[0] <= now) { due.add((Runnable) e[1]); i.remove(); }
			}
		}
		for (Runnable r : due) r.run();
	}

	public void destroy() {
		synchronized (this) { events.clear(); }
		cores.remove(ptr);
	}

	/**
	 * Linphone sends REGISTER to the proxy. Here success depends only on the proxy ending in a
	 * positive port and not starting with "null", so "sip:host:5060" succeeds after 300 ms.
	 */
	void register(final LinphoneProxyConfig cfg) {
		post(0, () -> listener.registrationState(this, cfg, RegistrationState.RegistrationProgress, "Registration in progress"));
		post(300, () -> {
			String p = cfg.proxy;
			int c = p == null ? -1 : p.lastIndexOf(':');
			boolean ok = false;
			try { ok = c > 0 && !p.startsWith("null") && Integer.parseInt(p.substring(c + 1)) > 0; } catch (NumberFormatException e) {}
			registered = ok;
			listener.registrationState(this, cfg, ok ? RegistrationState.RegistrationOk : RegistrationState.RegistrationFailed,
					ok ? "Registration successful" : "Bad proxy " + p);
		});
	}

	public LinphoneProxyConfig getDefaultProxyConfig() { return defProxy; }
	public void setDefaultProxyConfig(LinphoneProxyConfig c) { defProxy = c; }
	public void addProxyConfig(LinphoneProxyConfig c) { proxies.add(c); register(c); }
	public void addAuthInfo(LinphoneAuthInfo a) { auth.add(a); }

	public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean reg) throws LinphoneCoreException {
		LinphoneProxyConfig c = new LinphoneProxyConfig(this, null, null);
		c.setIdentity(identity);
		c.setProxy(proxy);
		return c;
	}

	public LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
		String u = url == null ? "" : url.replaceFirst("^sip:", "").trim();
		if (u.isEmpty() || u.equals("D")) throw new LinphoneCoreException("Cannot interpret " + url);
		return new LinphoneAddress(u);
	}

	public LinphoneCallParams createDefaultCallParameters() { return new LinphoneCallParams(); }

	void later(final LinphoneCall c, final LinphoneCall.State s, final String msg, long delay) {
		post(delay, () -> {
			if (c.ended && s.ordinal() < LinphoneCall.State.Error.ordinal()) return;
			c.state = s;
			listener.callState(this, c, s, msg);
		});
	}

	/**
	 * No peer is contacted: the call reaches StreamsRunning on fixed delays of up to 3100 ms, or
	 * goes to Error when unregistered.
	 */
	public synchronized void inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
		if (isIncall()) throw new LinphoneCoreException("A call is already running");
		LinphoneCall c = call = new LinphoneCall(to, params);
		later(c, LinphoneCall.State.OutgoingInit, "Starting outgoing call", 0);
		if (!registered || defProxy == null) {
			c.ended = true;
			later(c, LinphoneCall.State.Error, "Not registered", 100);
			later(c, LinphoneCall.State.CallReleased, "Call released", 100);
			return;
		}
		later(c, LinphoneCall.State.OutgoingProgress, "Call in progress", 200);
		later(c, LinphoneCall.State.OutgoingRinging, "Remote ringing", 1000);
		later(c, LinphoneCall.State.Connected, "Connected", 3000);
		later(c, LinphoneCall.State.StreamsRunning, "Streams running", 3100);
	}

	public boolean isIncall() { return call != null && !call.ended; }
	public LinphoneCall getCurrentCall() { return isIncall() ? call : null; }

	public void acceptCall(LinphoneCall c) throws LinphoneCoreException {
		if (c == null || c.state != LinphoneCall.State.IncomingReceived) throw new LinphoneCoreException("No incoming call");
		later(c, LinphoneCall.State.Connected, "Connected", 0);
		later(c, LinphoneCall.State.StreamsRunning, "Streams running", 100);
	}

	public synchronized void terminateCall(LinphoneCall c) {
		if (c == null || c.ended) return;
		c.ended = true;
		later(c, LinphoneCall.State.CallEnd, "Call terminated", 0);
		later(c, LinphoneCall.State.CallReleased, "Call released", 0);
	}

	public void muteMic(boolean m) { micMuted = m; }
	public void setMicrophoneGain(float g) { micGain = g; }
	public void setPlaybackGain(float g) { playGain = g; }

	/**
	 * The digit is only appended to the call's dtmfs, whereas linphone sends it to the remote
	 * side.
	 */
	public void sendDtmf(char d) {
		LinphoneCall c = getCurrentCall();
		if (c != null && c.state == LinphoneCall.State.StreamsRunning && "0123456789*#ABCD".indexOf(d) >= 0) c.dtmfs.append(d);
	}

	/**
	 * Ignores the duration and plays no tone, unlike linphone, which plays it locally.
	 */
	public void playDtmf(char d, int ms) { dtmfPlaying = d; }
	public void stopDtmf() { dtmfPlaying = 0; }
	public void setVideoWindow(Object w) { videoWindow = w; }
	public void setPreviewWindow(Object w) { previewWindow = w; }
	public int getVideoDevice() { return videoDevice; }
}
