// Stand-in for linphone's LinphoneCoreException (the SIP engine is not served here).
package org.linphone.core;

public class LinphoneCoreException extends Exception {
	public LinphoneCoreException(String m) { super(m); }
}
