// Stand-in for smackx-jingle's Jingle IQ: action, session id, initiator and the reason a session ends.
package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.jingle.JingleReasonEnum;

public class Jingle extends IQ {
	public String action, sid, initiator;
	public JingleReasonEnum reason;

	/**
	 * Writes only action, sid, initiator and reason; smackx-jingle's Jingle also writes responder
	 * and content elements.
	 */
	public String getChildElementXML() {
		StringBuilder b = new StringBuilder("<jingle xmlns=\"urn:xmpp:jingle:1\"");
		if (action != null) b.append(" action=\"").append(StringUtils.escapeForXML(action)).append('"');
		if (sid != null) b.append(" sid=\"").append(StringUtils.escapeForXML(sid)).append('"');
		if (initiator != null) b.append(" initiator=\"").append(StringUtils.escapeForXML(initiator)).append('"');
		if (reason == null) return b.append("/>").toString();
		return b.append("><reason><").append(reason.name().toLowerCase().replace('_', '-')).append("/></reason></jingle>").toString();
	}
}
