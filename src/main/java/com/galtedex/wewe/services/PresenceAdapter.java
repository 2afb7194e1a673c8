/*
 * Flattens a Smack Presence into plain ints and strings so it can cross a binder call. The public
 * constructor takes the fields from a live Presence. The private Parcel constructor, reached only
 * through CREATOR, reads them back in the same order writeToParcel wrote them.
 */
package com.galtedex.wewe.services;

import android.os.Parcel;
import android.os.Parcelable;

import myobfuscated.PresenceKeys;

import org.jivesoftware.smack.packet.Presence;

/** A presence handed over binder: type (Presence.Type ordinal), from, to, status and availability (PresenceKeys). */
public class PresenceAdapter implements Parcelable {
    /**
     * Holds the ordinal of Presence.Type, so its meaning depends on the declaration order of that
     * enum. Both ends must use the same Presence.Type to agree on it.
     */
    private int type;
    private String from;
    private String to;
    private String status;
    private int availability;

    public PresenceAdapter(Presence presence) {
        type = presence.getType().ordinal();
        from = presence.getFrom();
        to = presence.getTo();
        status = presence.getStatus();
        // Availability is computed once here from the whole presence by PresenceKeys and then
        // travels as a plain int.
        availability = PresenceKeys.forPresence(presence);
    }

    private PresenceAdapter(Parcel in) {
        type = in.readInt();
        from = in.readString();
        to = in.readString();
        status = in.readString();
        availability = in.readInt();
    }

    public int getType() { return type; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    /**
     * to is the only field with a setter, so a receiver can change the addressee; every other
     * field is fixed at construction.
     */
    public void setTo(String to) { this.to = to; }
    public String getStatus() { return status; }
    public int getAvailability() { return availability; }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(status);
        dest.writeInt(availability);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<PresenceAdapter> CREATOR = new Creator<PresenceAdapter>() {
        public PresenceAdapter createFromParcel(Parcel in) { return new PresenceAdapter(in); }
        public PresenceAdapter[] newArray(int size) { return new PresenceAdapter[size]; }
    };
}
