package myobfuscated;

import android.content.SharedPreferences;

import com.galtedex.wewe.WeweApplication;

import org.jivesoftware.smack.ConnectionConfiguration;

/**
 * The XMPP settings of the saved account. The connect host is the system property wewe.xmpp
 * (HOST:PORT) when set, else WeweApplication.serverIp and xmppPort (as the server lookup left
 * them); the service name is WeweApplication.serverHost.
 */
public class XmppSettings {
    private final SharedPreferences prefs;

    public XmppSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public ConnectionConfiguration getConnectionConfig() {
        String host = WeweApplication.serverIp, port = WeweApplication.xmppPort, hp = System.getProperty("wewe.xmpp");
        if (hp != null && hp.length() > 0) {
            String[] a = hp.split(":");
            host = a[0];
            if (a.length > 1) port = a[1];
        }
        ConnectionConfiguration c = new ConnectionConfiguration(host, Integer.parseInt(port), WeweApplication.serverHost);
        c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        c.setSASLAuthenticationEnabled(true);
        // reconnecting is the app's own (WeweApplication.ConnectionReceiver)
        c.setReconnectionAllowed(false);
        return c;
    }

    public String getLogin() {
        return StringUtil.parseName(prefs.getString("account_username", ""));
    }

    public String getPassword() {
        return prefs.getString("account_password", "");
    }
}
