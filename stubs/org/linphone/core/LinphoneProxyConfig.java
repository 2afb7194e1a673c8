// Stand-in for linphone's LinphoneProxyConfig: identity and proxy; done() registers again (no network).
package org.linphone.core;

public class LinphoneProxyConfig {
	final LinphoneCore core;
	String identity, proxy;
	LinphoneProxyConfig(LinphoneCore core, String identity, String proxy) { this.core = core; this.identity = identity; this.proxy = proxy; }
	/**
	 * Empty here, whereas in linphone it starts an edit that done() then commits.
	 */
	public void edit() {}
	public void setIdentity(String id) throws LinphoneCoreException {
		if (id == null || id.indexOf("sip:") < 0) throw new LinphoneCoreException("bad identity " + id);
		identity = id;
	}
	public void setProxy(String p) throws LinphoneCoreException {
		if (p == null || p.length() == 0) throw new LinphoneCoreException("bad proxy");
		proxy = p;
	}
	public void done() { core.register(this); }
}
