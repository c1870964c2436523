/*
 * Handles the taps on an AudioRecorder's buttons by reading and changing the recorder's own
 * fields. The record button cycles through start, pause and resume. Cancel and save stop the
 * recording and report to the recorder's callback.
 */
package app.ui;

import android.view.View;

import com.lorvinor.lernkartenapp.AudioRecorder;
import com.lorvinor.lernkartenapp.R;

import java.io.File;

/**
 * The buttons of an AudioRecorder: record starts, pauses and resumes the recording, cancel throws
 * it away, save hands the file to the recorder's callback.
 */
public final class RecorderClickListener implements View.OnClickListener {
    public final AudioRecorder recorder;

    public RecorderClickListener(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onClick(View view) {
        AudioRecorder r = recorder;
        // The path is rebuilt from filesDir on each click. Cancel deletes this file, and save
        // passes the same path to the callback.
        File file = new File(r.getContext().getFilesDir(), "record_audio_temp_audio.aac");
        int id = view.getId();
        if (id == R.id.imageButtonRecord) {
            // Without a MediaRecorder there is nothing to start, pause or resume, so a record tap
            // is ignored.
            if (r.mediaRecorder == null) {
                return;
            }
            if (!r.recording) {
                r.mediaRecorder.start();
                r.recording = true;
                r.paused = false;
                r.saveButton.setVisibility(View.VISIBLE);
            } else if (!r.paused) {
                // Pausing stops the chronometer and the posted timer task, then returns early. The
                // shared chronometer start and post below therefore run only after a start or a
                // resume.
                r.mediaRecorder.pause();
                r.paused = true;
                r.chronometer.stop();
                r.removeCallbacks(r.timerTask);
                return;
            } else {
                r.mediaRecorder.resume();
                r.paused = false;
            }
            r.chronometer.start();
            r.post(r.timerTask);
        } else if (id == R.id.imageButtonCancel) {
            r.stopRecording();
            r.recording = false;
            file.delete();
            if (r.callback != null) {
                r.callback.onRecordingCancelled();
            }
        } else if (id == R.id.imageButtonSave) {
            r.stopRecording();
            r.recording = false;
            if (r.callback != null) {
                r.callback.onRecordingSaved(file);
            }
        }
    }
}
