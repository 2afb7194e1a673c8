// Stand-in for the native wewesdk's sdkAbout: the version of this stand-in.
package com.galtedex.wewesdk;

final class sdkAbout {
	static String getVersion() { return "stand-in 1.0 (no media)"; }
}
