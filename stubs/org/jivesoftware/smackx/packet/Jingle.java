// Stand-in for smackx-jingle's Jingle IQ: action, session id and initiator.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class Jingle extends IQ {
	public String action, sid, initiator;

	public String getChildElementXML() {
		StringBuilder b = new StringBuilder("<jingle xmlns=\"urn:xmpp:jingle:1\"");
		if (action != null) b.append(" action=\"").append(StringUtils.escapeForXML(action)).append('"');
		if (sid != null) b.append(" sid=\"").append(StringUtils.escapeForXML(sid)).append('"');
		if (initiator != null) b.append(" initiator=\"").append(StringUtils.escapeForXML(initiator)).append('"');
		return b.append("/>").toString();
	}
}
