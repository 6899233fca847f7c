package com.jq.arenglish.activity.fudu;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone into one file for 跟读 (follow-read), on the framework's MediaRecorder.
 * A ".amr" path gets AMR, any other path AAC in an MPEG-4 container (MediaPlayer reads both
 * whatever the name says). stopRecording may be called while nothing records.
 */
public class MyMediaRecorder {
    private Context context;
    private MediaRecorder recorder;

    public MyMediaRecorder(Context context) {
        this.context = context;
    }

    public void starRecording(String path) {
        // A recording still running is stopped and released first, so only one MediaRecorder holds
        // the microphone.
        stopRecording();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder, then file, then
            // prepare. Another order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (path.endsWith(".amr")) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // After a failure nothing records and recorder is null, so a later stopRecording does
            // nothing.
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() right after start() throws: nothing was recorded yet
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    public void onDestory() {
        stopRecording();
    }
}
