/*
 * Holds the header, footer and three buttons of one list_folder row. MixedListAdapter's folder
 * case fills them, tags each button with the folder uid and type 0, and gives all three its one
 * shared click listener. The drag-state callbacks do nothing.
 */
package app.editor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;

import recycler.BaseViewHolder;

import touch.ItemTouchViewHolder;

public class FolderViewHolder extends BaseViewHolder implements ItemTouchViewHolder {
    /**
     * Gives the bind code access to the adapter's shared clickListener and its context.
     */
    public final MixedListAdapter adapter;
    public final TextView headerView;
    public final TextView footerView;
    public final ImageView settingsButton;
    public final ImageView startQuizButton;
    /**
     * Its tags also carry the folder's mark value and row position, and its icon shows mark as an
     * empty or filled star.
     */
    public final ImageView favoriteButton;

    public FolderViewHolder(MixedListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        View findViewById = view.findViewById(R.id.text_view_list_view_folders_item_header);
        this.headerView = (TextView) findViewById;

        View findViewById2 = view.findViewById(R.id.text_view_list_view_folders_item_footer);
        this.footerView = (TextView) findViewById2;

        View findViewById3 = view.findViewById(R.id.image_button_folder_settings);
        this.settingsButton = (ImageView) findViewById3;

        View findViewById4 = view.findViewById(R.id.image_button_start_quiz_folder);
        this.startQuizButton = (ImageView) findViewById4;

        View findViewById5 = view.findViewById(R.id.image_button_folder_favorite);
        this.favoriteButton = (ImageView) findViewById5;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
}
