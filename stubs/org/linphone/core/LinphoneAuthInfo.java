// Stand-in for linphone's LinphoneAuthInfo: the account's credentials.
package org.linphone.core;

public class LinphoneAuthInfo {
	final String user, password, realm, domain;
	LinphoneAuthInfo(String user, String password, String realm, String domain) {
		this.user = user; this.password = password; this.realm = realm; this.domain = domain;
	}
}
