/*
 * Carries a contact's vCard across a binder call as a Parcelable. The jid is final and set only by
 * the constructor, so createFromParcel reads it first and passes it to the constructor. It then
 * fills nickname, note and avatar directly, in the order writeToParcel wrote them.
 */
package com.galtedex.wewe.services;

import android.os.Parcel;
import android.os.Parcelable;

/** A contact's vCard as handed over binder: jid, nickname, note (signature) and avatar. */
public class ContactInfo implements Parcelable {
    /**
     * Final, so it identifies the contact for the object's whole life; the other three fields may
     * stay null.
     */
    private final String jid;
    private String nickname;
    private String note;
    private byte[] avatar;

    public ContactInfo(String jid) {
        this.jid = jid;
    }

    public String getJid() { return jid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public byte[] getAvatar() { return avatar; }
    public void setAvatar(byte[] avatar) { this.avatar = avatar; }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(nickname);
        dest.writeString(note);
        // writeByteArray records the length before the bytes. A null avatar is written as length
        // -1, so it comes back as null rather than as an empty array.
        dest.writeByteArray(avatar);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        public ContactInfo createFromParcel(Parcel in) {
            ContactInfo c = new ContactInfo(in.readString());
            c.nickname = in.readString();
            c.note = in.readString();
            // createByteArray allocates a new array of the written length and fills it from the
            // parcel.
            c.avatar = in.createByteArray();
            return c;
        }
        public ContactInfo[] newArray(int size) { return new ContactInfo[size]; }
    };
}
