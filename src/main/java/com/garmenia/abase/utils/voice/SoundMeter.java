package com.garmenia.abase.utils.voice;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone to an AMR file and reports a smoothed level: about 0 (silence) to 12
 * (loudest), the range the chat screens map onto their level images.
 */
public class SoundMeter {
    private static final double EMA_FILTER = 0.6;
    private MediaRecorder recorder;
    private double ema;

    public void start(String path) {
        if (recorder != null) {
            return;
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            ema = 0;
        } catch (Exception e) {
            Log.w("SoundMeter", "cannot record: " + e);
            recorder.release();
            recorder = null;
        }
    }

    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped right after start: no audio was written
            }
            recorder.release();
            recorder = null;
        }
    }

    public double getAmplitude() {
        double amp = recorder != null ? recorder.getMaxAmplitude() / 2700.0 : 0;
        ema = EMA_FILTER * amp + (1.0 - EMA_FILTER) * ema;
        return ema;
    }
}
