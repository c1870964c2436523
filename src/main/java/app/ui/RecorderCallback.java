package app.ui;

import java.io.File;

/**
 * Told by an AudioRecorder when its recording is saved or thrown away.
 */
public interface RecorderCallback {
    void onRecordingSaved(File file);

    void onRecordingCancelled();
}
