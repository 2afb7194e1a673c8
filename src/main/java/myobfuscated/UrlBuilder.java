package myobfuscated;

import com.galtedex.wewe.WeweApplication;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Builds the back-end URLs from WeweApplication's host fields; the remote config can move a host. */
public class UrlBuilder {
    private static final Map<String, String> hosts = new ConcurrentHashMap<String, String>();

    /** "http://" + the WeweApplication host field named + path. */
    public static String url(String hostField, String path) {
        return "http://" + switch (hostField) {
            case "amsHost" -> WeweApplication.amsHost;
            case "callbackHost" -> WeweApplication.callbackHost;
            case "contactHost" -> WeweApplication.contactHost;
            case "siteHost" -> WeweApplication.siteHost;
            case "freeHost" -> WeweApplication.freeHost;
            case "zhufuHost" -> WeweApplication.zhufuHost;
            case "greetingHost" -> WeweApplication.greetingHost;
            case "h5Host" -> WeweApplication.h5Host;
            case "wwwHost" -> WeweApplication.wwwHost;
            case "apiHost" -> WeweApplication.apiHost;
            case "webSmsHost" -> WeweApplication.webSmsHost;
            case "intelHost" -> WeweApplication.intelHost;
            case "gameHost" -> WeweApplication.gameHost;
            case "iosHost" -> WeweApplication.iosHost;
            case "contact2016Host" -> WeweApplication.contact2016Host;
            case "duobaoHost" -> WeweApplication.duobaoHost;
            case "businessHost" -> WeweApplication.businessHost;
            default -> throw new IllegalArgumentException(hostField);
        } + path;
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
