package com.galtedex.wewe.model;

/** A phone-book contact holding a number: id, name, the number and whether it is a favourite (1). */
public class ContactInfo {
	private final int id, favState;
	private final String name, number;

	public ContactInfo(int id, String name, String number, int favState) {
		this.id = id; this.name = name; this.number = number; this.favState = favState;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getNumber() { return number; }
	public int getFavState() { return favState; }
}
