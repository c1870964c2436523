/*
 * Handles the three taps on a multiple-choice answer row in the flashcard editor, picked by
 * clickAction: removing the answer, toggling its checkbox, or choosing its radio button. Removal
 * runs through the adapter's host, cast to FlashcardEditorActivity. It deletes the answer from the
 * adapter list, from the temporary answer table and from temporary media in one transaction, then
 * resets the editor's answer area when no answers remain. The checkbox and radio paths write
 * Answer.correct and report it to the host through setAnswerCorrect. The radio path also uses the
 * adapter's selectedRadio and selectedAnswer to keep a single answer marked correct.
 */
package app.editor.adapter;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;

import dialogs.DialogFactory;
import app.flashcard.Answer;
import database.QuizDatabase;
import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class AnswerClickListener implements View.OnClickListener {
    // 0: remove the answer, 1: check box toggled, otherwise: radio button toggled
    public final int clickAction;
    public final McAnswerAdapter adapter;
    public final McAnswerViewHolder holder;

    /**
     * McAnswerAdapter.onCreateViewHolder makes one instance per control of each row, passing 0 for
     * the remove button, 1 for the checkbox and 2 for the radio button.
     */
    public AnswerClickListener(McAnswerAdapter mcAnswerAdapter, McAnswerViewHolder mcAnswerViewHolder, int i) {
        this.clickAction = i;
        this.adapter = mcAnswerAdapter;
        this.holder = mcAnswerViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.clickAction;
        final McAnswerViewHolder mcAnswerViewHolder = this.holder;
        final McAnswerAdapter mcAnswerAdapter = this.adapter;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(mcAnswerAdapter, "this$0");
                Intrinsics.checkNotNullParameter(mcAnswerViewHolder, "$vh");
                EditorHost editorHost = mcAnswerAdapter.listener;
                Intrinsics.checkNotNull(editorHost);
                // The position is read once here and reused below. It is -1 when the row is no
                // longer bound, and getAnswer then returns null, so the tap is ignored.
                int adapterPosition = mcAnswerViewHolder.getAdapterPosition();
                FlashcardEditorActivity flashcardEditorActivity = (FlashcardEditorActivity) editorHost;
                McAnswerAdapter mcAnswerAdapter2 = flashcardEditorActivity.adapter;
                if (mcAnswerAdapter2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                Answer answer = mcAnswerAdapter2.getAnswer(adapterPosition);
                if (answer == null) {
                    return;
                }
                // If the answer being removed is the one open for editing (its position equals
                // answerUid), isEditMode() is called before the row disappears.
                if (flashcardEditorActivity.isEditAnswer) {
                    if (flashcardEditorActivity.answerUid == answer.position) {
                        flashcardEditorActivity.isEditMode();
                    }
                }
                McAnswerAdapter mcAnswerAdapter3 = flashcardEditorActivity.adapter;
                if (mcAnswerAdapter3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                // getAnswer already returned non-null for this position, so it is in range here;
                // the check repeats that bound before removing.
                if (adapterPosition >= 0) {
                    ArrayList arrayList = mcAnswerAdapter3.answers;
                    if (adapterPosition < arrayList.size()) {
                        arrayList.remove(adapterPosition);
                    }
                }
                RecyclerView.Adapter listAdapter = flashcardEditorActivity.adapter;
                if (listAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                listAdapter.notifyItemRemoved(adapterPosition);
                // The database steps run between disableSynchronous/beginTransaction and
                // commitTransaction/restoreSynchronous, so the temp media delete, the temp row
                // delete and updateAnswerPositions are applied as one unit. Both deletes are keyed
                // by answer.position and run before updateAnswerPositions.
                MainApplication.instance.disableSynchronous();
                MainApplication.instance.beginTransaction();
                MainApplication.instance.deleteTempMedia(flashcardEditorActivity.stackUid, flashcardEditorActivity.flashcardUid, answer.position);
                QuizDatabase helper = MainApplication.instance;
                int i2 = answer.position;
                SQLiteDatabase database = helper.database;
                Intrinsics.checkNotNull(database);
                // The temporary answer row is matched on uid using answer.position, bound as a
                // string; the statement is closed right after its single use.
                SQLiteStatement compileStatement = database.compileStatement("DELETE FROM mc_answers_temp WHERE uid = ?");
                compileStatement.bindString(1, String.valueOf(i2));
                compileStatement.executeUpdateDelete();
                compileStatement.close();
                flashcardEditorActivity.updateAnswerPositions();
                MainApplication.instance.commitTransaction();
                MainApplication.instance.restoreSynchronous();
                McAnswerAdapter mcAnswerAdapter4 = flashcardEditorActivity.adapter;
                if (mcAnswerAdapter4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                // With the last answer gone, answerTypeSelected becomes 1, and a multiple-choice
                // studyMode is switched to 1 in both the activity and the adapter. The answer box,
                // add button icon and hint are reset to box_front, playlist_plus and the
                // flashcard_editor_answer string.
                if (mcAnswerAdapter4.getItemCount() == 0) {
                    flashcardEditorActivity.answerTypeSelected = 1;
                    if (DialogFactory.isMultipleChoice(flashcardEditorActivity.studyMode)) {
                        flashcardEditorActivity.studyMode = 1;
                        McAnswerAdapter mcAnswerAdapter5 = flashcardEditorActivity.adapter;
                        if (mcAnswerAdapter5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                        mcAnswerAdapter5.answerMode = 1;
                    }
                    View view2 = flashcardEditorActivity.answerBox;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("answerBox");
                        throw null;
                    }
                    view2.setBackgroundResource(R.drawable.box_front);
                    ImageView imageView = flashcardEditorActivity.getAddAnswerButton();
                    Intrinsics.checkNotNull(imageView);
                    imageView.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(flashcardEditorActivity, R.drawable.playlist_plus));
                    TextView textView = flashcardEditorActivity.editTextAnswer;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("editTextAnswer");
                        throw null;
                    }
                    textView.setHint(flashcardEditorActivity.getString(R.string.flashcard_editor_answer));
                }
                // All rows are rebound because each row's alternating background depends on its
                // position, which shifts after a removal. Any open action mode is then closed.
                flashcardEditorActivity.adapter.notifyDataSetChanged();
                androidx.appcompat.view.ActionMode actionMode = flashcardEditorActivity.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(mcAnswerAdapter, "this$0");
                Intrinsics.checkNotNullParameter(mcAnswerViewHolder, "$vh");
                Intrinsics.checkNotNullParameter(view, "view");
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state. getAnswer returns null for an unbound holder, and checkNotNull then
                // throws.
                boolean isChecked = ((CheckBox) view).isChecked();
                Answer answer2 = mcAnswerAdapter.getAnswer(mcAnswerViewHolder.getAdapterPosition());
                Intrinsics.checkNotNull(answer2);
                answer2.correct = isChecked;
                // The host, when set, gets the same position and value; without a host only the
                // in-memory Answer changes.
                EditorHost editorHost2 = mcAnswerAdapter.listener;
                if (editorHost2 != null) {
                    ((FlashcardEditorActivity) editorHost2).setAnswerCorrect(mcAnswerViewHolder.getAdapterPosition(), isChecked);
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(mcAnswerAdapter, "this$0");
                Intrinsics.checkNotNullParameter(mcAnswerViewHolder, "$vh");
                Intrinsics.checkNotNullParameter(view, "view");
                // Single choice across rows is kept by hand through the adapter's selectedRadio
                // and selectedAnswer.
                RadioButton radioButton = (RadioButton) view;
                boolean isChecked2 = radioButton.isChecked();
                // Example: answers A, B, C with B selected. Tapping C unchecks B's radio, sets
                // B.correct false and reports (1, false) to the host. It then records C as the
                // selection, sets C.correct true and reports (2, true).
                if (isChecked2) {
                    RadioButton radioButton2 = mcAnswerAdapter.selectedRadio;
                    if (radioButton2 != null && mcAnswerAdapter.selectedAnswer != null) {
                        radioButton2.setChecked(false);
                        Answer answer3 = mcAnswerAdapter.selectedAnswer;
                        Intrinsics.checkNotNull(answer3);
                        answer3.correct = false;
                        EditorHost editorHost3 = mcAnswerAdapter.listener;
                        if (editorHost3 != null) {
                            Answer answer4 = mcAnswerAdapter.selectedAnswer;
                            Intrinsics.checkNotNull(answer4);
                            // The previous answer's index is looked up again with indexOf because
                            // rows may have moved since it was selected. A result of -1 means it
                            // is no longer in the list, and the host is not told.
                            int i3 = mcAnswerAdapter.answers.indexOf(answer4);
                            if (i3 >= 0) {
                                ((FlashcardEditorActivity) editorHost3).setAnswerCorrect(i3, false);
                            }
                        }
                    }
                    mcAnswerAdapter.selectedRadio = radioButton;
                    mcAnswerAdapter.selectedAnswer = mcAnswerAdapter.getAnswer(mcAnswerViewHolder.getAdapterPosition());
                }
                // This runs whether the tap checked or unchecked the radio, so the tapped answer's
                // correct flag matches its button.
                Answer answer5 = mcAnswerAdapter.getAnswer(mcAnswerViewHolder.getAdapterPosition());
                Intrinsics.checkNotNull(answer5);
                answer5.correct = isChecked2;
                EditorHost editorHost4 = mcAnswerAdapter.listener;
                if (editorHost4 != null) {
                    ((FlashcardEditorActivity) editorHost4).setAnswerCorrect(mcAnswerViewHolder.getAdapterPosition(), isChecked2);
                    return;
                }
                return;
        }
    }
}
