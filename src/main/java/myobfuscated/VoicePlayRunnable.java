/*
 * Streams a PCM byte array to an AudioTrack in chunks on whatever thread runs it, stopping early
 * on an interrupt or a write error, then releases the track and notifies the handler in every
 * case.
 */
package myobfuscated;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/** Plays a voice message (8 kHz mono 16-bit PCM) on the voice-call stream; posts 4 to the handler when done or interrupted. */
public class VoicePlayRunnable implements Runnable {
	private final byte[] data;
	private final Handler handler;

	public VoicePlayRunnable(byte[] data, Handler handler) {
		this.data = data;
		this.handler = handler;
	}

	@Override
	public void run() {
		int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
		try {
			track.play();
			// Chunks of 1600 bytes, 0.1 s each, with the interrupt flag checked between chunks.
			for (int off = 0; off < data.length && !Thread.currentThread().isInterrupted(); off += 1600) {
				int n = track.write(data, off, Math.min(1600, data.length - off));
				if (n < 0) break;
			}
			track.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			track.release();
			handler.sendEmptyMessage(4);
		}
	}
}
