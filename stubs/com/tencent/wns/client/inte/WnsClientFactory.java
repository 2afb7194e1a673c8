// Stand-in for Tencent WNS's WnsClientFactory: hands out the one (not signed in) service.
package com.tencent.wns.client.inte;

public class WnsClientFactory {
	private static final WnsService service = new WnsService() {};
	public static WnsService getThirdPartyWnsService() { return service; }
}
