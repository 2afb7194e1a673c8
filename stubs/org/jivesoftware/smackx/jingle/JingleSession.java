// Stand-in for the patched smackx-jingle fork's JingleSession, with the fork's members. No media:
// an outgoing session needs an authenticated connection and the public address and audio port set,
// then reports p2pFinished (transport ready, peer ringing) and sessionEstablished when the peer's
// session-accept arrives; an incoming one reports p2pFinished (ring) and, once accepted, sends
// session-accept and reports sessionEstablished. terminate sends session-terminate with its reason
// (the fork's CANCLE for an initiator's terminate with no reason before the session was established:
// the caller gave up) and ends the session with sessionClosed, as a session-terminate from the peer
// does. The signalling (initiate, accept, terminate) goes over the XMPP connection; media changes
// stay local. Callbacks come on a timer thread.
package org.jivesoftware.smackx.jingle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.jingle.listeners.JingleSessionListener;
import org.jivesoftware.smackx.packet.Jingle;

public class JingleSession {
	private static final Timer timer = new Timer("jingle", true);
	private static String publicIp;
	private static int audioPort, videoPort;
	private final XMPPConnection connection;
	private final boolean initiator;
	private final String peer, sid;
	private PacketListener signals;
	private final List<JingleSessionListener> listeners = new ArrayList<>();
	private volatile boolean closed, contentAdding, video, established;

	JingleSession(XMPPConnection c, boolean initiator, String peer, final String sid) {
		connection = c;
		this.initiator = initiator;
		this.peer = peer;
		this.sid = sid;
		if (c != null) c.addPacketListener(signals = new PacketListener() {
			public void processPacket(Packet p) {
				Jingle j = (Jingle) p;
				if (!sid.equals(j.sid)) return;
				if ("session-accept".equals(j.action) && JingleSession.this.initiator) established(0);
				else if ("session-terminate".equals(j.action)) close(j.reason);
			}
		}, new PacketTypeFilter(Jingle.class));
		if (!initiator) later(500, l -> l.p2pFinished(this));
	}

	/** Sends this session's action to the peer over the connection. */
	void send(String action, JingleReasonEnum reason) {
		if (connection == null || !connection.isAuthenticated()) return;
		Jingle j = new Jingle();
		j.action = action;
		j.sid = sid;
		if (initiator) j.initiator = connection.getUser();
		j.reason = reason;
		j.setType(IQ.Type.SET);
		j.setTo(peer);
		connection.sendPacket(j);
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
		established = true;
		later(ms, l -> {
			contentAdding = false;
			l.sessionEstablished(initiator, true, video, this);
		});
	}

	public void startOutgoing(String sessionId, String peerAddress, boolean video) {
		this.video = video;
		if (connection == null || !connection.isAuthenticated() || publicIp == null || audioPort <= 0
				|| (video && videoPort <= 0)) {
			send("session-terminate", JingleReasonEnum.CONNECTIVITY_ERROR);
			close(JingleReasonEnum.CONNECTIVITY_ERROR);
			return;
		}
		later(500, l -> l.p2pFinished(this));
	}

	public void accept(Jingle j, boolean on) {
		send("session-accept", null);
		established(0);
	}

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
		if (reason == null && initiator && !established) reason = JingleReasonEnum.CANCLE;
		if (!closed) send("session-terminate", reason);
		close(reason);
	}

	private synchronized void close(final JingleReasonEnum reason) {
		if (closed) return;
		closed = true;
		if (connection != null) connection.removePacketListener(signals);
		later(0, l -> l.sessionClosed(reason, this), true);
	}
}
