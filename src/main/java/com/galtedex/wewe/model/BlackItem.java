package com.galtedex.wewe.model;

/** One blacklist entry from the back end: the blocked caller. */
public class BlackItem {
	private String caller, called;

	public String getCaller() { return caller; }
	public void setCaller(String s) { caller = s; }
	public String getCalled() { return called; }
	public void setCalled(String s) { called = s; }
}
