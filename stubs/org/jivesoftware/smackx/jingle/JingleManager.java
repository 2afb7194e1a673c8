// Stand-in for the patched smackx-jingle fork's JingleManager: makes sessions over an XMPP
// connection. Signalling stays local (no Jingle IQs are sent).
package org.jivesoftware.smackx.jingle;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class JingleManager {
	final XMPPConnection connection;

	public JingleManager(XMPPConnection connection) { this.connection = connection; }

	public JingleSession createOutgoingJingleSession(String responder) throws XMPPException {
		if (responder == null || responder.length() == 0) throw new XMPPException("No responder");
		return new JingleSession(connection, true);
	}
}
