// Stand-in for the patched smackx-jingle fork's JingleManager: makes sessions over an XMPP
// connection. An outgoing session sends a session-initiate <jingle/> IQ to the responder; such an IQ
// arriving is handed to the session-request listeners. Accept and terminate go over the connection
// too (JingleSession); the media signalling stays local.
package org.jivesoftware.smackx.jingle;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.jingle.listeners.JingleSessionRequestListener;
import org.jivesoftware.smackx.packet.Jingle;

public class JingleManager {
	final XMPPConnection connection;

	public JingleManager(XMPPConnection connection) { this.connection = connection; }

	public JingleSession createOutgoingJingleSession(String responder) throws XMPPException {
		if (responder == null || responder.length() == 0) throw new XMPPException("No responder");
		JingleSession s = new JingleSession(connection, true, responder, Long.toHexString(System.nanoTime()));
		s.send("session-initiate", null);
		return s;
	}

	public void addJingleSessionRequestListener(final JingleSessionRequestListener listener) {
		if (connection == null) return;
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				Jingle j = (Jingle) packet;
				if ("session-initiate".equals(j.action)) listener.sessionRequested(new JingleSessionRequest(j));
			}
		}, new PacketTypeFilter(Jingle.class));
	}

	public JingleSession createIncomingJingleSession(JingleSessionRequest request) throws XMPPException {
		if (request == null || request.getJingle() == null) throw new XMPPException("No request");
		return new JingleSession(connection, false, request.getJingle().getFrom(), request.getJingle().sid);
	}
}
