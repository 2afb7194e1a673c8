package myobfuscated;

/** A WeWe user's card (vCard): jid, name, phone, avatar bytes, signature (the card's NOTE, also read as the note), nickname. */
public class ContactInfo2 {
    private int id;
    private String jid, name, phone, signature, nickname;
    private byte[] avatar;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    /** The signature under the name the More tab uses: one value. */
    public String getNote() { return signature; }
    public void setNote(String note) { signature = note; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public byte[] getAvatar() { return avatar; }
    public void setAvatar(byte[] avatar) { this.avatar = avatar; }
    /** The avatar under the name the chat screens use. */
    public byte[] getPhoto() { return avatar; }
    public void setPhoto(byte[] photo) { avatar = photo; }
}
