/*
 * Captures microphone audio on Android and hands it to a native filter context.
 * startParametersFromFilter stores the native pointer and sample rate, builds an AudioRecord and
 * starts a worker thread. stopFromFilter clears a shared volatile flag and joins that thread. The
 * worker waits one second, then reads PCM blocks and passes each to native code until the flag
 * drops, and finally releases the recorder. Start must come before stop.
 */
package org.linphone.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AndroidAudioRecordManager {

	private static final String tag = "Linphone";
	AudioRecord audioRecord;
	public int frequency = 8000;
	public int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	public int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	
	int recBufSize;
	int playBufSize;
	volatile boolean isRecording = false;

    private long filterCtxPtr = 0;
    Thread recordThread = null;
	
	public AndroidAudioRecordManager()
	{
		
	}

	public void startParametersFromFilter(long ctxptr,int rate,int channel,int bits)
    {
        Log.w(tag,"audio startParametersFromFilter filterCtxPtr=" + ctxptr + " rate="+ rate + "  channel=" + channel + "  bits=" + bits);

		filterCtxPtr = ctxptr;
        frequency = rate;
        // Smallest platform buffer for this rate with mono 16-bit PCM; this size also sets each
        // read block and the worker's byte array.
        recBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, recBufSize);

        isRecording = true;
        recordThread = new AudioRecordThread();
        recordThread.start();

	}
	
	public void stopFromFilter()
    {
		// The flag is volatile so the worker sees it; its loop ends after the read in progress
		// returns.
		isRecording = false;

        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Log.w(tag,"wait audio record stop");
        }

	}


    class AudioRecordThread extends Thread
    {

        public void run()
        {
            // The one-pass do/while(false) lets the break jump straight to the release code after
            // the loop.
            do {

                try {
                    int rstat, dstat, rval1;
                    final byte[] buffer = new byte[recBufSize];
                    rstat = audioRecord.getRecordingState();
                    dstat = audioRecord.getState();
                    if (dstat == AudioRecord.STATE_INITIALIZED) {
                        Thread.sleep(1000);
                        audioRecord.startRecording();
                        // Feed captured PCM to the native filter until stopFromFilter() is called
                        while (isRecording) {
                            rval1 = audioRecord.read(buffer, 0, recBufSize);
                            // rval1 is whatever read returned for this block and is passed on
                            // unchanged.
                            putAudioData(filterCtxPtr, buffer, rval1);
                        }
                        audioRecord.stop();
                    } else {
                        Log.e(tag, "AudioRecord state is not successfully initialized. rstat=" + rstat + "  dstat=" + dstat);
                        break;
                    }
                }
                catch (Throwable theException) {
                    Log.w(tag,"audio record stop");
                }

            } while (false);

            // Reached after a normal stop, after the uninitialized-state break, and after any
            // caught Throwable.
            audioRecord.release();
            audioRecord = null;

        }
    }


	private native void putAudioData(long filterCtxPtr, byte[] buffer, int rval1);

}
