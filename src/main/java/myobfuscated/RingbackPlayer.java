/*
 * Manages two looping MediaPlayers: the ringback, played from an asset on the voice-call stream,
 * and the ringtone, played from a URI on the ring stream. The synchronized play and stop methods
 * create, prepare and release the players. Each on-flag is set at play and cleared at stop.
 */
package myobfuscated;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/** Plays the outgoing ringback (an asset) and the incoming ringtone (a resource URI), each looping. */
public class RingbackPlayer {
	public static long ringbackTimeout = 20 * 1000;
	/**
	 * These timeouts are in milliseconds, 20 s and 60 s, and are not read in this class.
	 */
	public static long callTimeout = 60 * 1000;
	private final Context context;
	private MediaPlayer ringback, ringtone;
	private boolean ringbackOn, ringtoneOn;

	public RingbackPlayer(Context c) {
		context = c;
	}

	public synchronized void playRingback(String asset) {
		// isRingbackPlaying reports this flag, so it stays true even if the player fails to start.
		ringbackOn = true;
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(asset);
			ringback = new MediaPlayer();
			ringback.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			ringback.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor may be closed once setDataSource has returned.
			fd.close();
			start(ringback);
		} catch (Exception e) {
			Logger.e("RingbackPlayer", "ringback: " + e);
		}
	}

	public synchronized void playRingtone(String uri) {
		ringtoneOn = true;
		try {
			ringtone = new MediaPlayer();
			ringtone.setAudioStreamType(AudioManager.STREAM_RING);
			ringtone.setDataSource(context, Uri.parse(uri));
			start(ringtone);
		} catch (Exception e) {
			Logger.e("RingbackPlayer", "ringtone: " + e);
		}
	}

	private static void start(MediaPlayer p) throws Exception {
		p.setLooping(true);
		// prepare is synchronous and blocks the calling thread while the media loads.
		p.prepare();
		p.start();
	}

	/**
	 * These reads are not synchronized and return the flags only.
	 */
	public boolean isRingbackPlaying() { return ringbackOn; }
	public boolean isRingtonePlaying() { return ringtoneOn; }

	public synchronized void stopRingback() {
		ringbackOn = false;
		ringback = stop(ringback);
	}

	public synchronized void stopRingtone() {
		ringtoneOn = false;
		ringtone = stop(ringtone);
	}

	private static MediaPlayer stop(MediaPlayer p) {
		if (p != null) {
			// Errors from stop are ignored, but release still runs. The method returns null so
			// callers clear their field in one assignment.
			try { p.stop(); } catch (Exception e) { }
			p.release();
		}
		return null;
	}
}
