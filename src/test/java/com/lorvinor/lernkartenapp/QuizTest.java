/*
 * Drives QuizActivity and ResultsActivity under Robolectric on a database that setUp and tearDown
 * each rebuild empty. Tests add stacks and folders, add cards of types 1 to 5 with card(), and add
 * choice options with option(). They start the quiz with a STACK_UID or FOLDER_UID extra and steer
 * it with clicks, typed answers, ticked options and clock ticks delivered by hand. They then check
 * what the screen shows, the session counters and the rows in progress_flashcards. setUp turns off
 * random card and answer order, so cards appear in insertion order and options in position order.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.flashcard.ProgressSession;
import app.ui.NoticeDialogFragment;
import com.lorvinor.lernkartenapp.activities.QuizActivity;
import com.lorvinor.lernkartenapp.activities.ResultsActivity;
import database.QuizDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;


/** The quiz as the stack and folder rows start it, and its results screen. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends FreshAppBase {
    /**
     * Set anew in each setUp: the application, the current database helper and its default
     * preferences.
     */
    private Context app;
    private QuizDatabase db;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = emptyDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Fixed order so the cards come by position.
        prefs.edit().putBoolean("settings_flashcards_random_order", false)
                .putBoolean("settings_answers_random_order", false).commit();
    }

    // The database is a static singleton that outlives each test's application: every test starts
    // on an empty one and leaves an empty one behind.
    @After
    public void tearDown() {
        // Leaves an empty database behind, so that the next test class sees no rows from this one.
        db = emptyDatabase();
    }

    /**
     * Closes the helper the app opened before deleting its file, then opens a new helper and sets
     * its writable database itself. Both QuizDatabase.instance and MainApplication.instance are
     * pointed at the new helper, so the activities and the test share one database.
     */
    private QuizDatabase emptyDatabase() {
        MainApplication.instance.close();
        app.deleteDatabase("lernkartenapp_database");
        QuizDatabase fresh = new QuizDatabase(app);
        fresh.database = fresh.getWritableDatabase();
        QuizDatabase.instance = fresh;
        MainApplication.instance = fresh;
        return fresh;
    }

    /**
     * Passes the question text in both text positions of addQuestion, then refreshes the stack's
     * count so that quizzes see the new card. Returns the card's uid.
     */
    private int card(int type, int set, String question, String answer) {
        int uid = db.addQuestion(type, set, question, answer, question);
        db.updateSetCount(set);
        return uid;
    }

    /**
     * insertMcAnswer takes strings, so the flag becomes "1" or "0" and the numbers become text.
     * tick() later finds an option's view by the same number used here as its position.
     */
    private void option(int card, String text, boolean correct, int pos) {
        db.insertMcAnswer(String.valueOf(card), text, correct ? "1" : "0", String.valueOf(pos));
    }

    /**
     * Returns the controller after setup(), so that a test can still pause, destroy or recreate
     * the quiz.
     */
    private ActivityController<QuizActivity> start(String key, int uid) {
        return Robolectric.buildActivity(QuizActivity.class,
                new Intent(app, QuizActivity.class).putExtra(key, uid)).setup();
    }

    /**
     * Requires the view to be visible before it is clicked; a hidden button fails with its
     * resource name in the message instead of being clicked anyway. The click is followed by an
     * idle.
     */
    private static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertEquals("visible " + a.getResources().getResourceEntryName(id), View.VISIBLE, v.getVisibility());
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Types the text into the answer field and submits it with the answer button.
     */
    private static void type(QuizActivity a, String text) {
        a.answerInput.setText(text);
        click(a, R.id.button_answer_flashcard);
    }

    private static void tick(QuizActivity a, int tag) {
        ((CompoundButton) a.answersLayout.findViewWithTag(tag)).setChecked(true);
    }

    // Robolectric keeps the window GONE, so the chronometer's own ticks never run: pass the time
    // and deliver each second's tick to the quiz's tick listener.
    private static void seconds(QuizActivity a, int n) {
        // Delivers a tick at the current time before any time has passed, then advances one second
        // and ticks, n times. seconds(a, 2) therefore delivers three ticks across two seconds,
        // enough for a two-second countdown to run out.
        a.chronoView.getOnChronometerTickListener().onChronometerTick(a.chronoView);
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
            a.chronoView.getOnChronometerTickListener().onChronometerTick(a.chronoView);
        }
    }

    private static String question(QuizActivity a) {
        return a.questionText.getText().toString();
    }

    /**
     * The clause is inserted into the query as written. The cursor is closed by try-with-resources
     * even if the read fails.
     */
    private int rows(String where) {
        try (Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM progress_flashcards WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Covers one card of each type, with sound, vibration and speech switched on. Surrounding
     * spaces are ignored when a typed answer is checked. Type 3 needs every correct option ticked.
     * A type 4 answer is case-sensitive: "Kitty" is wrong where "kitty" is right. Wrong cards come
     * back until they are answered correctly, so the session ends with 5 right answers, 2 wrong
     * answers and 7 answer rows.
     */
    @Test
    public void quizStackWithEveryAnswerTypeAndFeedback() {
        prefs.edit().putBoolean("settings_feedback_sound", true).putBoolean("settings_tts", true).commit();
        int set = db.insertSet(0, 0, "Words");
        card(1, set, "Q1", "self");
        card(2, set, "Q2", "Haus");
        int c3 = card(3, set, "Q3", null);
        option(c3, "a", true, 0);
        option(c3, "b", false, 1);
        option(c3, "c", true, 2);
        int c4 = card(4, set, "Q4", null);
        option(c4, "cat", true, 0);
        option(c4, "kitty", true, 1);
        int c5 = card(5, set, "Q5", null);
        option(c5, "x", false, 0);
        option(c5, "y", true, 1);

        // The stack settings store the speech language as Locale.toString() gives it.
        prefs.edit().putString("settings_deck_language_answer_" + set, "de_DE").commit();
        QuizActivity a = start("STACK_UID", set).get();
        ShadowTextToSpeech tts = shadowOf(a.tts);
        // The init success is delivered to the quiz's listener by hand, so that the quiz sets up
        // speech.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Q1", question(a));
        click(a, R.id.button_show_answer);
        click(a, R.id.button_got_flashcard_right);
        assertTrue(shadowOf(a.getSoundPool()).wasResourcePlayed(R.raw.correct));
        assertArrayEquals(QuizActivity.VIBRATE_CORRECT, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        click(a, R.id.button_next_flashcard);
        assertEquals("Q2", question(a));
        // " Haus " with surrounding spaces is accepted: the final totals count only two wrong
        // answers, "dog" and "Kitty".
        type(a, " Haus ");
        click(a, R.id.button_next_flashcard);
        tick(a, 0);
        tick(a, 2);
        click(a, R.id.button_answer_flashcard);
        click(a, R.id.button_next_flashcard);
        assertEquals("Q4", question(a));
        type(a, "dog");
        assertTrue(shadowOf(a.getSoundPool()).wasResourcePlayed(R.raw.wrong));
        // A wrong type 4 answer shows and speaks the accepted answers.
        assertEquals("cat\nkitty", a.answerText.getText().toString());
        assertTrue(shown(a, R.id.text_view_answer_edit));
        assertEquals("kitty", tts.getLastSpokenText());
        // The stored "de_DE" is applied as Locale.GERMANY.
        assertEquals(java.util.Locale.GERMANY, tts.getCurrentLanguage());
        click(a, R.id.button_next_flashcard);
        tick(a, 1);
        click(a, R.id.button_answer_flashcard);
        click(a, R.id.button_next_flashcard);
        assertEquals("Q4", question(a));
        // "Kitty" differs in case from "kitty" and counts as wrong. The card stays open, so the
        // results button does not show yet.
        type(a, "Kitty");
        assertFalse(shown(a, R.id.button_show_results));
        click(a, R.id.button_next_flashcard);
        type(a, "kitty");
        assertTrue(shown(a, R.id.button_show_results));

        ProgressSession s = db.getProgressSession(a.getSessionId());
        assertEquals(5, s.totalFlashcards);
        assertEquals(0, s.openFlashcards);
        assertEquals(5, s.correctAnswers);
        assertEquals(2, s.wrongAnswers);
        // One row per answer given, 5 right plus 2 wrong, all under the stack's container type 2
        // and the stack's uid.
        assertEquals(7, rows("id_session = " + a.getSessionId() + " AND container_type = 2 AND uid_container = " + set));
        assertEquals(0, db.countOpenQuestions(set));
    }

    /**
     * Adds two question images and one answer image for one card. Only q1.jpg exists on disk. The
     * test polls for up to about two seconds until the loaded first image becomes visible. Each
     * image area holds as many views as it has media rows. The answer area stays hidden before the
     * card is answered.
     */
    @Test
    public void questionAndAnswerMediaGoToTheirAreas() {
        int set = db.insertSet(0, 0, "Media");
        int uid = card(1, set, "pictures", "answer");
        new java.io.File(app.getFilesDir(), "flashcard_images/images_" + set + "_" + uid).mkdirs();
        // Two question images (mode 1) and one answer image (mode 2).
        db.insertMedia(new app.flashcard.PlayableMedia(set, uid, 0, 1, 0, 0, "q1.jpg"));
        db.insertMedia(new app.flashcard.PlayableMedia(set, uid, 0, 1, 1, 0, "q2.jpg"));
        db.insertMedia(new app.flashcard.PlayableMedia(set, uid, 0, 2, 0, 0, "a1.jpg"));
        java.io.File dir = new java.io.File(app.getFilesDir(), "flashcard_images/images_" + set + "_" + uid);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, "q1.jpg"))) {
            // A 4 by 4 bitmap is written in PNG format into q1.jpg, giving the loader a decodable
            // file; q2.jpg and a1.jpg are never written.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        QuizActivity a = start("STACK_UID", set).get();
        // Coil loads the picture in the background; the load listener then shows it.
        View first = a.imageQuestionLayout.getChildAt(0);
        for (int i = 0; i < 100 && first.getVisibility() != View.VISIBLE; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(first.getVisibility() == View.VISIBLE);
        assertEquals(2, a.imageQuestionLayout.getChildCount());
        assertEquals(1, a.imageAnswerLayout.getChildCount());
        assertTrue(shown(a, R.id.image_question));
        // The answer image view already exists, but its area stays hidden until the card is
        // answered.
        assertFalse(shown(a, R.id.linear_layout_answer));
    }

    /**
     * A type 2 answer is compared with the answer text stripped of markup ("<b>Haus</b>" is
     * compared as "Haus") and is case-sensitive. Type 3 is all or nothing and locks its options
     * once answered, and a wrong type 5 pick counts as wrong. After the three wrong answers, the
     * first card comes back. A second stack with the case-insensitive setting accepts "HAUS".
     */
    @Test
    public void gradingRulesOfTheTypedAndChoiceCards() {
        int set = db.insertSet(0, 0, "Rules");
        card(2, set, "exact", "<b>Haus</b>");
        int several = card(3, set, "several", null);
        option(several, "a", true, 0);
        option(several, "b", true, 1);
        option(several, "c", false, 2);
        int one = card(5, set, "one", null);
        option(one, "a", false, 0);
        option(one, "b", true, 1);
        QuizActivity a = start("STACK_UID", set).get();
        // Type 2 compares with the plain text of the answer, case-sensitive by default.
        type(a, "haus");
        assertEquals(1, a.getWrongCount());
        click(a, R.id.button_next_flashcard);
        // Type 3 is all or nothing: one of two correct options ticked is wrong.
        tick(a, 0);
        click(a, R.id.button_answer_flashcard);
        assertEquals(2, a.getWrongCount());
        // After grading, the option views no longer take clicks.
        assertFalse(a.answersLayout.findViewWithTag(0).isClickable());
        click(a, R.id.button_next_flashcard);
        // Type 5: the wrong option is wrong, the right one right.
        tick(a, 0);
        click(a, R.id.button_answer_flashcard);
        assertEquals(3, a.getWrongCount());
        click(a, R.id.button_next_flashcard);
        assertEquals("exact", question(a));
        type(a, "Haus");
        assertEquals(1, a.getCorrectCount());
        a.finish();

        // The stack's case-insensitive setting accepts any case.
        int set2 = db.insertSet(0, 0, "Case");
        card(2, set2, "q", "Haus");
        card(2, set2, "q2", "Baum");
        prefs.edit().putBoolean("settings_deck_case_insensitive_" + set2, true).commit();
        QuizActivity b = start("STACK_UID", set2).get();
        type(b, "HAUS");
        assertEquals(1, b.getCorrectCount());
    }

    /**
     * A two-second limit from the stack's settings shows as " | 02". When it runs out on a type 1
     * card, the answer shows with only the wrong button. On the typed card, the empty input is
     * graded as it stands and counted wrong, and the countdown starts again at 2 for each card.
     */
    @Test
    public void countdownFromStackSettingsTimesOutEachType() {
        int set = db.insertSet(0, 0, "Timed");
        card(1, set, "self", "a");
        card(2, set, "typed", "b");
        prefs.edit().putBoolean("settings_deck_answer_time_limited_" + set, true)
                .putInt("settings_deck_answer_time_" + set, 2).commit();
        QuizActivity a = start("STACK_UID", set).get();
        assertEquals(" | 02", a.countdownText.getText().toString());
        seconds(a, 2);
        // Type 1: the answer shows with only the wrong button.
        assertTrue(shown(a, R.id.linear_layout_answer));
        assertTrue(shown(a, R.id.button_got_flashcard_wrong));
        assertFalse(shown(a, R.id.button_got_flashcard_right));
        click(a, R.id.button_got_flashcard_wrong);
        click(a, R.id.button_next_flashcard);
        assertEquals("typed", question(a));
        assertEquals(2, a.countdown);
        seconds(a, 2);
        // Types 2-5 are graded as they stand.
        assertEquals(2, a.getWrongCount());
        // Both timed-out cards produced rows with answer_state 0, the state for a wrong answer.
        assertEquals(2, rows("id_session = " + a.getSessionId() + " AND answer_state = 0"));
        assertTrue(shown(a, R.id.button_next_flashcard));
    }

    /**
     * After 2 of 5 seconds the countdown reads 3; skipping to the next card resets it to the full
     * 5.
     */
    @Test
    public void skipResetsTheCountdown() {
        int set = db.insertSet(0, 0, "Skip");
        card(2, set, "one", "a");
        card(2, set, "two", "b");
        prefs.edit().putBoolean("settings_deck_answer_time_limited_" + set, true)
                .putInt("settings_deck_answer_time_" + set, 5).commit();
        QuizActivity a = start("STACK_UID", set).get();
        seconds(a, 2);
        assertEquals(3, a.countdown);
        click(a, R.id.button_skip_fwd);
        assertEquals("two", question(a));
        assertEquals(5, a.countdown);
    }

    /**
     * A folder quiz draws cards from the stacks in the folder and in its subfolders: 1 from A and
     * 2 from B, 3 in total. A stack leaves the study pool once all its cards are answered right.
     * All 3 right answers are recorded under the folder, as container type 1.
     */
    @Test
    public void quizFolderRecursivelyDropsFinishedStacks() {
        int folder = db.insertFolder(0, 0, "Lang", 0, 0);
        int sub = db.insertFolder(0, folder, "Sub", 0, 0);
        int setA = db.insertSet(0, folder, "A");
        int setB = db.insertSet(0, sub, "B");
        card(1, setA, "selfA", "a");
        card(2, setB, "typedB", "b");
        card(2, setB, "typedB2", "c");
        QuizActivity a = start("FOLDER_UID", folder).get();
        assertEquals(3, a.getTotalCount());
        assertEquals("selfA", question(a));
        click(a, R.id.button_show_answer);
        click(a, R.id.button_got_flashcard_right);
        // The finished self-graded stack leaves the pool; the quiz goes on with the other stack.
        assertFalse(a.getStudyStack().contains(setA));
        click(a, R.id.button_next_flashcard);
        // currentQuestion.totalCount now equals the uid of stack B.
        assertEquals(setB, a.currentQuestion.totalCount);
        assertEquals(1, a.getCorrectCount());
        // The two cards of B may come in either order, so the answer is chosen from the question
        // on screen.
        type(a, question(a).equals("typedB") ? "b" : "c");
        click(a, R.id.button_next_flashcard);
        type(a, question(a).equals("typedB") ? "b" : "c");
        assertTrue(a.getStudyStack().isEmpty());
        assertTrue(shown(a, R.id.button_show_results));
        assertEquals(3, rows("id_session = " + a.getSessionId() + " AND container_type = 1 AND uid_container = " + folder + " AND answer_state = 1"));
    }

    /**
     * The first quiz answers one card right, is left with back and is fully destroyed. A new start
     * on the same stack then offers to continue or restart. Continuing keeps 1 right answer with 2
     * cards left and resumes at "two". Restarting clears the score and the session's rows and
     * begins again at "one".
     */
    @Test
    public void newStartOffersToContinueOrRestart() {
        int set = db.insertSet(0, 0, "Resume");
        card(2, set, "one", "a");
        card(2, set, "two", "b");
        card(2, set, "three", "c");
        ActivityController<QuizActivity> first = start("STACK_UID", set);
        type(first.get(), "a");
        first.get().getOnBackPressedDispatcher().onBackPressed();
        // Takes the first quiz through its whole lifecycle before the second one is built.
        first.pause().stop().destroy();

        QuizActivity a = start("STACK_UID", set).get();
        NoticeDialogFragment dialog = (NoticeDialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogContinueOrRestart");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.getCorrectCount());
        assertEquals(2, a.getRemainingCount());
        assertEquals("two", question(a));
        a.finish();

        QuizActivity b = start("STACK_UID", set).get();
        dialog = (NoticeDialogFragment) b.getSupportFragmentManager().findFragmentByTag("DialogContinueOrRestart");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, b.getCorrectCount());
        assertEquals(3, b.getRemainingCount());
        assertEquals(0, rows("id_session = " + b.getSessionId()));
        assertEquals("one", question(b));
    }

    /**
     * Browse mode shows each answer immediately and records no progress. Next and previous wrap
     * around: going back from the first card shows the last. Recreating the quiz stays on the same
     * card. A folder is browsed stack after stack, and wrapping works across stacks: after b2,
     * next shows a1, and previous from a1 shows b2.
     */
    @Test
    public void browseModeWalksInOrderWithoutProgress() {
        prefs.edit().putBoolean("settings_just_show", true).commit();
        int set = db.insertSet(0, 0, "Browse");
        card(1, set, "one", "1");
        card(2, set, "two", "2");
        int four = card(4, set, "three", null);
        option(four, "drei", true, 0);
        ActivityController<QuizActivity> browse = start("STACK_UID", set);
        QuizActivity a = browse.get();
        assertEquals("one", question(a));
        assertTrue(shown(a, R.id.linear_layout_answer));
        click(a, R.id.button_next);
        assertEquals("two", question(a));
        // Turning the device goes on from the same card.
        a = browse.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals("two", question(a));
        assertTrue(shown(a, R.id.linear_layout_answer));
        click(a, R.id.button_next);
        assertEquals("three", question(a));
        // For a type 4 card, the accepted option is shown as the answer.
        assertEquals("drei", a.answerText.getText().toString());
        click(a, R.id.button_previous);
        assertEquals("two", question(a));
        click(a, R.id.button_previous);
        click(a, R.id.button_previous);
        assertEquals("three", question(a));
        assertEquals(0, rows("id_session = " + a.getSessionId()));
        a.finish();

        // A folder is browsed stack after stack, both ways.
        int folder = db.insertFolder(0, 0, "F", 0, 0);
        card(1, db.insertSet(0, folder, "A"), "a1", "1");
        int setB = db.insertSet(0, folder, "B");
        card(1, setB, "b1", "1");
        card(1, setB, "b2", "2");
        QuizActivity f = start("FOLDER_UID", folder).get();
        assertEquals("a1", question(f));
        click(f, R.id.button_next);
        assertEquals("b1", question(f));
        click(f, R.id.button_next);
        click(f, R.id.button_next);
        assertEquals("a1", question(f));
        click(f, R.id.button_previous);
        assertEquals("b2", question(f));
    }

    /**
     * After the card on screen is answered, the menu opens FlashcardListActivity with the stack. A
     * RESULT_OK carrying the uid of the third card shows that card unanswered, with the timer
     * running.
     */
    @Test
    public void listOpensFromTheQuizAndItsPickShowsThatCard() {
        int set = db.insertSet(0, 0, "List");
        card(2, set, "one", "1");
        card(2, set, "two", "2");
        int three = card(2, set, "three", "3");
        QuizActivity a = start("STACK_UID", set).get();
        // The card on screen is answered first; the picked card comes unanswered, with the clock running.
        type(a, "1");
        shadowOf(a).clickMenuItem(R.id.menu_list);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals("com.lorvinor.lernkartenapp.activities.FlashcardListActivity", list.getComponent().getClassName());
        assertEquals(set, list.getIntExtra("STACK_UID", 0));
        // The FLASHCARD_UID extra equals currentQuestion.correctCount.
        assertEquals(a.currentQuestion.correctCount, list.getIntExtra("FLASHCARD_UID", 0));
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("FLASHCARD_UID", three));
        ShadowLooper.idleMainLooper();
        assertEquals("three", question(a));
        assertTrue(shown(a, R.id.button_answer_flashcard));
        assertTrue(a.getTimerRunning());
    }

    /**
     * Card one is answered wrong, then cards two and three right, and results are opened from the
     * menu. The answer rows of another session on card one do not affect these numbers. Finishing
     * card one right on its second attempt then shows one card correct on the second try.
     */
    @Test
    public void resultsOfTheSessionFromTheQuizMenu() {
        int set = db.insertSet(0, 0, "Results");
        int one = card(2, set, "one", "1");
        card(2, set, "two", "2");
        card(2, set, "three", "3");
        // Another session that got card one right: it must not count here.
        int other = db.getOrCreateProgressSession(999, 2);
        // This right answer belongs to session other, not to the quiz's session.
        db.insertProgressFlashcard(other, one, 999, 2, 1);
        QuizActivity a = start("STACK_UID", set).get();
        type(a, "x");
        click(a, R.id.button_next_flashcard);
        type(a, "2");
        click(a, R.id.button_next_flashcard);
        type(a, "3");
        shadowOf(a).clickMenuItem(R.id.menu_stats);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), intent.getComponent().getClassName());

        ResultsActivity r = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        assertEquals("3 " + r.getString(R.string.stats_total_post), text(r, R.id.stats_total));
        assertEquals("1 " + r.getString(R.string.stats_open_post), text(r, R.id.stats_open));
        assertEquals("2 " + r.getString(R.string.stats_correct_post), text(r, R.id.stats_correct));
        assertEquals("1 " + r.getString(R.string.stats_wrong_post), text(r, R.id.stats_wrong));
        assertEquals("2 " + r.getString(R.string.stats_correct_1st_post), text(r, R.id.stats_correct_1st));
        assertEquals("0 " + r.getString(R.string.stats_correct_2nd_post), text(r, R.id.stats_correct_2nd));
        // 2 of 3 cards right is 66.666…%, shown with two decimals as 66.67 %.
        assertEquals("66.67 %", text(r, R.id.text_piechart_correct));
        assertEquals("66.67 %", text(r, R.id.text_piechart_done));
        // One state per card in order: card one wrong (0), cards two and three right (1).
        assertEquals(java.util.Arrays.asList(0, 1, 1), r.answerStates);
        assertTrue(shown(r, R.id.chart3));

        click(a, R.id.button_next_flashcard);
        type(a, "1");
        assertTrue(shown(a, R.id.button_show_results));
        click(a, R.id.button_show_results);
        r = Robolectric.buildActivity(ResultsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("1 " + r.getString(R.string.stats_correct_2nd_post), text(r, R.id.stats_correct_2nd));
        assertEquals(r.getString(R.string.results_actionbar_header), ((androidx.appcompat.widget.Toolbar) r.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Without a PROGRESS_SESSION extra, the results screen finishes during create. For a session
     * with no answers, the chart is hidden and done shows 0.00 %. The stored time of 3725000 ms is
     * 3725 s, that is 1 h 2 min 5 s, shown as " 01:02:05".
     */
    @Test
    public void resultsWithoutSessionCloseAndEmptySessionHidesTheLine() {
        ActivityController<ResultsActivity> none = Robolectric.buildActivity(ResultsActivity.class, new Intent(app, ResultsActivity.class)).create();
        assertTrue(none.get().isFinishing());
        int set = db.insertSet(0, 0, "Empty");
        int session = db.getOrCreateProgressSession(set, 2);
        db.updateProgressSession(session, 2, 2, 0, 0, 0, 3725000L);
        ResultsActivity r = Robolectric.buildActivity(ResultsActivity.class,
                new Intent(app, ResultsActivity.class).putExtra("PROGRESS_SESSION", session)).setup().get();
        assertEquals(" 01:02:05", text(r, R.id.stats_elapsed));
        assertFalse(shown(r, R.id.chart3));
        assertEquals("0.00 %", text(r, R.id.text_piechart_done));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
