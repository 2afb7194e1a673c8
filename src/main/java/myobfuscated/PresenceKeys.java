/*
 * Maps between int codes and presence modes through one table whose index is the code.
 */
package myobfuscated;

import org.jivesoftware.smack.packet.Presence;

/** Int codes of a contact's availability: 0 offline, 1 available, 2 chat, 3 away, 4 extended away, 5 do not disturb. */
public class PresenceKeys {
    /**
     * Slot 0 is null because offline has no mode.
     */
    private static final Presence.Mode[] MODES = { null, Presence.Mode.available, Presence.Mode.chat, Presence.Mode.away, Presence.Mode.xa, Presence.Mode.dnd };

    public static Presence.Mode toPresenceMode(int code) {
        // 0 and out-of-range codes give available; for example, 3 gives away and 9 gives
        // available.
        return code > 0 && code < MODES.length ? MODES[code] : Presence.Mode.available;
    }

    public static int forPresence(Presence p) {
        // Any presence type other than available gives 0.
        if (p == null || p.getType() != Presence.Type.available) return 0;
        // A presence without a mode counts as available, code 1.
        Presence.Mode m = p.getMode() == null ? Presence.Mode.available : p.getMode();
        for (int i = 1; i < MODES.length; i++) if (MODES[i] == m) return i;
        return 1;
    }

    public static int getAvailability(Presence p) {
        return forPresence(p);
    }
}
