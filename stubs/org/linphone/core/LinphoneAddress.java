// Stand-in for linphone's LinphoneAddress: the dialled user part.
package org.linphone.core;

public class LinphoneAddress {
	public final String user;
	LinphoneAddress(String user) { this.user = user; }
	public String toString() { return "sip:" + user; }
}
