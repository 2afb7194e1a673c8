/*
 * Turns an XML answer into a list of plain objects by reflection. parseList walks the pull-parser
 * events: each item element starts a new instance, and each child element inside it fills the
 * public field of the same name. An error element, a null stream, or any parser or reflection
 * failure ends in XMLErrException. The stream is closed on every path.
 */
package myobfuscated;

import android.util.Xml;

import com.galtedex.wewe.api.exception.XMLErrException;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/** Parses the free-minutes list: &lt;items&gt;&lt;item&gt;&lt;title&gt;..&lt;/item&gt;..; an &lt;error&gt; element or bad XML throws XMLErrException. */
public class ObtainItemParser {
    public static class ObtainItem {
        public String title, description, imageUrl, titleColor, descriptionColor, type, url, showJump, freeObtainShow;
    }

    public ArrayList<ObtainItem> parse(InputStream in) throws XMLErrException {
        return parseList(in, "item", ObtainItem.class);
    }

    /** Each itemTag element becomes a T whose public String field of the child's name gets its text. */
    static <T> ArrayList<T> parseList(InputStream in, String itemTag, Class<T> type) throws XMLErrException {
        // A null stream is reported like a server error, not as an empty list.
        if (in == null) throw new XMLErrException("no answer");
        ArrayList<T> list = new ArrayList<T>();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "utf-8");
            T cur = null;
            // cur is the item being filled and is null between items, so child elements outside an
            // item are ignored.
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    String name = p.getName();
                    // An error element anywhere aborts the parse, with its text as the message.
                    if ("error".equalsIgnoreCase(name)) throw new XMLErrException(p.nextText());
                    // Each item creates a T through its public no-argument constructor, so T must
                    // have one.
                    if (itemTag.equals(name)) list.add(cur = type.newInstance());
                    else if (cur != null) {
                        // Children with no matching public field are skipped. For example,
                        // <item><title>A</title><url>u</url></item> gives one ObtainItem with
                        // title "A" and url "u" and the other fields null.
                        try { type.getField(name).set(cur, p.nextText()); } catch (NoSuchFieldException ignored) { }
                    }
                } else if (e == XmlPullParser.END_TAG && itemTag.equals(p.getName())) cur = null;
            }
        } catch (XMLErrException e) {
            // This is rethrown as is, so its message is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null".
            throw new XMLErrException(String.valueOf(e.getMessage()));
        } finally {
            try { in.close(); } catch (Exception ignored) { }
        }
        return list;
    }
}
