/*
 * Collects name/value pairs in insertion order and writes them as the IQ's query child element
 * under the namespace given to the constructor.
 */
package myobfuscated;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/** An IQ of the app's own query namespaces: &lt;query xmlns=ns&gt;&lt;item name=key&gt;value&lt;/item&gt;...&lt;/query&gt;. */
public class WeweQueryIQ extends IQ {
    private final String namespace;
    /**
     * A LinkedHashMap, so items are written in put order; putting a key again replaces its value
     * but keeps its place.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public WeweQueryIQ(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public Map<String, String> getValues() {
        // The live map, so changes made through it show up in the XML.
        return values;
    }

    public WeweQueryIQ put(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder b = new StringBuilder("<query xmlns=\"").append(namespace).append("\">");
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Keys and values are XML-escaped; a null value is written as the text "null" by
            // String.valueOf.
            b.append("<item name=\"").append(StringUtils.escapeForXML(e.getKey())).append("\">")
                    .append(StringUtils.escapeForXML(String.valueOf(e.getValue()))).append("</item>");
        }
        return b.append("</query>").toString();
    }
}
