/*
 * Listens for presence packets once register has stored the connection and added this listener
 * with a Presence filter, so processPacket can cast without checking and always has a connection
 * to answer on. A subscribe gets two replies; any other type, unavailable included, only clears
 * the sender's entry in the lookup-time map it shares with its creator.
 */
package myobfuscated;

import com.galtedex.wewe.services.IMService;

import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * The service's packet listeners on a logged-in connection: a friend request is accepted (and
 * asked back); any other presence of a contact lets its photo be fetched again (GET_PHOTO).
 */
public class ServiceRegistrar implements PacketListener {
    private final IMService service;
    /**
     * Keyed by the local part of the sender, so a presence from "123@host/res" clears key "123".
     */
    private final ConcurrentHashMap<String, Long> lookupTimes;
    private XMPPConnection connection;

    public ServiceRegistrar(IMService service, ConcurrentHashMap<String, Long> lookupTimes) {
        this.service = service;
        this.lookupTimes = lookupTimes;
    }

    public void register(XMPPConnection connection) {
        // Stored before the listener is added, so no packet is handled before there is a
        // connection to reply on.
        this.connection = connection;
        connection.addPacketListener(this, new PacketTypeFilter(Presence.class));
    }

    public void processPacket(Packet packet) {
        Presence p = (Presence) packet;
        String from = p.getFrom();
        if (from == null) return;
        if (p.getType() == Presence.Type.subscribe) {
            // Subscribed goes first to grant the request, then subscribe asks the sender for the
            // same in return.
            for (Presence.Type t : new Presence.Type[] { Presence.Type.subscribed, Presence.Type.subscribe }) {
                Presence answer = new Presence(t);
                answer.setTo(from);
                connection.sendPacket(answer);
            }
        } else {
            lookupTimes.remove(StringUtil.parseName(from));
        }
    }
}
