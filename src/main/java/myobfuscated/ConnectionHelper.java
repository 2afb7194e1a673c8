package myobfuscated;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ChatStateManager;

/** Setup of a logged-in connection: chat states (typing, active) reach the chats' listeners; the app answers subscription requests itself. */
public class ConnectionHelper {
    private final XMPPConnection connection;

    public ConnectionHelper(XMPPConnection connection) {
        this.connection = connection;
    }

    public void init() {
        ChatStateManager.getInstance(connection);
        connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
    }
}
