/*
 * Single shared recorder: start names a file in the folder last given to setOutputDir by the
 * current time in milliseconds and begins AAC capture in an MPEG-4 container. stop ends capture,
 * releases the recorder and passes the file path to the listener given to start, then clears that
 * listener.
 */
package com.rendanix.aoyuandata.common.audio;

import android.media.MediaRecorder;

import java.io.File;

/**
 * Records from the microphone into outputDir/&lt;time&gt;.mp3 (AAC); stop() hands the file over.
 */
public class AudioRecorder {

    public interface OnFinishListener {
        void onFinish(String outputFile);
    }

    private static AudioRecorder instance;
    private String outputDir;
    private String outputFile;
    private MediaRecorder recorder;
    private OnFinishListener listener;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) instance = new AudioRecorder();
        return instance;
    }

    public AudioRecorder setOutputDir(String dir) {
        outputDir = dir;
        return this;
    }

    public void start(OnFinishListener finishListener) {
        listener = finishListener;
        // The name ends in .mp3 although the content is AAC in an MPEG-4 container.
        outputFile = new File(outputDir, System.currentTimeMillis() + ".mp3").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // After a failed setup recorder is null, so stop skips the capture cleanup but still
            // reports this path to the listener.
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    /** Ends the recording and tells the listener of start() where the file is. */
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped too soon after start: nothing usable was written
                new File(outputFile).delete();
            }
            recorder.release();
            recorder = null;
        }
        // The listener is cleared before it is called, so a second stop reports nothing.
        OnFinishListener finishListener = listener;
        listener = null;
        if (finishListener != null) finishListener.onFinish(outputFile);
    }
}
