package com.alsavo.wecall.uitls;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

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
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(asset);
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopRingback();
        }
    }

    public void stopRingback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
