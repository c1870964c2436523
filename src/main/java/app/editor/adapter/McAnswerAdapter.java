/*
 * RecyclerView adapter over the editor's list of multiple-choice answers. Rows show the answer
 * text, with a paperclip when the answer has media, and a checkbox or radio button for correctness
 * chosen by answerMode; drag moves and swipe dismissals edit the answers list directly.
 * checkedPositions holds the selected rows, drawn as the activated state. selectedRadio and
 * selectedAnswer are set during binding and by AnswerClickListener, and track the answer marked
 * correct in radio mode. The host set through setHost receives edits from the row listeners.
 */
package app.editor.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.lernkartenapp.R;

import app.flashcard.Answer;
import touch.OnStartDragListener;
import touch.ItemTouchAdapter;
import app.ui.SelectedItemsState;
import recycler.BaseViewHolder;
import recycler.ListAdapter;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;

public final class McAnswerAdapter extends ListAdapter implements ItemTouchAdapter {
    public final ArrayList answers;
    /**
     * Keyed by row position. Only selected positions are stored, since toggleSelection deletes an
     * entry instead of writing false.
     */
    public final SparseBooleanArray checkedPositions;
    public final OnStartDragListener dragStartListener;
    /**
     * 3 shows the checkbox, 4 hides both controls, 5 shows the radio button; see onBindViewHolder.
     */
    public int answerMode;
    public RadioButton selectedRadio;
    public Answer selectedAnswer;
    public EditorHost listener;

    /**
     * A given SelectedItemsState is used as checkedPositions directly; otherwise selection starts
     * empty. The answers list is kept by reference, so later changes callers make to arrayList are
     * seen here.
     */
    public McAnswerAdapter(ArrayList arrayList, OnStartDragListener dragStartListener, SelectedItemsState selectedItemsState, int i) {
        Intrinsics.checkNotNullParameter(dragStartListener, "mDragStartListener");
        this.answers = arrayList;
        this.dragStartListener = dragStartListener;
        this.answerMode = i;
        this.checkedPositions = selectedItemsState == null ? new SparseBooleanArray() : selectedItemsState;
    }

    /**
     * Dismissal only removes the in-memory answer and notifies observers; it touches no database
     * table.
     */
    @Override // app.touch.ItemTouchAdapter
    public final void onItemDismiss(int i) {
        this.answers.remove(i);
        notifyItemRemoved(i);
    }

    /**
     * Moves swap the two entries and report the move with the same pair of positions.
     */
    @Override // app.touch.ItemTouchAdapter
    public final void onItemMove(int i, int i2) {
        Collections.swap(this.answers, i, i2);
        notifyItemMoved(i, i2);
    }

    @Override // i1.k0_2
    public final int getItemCount() {
        return this.answers.size();
    }

    /**
     * Row ids come from Answer.id rather than from the position.
     */
    @Override // i1.k0_2
    public final long getItemId(int i) {
        return ((Answer) this.answers.get(i)).id;
    }

