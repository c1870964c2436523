/*
 * Holds the header, footer and three buttons of one list_stack row and fills them from a Deck in
 * bindStack, which MixedListAdapter calls for deck rows and for rows of unknown type. Every button
 * is tagged with deck.cardCount and type 1 and gets the adapter's one shared clickListener. The
 * drag-state callbacks do nothing.
 */
package app.editor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;

import recycler.BaseViewHolder;

import androidx.appcompat.content.res.AppCompatResources;

import app.flashcard.Deck;

import touch.ItemTouchViewHolder;

public class StackViewHolder extends BaseViewHolder implements ItemTouchViewHolder {
    public final MixedListAdapter adapter;
    public final TextView headerView;
    public final TextView footerView;
    public final ImageView settingsButton;
    public final ImageView favoriteButton;
    public final ImageView startQuizButton;

    public StackViewHolder(MixedListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        View findViewById = view.findViewById(R.id.text_view_list_view_stacks_item_header);
        this.headerView = (TextView) findViewById;

        View findViewById2 = view.findViewById(R.id.text_view_list_view_stacks_item_footer);
        this.footerView = (TextView) findViewById2;

        View findViewById3 = view.findViewById(R.id.image_button_stack_settings);
        this.settingsButton = (ImageView) findViewById3;

        View findViewById4 = view.findViewById(R.id.image_button_stack_favorite);
        this.favoriteButton = (ImageView) findViewById4;

        View findViewById5 = view.findViewById(R.id.image_button_start_quiz_stack);
        this.startQuizButton = (ImageView) findViewById5;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }

    /**
     * The star's position tag is read from getAdapterPosition at the moment this runs, during the
     * adapter's bind.
     */
    public final void bindStack(Deck deck) {
        Integer stackId = deck.cardCount;
        settingsButton.setTag(R.id.stack_folder_flashcard_id, stackId);
        settingsButton.setTag(R.id.stack_folder_type, 1);

        Integer stackId2 = deck.cardCount;
        favoriteButton.setTag(R.id.stack_folder_flashcard_id, stackId2);
        favoriteButton.setTag(R.id.stack_folder_type, 1);
        // The star also carries deck.level as its favorite flag and the row's position.
        favoriteButton.setTag(R.id.stack_folder_flashcard_favorite, deck.level);
        favoriteButton.setTag(R.id.stack_folder_flashcard_position, getAdapterPosition());

        Integer stackId3 = deck.cardCount;
        startQuizButton.setTag(R.id.stack_folder_flashcard_id, stackId3);
        startQuizButton.setTag(R.id.stack_folder_type, 1);

        startQuizButton.setOnClickListener(adapter.clickListener);
        settingsButton.setOnClickListener(adapter.clickListener);
        favoriteButton.setOnClickListener(adapter.clickListener);

        headerView.setText(deck.name);
        String footerText;
        // Footer wording follows deck.id: 5 gives "5 " plus the plural postfix, 1 gives the
        // one-card string, and 0 or less gives the no-card string.
        if (deck.id > 1) {
            footerText = deck.id + " " + root.getContext().getString(R.string.listview_flashcard_count_postfix);
        } else if (deck.id == 1) {
            footerText = root.getContext().getString(R.string.listview_flashcard_count_one_postfix);
        } else {
            footerText = root.getContext().getString(R.string.listview_flashcard_count_none_postfix);
        }
        footerView.setText(footerText);
        // deck.id above 0 picks the active stack icon; level 0 shows the empty star, any other
        // value the filled one.
        startQuizButton.setImageResource(deck.id > 0 ? R.drawable.ic_stack : R.drawable.ic_stack_inactive);
        favoriteButton.setImageDrawable(AppCompatResources.getDrawable(adapter.context, deck.level == 0 ? R.drawable.ic_baseline_star_border_24 : R.drawable.ic_baseline_star_rate_24));
    }
}
