/*
 * Holds the views of one flashcard row and applies three fixed display choices once, when the
 * holder is built. A question-only row resets the question to the default typeface and hides both
 * the answer and the move button. A single item inside a stack hides the count and its divider.
 * The move button shows only when none of questionOnly, singleItem and inStack holds. The adapter
 * reference kept here lets other code reach the owning FlashcardAdapter from a holder.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;

import recycler.BaseViewHolder;
import touch.ItemTouchViewHolder;

public final class FlashcardViewHolder extends BaseViewHolder implements ItemTouchViewHolder {

  public final FlashcardAdapter adapter;

  public final Context context;
  public final boolean inStack;
  public final View itemView;
  public final boolean questionOnly;
  public final boolean singleItem;
  public final ImageView favoriteButton;
  public final TextView questionText;
  public final TextView countText;
  public final TextView answerText;
  public final ImageView moveButton;

  public FlashcardViewHolder(
      FlashcardAdapter flashcardAdapter,
      View view,
      boolean questionOnly,
      boolean singleItem,
      boolean inStack) {
    super(view);
    this.adapter = flashcardAdapter;
    this.itemView = view;
    this.questionOnly = questionOnly;
    this.singleItem = singleItem;
    this.inStack = inStack;
    View questionView =
        view.findViewById(R.id.text_view_list_view_flashcards_item_question);
    this.questionText = (TextView) questionView;
    View favoriteView = view.findViewById(R.id.image_button_flashcard_favorite);
    this.favoriteButton = (ImageView) favoriteView;
    Context viewContext = view.getContext();
    this.context = viewContext;
    if (questionOnly) {
      // Only question-only rows are reset; other rows keep the typeface set in the layout.
      this.questionText.setTypeface(Typeface.DEFAULT);
    }
    View answerView = view.findViewById(R.id.text_view_list_view_flashcards_item_answer);
    this.answerText = (TextView) answerView;
    View countView = view.findViewById(R.id.text_view_list_view_flashcards_item_count);
    this.countText = (TextView) countView;
    // 0 is View.VISIBLE; the count and its divider are hidden only when inStack and singleItem are
    // both true.
    this.countText.setVisibility(inStack && singleItem ? View.GONE : 0);
    view.findViewById(R.id.text_view_list_view_flashcards_item_count_divider).setVisibility(
        inStack && singleItem ? View.GONE : 0);
    View moveView = view.findViewById(R.id.image_button_flashcard_move);
    this.moveButton = (ImageView) moveView;
    // 8 is View.GONE, so any one of the three flags is enough to hide the move button.
    this.moveButton.setVisibility(questionOnly || singleItem || inStack ? 8 : 0);
    this.answerText.setVisibility(questionOnly ? 8 : 0);
  }

  @Override
  public void onItemClear() {}

  @Override
  public void onItemSelected() {}
}
