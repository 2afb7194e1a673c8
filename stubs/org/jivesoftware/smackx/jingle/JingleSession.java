// Stand-in for the patched smackx-jingle fork's JingleSession, with the fork's members. No media
// and local signalling: an outgoing session needs an authenticated connection and the public
// address and audio port set, then reports p2pFinished (transport ready, peer ringing) and
// sessionEstablished as the peer answers; an incoming one reports p2pFinished (ring) and
// sessionEstablished once accepted; terminate ends it with sessionClosed. Callbacks come on
// a timer thread.
package org.jivesoftware.smackx.jingle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.jingle.listeners.JingleSessionListener;
import org.jivesoftware.smackx.packet.Jingle;

public class JingleSession {
	private static final Timer timer = new Timer("jingle", true);
	private static String publicIp;
	private static int audioPort, videoPort;
	private final XMPPConnection connection;
	private final boolean initiator;
	private final List<JingleSessionListener> listeners = new ArrayList<>();
	private volatile boolean closed, contentAdding, video;

	JingleSession(XMPPConnection c, boolean initiator) {
		connection = c;
		this.initiator = initiator;
		if (!initiator) later(500, l -> l.p2pFinished(this));
	}

	public static void setPublicIp(String ip) { publicIp = ip; }
	public static void setPublicAudioPort(int p) { audioPort = p; }
	public static void setPublicVideoPort(int p) { videoPort = p; }

	public void addListener(JingleSessionListener l) { if (l != null) listeners.add(l); }

	interface Event { void to(JingleSessionListener l); }

	private void later(long ms, final Event e) { later(ms, e, false); }

	private void later(long ms, final Event e, final boolean always) {
		timer.schedule(new TimerTask() {
			public void run() {
				if (closed && !always) return;
				for (JingleSessionListener l : new ArrayList<>(listeners)) e.to(l);
			}
		}, ms);
	}

	private void established(long ms) {
		later(ms, l -> {
			contentAdding = false;
			l.sessionEstablished(initiator, true, video, this);
		});
	}

	public void startOutgoing(String sessionId, String peerAddress, boolean video) {
		this.video = video;
		if (connection == null || !connection.isAuthenticated() || publicIp == null || audioPort <= 0
				|| (video && videoPort <= 0)) {
			close(JingleReasonEnum.CONNECTIVITY_ERROR);
			return;
		}
		later(500, l -> l.p2pFinished(this));
		established(3000);
	}

	public void accept(Jingle j, boolean on) { established(0); }

	public boolean isContentAdding() { return contentAdding; }
	public void setContentAdding(boolean b) { contentAdding = b; }

	public boolean contentAdd(boolean video) throws XMPPException {
		if (closed) throw new XMPPException("Session closed");
		contentAdding = true;
		this.video |= video;
		established(500);
		return true;
	}

	public boolean contentRemove(boolean video) throws XMPPException {
		if (closed) throw new XMPPException("Session closed");
		if (video) this.video = false;
		established(0);
		return true;
	}

	public void contentAccept(int mode, boolean enabled) {
		video = mode == 1 && enabled;
		established(0);
	}

	public void contentReject() { contentAdding = false; }

	public void terminate(JingleReasonEnum reason) throws XMPPException {
		close(reason);
	}

	private synchronized void close(final JingleReasonEnum reason) {
		if (closed) return;
		closed = true;
		later(0, l -> l.sessionClosed(reason, this), true);
	}
}
