/*
 * Shows a list of QuestionSet cards as list_flashcard rows, supports drag reordering and swipe
 * removal through the ItemTouchAdapter hooks, and tracks which cards are selected. Selection lives
 * in a SparseBooleanArray keyed by each card's correctCount, the same value returned as the row id
 * and stored as the "uid" tag, so reordering does not change any key. onCreateViewHolder wires the
 * move handle, row click and long click once per holder, and onBindViewHolder fills text, number,
 * star and stripe for the row's current place. Because numbers and stripes depend on place, a drag
 * ends with a full rebind in onItemDrop.
 */
package app.editor.adapter;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.lernkartenapp.R;

import app.flashcard.QuestionSet;

import android.util.Log;

import recycler.BaseViewHolder;
import recycler.ListAdapter;

import androidx.appcompat.content.res.AppCompatResources;

import dialogs.DialogFactory;

import touch.ItemTouchAdapter;
import touch.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;

public final class FlashcardAdapter extends ListAdapter implements ItemTouchAdapter {

	public ItemEventListener callbacks;

	public final OnStartDragListener listener;
	public final boolean selectable;
	public boolean selectionMode;
	public final boolean searchMode;
	public final SparseBooleanArray selectedPositions;
	public final ArrayList<QuestionSet> items;
	public final FlashcardFavoriteListener clickListener;

