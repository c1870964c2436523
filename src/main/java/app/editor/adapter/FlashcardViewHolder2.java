/*
 * Holds the question, answer and count text views and the move handle of one list_flashcard row
 * for MixedListAdapter, which fills them in its flashcard case and hides the move handle there.
 * The drag-state callbacks are empty, so rows show no change while dragged.
 */
package app.editor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;

import recycler.BaseViewHolder;

import touch.ItemTouchViewHolder;

public class FlashcardViewHolder2 extends BaseViewHolder implements ItemTouchViewHolder {
    /**
     * The owning adapter; binding reads its context for strings and drawables.
     */
    public final MixedListAdapter adapter;
    public final TextView questionView;
    public final TextView answerView;
    public final TextView countView;
    public final ImageView moveButton;

    public FlashcardViewHolder2(MixedListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        View findViewById = view.findViewById(R.id.text_view_list_view_flashcards_item_question);
        this.questionView = (TextView) findViewById;

        View findViewById2 = view.findViewById(R.id.text_view_list_view_flashcards_item_answer);
        this.answerView = (TextView) findViewById2;

        View findViewById3 = view.findViewById(R.id.text_view_list_view_flashcards_item_count);
        this.countView = (TextView) findViewById3;

        View findViewById4 = view.findViewById(R.id.image_button_flashcard_move);
        this.moveButton = (ImageView) findViewById4;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
}
