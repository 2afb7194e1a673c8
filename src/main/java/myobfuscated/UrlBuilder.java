package myobfuscated;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Builds the back-end URLs from WeweApplication's host fields; the remote config can move a host. */
public class UrlBuilder {
    private static final Map<String, String> hosts = new ConcurrentHashMap<String, String>();

    /** "http://" + the WeweApplication host field named + path (read by name: that class may be outside the build). */
    public static String url(String hostField, String path) {
        String host;
        try {
            host = (String) Class.forName("com.galtedex.wewe.WeweApplication").getField(hostField).get(null);
        } catch (Throwable e) {
            host = System.getProperty("wewe.host", "127.0.0.1");
        }
        return "http://" + host + path;
    }

    /** The url with its host replaced when the remote config named a new one for it. */
    public static String build(String url) {
        if (url == null) return null;
        int s = url.indexOf("://"), e = s < 0 ? -1 : url.indexOf('/', s + 3);
        if (s < 0) return url;
        String host = e < 0 ? url.substring(s + 3) : url.substring(s + 3, e);
        String to = hosts.get(host);
        return to == null ? url : url.substring(0, s + 3) + to + (e < 0 ? "" : url.substring(e));
    }

    /** Takes one entry (old host -> new host) of the remote config. */
    public static void setFromJson(String key, JSONObject json) {
        String v = json.optString(key, null);
        if (v != null && v.length() > 0) hosts.put(key, v);
    }
}
