package myobfuscated;

import org.jivesoftware.smack.packet.Presence;

/** A presence type from its code, the ordinal of Presence.Type (as PresenceAdapter.getType gives it). */
public class PresenceTypeMapper {
    public static Presence.Type toPresenceType(int code) {
        Presence.Type[] t = Presence.Type.values();
        return code >= 0 && code < t.length ? t[code] : Presence.Type.available;
    }
}
