/*
 * Shows folders, decks and, when present in the public items list, QuestionSet cards in one
 * RecyclerView list, choosing layout and holder for each element by its class. The constructor
 * puts all folders first and all decks after them. Selection is a SparseBooleanArray keyed by
 * adapter position, so onItemDismiss shifts keys after a removal and onBindViewHolder reads the
 * activated state by position. Folder and deck buttons share the single clickListener built in the
 * constructor and find their item through tags set at bind time; row clicks and long clicks go
 * through per-holder dispatch listeners.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.lernkartenapp.R;

import app.flashcard.Deck;
import app.flashcard.Folder;
import app.flashcard.QuestionSet;

import app.ui.SelectedItemsState;

import recycler.BaseViewHolder;
import recycler.ListAdapter;

import androidx.appcompat.content.res.AppCompatResources;

import dialogs.DialogFactory;

import touch.ItemTouchAdapter;

import java.util.ArrayList;
import java.util.Collections;

public final class MixedListAdapter extends ListAdapter implements ItemTouchAdapter {
    public ListHost callbacks;
    /**
     * Mixed element list; getItemViewType decides each element's row type with instanceof checks.
     */
    public final ArrayList<Object> items = new ArrayList<>();
    public final DispatchClickListener clickListener;
    public final Context context;
    public final SparseBooleanArray selectedPositions;

    /**
     * selectedItemsState itself becomes the selection array, so a passed state object is shared
     * and changed in place; null gives a fresh empty array.
     */
    public MixedListAdapter(Context context, ArrayList<Folder> items, ArrayList<Deck> arrayList2, SelectedItemsState selectedItemsState) {
        // One listener for every folder and deck button in the list.
        this.clickListener = new DispatchClickListener(context, 2, this);
        this.items.addAll(items);
        this.items.addAll(arrayList2);

        this.context = context;
        this.selectedPositions = selectedItemsState == null ? new SparseBooleanArray() : selectedItemsState;
    }

    @Override
    public void onItemDismiss(int position) {
        // Keys are shifted before the removal is announced, so rows bound afterwards read keys
        // that already match the new positions.
        this.items.remove(position);
        shiftSelectionAfterRemoval(position);
        notifyItemRemoved(position);
    }

    /**
     * Rebuilds the selection keys for a removal at position: the removed key is dropped and every
     * larger key moves down by one. Example: selected {1, 3, 5} with 3 removed gives {1, 4}.
     * Writing into a separate array first keeps a shifted key from landing on an entry still to be
     * read.
     */
    private void shiftSelectionAfterRemoval(int position) {
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < this.selectedPositions.size(); i++) {
            int key = this.selectedPositions.keyAt(i);
            if (key != position) {
                shifted.put(key > position ? key - 1 : key, this.selectedPositions.valueAt(i));
            }
        }
        this.selectedPositions.clear();
        for (int i = 0; i < shifted.size(); i++) {
            this.selectedPositions.put(shifted.keyAt(i), shifted.valueAt(i));
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(this.items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // 0 = folder, 1 = stack, 2 = flashcard, 3 = anything else
    @Override
    public int getItemViewType(int position) {
        // -1 is RecyclerView.NO_POSITION; it maps to type 3 instead of indexing the list.
        if (position == -1) {
            return 3;
        }
        if (this.items.get(position) instanceof Folder) {
            return 0;
        }
        if (this.items.get(position) instanceof Deck) {
            return 1;
        }
        return this.items.get(position) instanceof QuestionSet ? 2 : 3;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        BaseViewHolder baseViewHolder = null;
        // Type 3 falls back to the list_stack layout with a StackViewHolder, matching the default
        // bind branch that binds the element as a Deck.
        if (viewType == 0) {
            View inflate = inflater.inflate(R.layout.list_folder, parent, false);
            baseViewHolder = new FolderViewHolder(this, inflate);
        } else if (viewType == 1) {
            View inflate = inflater.inflate(R.layout.list_stack, parent, false);
            baseViewHolder = new StackViewHolder(this, inflate);
        } else if (viewType == 2) {
            View inflate = inflater.inflate(R.layout.list_flashcard, parent, false);
            baseViewHolder = new FlashcardViewHolder2(this, inflate);
        } else {
            View inflate = inflater.inflate(R.layout.list_stack, parent, false);
            baseViewHolder = new StackViewHolder(this, inflate);
        }

        // Row click and long click are attached once per created holder, whatever the row type.
        baseViewHolder.root.setOnClickListener(new DispatchClickListener(baseViewHolder, 1, this));
        baseViewHolder.root.setOnLongClickListener(new DispatchLongClickListener(1, this, baseViewHolder));

        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Deck deck = null;
        switch (getItemViewType(position)) {
            case 0: {
                FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
                Folder item = (Folder) this.items.get(position);

                // Each button gets the folder uid and type 0 as tags so the shared clickListener
                // can find the folder; the star also gets mark and the current adapter position.
                Integer folderId = item.uid;
                folderViewHolder.settingsButton.setTag(R.id.stack_folder_flashcard_id, folderId);
                folderViewHolder.settingsButton.setTag(R.id.stack_folder_type, 0);

                Integer folderId2 = item.uid;
                folderViewHolder.startQuizButton.setTag(R.id.stack_folder_flashcard_id, folderId2);
                folderViewHolder.startQuizButton.setTag(R.id.stack_folder_type, 0);

                Integer folderId3 = item.uid;
                folderViewHolder.favoriteButton.setTag(R.id.stack_folder_flashcard_id, folderId3);
                folderViewHolder.favoriteButton.setTag(R.id.stack_folder_type, 0);
                folderViewHolder.favoriteButton.setTag(R.id.stack_folder_flashcard_favorite, item.mark);
                folderViewHolder.favoriteButton.setTag(R.id.stack_folder_flashcard_position, folderViewHolder.getAdapterPosition());

                folderViewHolder.startQuizButton.setOnClickListener(folderViewHolder.adapter.clickListener);
                folderViewHolder.settingsButton.setOnClickListener(folderViewHolder.adapter.clickListener);
                folderViewHolder.favoriteButton.setOnClickListener(folderViewHolder.adapter.clickListener);

                folderViewHolder.headerView.setText(item.name);
                String footerText;
                // Footer wording by flashcardCount: 3 gives "3 " followed by the plural postfix, 1
                // uses the one-card string, and 0 or less uses the no-card string. The start-quiz
                // icon turns inactive at 0 or less, and the star is empty when mark is 0.
                if (item.flashcardCount > 1) {
                    footerText = item.flashcardCount + " " + folderViewHolder.root.getContext().getString(R.string.listview_flashcard_count_postfix);
                } else if (item.flashcardCount == 1) {
                    footerText = folderViewHolder.root.getContext().getString(R.string.listview_flashcard_count_one_postfix);
                } else {
                    footerText = folderViewHolder.root.getContext().getString(R.string.listview_flashcard_count_none_postfix);
                }
                folderViewHolder.footerView.setText(footerText);
                folderViewHolder.startQuizButton.setImageResource(item.flashcardCount > 0 ? R.drawable.ic_folder : R.drawable.ic_folder_inactive);
                folderViewHolder.favoriteButton.setImageDrawable(AppCompatResources.getDrawable(folderViewHolder.adapter.context, item.mark == 0 ? R.drawable.ic_baseline_star_border_24 : R.drawable.ic_baseline_star_rate_24));
                folderViewHolder.root.setBackgroundResource((position % 2) == 0 ? R.drawable.list_folder : R.drawable.list_folder_alternate);
                break;
            }
            case 1: {
                StackViewHolder stackViewHolder = (StackViewHolder) holder;
                deck = (Deck) this.items.get(position);
                // bindStack sets tags, texts and icons; only the stripe is set here.
                stackViewHolder.bindStack(deck);
                stackViewHolder.root.setBackgroundResource((position % 2) == 0 ? R.drawable.list_stack : R.drawable.list_stack_alternate);
                break;
            }
            case 2: {
                FlashcardViewHolder2 flashcardViewHolder = (FlashcardViewHolder2) holder;
                QuestionSet item = (QuestionSet) this.items.get(position);

                // 8 and 0 are View.GONE and View.VISIBLE: cards in this list show no move handle
                // and always show the answer line.
                flashcardViewHolder.moveButton.setVisibility(8);
                flashcardViewHolder.answerView.setVisibility(0);

                CharSequence question = QuestionSet.formatHtml(item.question);
                // An empty formatted question with images becomes the R.string.image text.
                // Questions of 10 characters or more keep the first 10 and gain "...", so
                // "Photosynthesis" shows "Photosynth..." and even a 10-character question grows to
                // 13.
                if (question.length() == 0 && !item.images.isEmpty()) {
                    question = flashcardViewHolder.adapter.context.getString(R.string.image);
                }

                if (question.length() >= 10) {
                    question = question.subSequence(0, 10).toString();

                    question = question + "...";
                }

                flashcardViewHolder.questionView.setText(question);

                // Not multiple choice: show the hint, using the image string when the hint is
                // empty but audio is present, cut at 100 characters plus "...". Multiple choice:
                // buildAnswerText.
                if (!DialogFactory.isMultipleChoice(item.score)) {
                    CharSequence hint = QuestionSet.formatHtml(item.hint);

                    if (hint.length() == 0 && !item.audio.isEmpty()) {
                        hint = flashcardViewHolder.adapter.context.getString(R.string.image);
                    }
                    if (hint.length() >= 100) {
                        hint = hint.subSequence(0, 100).toString();
                        hint = hint+"...";
                    }
                    flashcardViewHolder.answerView.setText(hint);
                } else {
                    flashcardViewHolder.answerView.setText(item.buildAnswerText(flashcardViewHolder.adapter.context));
                }

                // Card number, zero-padded to three digits, bold and grey
                String str;
                // lastScore 8 gives 9 and shows "009"; lastScore 99 gives "100".
                int i2 = item.lastScore + 1;
                str = i2 < 100 ? (i2 < 10 ? "00" : "0") : "";
                str = str + i2;

                SpannableString concat = new SpannableString(str);
                concat.setSpan(new StyleSpan(1), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                concat.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                flashcardViewHolder.countView.setText(concat);
                flashcardViewHolder.root.setBackgroundResource((position % 2) == 0 ? R.drawable.list_flashcard : R.drawable.list_flashcard_alternate);
                break;
            }
            default:
                // Type 3 binds like a deck row but sets no stripe background.
                StackViewHolder stackViewHolder = (StackViewHolder) holder;
                deck = (Deck) this.items.get(position);
                stackViewHolder.bindStack(deck);
        }
        // Activated state is read by position, matching the keys toggleSelection writes.
        holder.root.setActivated(this.selectedPositions.get(position, false));
    }

    public final Object getItem(int position) {
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    public final int getSelectedCount() {
        // Unselecting deletes the key rather than storing false, so size equals the number of
        // selected rows.
        return this.selectedPositions.size();
    }

    /**
     * i is an adapter position; the same value is the selection key and the row to rebind.
     */
    public final void toggleSelection(int i) {
        if (this.selectedPositions.get(i, false)) {
            this.selectedPositions.delete(i);
        } else {
            this.selectedPositions.put(i, true);
        }
        notifyItemChanged(i);
    }
}
