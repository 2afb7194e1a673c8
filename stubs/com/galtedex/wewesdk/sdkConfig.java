// Stand-in for the native wewesdk's sdkConfig: the SIP server address and port.
package com.galtedex.wewesdk;

final class sdkConfig {
	private static String addr;
	private static int port;
	static void setSIPServerAddr(String a) { addr = a; }
	static void setSIPServerPort(int p) { port = p; }
	static String getSIPServerAddr() { return addr; }
	static int getSIPServerPort() { return port; }
}
