// Stand-in for smackx-jingle's JingleProvider: reads a <jingle/> IQ's attributes and its <reason/> into a Jingle.
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.jingle.JingleReasonEnum;
import org.jivesoftware.smackx.packet.Jingle;
import org.xmlpull.v1.XmlPullParser;

public class JingleProvider implements IQProvider {
	/**
	 * Reads only action, sid, initiator and reason; smackx-jingle's JingleProvider also parses
	 * responder and content elements.
	 */
	public IQ parseIQ(XmlPullParser p) throws Exception {
		Jingle j = new Jingle();
		j.action = p.getAttributeValue("", "action");
		j.sid = p.getAttributeValue("", "sid");
		j.initiator = p.getAttributeValue("", "initiator");
		int depth = p.getDepth();
		while (!(p.next() == XmlPullParser.END_TAG && p.getDepth() == depth))
			if (p.getEventType() == XmlPullParser.START_TAG && p.getDepth() == depth + 2)
				for (JingleReasonEnum r : JingleReasonEnum.values())
					if (r.name().equalsIgnoreCase(p.getName().replace('-', '_'))) j.reason = r;
		return j;
	}
}
