package app.handlers;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.lernkartenapp.activities.StackEditorActivity;

import app.flashcard.QuestionSet;

import java.util.ArrayList;

/**
 * Watches the stack editor's card list: after a drag (or any change) each card's position becomes
 * its place in the list, in memory (lastScore) and in the database (FlashcardIdsSaveCoroutine).
 * Only in the manual order: a list sorted alphabetically must not overwrite the stack's own order.
 */
public final class FlashcardOrderObserver extends RecyclerView.AdapterDataObserver {
    public final StackEditorActivity activity;

    public FlashcardOrderObserver(StackEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        if (activity.orderAlphabetically) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<QuestionSet> items = activity.adapter.items;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).lastScore = i;
            ids.add(items.get(i).correctCount);
        }
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getIO()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FlashcardIdsSaveCoroutine(ids, null));
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }
}
