// Stand-in for a mood (XEP-0107) extension provider, which no Smack 3.x has: the mood element's
// name goes to "value" and its <text/> to "text".
package org.jivesoftware.smackx.pubsub.provider;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MoodProvider implements PacketExtensionProvider {
	public PacketExtension parseExtension(XmlPullParser p) throws Exception {
		DefaultPacketExtension e = new DefaultPacketExtension(p.getName(), p.getNamespace());
		int depth = p.getDepth();
		for (int t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == depth); t = p.next()) {
			if (t != XmlPullParser.START_TAG) continue;
			if ("text".equals(p.getName())) e.setValue("text", p.nextText());
			else e.setValue("value", p.getName());
		}
		return e;
	}
}
