// Stand-in for the native wewesdk's weweJNI (libwewesdk): no media. A call holds two local UDP
// sockets whose address and ports it reports (no STUN here, so the public address is the local
// one); recording creates the file and reports its length in seconds.
package com.galtedex.wewesdk;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.linphone.core.LinphoneCore;

final class weweJNI {
	private static DatagramSocket audio, video;
	private static long calls;
	static String peerIp;
	static int peerAudioPort, peerVideoPort, streams, audioCodec, videoCodec;
	static boolean camMuted;
	static float scaleX = 1, scaleY = 1;
	private static String recPath;
	private static long recStart, recPaused, recPausedAt;

	static void linphoneCoreInit(long core) {}

	static synchronized long callCreate(long core) {
		if (LinphoneCore.fromPtr(core) == null) return 0;
		try {
			if (audio == null) audio = new DatagramSocket();
			if (video == null) video = new DatagramSocket();
		} catch (SocketException e) {
			return 0;
		}
		return ++calls;
	}

	static synchronized void callEnd(long core) {
		if (audio != null) audio.close();
		if (video != null) video.close();
		audio = video = null;
		peerIp = null;
		streams = 0;
	}

	static void switchCamera(long core, int id) {
		LinphoneCore c = LinphoneCore.fromPtr(core);
		if (c != null) c.videoDevice = id;
	}

	static void muteCam(long core, boolean m) { camMuted = m; }

	static void addPeerAddr(long core, String ip, int port, int type) {
		peerIp = ip;
		if ((type & 1) != 0) peerAudioPort = port;
		if ((type & 2) != 0) peerVideoPort = port;
	}

	static void startMediaStreams(long core, int a, int v) { audioCodec = a; videoCodec = v; streams = 3; }
	static void pauseMediaStreams(long core, int type) { streams &= ~type; }
	static void resumeMediaStreams(long core, int type) { streams |= type; }
	static void stopMediaStreams(long core, int type) { streams &= ~type; }

	static synchronized int getP2PAddr(long core, int type, int timeout) {
		return ((type & 1) != 0 && audio != null ? 1 : 0) + ((type & 2) != 0 && video != null ? 1 : 0);
	}

	static String getPrivateIp() {
		try {
			for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress a : Collections.list(n.getInetAddresses()))
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) return a.getHostAddress();
		} catch (Exception e) {
		}
		return "127.0.0.1";
	}

	static String getPublicIp() { return getPrivateIp(); }
	static synchronized int getPrivateAudioPort() { return audio == null ? 0 : audio.getLocalPort(); }
	static int getPublicAudioPort() { return getPrivateAudioPort(); }
	static synchronized int getPrivateVideoPort() { return video == null ? 0 : video.getLocalPort(); }
	static int getPublicVideoPort() { return getPrivateVideoPort(); }
	static int findCodec(long core, int type) { return type >= 1 && type <= 3 ? 0 : -1; }

	static synchronized int startRecord(long core, String path) {
		LinphoneCore c = LinphoneCore.fromPtr(core);
		if (c == null || !c.isIncall() || recPath != null || path == null) return -1;
		try {
			File f = new File(path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			f.createNewFile();
		} catch (IOException e) {
			return -1;
		}
		recPath = path;
		recStart = System.currentTimeMillis();
		recPaused = recPausedAt = 0;
		return 0;
	}

	static synchronized int pauseRecord(long core) {
		if (recPath == null) return -1;
		if (recPausedAt == 0) recPausedAt = System.currentTimeMillis();
		return 0;
	}

	static synchronized int resumeRecord(long core) {
		if (recPath == null) return -1;
		if (recPausedAt > 0) recPaused += System.currentTimeMillis() - recPausedAt;
		recPausedAt = 0;
		return 0;
	}

	static synchronized int stopRecord(long core) {
		if (recPath == null) return -1;
		long end = recPausedAt > 0 ? recPausedAt : System.currentTimeMillis();
		recPath = null;
		return (int) ((end - recStart - recPaused) / 1000);
	}

	static void setVideoScale(long core, float x, float y) { scaleX = x; scaleY = y; }
}
