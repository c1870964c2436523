package app.ui;

import com.lorvinor.lernkartenapp.AudioRecorder;
import com.lorvinor.lernkartenapp.AudioRecorderVisualization;

/**
 * Ticks while an AudioRecorder records: the visualization moves one pixel to the left and shows
 * the latest maximum amplitude as a vertical line at its right end.
 */
public final class RecorderTickRunnable implements Runnable {
    public final AudioRecorder recorder;

    public RecorderTickRunnable(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        AudioRecorder r = recorder;
        if (r.mediaRecorder == null || !r.recording || r.paused) {
            return;
        }
        AudioRecorderVisualization v = r.visualization;
        float[] lines = v.lines;
        if (lines != null && lines.length >= 4) {
            int n = lines.length / 4;
            float mid = v.getHeight() / 2f;
            float amplitude = mid * Math.min(1f, r.mediaRecorder.getMaxAmplitude() / 32767f);
            for (int i = 0; i < n; i++) {
                lines[i * 4] = i;
                lines[i * 4 + 2] = i;
                lines[i * 4 + 1] = i < n - 1 ? lines[(i + 1) * 4 + 1] : mid - amplitude;
                lines[i * 4 + 3] = i < n - 1 ? lines[(i + 1) * 4 + 3] : mid + amplitude;
            }
            v.invalidate();
        }
        r.postDelayed(this, 50);
    }
}
