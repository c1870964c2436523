/*
 * Builds a list of question sets taken either from one set or, when a FOLDER_UID extra is given,
 * from every deck that getSetsRecursive returns for that folder, and puts a name and count into
 * the toolbar. The items go to a FlashcardAdapter in a RecyclerView, with this activity as the
 * adapter's callbacks, and an ItemTouchHelper is attached. onItemRangeMoved returns the reported
 * uid to the caller through setResult. A FLASHCARD_UID extra marks one card as selected and
 * scrolls to it when the list opens.
 */
package com.lorvinor.lernkartenapp.activities;

import com.lorvinor.lernkartenapp.MainApplication;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.FlashcardAdapter;
import app.editor.adapter.ItemEventListener;
import app.flashcard.Deck;
import app.flashcard.QuestionSet;
import app.handlers.BackPressedCallback;
import app.handlers.BaseToolbarActivity;

import com.lorvinor.lernkartenapp.R;

import touch.ItemTouchCallback;
import touch.OnStartDragListener;


import java.util.ArrayList;

/**
 * Shows a list of all Flashcards in the specified set or folder.
 */
public final class FlashcardListActivity extends BaseToolbarActivity implements OnStartDragListener, ItemEventListener {

    /**
     * Assigned once in onCreate; its items and selectedPositions are read directly afterwards to
     * preselect a card.
     */
    public FlashcardAdapter adapter;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_flashcards);
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 4));

        Bundle b = getIntent().getExtras();
        // -1 means the extra is absent; folderID == -1 chooses the single-set branch below.
        int stackID = getIntent().getExtras().getInt("STACK_UID", -1);
        int folderID = getIntent().getExtras().getInt("FOLDER_UID", -1);
        // Browse mode: its negation, !full, is passed as the third argument of every getQuestions
        // call.
        boolean full = b.getBoolean("BROWSE_MODE");
        int flashcardID = b.getInt("FLASHCARD_UID");
        ArrayList<QuestionSet> items = new ArrayList<>();
        boolean alphabetical = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_editor_order_alpha", false);
        // SQL ORDER BY fragment (case-insensitive, ascending by raw question text), passed to
        // getQuestions only when the alphabetical preference is on; otherwise null is passed.
        String order = "question_raw COLLATE NOCASE ASC";
        // Stays -1 when no preselected card is found, and scrollToPosition is then called with -1.
        int newPos = -1;

        if (folderID == -1) { //Set selected
            // Get Flashcards from Database
            ArrayList<QuestionSet> cards = MainApplication.instance.getQuestions(stackID, alphabetical ? order : null, !full);
            // A null result adds nothing, so the list may stay empty.
            if (cards != null) {
                items.addAll(cards);
            }

            // Set name and amount of Flashcards in Toolbar
            int amount = MainApplication.instance.countQuestionsInSet(stackID);
            // Plural text only for amount > 1, so 0 and 1 both use the singular string, e.g. 0
            // gives "0 <singular>.".
            String resultsString = amount > 1 ? getString(R.string.results_flashcards) : getString(R.string.results_flashcard);
            String stackName = MainApplication.instance.getSetName(stackID);
            setupToolbar(stackName, amount + " " + resultsString + ".");

        } else { //Folder Selected
            // Get Sets (including Children) from Database
            ArrayList<Deck> sets = MainApplication.instance.getSetsRecursive(folderID);
            for (Deck c : sets) {
                // Each deck's cardCount field is the first argument of getQuestions; the cards of
                // all decks are appended in the order getSetsRecursive returns the decks.
                ArrayList<QuestionSet> cards = MainApplication.instance.getQuestions(c.cardCount, alphabetical ? order : null, !full);
                if (cards != null) {
                    items.addAll(cards);
                }
            }

            // Set name and amount of Flashcards in Toolbar
            int amount = MainApplication.instance.countFlashcardsRecursive(folderID);
            String folderName = MainApplication.instance.getFolderName(folderID);
            String resultsString = amount > 1 ? getString(R.string.results_flashcards) : getString(R.string.results_flashcard);
            setupToolbar(folderName, amount + " " + resultsString + ".");
        }


        // Set up RecyclerView with provided Items
        RecyclerView recyclerView = findViewById(R.id.recycler_view_flashcards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        SparseBooleanArray sel = new SparseBooleanArray();

        adapter = new FlashcardAdapter(items, this, sel, true, alphabetical, false);
        // Setting callbacks routes the adapter's item events to onItemRangeMoved and onItemRemoved
        // below.
        adapter.callbacks = this;
        recyclerView.setAdapter(adapter);

        // Attach new ItemTouchCallback
        new ItemTouchHelper(new ItemTouchCallback(adapter)).attachToRecyclerView(recyclerView);


        // Set selected item focus on opening
        QuestionSet next = MainApplication.instance.getFlashcardByUid(flashcardID);
        if (next != null) {
            // indexOf relies on QuestionSet equality and gives -1 if the card is not among the
            // loaded items.
            newPos = adapter.items.indexOf(next);
            // selectedPositions is keyed by the card's correctCount value here, while refreshItem
            // gets the list position.
            int id = next.correctCount;
            adapter.selectedPositions.put(id, true);
            adapter.refreshItem(newPos);
        }
        layoutManager.scrollToPosition(newPos);
    }

    @Override
    public final void onItemRangeMoved(int fromPos, int toPos, int uid) {
        // Picking an item closes the list and hands its uid back as the FLASHCARD_UID extra.
        setResult(RESULT_OK, new Intent().putExtra("FLASHCARD_UID", uid));
        finish();
    }

    @Override
    public final void onItemRemoved(int pos) {/* Ignored */}

    @Override
    public final void onStartDrag(RecyclerView.ViewHolder holder) {/* Ignored */}

}
