// Stand-in for XhsEmoticonsKeyboard's ImageBase: URI schemes.
package com.keyboard.utils.imageloader;

public class ImageBase {
	public enum Scheme {
		FILE("file");
		private final String prefix;
		Scheme(String s) { prefix = s + "://"; }
		/** The URI without this scheme's prefix, or null when it has another scheme. */
		public String crop(String uri) { return uri != null && uri.startsWith(prefix) ? uri.substring(prefix.length()) : null; }
	}
}
