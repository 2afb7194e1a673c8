/*
 * Plain holder for one conversation: jid is set on construction, and every other field stays null
 * or 0 until its setter runs.
 */
package com.galtedex.wewe.model;

/** One conversation row of the message list (contacts table of db.MessageProvider). */
public class MessageContact {
	private String jid, name, phone, contactJid, kfPlat, groupId;
	private long time;
	private int status, unreadCount;

	/**
	 * jid is the only required value; setJid can replace it later.
	 */
	public MessageContact(String jid) {
		this.jid = jid;
	}

	public String getJid() { return jid; }
	public void setJid(String jid) { this.jid = jid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getContactJid() { return contactJid; }
	public void setContactJid(String contactJid) { this.contactJid = contactJid; }
	/**
	 * getKfPlat returns whichever of setKfPlat and setCustomerService ran last, since both write
	 * kfPlat.
	 */
	public String getKfPlat() { return kfPlat; }
	public void setKfPlat(String kfPlat) { this.kfPlat = kfPlat; }
	/** Customer-service chats are marked in the same kf_plat column. */
	public void setCustomerService(String flag) { this.kfPlat = flag; }
	public String getGroupId() { return groupId; }
	public void setGroupId(String groupId) { this.groupId = groupId; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	/**
	 * unreadCount is stored as given; nothing here derives it from status.
	 */
	public int getUnreadCount() { return unreadCount; }
	public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
}
