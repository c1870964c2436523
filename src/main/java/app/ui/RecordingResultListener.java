package app.ui;

import java.io.File;

/**
 * The host of an AudioRecorderSheet, given the finished recording.
 */
public interface RecordingResultListener {
    void onRecordingFinished(File file);
}
