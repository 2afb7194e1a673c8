package myobfuscated;

import org.jivesoftware.smack.XMPPConnection;

/** The service's XMPP connection as FeedBackActivity holds it. */
public class PacketConnection {
	private final XMPPConnection connection;

	public PacketConnection(XMPPConnection connection) {
		this.connection = connection;
	}

}
