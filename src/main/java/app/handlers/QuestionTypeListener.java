/*
 * Serves two kinds of button wiring on the settings screens. Built with an activity, modes 0, 1
 * and 2 react to their button being checked by showing that question type's header and body text
 * and setting studyMode to 1, 3 or 5. Built with two radio buttons and a check box, mode 3 enables
 * those three only while the source button is unchecked. The fields are typed broadly so the same
 * three slots fit both uses.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.FlashcardSettingsActivity;
import com.lorvinor.lernkartenapp.activities.SettingsActivity;

public final class QuestionTypeListener implements CompoundButton.OnCheckedChangeListener {
    public final /* synthetic */ int mode;
    /**
     * Header text in modes 0 to 2, first radio button in mode 3; RadioButton is a TextView
     * subclass.
     */
    public final /* synthetic */ TextView headerView;
    /**
     * Activities and views both implement KeyEvent.Callback, so this holds either the settings
     * activity or the check box.
     */
    public final /* synthetic */ KeyEvent.Callback target;
    public final /* synthetic */ TextView bodyView;

    /**
     * mode must be 0, 1 or 2: any other value reaches the default branch, whose cast of the
     * activity to CheckBox fails.
     */
    public QuestionTypeListener(int i, TextView textView, TextView textView2, FlashcardSettingsActivity flashcardSettingsActivity) {
        this.mode = i;
        this.headerView = textView;
        this.target = flashcardSettingsActivity;
        this.bodyView = textView2;
    }

    /**
     * Fixes mode at 3, so the default branch below is always taken.
     */
    public QuestionTypeListener(RadioButton radioButton, RadioButton radioButton2, CheckBox checkBox) {
        this.mode = 3;
        this.headerView = radioButton;
        this.bodyView = radioButton2;
        this.target = checkBox;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        KeyEvent.Callback callback = this.target;
        TextView textView = this.bodyView;
        TextView textView2 = this.headerView;
        switch (this.mode) {
            case 0:
                FlashcardSettingsActivity flashcardSettingsActivity = (FlashcardSettingsActivity) callback;
                int i = FlashcardSettingsActivity.SETTINGS_FLAG;
                Intrinsics.checkNotNullParameter(flashcardSettingsActivity, "this$0");
                // An uncheck does nothing; the newly checked sibling writes its own text and mode.
                if (z) {
                    textView2.setText(flashcardSettingsActivity.getString(R.string.header_decide_if_known));
                    textView.setText(flashcardSettingsActivity.getString(R.string.body_decide_if_known));
                    flashcardSettingsActivity.studyMode = 1;
                    return;
                }
                return;
            case 1:
                FlashcardSettingsActivity flashcardSettingsActivity2 = (FlashcardSettingsActivity) callback;
                int i2 = FlashcardSettingsActivity.SETTINGS_FLAG;
                Intrinsics.checkNotNullParameter(flashcardSettingsActivity2, "this$0");
                if (z) {
                    textView2.setText(flashcardSettingsActivity2.getString(R.string.header_select_multiple_answers));
                    textView.setText(flashcardSettingsActivity2.getString(R.string.body_select_multiple_answers));
                    flashcardSettingsActivity2.studyMode = 3;
                    return;
                }
                return;
            case 2:
                FlashcardSettingsActivity flashcardSettingsActivity3 = (FlashcardSettingsActivity) callback;
                int i3 = FlashcardSettingsActivity.SETTINGS_FLAG;
                Intrinsics.checkNotNullParameter(flashcardSettingsActivity3, "this$0");
                if (z) {
                    textView2.setText(flashcardSettingsActivity3.getString(R.string.header_select_one_answer));
                    textView.setText(flashcardSettingsActivity3.getString(R.string.body_select_one_answer));
                    flashcardSettingsActivity3.studyMode = 5;
                    return;
                }
                return;
            default:
                RadioButton radioButton = (RadioButton) textView2;
                RadioButton radioButton2 = (RadioButton) textView;
                CheckBox checkBox = (CheckBox) callback;
                int i4 = SettingsActivity.THEME_SYSTEM;
                // Inverted on purpose: checking the source passes true and disables all three,
                // while unchecking enables them again.
                boolean z2 = !z;
                radioButton.setEnabled(z2);
                radioButton2.setEnabled(z2);
                checkBox.setEnabled(z2);
                return;
        }
    }
}
