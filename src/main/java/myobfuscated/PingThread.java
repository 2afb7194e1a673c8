/*
 * Runs once per thread: it sends a query IQ that asks whether this account is online and waits up
 * to 10 seconds for the matching reply. It then sends exactly one broadcast: the ping action for a
 * result reply, and the no-response action in every other case, including errors.
 */
package myobfuscated;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Keepalive: asks the server whether this account is online (jabber:iq:checkonline) and
 * broadcasts ACTION_CONTECT_PING on an answer, ACTION_NO_RESPONSE when none comes in 10 s.
 */
public class PingThread extends Thread {
    private final XMPPConnection connection;
    private final Context context;

    public PingThread(XMPPConnection connection, Context context) {
        this.connection = connection;
        this.context = context;
    }

    @Override
    public void run() {
        boolean online = false;
        try {
            // With no authenticated connection nothing is sent, and the no-response broadcast goes
            // out.
            if (connection != null && connection.isAuthenticated()) {
                WeweQueryIQ iq = new WeweQueryIQ("jabber:iq:checkonline").put("jid", connection.getUser());
                iq.setTo(connection.getServiceName());
                // The collector is created before sending, so a fast reply is not missed; it
                // matches replies by packet ID.
                PacketCollector c = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                Packet r;
                try {
                    connection.sendPacket(iq);
                    // nextResult returns null when no reply comes within 10000 ms.
                    r = c.nextResult(10000);
                } finally {
                    // cancel removes the collector from the connection even when sending throws.
                    c.cancel();
                }
                // Only a RESULT reply parsed as WeweQueryIQ counts as online; an error IQ or a
                // timeout does not.
                online = r instanceof WeweQueryIQ && ((IQ) r).getType() == IQ.Type.RESULT;
            }
        } catch (Exception e) {
            Logger.e("PingThread", "ping failed: " + e);
        }
        context.sendBroadcast(new Intent("com.galtedex.wewe.intent.action." + (online ? "ACTION_CONTECT_PING" : "ACTION_NO_RESPONSE")));
    }
}
