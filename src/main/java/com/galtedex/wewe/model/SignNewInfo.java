/*
 * Carries one sign-in result across Android components as a Parcelable. writeToParcel puts the
 * three ints (state, minutes, adVideo) first and the six strings after them.
 * CREATOR.createFromParcel reads them back in that order into a fresh instance built with the
 * no-argument constructor.
 */
package com.galtedex.wewe.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A sign-in result: state (4 = not allowed, with message), minutes won, three texts, picture, link, ad-video flag. */
public class SignNewInfo implements Parcelable {
    /**
     * adVideo is an int, not a boolean, so callers compare it with a number. Any int field that
     * was never set reads as 0.
     */
    private int state, minutes, adVideo;
    private String message, imgUrl, imgLink, text1, text2, text3;

    public SignNewInfo() {
    }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getImgLink() { return imgLink; }
    public void setImgLink(String imgLink) { this.imgLink = imgLink; }
    public int getMinutes() { return minutes; }
    public void setMinutes(int minutes) { this.minutes = minutes; }
    public String getText1() { return text1; }
    public void setText1(String text1) { this.text1 = text1; }
    public String getText2() { return text2; }
    public void setText2(String text2) { this.text2 = text2; }
    public String getText3() { return text3; }
    public void setText3(String text3) { this.text3 = text3; }
    public int getAdVideo() { return adVideo; }
    public void setAdVideo(int adVideo) { this.adVideo = adVideo; }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel p, int flags) {
        // The ints go first, in the order state, minutes, adVideo. The parcel order differs from
        // the order of the getters, so keep this line and createFromParcel in step rather than
        // following the accessors.
        p.writeInt(state); p.writeInt(minutes); p.writeInt(adVideo);
        p.writeString(message); p.writeString(imgUrl); p.writeString(imgLink); p.writeString(text1); p.writeString(text2); p.writeString(text3);
    }

    public static final Creator<SignNewInfo> CREATOR = new Creator<SignNewInfo>() {
        public SignNewInfo createFromParcel(Parcel p) {
            SignNewInfo i = new SignNewInfo();
            i.state = p.readInt(); i.minutes = p.readInt(); i.adVideo = p.readInt();
            // The strings follow the ints as message, imgUrl, imgLink, text1, text2, text3. A null
            // written by writeString comes back as null.
            i.message = p.readString(); i.imgUrl = p.readString(); i.imgLink = p.readString(); i.text1 = p.readString(); i.text2 = p.readString(); i.text3 = p.readString();
            return i;
        }
        public SignNewInfo[] newArray(int size) { return new SignNewInfo[size]; }
    };
}
