package com.galtedex.wewe.model;

/** One speed-dial slot: its number 1 to 9 and the contact set on it. */
public class FixedDialingNumber {
	private int id;
	private String contactName, contactPhone;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getContactName() { return contactName; }
	public void setContactName(String s) { contactName = s; }
	public String getContactPhone() { return contactPhone; }
	public void setContactPhone(String s) { contactPhone = s; }
}
