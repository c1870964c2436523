/*
 * A bottom sheet that hosts an AudioRecorder view and acts as that view's callback. A saved
 * recording is handed to the RecordingResultListener set through setListener before the sheet
 * closes, and a cancelled recording just closes the sheet. When the sheet is detached, any running
 * recording is stopped and the recorder reference is dropped.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinor.lernkartenapp.AudioRecorder;
import com.lorvinor.lernkartenapp.R;

import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class AudioRecorderSheet extends BottomSheetDialogFragment implements RecorderCallback {
    public static final int DEFAULT_VALUE = 0;
    public AudioRecorder recorder;
    public RecordingResultListener recorderCallback;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new ShowListener(0));
        }
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.bottom_sheet_audio_recorder_layout, viewGroup, false);
        // Throws if the inflated layout has no audio_recorder view, since the callback must be set
        // on that view.
        this.recorder = (AudioRecorder) view.findViewById(R.id.audio_recorder);
        AudioRecorder audioRecorder = this.recorder;
        Intrinsics.checkNotNull(audioRecorder);
        // With the sheet registered as the callback, onRecordingSaved and onRecordingCancelled
        // below are triggered by the recorder view.
        audioRecorder.setCallback(this);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Stops a recording still in progress when the sheet leaves its host, so that capture does
        // not outlive the sheet.
        AudioRecorder audioRecorder = this.recorder;
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
        }
        this.recorder = null;
    }

    public final void setListener(RecordingResultListener listener) {
        this.recorderCallback = listener;
    }

    public final RecordingResultListener getListener() {
        return recorderCallback;
    }

    @Override
    public final void onRecordingSaved(File file) {
        // With no listener set, the file is not passed on, but the sheet still closes.
        if (recorderCallback != null) {
            recorderCallback.onRecordingFinished(file);
        }
        dismiss();
    }

    @Override
    public final void onRecordingCancelled() {
        dismiss();
    }
}