    @Override // i1.k0_2
    public final void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        Answer answer;
        int i2;
        McAnswerViewHolder mcAnswerViewHolder = (McAnswerViewHolder) baseViewHolder;
        ArrayList arrayList = this.answers;
        answer = (Answer) arrayList.get(i);
        int i3 = this.answerMode;
        boolean z = true;
        TextView textView = mcAnswerViewHolder.answerText;
        if (answer != null) {
            // The paperclip appears only for a non-null answer with at least one media entry. A
            // null answer clears the icon and then fails the checkNotNull below.
            if (!answer.media.isEmpty()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.paperclip_no_padding, 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        Intrinsics.checkNotNull(answer);
        // Empty text is shown as an empty string instead of going through toHtmlText.
        if (answer.text.length() <= 0) {
            z = false;
        }
        if (z) {
            textView.setText(answer.toHtmlText());
        } else {
            textView.setText("");
        }
        View view = mcAnswerViewHolder.itemView;
        RadioButton radioButton = mcAnswerViewHolder.isCorrectRadioButton;
        CheckBox checkBox = mcAnswerViewHolder.isCorrectCheckBox;
        // Mode 3 shows only the checkbox and mode 5 only the radio button. Mode 4 hides both, but
        // still loads the correct flag into the checkbox and indents the text by 8 dp (16 px at
        // density 2.0). Other modes leave both controls as the recycled view had them.
        if (i3 != 3) {
            if (i3 != 4) {
                if (i3 == 5) {
                    checkBox.setVisibility(8);
                    radioButton.setChecked(answer.correct);
                    radioButton.setVisibility(0);
                }
            } else {
                checkBox.setChecked(answer.correct);
                checkBox.setVisibility(8);
                radioButton.setVisibility(8);
                textView.setPadding((int) (8 * view.getContext().getResources().getDisplayMetrics().density), 0, 0, 0);
            }
        } else {
            radioButton.setVisibility(8);
            checkBox.setVisibility(0);
            checkBox.setChecked(answer.correct);
        }
        // Even rows get list_flashcard and odd rows list_flashcard_alternate, so positions 0, 1, 2
        // show plain, alternate, plain.
        if (i % 2 == 0) {
            i2 = R.drawable.list_flashcard;
        } else {
            i2 = R.drawable.list_flashcard_alternate;
        }
        view.setBackgroundResource(i2);
        SparseBooleanArray sparseBooleanArray = this.checkedPositions;
        Intrinsics.checkNotNull(sparseBooleanArray);
        view.setActivated(sparseBooleanArray.get(i, false));
        // A row bound with its radio checked becomes the current single-choice selection, which
        // AnswerClickListener unchecks when another radio is chosen.
        if (radioButton.isChecked()) {
            this.selectedRadio = radioButton;
            this.selectedAnswer = (Answer) arrayList.get(i);
        }
    }

    @Override // i1.k0_2
    public final BaseViewHolder onCreateViewHolder(RecyclerView recyclerView, int i) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_mc_answer, recyclerView, false);
        Intrinsics.checkNotNull(inflate);
        final McAnswerViewHolder mcAnswerViewHolder = new McAnswerViewHolder(inflate);
        View view = mcAnswerViewHolder.itemView;
        // Listeners are bound once per holder and read the holder's current position when fired,
        // so they stay valid after rows move.
        view.setTag(0);
        mcAnswerViewHolder.moveButton.setOnTouchListener(new ItemTouchListener(1, this, mcAnswerViewHolder));
        AnswerClickListener answerClickListener = new AnswerClickListener(this, mcAnswerViewHolder, 0);
        mcAnswerViewHolder.removeButton.setOnClickListener(answerClickListener);
        AnswerClickListener answerClickListener2 = new AnswerClickListener(this, mcAnswerViewHolder, 1);
        mcAnswerViewHolder.isCorrectCheckBox.setOnClickListener(answerClickListener2);
        AnswerClickListener answerClickListener3 = new AnswerClickListener(this, mcAnswerViewHolder, 2);
        mcAnswerViewHolder.isCorrectRadioButton.setOnClickListener(answerClickListener3);
        view.setOnClickListener(new EditorRowClickListener(15, mcAnswerViewHolder));
        view.setOnLongClickListener(new FlashcardLongClickListener(mcAnswerViewHolder));
        return mcAnswerViewHolder;
    }

    /**
     * Returns null for any index outside the list, including RecyclerView's -1 for an unbound
     * holder.
     */
    public final Answer getAnswer(int i) {
        if (i >= 0) {
            ArrayList arrayList = this.answers;
            if (i < arrayList.size()) {
                return (Answer) arrayList.get(i);
            }
        }
        return null;
    }

    /**
     * Flips one position between selected and absent and rebinds only that row, so its activated
     * state updates.
     */
    public final void toggleSelection(int i) {
        SparseBooleanArray sparseBooleanArray = this.checkedPositions;
        Intrinsics.checkNotNull(sparseBooleanArray);
        if (sparseBooleanArray.get(i, false)) {
            SparseBooleanArray sparseBooleanArray2 = this.checkedPositions;
            Intrinsics.checkNotNull(sparseBooleanArray2);
            sparseBooleanArray2.delete(i);
        } else {
            SparseBooleanArray sparseBooleanArray3 = this.checkedPositions;
            Intrinsics.checkNotNull(sparseBooleanArray3);
            sparseBooleanArray3.put(i, true);
        }
        notifyItemChanged(i);
    }

    // Names the flashcard editor uses for the members above.
    public int editPosition = -1;
    public ArrayList getItems() { return answers; }
    public SparseBooleanArray getSelectedItems() { return checkedPositions; }
    public int getCount() { return getItemCount(); }
    public void refresh() { notifyDataSetChanged(); }
    public void addObserver(RecyclerView.AdapterDataObserver observer) { registerAdapterDataObserver(observer); }
    public void setHost(EditorHost host) { listener = host; }
    public EditorHost getHost() { return listener; }
    public void setStudyMode(int mode) { answerMode = mode; }
    public int getStudyMode() { return answerMode; }

    /** Marks the answer open in the editor, as a tap on its row does. */
    public void setEditPosition(int position) {
        editPosition = position;
        // Any earlier selection is cleared first, so exactly one position ends up selected, and
        // every row is rebound to show it.
        checkedPositions.clear();
        checkedPositions.put(position, true);
        notifyDataSetChanged();
    }
}
