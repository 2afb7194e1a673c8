/*
 * Plays an asset through a MediaPlayer held in player; a non-null player means ringback is on, and
 * stopRingback releases it and clears the field.
 */
package com.alsavo.wecall.uitls;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/** Ringback tone from an asset, looped on the voice stream until stopRingback(). */
public class Ringer {
    private final Context context;
    private MediaPlayer player;

    public Ringer(Context context) {
        this.context = context;
    }

    public boolean isRingback() {
        return player != null;
    }

    public void startRingback(String asset) {
        AssetFileDescriptor fd = null;
        try {
            fd = context.getAssets().openFd(asset);
            player = new MediaPlayer();
            // The stream type is set before prepare, so the tone uses the voice-call stream and
            // its volume.
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure releases the half-built player, so isRingback then reads false.
            stopRingback();
        } finally {
            // The player has the data source by now, so the descriptor is closed on every path,
            // whether or not playback started.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void stopRingback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
