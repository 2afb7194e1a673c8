package org.jivesoftware.smackx.pubsub.provider;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the user-mood (XEP-0107) extension provider that Smack 3.2.1 lacks: parses
 * &lt;mood&gt;&lt;value/&gt;&lt;text&gt;..&lt;/text&gt;&lt;/mood&gt; into a DefaultPacketExtension with "mood" and "text".
 */
public class MoodProvider implements PacketExtensionProvider {
    public PacketExtension parseExtension(XmlPullParser p) throws Exception {
        DefaultPacketExtension ext = new DefaultPacketExtension(p.getName(), p.getNamespace());
        int depth = p.getDepth();
        for (int e = p.next(); e != XmlPullParser.END_DOCUMENT && !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
            if (e == XmlPullParser.START_TAG) {
                if ("text".equals(p.getName())) ext.setValue("text", p.nextText());
                else ext.setValue("mood", p.getName());
            }
        }
        return ext;
    }
}
