package listeners;

import android.widget.CompoundButton;

import com.lorvinor.lernkartenapp.activities.StackSettingsActivity;

/**
 * The deck's "flip question and answer" check box (kind 1). The quiz speaks the shown question
 * with the question language, so flipping swaps the question and answer languages and their
 * spinner choices.
 */
public final class FlipCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final StackSettingsActivity activity;
    public final int kind;

    public FlipCheckListener(StackSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        StackSettingsActivity activity = this.activity;
        String questionLanguage = activity.questionLanguage;
        activity.questionLanguage = activity.answerLanguage;
        activity.answerLanguage = questionLanguage;
        // Before the TTS engine has listed its languages the spinners show only the placeholder.
        if (activity.sparseArray != null) {
            int questionPosition = activity.spinnerQuestion.getSelectedItemPosition();
            activity.spinnerQuestion.setSelection(activity.spinnerAnswer.getSelectedItemPosition());
            activity.spinnerAnswer.setSelection(questionPosition);
        }
    }
}
