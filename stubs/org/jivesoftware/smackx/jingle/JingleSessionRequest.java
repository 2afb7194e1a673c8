// Stand-in for smackx-jingle's JingleSessionRequest: an incoming session-initiate.
package org.jivesoftware.smackx.jingle;

import org.jivesoftware.smackx.packet.Jingle;

public class JingleSessionRequest {
	private final Jingle jingle;
	public JingleSessionRequest(Jingle jingle) { this.jingle = jingle; }
	public Jingle getJingle() { return jingle; }
}
