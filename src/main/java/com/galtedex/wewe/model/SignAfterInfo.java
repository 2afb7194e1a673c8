/*
 * Holds the data of the page shown after signing in and lets it travel between Android components
 * as a Parcelable. writeToParcel writes the six fields as five strings followed by one int, and
 * CREATOR.createFromParcel reads them back in that same order into an instance made with the empty
 * constructor. The parcel holds no field names, so the two methods must stay in step.
 */
package com.galtedex.wewe.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The page shown after signing in: title, content, picture and the link it opens. */
public class SignAfterInfo implements Parcelable {
    private String version, title, content, imgUrl, imgLink;
    /**
     * A plain int, so a page whose type was never set carries 0 rather than null.
     */
    private int gotoType;

    public SignAfterInfo() {
    }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getImgLink() { return imgLink; }
    public void setImgLink(String imgLink) { this.imgLink = imgLink; }
    public int getGotoType() { return gotoType; }
    public void setGotoType(int gotoType) { this.gotoType = gotoType; }

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel p, int flags) {
        // This order is the wire format: version, title, content, imgUrl, imgLink, then gotoType.
        // A field added or moved here must be added or moved at the same place in
        // createFromParcel.
        p.writeString(version); p.writeString(title); p.writeString(content); p.writeString(imgUrl); p.writeString(imgLink); p.writeInt(gotoType);
    }

    public static final Creator<SignAfterInfo> CREATOR = new Creator<SignAfterInfo>() {
        public SignAfterInfo createFromParcel(Parcel p) {
            SignAfterInfo i = new SignAfterInfo();
            // Reads in exactly the order writeToParcel wrote. Swapping two readString calls would
            // silently swap those two fields, because nothing in the parcel marks which string is
            // which.
            i.version = p.readString(); i.title = p.readString(); i.content = p.readString(); i.imgUrl = p.readString(); i.imgLink = p.readString(); i.gotoType = p.readInt();
            return i;
        }
        public SignAfterInfo[] newArray(int size) { return new SignAfterInfo[size]; }
    };
}
