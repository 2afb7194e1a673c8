/*
 * Carries one user-search hit, a jid and a name, across a binder call. Both fields are final and
 * set only by the constructor.
 */
package com.galtedex.wewe.services;

import android.os.Parcel;
import android.os.Parcelable;

/** One user-search hit: jid and name. */
public class UserInfo implements Parcelable {
    private final String jid;
    private final String name;

    public UserInfo(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    public String getJid() { return jid; }
    public String getName() { return name; }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jid);
        dest.writeString(name);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        // Java evaluates arguments left to right, so the first readString fills jid and the second
        // fills name, matching the order writeToParcel used.
        public UserInfo createFromParcel(Parcel in) { return new UserInfo(in.readString(), in.readString()); }
        public UserInfo[] newArray(int size) { return new UserInfo[size]; }
    };
}
