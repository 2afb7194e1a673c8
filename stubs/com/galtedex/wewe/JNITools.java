package com.galtedex.wewe;

/**
 * Stand-in for the app's native voice codec (libJNITools, a speech encoder for 8 kHz 16-bit PCM).
 * No codec library is served: this one passes PCM through unchanged, so voice files hold raw PCM
 * and VoicePlayRunnable plays them as such.
 */
public final class JNITools {
	private static int handles;

	public static synchronized int audioEncoderOpen() {
		return ++handles;
	}

	/** Copies {@code length} PCM bytes into {@code out}; returns the bytes written. */
	public static int audioEncodeFrames(int handle, int length, byte[] pcm, byte[] out) {
		int n = Math.min(length, Math.min(pcm.length, out.length));
		System.arraycopy(pcm, 0, out, 0, n);
		return n;
	}

	public static void audioEncoderClose(int handle) {
	}
}
