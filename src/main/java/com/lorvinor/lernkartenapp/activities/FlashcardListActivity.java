package com.lorvinor.lernkartenapp.activities;

import com.lorvinor.lernkartenapp.MainApplication;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.activity.c0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.FlashcardAdapter;
import app.editor.adapter.ItemEventListener;
import app.flashcard.Deck;
import app.flashcard.QuestionSet;
import app.handlers.BaseToolbarActivity;

import com.lorvinor.lernkartenapp.R;

import i1.k1_2;
import i1.x_2;

import listeners.FolderListener;
import listeners.ItemTouchCallback;


import java.util.ArrayList;

/**
 * Shows a list of all Flashcards in the specified set or folder.
 */
public final class FlashcardListActivity extends BaseToolbarActivity implements FolderListener, ItemEventListener {

    public FlashcardAdapter adapter;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_flashcards);
        x().a(this, new c0_2(this, 4));

        // Extras are read without a null check, so the starting intent must carry a bundle.
        Bundle b = getIntent().getExtras();
        int stackID = getIntent().getExtras().getInt("STACK_UID", -1);
        int folderID = getIntent().getExtras().getInt("FOLDER_UID", -1);
        boolean full = b.getBoolean("BROWSE_MODE");
        int flashcardID = b.getInt("FLASHCARD_UID");
        ArrayList<QuestionSet> items = new ArrayList<>();
        boolean alphabetical = j6.g_2.m(this).getBoolean("settings_editor_order_alpha", false);
        String order = "question_raw COLLATE NOCASE ASC";
        int newPos = -1;

        // FOLDER_UID falls back to -1 when the extra is absent, so a missing folder means set
        // mode, driven by STACK_UID.
        if (folderID == -1) { //Set selected
            // Get Flashcards from Database
            ArrayList<QuestionSet> cards = MainApplication.instance.getQuestions(stackID, alphabetical ? order : null, !full);
            if (cards != null) {
                items.addAll(cards);
            }

            // Set name and amount of Flashcards in Toolbar
            int amount = MainApplication.instance.countQuestionsInSet(stackID);
            // Only amounts above 1 use the plural string, so both 0 and 1 read as singular.
            String resultsString = amount > 1 ? getString(R.string.results_flashcards) : getString(R.string.results_flashcard);
            String stackName = MainApplication.instance.getSetName(stackID);
            setupToolbar(stackName, amount + " " + resultsString + ".");

        } else { //Folder Selected
            // Get Sets (including Children) from Database
            ArrayList<Deck> sets = MainApplication.instance.getSetsRecursive(folderID);
            for (Deck c : sets) {
                ArrayList<QuestionSet> cards = MainApplication.instance.getQuestions(c.cardCount, alphabetical ? order : null, !full);
                if (cards != null) {
                    items.addAll(cards);
                }
            }

            // Set name and amount of Flashcards in Toolbar
            int amount = MainApplication.instance.countFlashcardsRecursive(folderID);
            String folderName = MainApplication.instance.getFolderName(stackID);
            String resultsString = amount > 1 ? getString(R.string.results_flashcards) : getString(R.string.results_flashcard);
            setupToolbar(folderName, amount + " " + resultsString + ".");
        }


        // Set up RecyclerView with provided Items
        RecyclerView recyclerView = findViewById(R.id.recycler_view_flashcards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        SparseBooleanArray sel = new SparseBooleanArray();

        adapter = new FlashcardAdapter(items, this, sel, true, alphabetical, false);
        adapter.callbacks = this;
        recyclerView.setAdapter(adapter);

        // Attach new ItemTouchCallback
        new x_2(new ItemTouchCallback(adapter)).i(recyclerView);


        // Set selected item focus on opening
        QuestionSet next = MainApplication.instance.getNextFlashcard(flashcardID);
        if (next != null) {
            // indexOf gives -1 when the list holds no equal element, and that -1 then reaches the
            // scroll below.
            newPos = adapter.items.indexOf(next);
            int id = next.correctCount;
            // The selection key is the card's correctCount field, not its list position.
            adapter.selectedIds.put(id, true);
            adapter.updateSelection(newPos);
        }
        // newPos stays -1 when no card was found for FLASHCARD_UID.
        layoutManager.t0(newPos);
    }

    @Override
    public final void onItemRangeMoved(int fromPos, int toPos, int uid) {
        // Moving an item closes the list and hands the uid back as the result code.
        setResult(uid);
        finish();
    }

    @Override
    public final void onItemRemoved(int pos) {/* Ignored */}

    @Override
    public final void onFolderChanged(k1_2 holder) {/* Ignored */}

}