	/**
	 * A null selectedPositions gets a fresh empty array; otherwise the caller's array object is
	 * stored, so selections made here are visible to the caller. The favorite listener is built
	 * once and shared by every row's star button.
	 */
	public FlashcardAdapter(ArrayList<QuestionSet> items, OnStartDragListener listener, SparseBooleanArray selectedPositions, boolean selectable, boolean selectionMode, boolean searchMode) {
		this.items = items;
		this.listener = listener;
		this.selectable = selectable;
		this.selectionMode = selectionMode;
		this.searchMode = searchMode;
		this.selectedPositions = (selectedPositions == null) ? new SparseBooleanArray() : selectedPositions;
		this.clickListener = new FlashcardFavoriteListener(this);
	}

	
	@Override
	public void onItemDismiss(int position) {
		// No selection keys shift here, because selections are keyed by correctCount rather than
		// by position.
		items.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// Only the two entries swap; row numbers and stripes stay stale until onItemDrop rebinds
		// the whole range.
		Collections.swap(items, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * Row numbers and stripes follow the rows' places, so every row is bound again after a drag.
	 */
	@Override
	public void onItemDrop() {
		notifyItemRangeChanged(0, items.size());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).correctCount;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_flashcard, parent, false);
		assert view != null;
		// The holder receives the adapter's selectable, selectionMode and searchMode values as
		// they are at creation time.
		final FlashcardViewHolder holder = new FlashcardViewHolder(this, view, selectable, selectionMode, searchMode);
		// Listeners are attached once per holder rather than in onBindViewHolder, so a recycled
		// holder keeps the same listener objects.
		holder.moveButton.setOnTouchListener(new ItemTouchListener(0, this, holder));
		holder.root.setOnClickListener(new DispatchClickListener(holder, 0, this));
		holder.root.setOnLongClickListener(new DispatchLongClickListener(0, this, holder));
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder2, int position) {
		FlashcardViewHolder holder = (FlashcardViewHolder) holder2;
		QuestionSet item = items.get(position);
		// The root tag bundle carries lastScore as "pos", the holder's current adapter position as
		// "pos_search" and correctCount as "uid", for code that reads the root tag.
		Bundle bundle = new Bundle();
		assert item != null;
		bundle.putInt("pos", item.lastScore);
		bundle.putInt("pos_search", holder.getAdapterPosition());
		bundle.putInt("uid", item.correctCount);
		holder.root.setTag(bundle);

		Integer flashcardId = item.correctCount;
		// The star button carries id, favorite flag (item.index) and position as keyed tags, so
		// the one shared favorite listener can tell which card was tapped.
		holder.favoriteButton.setTag(R.id.stack_folder_flashcard_id, flashcardId);
		holder.favoriteButton.setTag(R.id.stack_folder_flashcard_favorite, item.index);
		holder.favoriteButton.setTag(R.id.stack_folder_flashcard_position, holder.getAdapterPosition());
		
		final int imageColor = holder.context.getResources().getColor(R.color.list_text_flashcard_media, holder.context.getTheme());

		CharSequence question = QuestionSet.formatHtml(item.question);
		// An empty formatted question with images shows the R.string.image text tinted with
		// imageColor; otherwise the text is cut to its first 100 characters with no ellipsis, so a
		// 150-character question shows characters 0 to 99.
		if (question.length() == 0 && !item.images.isEmpty()) {
			SpannableStringBuilder builder = new SpannableStringBuilder(holder.context.getString(R.string.image));
			builder.setSpan(new ForegroundColorSpan(imageColor), 0, holder.context.getString(R.string.image).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.questionText.setText(builder);
		} else if (question.length() >= 100) {
			holder.questionText.setText(question.subSequence(0, 100));
		} else {
			holder.questionText.setText(question);
		}
		
		if (!holder.questionOnly) {
			// Without answers the hint follows the same rules, with audio rather than images
			// deciding the placeholder; with answers, buildAnswerText supplies the text.
			if (item.answers.size() == 0) {
				CharSequence hint = QuestionSet.formatHtml(item.hint);
				if (hint.length() == 0 && !item.audio.isEmpty()) {
					SpannableStringBuilder audioModel = new SpannableStringBuilder(holder.context.getString(R.string.image));
					audioModel.setSpan(new ForegroundColorSpan(imageColor), 0, holder.context.getString(R.string.image).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.answerText.setText(audioModel);
				} else if (hint.length() >= 100) {
					holder.answerText.setText(hint.subSequence(0, 100));
				} else {
					holder.answerText.setText(hint);
				}
			} else {
				holder.answerText.setText(item.buildAnswerText(holder.context));
			}
		}

		// Card numbers are zero-padded to three digits
		if (holder.singleItem) {
			// Outside a stack the number follows the place: position 6 gives 7, shown as "007".
			// Inside a stack countText is not touched.
			if (!holder.inStack) {
				int flashcardIdInt = position ;
				flashcardIdInt += 1;

				String flashcardIdStr = flashcardIdInt < 100 ? (flashcardIdInt < 10 ? "00" : "0") : "";
				flashcardIdStr += flashcardIdInt;
				holder.countText.setText(flashcardIdStr);
			}
		} else {
			// Other rows always show countText and number from lastScore instead of position: 41
			// gives "042", 124 gives "124", and results of 1000 or more print all their digits.
			holder.countText.setVisibility(View.VISIBLE);
			int flashcardIdInt = item.lastScore;
			flashcardIdInt += 1;
			String flashcardIdStr = flashcardIdInt < 100 ? (flashcardIdInt < 10 ? "00" : "0") : "";
			flashcardIdStr += flashcardIdInt;
			holder.countText.setText(flashcardIdStr);
		}
		// index 0 shows the empty star, any other value the filled one.
		holder.favoriteButton.setImageDrawable(AppCompatResources.getDrawable(holder.context, item.index == 0 ? R.drawable.ic_baseline_star_border_24 : R.drawable.ic_baseline_star_rate_24));
		holder.favoriteButton.setOnClickListener(holder.adapter.clickListener);
		holder.root.setBackgroundResource((position % 2 == 0) ? R.drawable.list_flashcard : R.drawable.list_flashcard_alternate);
		// Activated state is looked up by correctCount, not by position.
		holder.root.setActivated(selectedPositions.get(item.correctCount, false));
	}

	public void clearSelection() {
		// Every row is rebound, because selected keys are correctCount values whose positions are
		// not tracked.
		selectedPositions.clear();
		notifyDataSetChanged();
	}

	public QuestionSet getItem(int position) {
		// Out-of-range positions, including -1, return null instead of throwing.
		return (position < 0 || position >= items.size()) ? null : items.get(position);
	}

	public int getSelectedCount() {
		// Unselecting deletes the key rather than storing false, so the array size equals the
		// number of selected cards.
		return selectedPositions.size();
	}

	public void toggleSelection(QuestionSet item) {
		// The list index is used only to refresh the one row; the selection key is correctCount.
		int index = items.indexOf(item);
		Log.d("FlashcardAdapter", "index = " + index);
		int id = item.correctCount;
		
		if (selectedPositions.get(id, false)) {
			selectedPositions.delete(item.correctCount);
		} else {
			selectedPositions.put(item.correctCount, true);
		}

		notifyItemChanged(index);
	}
}
