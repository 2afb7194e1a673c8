// Stand-in for linphone's LinphoneCoreFactoryImpl: makes the stand-in core (no native library).
package org.linphone.core;

public class LinphoneCoreFactoryImpl {
	static boolean debug;
	/**
	 * Ignores the tag, which linphone uses to label its log lines.
	 */
	public void setDebugMode(boolean on, String tag) { debug = on; }
	public LinphoneCore createLinphoneCore(LinphoneCoreListener l, Object context) throws LinphoneCoreException {
		if (l == null) throw new LinphoneCoreException("no listener");
		return new LinphoneCore(l);
	}
	public LinphoneAuthInfo createAuthInfo(String user, String password, String realm, String domain) {
		return new LinphoneAuthInfo(user, password, realm, domain);
	}
}
