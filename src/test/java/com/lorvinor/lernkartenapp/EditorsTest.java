/*
 * Drives StackEditorActivity through Robolectric against the real QuizDatabase. It covers opening
 * editors and the quiz, ordering, search, deletion, copy/cut/paste between stacks, the card-limit
 * refusal, drag reordering and results returned by the flashcard editor. The static helpers set up
 * the state: stack() writes cards, and openStack() builds the activity with the same extras
 * MainActivity sends. column() and order() then read the stored rows directly, so each check
 * covers both the adapter and the database. Background work is awaited with settle() or by idling
 * the main looper before assertions, since list reloads and dialogs land there asynchronously.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;
import com.lorvinor.lernkartenapp.activities.QuizActivity;
import com.lorvinor.lernkartenapp.activities.StackEditorActivity;

import app.flashcard.QuestionSet;
import database.QuizDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;


/** The stack editor, as MainActivity opens it for a stack. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest extends FreshAppBase {

    static QuizDatabase db() {
        return MainApplication.instance;
    }

    /** A stack with the given questions (answer "a" + question), as the editor saves them. */
    static int stack(String name, String... questions) {
        // Folder 0 puts the stack at root. Each card's answer is "a" plus its question, so "cat"
        // gets "acat". updateSetCount runs once after all inserts.
        int set = db().insertSet(0, 0, name);
        for (String q : questions) {
            db().addQuestion(1, set, q, "a" + q, q);
        }
        db().updateSetCount(set);
        return set;
    }

    static int stackOf(int card) {
        // Integer.parseInt throws NumberFormatException when no card has that uid, because
        // column() then returns null.
        return Integer.parseInt(column("SELECT id_set FROM questions WHERE uid = ?", card));
    }

    static StackEditorActivity openStack(int set) {
        // MainActivity sends STACK_UID = deck.cardCount and FOLDER_UID = deck.progress.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StackEditorActivity.class)
                .putExtra("STACK_UID", set).putExtra("FOLDER_UID", 0);
        // setup() runs the activity through create, start, resume and visible, so the list is
        // filled before the test reads the adapter.
        return Robolectric.buildActivity(StackEditorActivity.class, intent).setup().get();
    }

    static String column(String sql, Object... args) {
        // rawQuery binds only strings, so each argument is converted with String.valueOf.
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = db().database.rawQuery(sql, a)) {
            // Only the first column of the first row is read, and no row gives null. COUNT(*)
            // therefore comes back as text such as "2".
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static String order(int set) {
        // Gives the stack's questions joined by commas in pos order, such as "cat,Ant,bee", so one
        // string comparison checks the whole stored order.
        return column("SELECT group_concat(question_raw) FROM (SELECT question_raw FROM questions WHERE id_set = ? ORDER BY pos)", set);
    }

    /** Lets timers, IO coroutines and the main looper finish. */
    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Waits at most 100 rounds of 20 ms, about 2 seconds, and idles the main looper each round
        // so posted results get delivered. With a condition that is never true, it simply waits
        // the full time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The stack editor's running selection (contextual action bar). */
    static void cab(StackEditorActivity a, int item) throws Exception {
        // The running ActionMode is private, so reflection fetches it to pass to
        // onActionItemClicked; renaming the field breaks every selection test.
        java.lang.reflect.Field f = StackEditorActivity.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        a.onActionItemClicked((androidx.appcompat.view.ActionMode) f.get(a), new RoboMenuItem(item));
    }

    static Fragment dialog(androidx.fragment.app.FragmentActivity a, String tag) {
        // Pending fragment transactions are committed first; otherwise a dialog just shown would
        // not be found by its tag yet.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void stackListOpensEditorAndQuiz() {
        int set = stack("Animals", "cat", "ant", "bee");
        StackEditorActivity a = openStack(set);
        assertEquals(3, a.adapter.getItemCount());
        assertEquals("cat", a.adapter.getItem(0).prompt);
        assertEquals(View.VISIBLE, a.linearLayoutFooter.getVisibility());
        assertEquals("3 " + a.getString(R.string.listview_flashcard_count_postfix), a.getSupportActionBar().getSubtitle());

        // A tap on a card opens the flashcard editor with its positions and uid.
        QuestionSet bee = a.adapter.getItem(2);
        // The arguments are position 2, -1 and the card uid held in correctCount. The started
        // intent carries them back as FLASHCARD_POS 2 and FLASHCARD_UID.
        a.onItemRangeMoved(2, -1, bee.correctCount);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(FlashcardEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(set, edit.getIntExtra("STACK_UID", 0));
        assertEquals(bee.correctCount, edit.getIntExtra("FLASHCARD_UID", 0));
        assertEquals(2, edit.getIntExtra("FLASHCARD_POS", -1));

        // New card: the editor with FLASHCARD_UID 0.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add)));
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(0, add.getIntExtra("FLASHCARD_UID", -1));

        // Study: the quiz for this stack.
        a.findViewById(R.id.fab).performClick();
        Intent quiz = shadowOf(a).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(set, quiz.getIntExtra("STACK_UID", 0));

        // Rename: the create/rename screen in mode 3; its result renews the title.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit)));
        Intent rename = shadowOf(a).getNextStartedActivity();
        assertEquals(3, rename.getIntExtra("MODE", 0));
        assertEquals(set, rename.getIntExtra("STACK_UID", 0));
        // The rename is written to the database before the result is delivered, so the new title
        // must be read back from the stored stack on RESULT_OK.
        db().renameSet("Beasts", set);
        shadowOf(a).receiveResult(rename, android.app.Activity.RESULT_OK, null);
        assertEquals("Beasts", a.getSupportActionBar().getTitle());
    }

    static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Index 1 is the y coordinate in the window, which lets views in different parents be
        // compared.
        return at[1];
    }

    @Test
    public void studyButtonLeavesTheHintFreeAndCountBarFillsItsHeight() {
        StackEditorActivity a = openStack(stack("Animals", "cat"));
        shadowOf(Looper.getMainLooper()).idle();
        View fab = a.findViewById(R.id.fab);
        // The fab's bottom edge may touch the footer's top edge but not cross it.
        assertTrue(top(fab) + fab.getHeight() <= top(a.linearLayoutFooter));
        // The "NN / 50" text sits on a bar as high as the view, not on a thin line.
        ProgressBar bar = a.findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        // The background layer must span the bar's full content height, its height minus top and
        // bottom padding.
        assertEquals(bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom(),
                layers.findDrawableByLayerId(android.R.id.background).getBounds().height());
    }

    @Test
    public void alphabeticalOrderAndEmptyStack() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_editor_order_alpha", true).commit();
        int set = stack("Animals", "cat", "Ant", "bee");
        StackEditorActivity a = openStack(set);
        // Sorting ignores case. Plain character order would also put "Ant" first, so the later
        // "Dog" case is the telling one.
        assertEquals("Ant", a.adapter.getItem(0).prompt);
        assertEquals("cat", a.adapter.getItem(2).prompt);

        StackEditorActivity empty = openStack(stack("Empty"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.linear_layout_notice_no_flashcards).getVisibility());
        empty.findViewById(R.id.fab).performClick();
        // An empty stack starts no quiz and shows the DialogEmptyStack notice instead.
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertNotNull(dialog(empty, "DialogEmptyStack"));

        // "New flashcard" reloads the list; the stack's own order stays as it was.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        Intent add = shadowOf(a).getNextStartedActivity();
        // The condition is never true, so the full two seconds pass for any reload before the
        // stored order is checked. The stored order is still the insertion order.
        settle(() -> false);
        assertEquals("cat,Ant,bee", order(set));
        // A new card takes its place in the alphabet whatever its case.
        int dog = db().addQuestion(1, set, "Dog", "x", "Dog");
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("RESTART", true).putExtra("NEW_FLASHCARD_UID", dog));
        // Case-insensitive order gives ant, bee, cat, dog, so "Dog" lands at index 3. Plain
        // character order would have put it at index 1, right after "Ant".
        assertEquals("Dog", a.adapter.getItem(3).prompt);
    }

    @Test
    public void searchShowsMatchesThenFullList() throws InterruptedException {
        StackEditorActivity a = openStack(stack("Animals", "cat", "cattle", "bee"));
        SearchView search = a.findViewById(R.id.search);
        search.setQuery("cat", false);
        // "cat" matches "cat" and "cattle" but not "bee", giving two results.
        settle(() -> a.adapterSearch.getItemCount() == 2);
        assertEquals(2, a.adapterSearch.getItemCount());
        assertEquals(View.VISIBLE, a.mRecyclerViewSearch.getVisibility());
        assertEquals(View.GONE, a.mRecyclerView.getVisibility());

        search.setQuery("", false);
        // Clearing the query swaps the full list back in place of the search list.
        settle(() -> a.mRecyclerView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.mRecyclerView.getVisibility());
        assertEquals(3, a.adapter.getItemCount());
    }

    @Test
    public void deleteSelectedCards() throws Exception {
        int set = stack("Animals", "cat", "ant", "bee");
        StackEditorActivity a = openStack(set);
        int ant = a.adapter.getItem(1).correctCount;
        // The card uid is taken from correctCount, as in the other tests.
        a.onItemRemoved(ant); // a long press starts the selection
        cab(a, R.id.menu_cab_remove);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.adapter.getItemCount());
        assertEquals("2", column("SELECT COUNT(*) FROM questions WHERE id_set = ?", set));
        assertNull(column("SELECT uid FROM questions WHERE uid = ?", ant));
        // The rest is renumbered from 0.
        assertEquals("1", column("SELECT pos FROM questions WHERE question_raw = 'bee'"));
    }

    @Test
    public void copyAndCutPasteIntoAnotherStack() throws Exception {
        int from = stack("From", "cat", "ant");
        int to = stack("To", "owl");
        StackEditorActivity a = openStack(from);
        a.onItemRemoved(a.adapter.getItem(0).correctCount);
        cab(a, R.id.menu_cab_copy);
        StackEditorActivity b = openStack(to);
        b.findViewById(R.id.button_paste).performClick();
        assertEquals(2, b.adapter.getItemCount());
        assertEquals("2", column("SELECT COUNT(*) FROM questions WHERE id_set = ?", from));
        // The copy is appended after "owl" at pos 0, and the source stack still has both cards.
        assertEquals("cat", column("SELECT question_raw FROM questions WHERE id_set = ? AND pos = 1", to));

        StackEditorActivity c = openStack(from);
        int cat = c.adapter.getItem(0).correctCount;
        c.onItemRemoved(cat);
        cab(c, R.id.menu_cab_cut);
        StackEditorActivity d = openStack(to);
        d.findViewById(R.id.button_paste).performClick();
        // Cut keeps the card's uid and changes only its id_set, moving the row rather than copying
        // it.
        assertEquals(String.valueOf(to), column("SELECT id_set FROM questions WHERE uid = ?", cat));
        assertEquals("1", column("SELECT COUNT(*) FROM questions WHERE id_set = ?", from));
        // The target now shows owl, the earlier copy of cat, and the moved cat.
        assertEquals(3, d.adapter.getItemCount());
        // The stack it came from closes up: "ant" is its first card again.
        assertEquals("0", column("SELECT pos FROM questions WHERE id_set = ?", from));
    }

    @Test
    public void copyPastRefusedPastFreeLimit() throws Exception {
        // The database then holds exactly 50 cards before the paste, and one more is refused.
        String[] many = new String[50];
        for (int i = 0; i < 50; i++) many[i] = "q" + i;
        int from = stack("Big", many);
        int to = stack("To");
        StackEditorActivity a = openStack(from);
        a.onItemRemoved(a.adapter.getItem(0).correctCount);
        cab(a, R.id.menu_cab_copy);
        StackEditorActivity b = openStack(to);
        b.findViewById(R.id.button_paste).performClick();
        assertEquals("0", column("SELECT COUNT(*) FROM questions WHERE id_set = ?", to));
        app.ui.NoticeDialogFragment limit = (app.ui.NoticeDialogFragment) dialog(b, "DialogLimitReachedFromCopyPaste");
        b.onDialogPositiveClick(limit);
        // Confirming the limit dialog closes the editor with result code 2007.
        assertEquals(2007, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
    }

    static void touch(RecyclerView list, int action, float x, float y) {
        // Coordinates are relative to the list, because they are dispatched straight to it.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        // No time passes while the row is held, or the press would turn into a long press.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(action == MotionEvent.ACTION_UP ? 1000 : 0));
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    @Config(qualifiers = "h800dp") // rows dragged well inside the list, so it doesn't scroll
    public void dragReorderIsSavedAndRowsRenumbered() throws InterruptedException {
        int set = stack("Animals", "cat", "ant", "bee");
        StackEditorActivity a = openStack(set);
        RecyclerView list = a.mRecyclerView;
        shadowOf(Looper.getMainLooper()).idle();
        // The first row's handle is held and dragged down past the second row, then let go.
        View handle = row(list, 0).findViewById(R.id.image_button_flashcard_move);
        int[] h = new int[2], l = new int[2];
        handle.getLocationInWindow(h);
        list.getLocationInWindow(l);
        // Aims at the middle of the drag handle, turning window positions into list-relative ones.
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float y = h[1] - l[1] + handle.getHeight() / 2f;
        // A step of 1.2 row heights carries the held row past the second row. The two half steps
        // make the drag move in stages.
        float step = row(list, 0).getHeight() * 1.2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y + step / 2);
        touch(list, MotionEvent.ACTION_MOVE, x, y + step);
        touch(list, MotionEvent.ACTION_UP, x, y + step);
        settle(() -> "ant,cat,bee".equals(order(set)));
        assertEquals("ant,cat,bee", order(set));
        // After the move, "cat" is at index 1, and lastScore there reads 1.
        assertEquals(1, a.adapter.getItem(1).lastScore);
        // The rows show their new numbers and stripes.
        for (int i = 0; i < 3; i++) {
            // Rows are numbered from 1 with three digits (001, 002, 003), and the backgrounds
            // alternate, with even indexes on list_flashcard.
            assertEquals(String.format("%03d", i + 1), ((TextView) row(list, i).findViewById(R.id.text_view_list_view_flashcards_item_count)).getText().toString());
            assertEquals(i % 2 == 0 ? R.drawable.list_flashcard : R.drawable.list_flashcard_alternate, shadowOf(row(list, i).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void savedCardsComeBackIntoTheList() {
        int set = stack("Animals", "cat");
        StackEditorActivity a = openStack(set);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        Intent add = shadowOf(a).getNextStartedActivity();
        // The editor saved a new card: it joins the list and the editor opens again for the next.
        int dog = db().addQuestion(1, set, "dog", "x", "dog");
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("RESTART", true).putExtra("NEW_FLASHCARD_UID", dog));
        assertEquals(2, a.adapter.getItemCount());
        Intent next = shadowOf(a).getNextStartedActivity();
        // RESTART with a new uid both reloads the list and reopens the flashcard editor, marked
        // RESTARTED, for the next card.
        assertTrue(next.getBooleanExtra("RESTARTED", false));

        // Past the free limit the editor returns 2006 and the stack editor closes with it.
        a.onItemRangeMoved(0, -1, a.adapter.getItem(0).correctCount);
        Intent edit = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(edit, 2006, null);
        // Result code 2006 from the flashcard editor is passed on unchanged as the stack editor's
        // own result.
        assertEquals(2006, shadowOf(a).getResultCode());
    }
}
