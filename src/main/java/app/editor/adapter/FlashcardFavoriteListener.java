package app.editor.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import app.flashcard.QuestionSet;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;

/**
 * The star of a flashcard row: marks or unmarks the card as favourite, in the database and in
 * the list, and shows the new star.
 */
public final class FlashcardFavoriteListener implements View.OnClickListener {
    public final FlashcardAdapter adapter;

    public FlashcardFavoriteListener(FlashcardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        int uid = (Integer) view.getTag(R.id.stack_folder_flashcard_id);
        boolean marked = (Integer) view.getTag(R.id.stack_folder_flashcard_favorite) == 0;
        MainApplication.instance.setQuestionMark(uid, marked);
        ((ImageView) view).setImageDrawable(AppCompatResources.getDrawable(view.getContext(), marked ? R.drawable.ic_baseline_star_rate_24 : R.drawable.ic_baseline_star_border_24));
        int position = (Integer) view.getTag(R.id.stack_folder_flashcard_position);
        QuestionSet item = adapter.getItem(position);
        if (item != null) {
            item.index = marked ? 1 : 0;
            adapter.refreshItem(position);
        }
    }
}
