/*
 * Listens to a seek bar on the stack settings screen, turns its progress into an answer time
 * stored on the activity, and refreshes a label with that count followed by a singular or plural
 * unit string.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.StackSettingsActivity;


public final class AnswerTimeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final StackSettingsActivity activity;
    public final TextView label;

    public AnswerTimeSeekListener(StackSettingsActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        StackSettingsActivity activity = this.activity;
        // The seek bar starts at 0, the answer time at 1.
        activity.answerTime = ++i;
        // For example, progress 0 gives answer time 1 with the singular string, and progress 2
        // gives answer time 3 with the plural string.
        label.setText(activity.answerTime + " " + activity.getString(activity.answerTime > 1 ? R.string.settings_answer_time_plural : R.string.settings_answer_time_singular));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
    }
}
