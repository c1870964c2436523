/*
 * Builds a compound recording widget and prepares its recorder in one step. The constructor
 * inflates a layout holding a record button, cancel and save buttons, a waveform view and a
 * chronometer, and sends all three button clicks to one shared RecorderClickListener. It then
 * configures a MediaRecorder to write mono AAC audio to a fixed file in the app's private files
 * directory. The tick runnable holds this view. stopRecording removes any pending posts of that
 * runnable, stops the recorder only while recording is true, then releases it and sets the field
 * to null, so no caller may use mediaRecorder afterwards.
 */
package com.lorvinor.lernkartenapp;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;


import app.compat.ApiCompat;

import app.ui.RecorderClickListener;
import app.ui.RecorderTickRunnable;


import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import app.ui.RecorderCallback;

public final class AudioRecorder extends LinearLayout {
    public static final int INITIAL_VALUE;
    public MediaRecorder mediaRecorder;
    /**
     * These flags are read at construction, to set the save button's visibility, and in
     * stopRecording, to decide whether stop() is called.
     */
    public boolean paused;
    public boolean recording;
    public CustomCenteredDrawableButton recordButton;
    public ImageButton cancelButton;
    public ImageButton saveButton;
    public RecorderCallback callback;

    public AudioRecorderVisualization visualization;

    public PausableChronometer chronometer;


    /**
     * Created with a reference to this view; stopRecording removes its pending posts from the
     * view's handler.
     */
    public final RecorderTickRunnable timerTask = new RecorderTickRunnable(this);

    static {
        INITIAL_VALUE = 0;
    }

