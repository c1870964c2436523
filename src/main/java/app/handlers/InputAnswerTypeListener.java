/*
 * Updates the study settings when a typed-answer option is checked: the explanation header and
 * body show the matching text and the activity's studyMode is set. Mode 2 picks the
 * multiple-answer text with studyMode 4; any other mode gives the single-answer text and studyMode
 * 2.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.FlashcardSettingsActivity;

public final class InputAnswerTypeListener implements CompoundButton.OnCheckedChangeListener {
    public final /* synthetic */ FlashcardSettingsActivity activity;
    public final /* synthetic */ TextView bodyView;
    public final /* synthetic */ TextView headerView;
    /**
     * Only 2 is tested; every other value takes the single-answer path.
     */
    public final /* synthetic */ int mode;

    public InputAnswerTypeListener(int i, TextView textView, TextView textView2, FlashcardSettingsActivity flashcardSettingsActivity) {
        this.mode = i;
        this.headerView = textView;
        this.activity = flashcardSettingsActivity;
        this.bodyView = textView2;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = FlashcardSettingsActivity.SETTINGS_FLAG;
        FlashcardSettingsActivity flashcardSettingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(flashcardSettingsActivity, "this$0");
        // Only a check acts; an uncheck leaves the text and mode to whichever option becomes
        // checked next.
        if (z) {
            if (this.mode == 2) {
                this.headerView.setText(flashcardSettingsActivity.getString(R.string.header_input_answer_multiple));
                this.bodyView.setText(flashcardSettingsActivity.getString(R.string.body_input_answer_multiple));
                flashcardSettingsActivity.studyMode = 4;
                return;
            }
            this.headerView.setText(flashcardSettingsActivity.getString(R.string.header_input_answer));
            this.bodyView.setText(flashcardSettingsActivity.getString(R.string.body_input_answer));
            flashcardSettingsActivity.studyMode = 2;
        }
    }
}
