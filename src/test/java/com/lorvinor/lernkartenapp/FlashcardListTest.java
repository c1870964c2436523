/*
 * Checks that FlashcardListActivity, opened in browse mode on a stack of two cards, lists both and
 * hands back the tapped card's uid with RESULT_OK. The stack and cards are inserted through
 * MainApplication before launch, and the list is measured and laid out by hand so its rows are
 * bound.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.lernkartenapp.activities.FlashcardListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The flashcard list the quiz opens; picking a card hands it back. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardListTest extends FreshAppBase {
    @Test
    public void pickingACardReturnsIt() {
        int stack = MainApplication.instance.insertSet(0, 0, "French");
        MainApplication.instance.addQuestion(1, stack, "chat", "cat", "chat");
        // The uid returned by addQuestion is kept, both as the card to open on and as the value
        // the result must carry.
        int second = MainApplication.instance.addQuestion(1, stack, "chien", "dog", "chien");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FlashcardListActivity.class)
                .putExtra("STACK_UID", stack).putExtra("FLASHCARD_UID", second).putExtra("BROWSE_MODE", true);
        FlashcardListActivity list = Robolectric.buildActivity(FlashcardListActivity.class, intent).setup().get();
        assertEquals(2, list.adapter.getItemCount());

        RecyclerView view = list.findViewById(R.id.recycler_view_flashcards);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // Position 1 holds the second card inserted, so its uid is the one expected back in
        // FLASHCARD_UID.
        view.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(second, shadowOf(list).getResultIntent().getIntExtra("FLASHCARD_UID", 0));
    }
}
