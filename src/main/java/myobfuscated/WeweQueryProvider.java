/*
 * Rebuilds a WeweQueryIQ from incoming XML: the name attribute and text of each item element go
 * into the IQ through put.
 */
package myobfuscated;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Parses a WeweQueryIQ of one namespace. */
public class WeweQueryProvider implements IQProvider {
    private final String namespace;

    protected WeweQueryProvider(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Subclasses such as WeweExtProvider only pass their namespace; this builds the IQ that
     * carries it.
     */
    protected WeweQueryIQ create() {
        return new WeweQueryIQ(namespace);
    }

    public IQ parseIQ(XmlPullParser p) throws Exception {
        WeweQueryIQ iq = create();
        int depth = p.getDepth();
        // Starting at the query element's depth, the loop ends at the end tag of that same depth
        // or at the end of the document.
        for (int e = p.next(); e != XmlPullParser.END_DOCUMENT && !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
            if (e == XmlPullParser.START_TAG && "item".equals(p.getName())) {
                // nextText moves on to the item's end tag; a missing name attribute gives a null
                // key.
                iq.put(p.getAttributeValue(null, "name"), p.nextText());
            }
        }
        return iq;
    }
}
