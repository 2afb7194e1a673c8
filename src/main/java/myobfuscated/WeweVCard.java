package myobfuscated;

import org.jivesoftware.smackx.packet.VCard;

/** The account's vCard (vcard-temp), with the avatar setter the service calls. */
public class WeweVCard extends VCard {
    public void setAvatarData(byte[] bytes, String mimeType, String unused) {
        setAvatar(bytes, mimeType);
    }
}