    public AudioRecorder(Context context, AttributeSet attrs) {


        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");

        // All setup sits in one try block, so any failure, including a checked IOException from
        // prepare(), releases a half-configured recorder before the error is rethrown.
        try {
            View.OnClickListener clickListener = new RecorderClickListener(this);
            // attachToRoot is false, so the tree is added by addView below, after this widget's
            // own layout params are set.
            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_audio_recorder, this, false);
            Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
            View recordView = view.findViewById(R.id.imageButtonRecord);
            Intrinsics.checkNotNullExpressionValue(recordView, "findViewById(...)");
            this.recordButton = (CustomCenteredDrawableButton) recordView;
            View cancelView = view.findViewById(R.id.imageButtonCancel);
            Intrinsics.checkNotNullExpressionValue(cancelView, "findViewById(...)");
            this.cancelButton = (ImageButton) cancelView;
            View saveView = view.findViewById(R.id.imageButtonSave);
            Intrinsics.checkNotNullExpressionValue(saveView, "findViewById(...)");
            ImageButton imageButton = (ImageButton) saveView;
            this.saveButton = imageButton;
            // recording is still false during construction, so the save button starts GONE (8); 0
            // would be VISIBLE.
            imageButton.setVisibility(this.recording ? 0 : 8);
            View visualizationView = view.findViewById(R.id.visualization);
            Intrinsics.checkNotNullExpressionValue(visualizationView, "findViewById(...)");
            this.visualization = (AudioRecorderVisualization) visualizationView;
            View chronometerView = view.findViewById(R.id.chronometer);
            Intrinsics.checkNotNullExpressionValue(chronometerView, "findViewById(...)");
            PausableChronometer pausableChronometer = (PausableChronometer) chronometerView;
            this.chronometer = pausableChronometer;
            // Setting the base to the current time makes the chronometer show zero elapsed time.
            pausableChronometer.setBase(SystemClock.elapsedRealtime());
            CustomCenteredDrawableButton customCenteredDrawableButton = this.recordButton;
            // The assignments above make these checks pass; each branch attaches the same listener
            // instance.
            if (customCenteredDrawableButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("buttonRecord");
                throw null;
            } else {
                customCenteredDrawableButton.setOnClickListener(clickListener);
            }
            ImageButton imageButton2 = this.cancelButton;
            if (imageButton2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("buttonCancel");
                throw null;
            } else {
                imageButton2.setOnClickListener(clickListener);
            }
            ImageButton imageButton3 = this.saveButton;
            if (imageButton3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("buttonSave");
                throw null;
            } else {
                imageButton3.setOnClickListener(clickListener);
            }
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the widget takes the full width and
            // the height of its content.
            setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            addView(view);
            // The field is null on a fresh instance, so this block runs once per construction.
            if (this.mediaRecorder == null) {
                // Every recording writes to the same file name under getFilesDir(), so each new
                // recording overwrites the previous one.
                File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "record_audio_temp_audio.aac");
                // On API 31 and later, the recorder is built through ApiCompat with a Context;
                // older versions use the no-argument constructor.
                if (Build.VERSION.SDK_INT >= 31) {
                    this.mediaRecorder = ApiCompat.createMediaRecorder(context);
                } else {
                    this.mediaRecorder = new MediaRecorder();
                }
                MediaRecorder mediaRecorder = this.mediaRecorder;
                // MediaRecorder requires this order: the source first, then the output format,
                // then the encoder and output file, and prepare() last. Here 0 is
                // AudioSource.DEFAULT, 2 is OutputFormat.MPEG_4 and 3 is AudioEncoder.AAC.
                mediaRecorder.setAudioSource(0);
                MediaRecorder mediaRecorder2 = this.mediaRecorder;
                Intrinsics.checkNotNull(mediaRecorder2);
                mediaRecorder2.setOutputFormat(2);
                MediaRecorder mediaRecorder3 = this.mediaRecorder;
                Intrinsics.checkNotNull(mediaRecorder3);
                mediaRecorder3.setAudioEncoder(3);
                MediaRecorder mediaRecorder4 = this.mediaRecorder;
                Intrinsics.checkNotNull(mediaRecorder4);
                mediaRecorder4.setOutputFile(file);
                MediaRecorder mediaRecorder5 = this.mediaRecorder;
                Intrinsics.checkNotNull(mediaRecorder5);
                // The recorder is set to 128000 bits per second at a 44100 Hz sample rate on a
                // single channel.
                mediaRecorder5.setAudioEncodingBitRate(128000);
                MediaRecorder mediaRecorder6 = this.mediaRecorder;
                Intrinsics.checkNotNull(mediaRecorder6);
                mediaRecorder6.setAudioSamplingRate(44100);
                MediaRecorder mediaRecorder7 = this.mediaRecorder;
                Intrinsics.checkNotNull(mediaRecorder7);
                mediaRecorder7.setAudioChannels(1);
                MediaRecorder mediaRecorder8 = this.mediaRecorder;
                Intrinsics.checkNotNull(mediaRecorder8);
                mediaRecorder8.prepare();
            }
        } catch (Throwable throwable) {
            // Releasing the recorder frees its native resources, and nulling the field keeps
            // stopRecording from touching a released recorder.
            if (this.mediaRecorder != null) {
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }
            // sneakyThrow rethrows the original throwable unchanged; the outer throw only lets the
            // compiler see that the constructor ends here.
            throw sneakyThrow(throwable);
        }
    }

    public final void stopRecording() {
        // getHandler() returns null while the view is detached; the check avoids a
        // NullPointerException in that case.
        if (getHandler() != null) {
            getHandler().removeCallbacks(this.timerTask);
        }
        // MediaRecorder.stop() throws IllegalStateException if recording never started, so it is
        // called only when the flag is set.
        if (this.recording) {
            MediaRecorder mediaRecorder = this.mediaRecorder;
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
        }
        // The recorder is released in every case and the field is nulled, so a second call skips
        // both steps.
        MediaRecorder mediaRecorder2 = this.mediaRecorder;
        if (mediaRecorder2 != null) {
            mediaRecorder2.release();
        }
        this.mediaRecorder = null;
    }

    public final void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    // Rethrows checked exceptions (e.g. from prepare()) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
