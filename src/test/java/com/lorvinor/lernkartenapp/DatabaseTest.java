/*
 * Checks the SQLite database behind MainApplication in three ways. A fresh start builds the
 * current schema. A file left at version 1010 is upgraded in place and its preference flags are
 * set. Folders, stacks and cards written through QuizDatabase read back as Folder, Deck and
 * QuestionSet objects. The schema checks list names from sqlite_master through names(), so they
 * test which tables and indexes exist without fixing their column layouts.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import app.flashcard.Deck;
import app.flashcard.Folder;
import app.flashcard.QuestionSet;
import database.QuizDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The database that every job rests on, as MainApplication opens it at start. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends FreshAppBase {

    /**
     * Lists every schema object of one type, such as "table" or "index". The type goes in as a
     * bound argument, and the cursor closes in try-with-resources even if an assertion later
     * fails.
     */
    private static List<String> names(SQLiteDatabase db, String type) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{type})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void startCreatesCurrentDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        // MainApplication.instance is only meaningful if the Robolectric application really is
        // MainApplication, so this is checked first.
        assertTrue(app instanceof MainApplication);
        QuizDatabase db = MainApplication.instance;
        assertEquals("lernkartenapp_database", db.getDatabaseName());
        assertEquals(1016, db.database.getVersion());
        // containsAll lets SQLite's own bookkeeping tables sit beside the app's tables without
        // failing the check.
        assertTrue(names(db.database, "table").containsAll(List.of("folders", "sets", "questions", "mc_answers", "mc_answers_temp", "media", "progress_sessions", "progress_flashcards", "backups")));
        assertTrue(names(db.database, "index").containsAll(List.of("index_folders_name", "index_stacks_name", "index_flashcards_question_raw", "index_flashcards_pos", "index_flashcards_uid_stack")));
        // A fresh install must not leave this upgrade flag set; the upgrade test below expects it
        // true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("UPDATE_V_3_3", false));
    }

    @Test
    public void olderDatabaseIsUpgradedAndFlagsSet() {
        Context app = RuntimeEnvironment.getApplication();
        // The running instance is closed before its file is deleted, so no open handle points at
        // the removed database.
        MainApplication.instance.close();
        app.deleteDatabase("lernkartenapp_database");
        // A database as version 1010 left it: no backups table, media without pos and media_type.
        SQLiteDatabase old = app.openOrCreateDatabase("lernkartenapp_database", 0, null);
        old.execSQL("CREATE TABLE media(_id INTEGER PRIMARY KEY AUTOINCREMENT,id_set NUMERIC,uid_flashcard NUMERIC,uid_mc_answer NUMERIC,filename TEXT,mode NUMERIC,is_temp NUMERIC,transfer NUMERIC DEFAULT 0)");
        // Stored version 1010 below the current 1016 makes the next open run the upgrade path
        // rather than creation.
        old.setVersion(1010);
        old.close();

        QuizDatabase db = new QuizDatabase(app);
        db.database = db.getWritableDatabase();
        assertEquals(1016, db.database.getVersion());
        assertTrue(names(db.database, "table").contains("backups"));
        // Selecting the two new columns throws if the upgrade did not add them; the column count
        // then confirms both are present.
        try (Cursor c = db.database.rawQuery("SELECT pos, media_type FROM media", null)) {
            assertEquals(2, c.getColumnCount());
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("UPDATE_V_2_7", false));
        assertTrue(prefs.getBoolean("UPDATE_V_3_1", false));
        assertTrue(prefs.getBoolean("UPDATE_V_3_3", false));
        // This flag stays false after an upgrade from 1010, while the three later flags are all
        // set.
        assertFalse(prefs.getBoolean("UPDATE_V_2_4_9", false));
        db.close();
    }

    @Test
    public void foldersStacksAndCardsRoundTrip() {
        QuizDatabase db = MainApplication.instance;
        int folder = db.insertFolder(0, 0, "Languages", 0, 0);
        int stack = db.insertSet(0, folder, "French");
        db.addQuestion(1, stack, "<b>chat</b>", "cat", "chat");
        db.addQuestion(2, stack, "chien", "dog", "chien");
        db.updateSetCount(stack);

        ArrayList<?> roots = db.getSubFolders(0);
        assertEquals(1, roots.size());
        Folder f = (Folder) roots.get(0);
        assertEquals("Languages", f.name);
        assertEquals(2, f.flashcardCount);

        Deck deck = (Deck) db.getSetsInFolder(folder).get(0);
        assertEquals("French", deck.name);
        // As the editor tests rely on, cardCount carries the stack uid and progress carries the
        // folder uid.
        assertEquals(stack, deck.cardCount);
        assertEquals(folder, deck.progress);
        assertEquals(2, deck.id);

        ArrayList<?> cards = db.getQuestions(stack, null, false);
        assertEquals(2, cards.size());
        QuestionSet first = (QuestionSet) cards.get(0);
        assertEquals("<b>chat</b>", first.question);
        assertEquals("cat", first.hint);
        assertEquals(2, db.countQuestions());
        // The lowercase "languages" still finds "Languages", so folder lookup ignores case.
        assertEquals(folder, db.findFolderUid(0, "languages"));
        // The result is -1 because "French" sits inside the folder, not at root 0.
        assertEquals(-1, db.findSetUid(0, "French"));

        int copy = db.copyDeck(stack, 0);
        assertEquals(2, db.countQuestionsInSet(copy));
        // The copy duplicates both cards, so the total doubles from 2 to 4.
        assertEquals(4, db.countQuestions());
    }
}
