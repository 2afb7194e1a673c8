/*
 * Reads the JVM's http.proxyHost and http.proxyPort system properties into an immutable
 * ProxySettings. The Context argument is not used by either method.
 */
package myobfuscated;

import android.content.Context;

/** The system's HTTP proxy (http.proxyHost / http.proxyPort), for the screens' own HTTP clients. */
public class NetworkProxy {
    public static class ProxySettings {
        private final String host;
        private final int port;

        public ProxySettings(String host, int port) { this.host = host; this.port = port; }
        /**
         * The proxy counts as on only with a non-empty host and a positive port.
         */
        public boolean isEnabled() { return host != null && host.length() > 0 && port > 0; }
        public String getHost() { return host; }
        public int getPort() { return port; }
    }

    public static ProxySettings getProxy(Context context) {
        int port;
        // A missing or non-numeric port becomes -1, which isEnabled treats as off.
        try { port = Integer.parseInt(System.getProperty("http.proxyPort", "-1")); } catch (NumberFormatException e) { port = -1; }
        return new ProxySettings(System.getProperty("http.proxyHost"), port);
    }
    /**
     * This is the same lookup as getProxy.
     */
    public static ProxySettings getProxySettings(Context context) { return getProxy(context); }
}
