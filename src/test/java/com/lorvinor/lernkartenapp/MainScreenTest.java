/*
 * Drives MainActivity under Robolectric against the shared database, which the base class's
 * @Before replaces with a fresh helper before each test. The tests cover moving between folders,
 * creating and renaming folders and stacks, favourites, copy, cut and paste, deletion, search, the
 * drawer, billing, consent and the upkeep that runs at start-up. Each test seeds rows through
 * db(), then starts the screen with start() or startAsIs(); both keep the controller in a static
 * field so that a test can recreate the same screen. The helpers idle the main looper before any
 * assertion so that posted work and dialog transactions have settled, and row() lays the list out
 * at a fixed size so that its rows exist to be clicked.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.flashcard.Deck;
import app.flashcard.Folder;
import app.ui.NoticeDialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.activities.MainActivity;
import com.lorvinor.lernkartenapp.activities.QuizActivity;
import com.lorvinor.lernkartenapp.activities.SettingsActivity;
import com.lorvinor.lernkartenapp.activities.StackEditorActivity;
import com.lorvinor.lernkartenapp.activities.StackFolderNewRenameActivity;

import database.QuizDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The main screen's jobs, driven through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends FreshAppBase {

    /**
     * Returns MainApplication.instance, the helper the app opened in the onCreate that the base
     * class reruns. Rows inserted through it are therefore the rows the activity reads, as long as
     * they are inserted before start().
     */
    private static QuizDatabase db() {
        return MainApplication.instance;
    }

    /**
     * Records consent in the default preferences and then starts the screen. Only the consent test
     * uses startAsIs() directly, because it needs the consent dialog to appear.
     */
    private static MainActivity start() {
        // The consent question is answered once, so that only the dialog under test shows.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("data_protection_consent", true).apply();
        return startAsIs();
    }

    /**
     * Overwritten by every startAsIs() call, so it always holds the screen started last. The copy
     * and paste test recreates through it to simulate turning the device.
     */
    private static ActivityController<MainActivity> controller;

    /**
     * setup() takes the activity through create, start, resume and visible. The idle that follows
     * lets anything the activity posted while starting run before the test looks at it.
     */
    private static MainActivity startAsIs() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Advances the paused main looper by two seconds of virtual time and runs every task that
     * falls due in that span. Without this, delayed posts and committed fragment transactions
     * would still be pending when the assertions run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Robolectric does not lay the list out by itself. Measuring and laying it out at exactly 1080
     * by 1920 makes the RecyclerView bind holders for the rows that fit.
     * findViewHolderForAdapterPosition returns null for a position that was not bound, and reading
     * itemView then throws, so callers only ask for rows near the top.
     */
    private static View row(RecyclerView list, int position) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles first so that a dialog shown through a fragment transaction is committed before the
     * lookup. Returns null when no fragment carries the tag, which assertNotNull then reports.
     */
    private static NoticeDialogFragment dialog(MainActivity activity, String tag) {
        idle();
        return (NoticeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * getNextStartedActivity removes the oldest intent the shadow recorded and returns it. It
     * returns null when nothing was started, so each call consumes one launch.
     */
    private static Intent nextStarted(MainActivity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * On an empty database the welcome notice shows and the free-tier bar starts at zero cards. A
     * second start on the same database, after one folder has been added, hides the notice and
     * lists that single folder.
     */
    @Test
    public void startShowsWelcomeThenRootListAndFreeTierBar() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_notice).getVisibility());
        assertEquals(activity.getString(R.string.notice_welcome_header), ((TextView) activity.findViewById(R.id.text_view_notice_header)).getText().toString());
        // The bar text begins with the card count over the free limit, zero-padded: here 00 over
        // 50.
        assertTrue(activity.progressBar.text.startsWith("00 / 50"));

        db().insertFolder(0, 0, "Languages", 0, 0);
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_notice).getVisibility());
        assertEquals(1, activity.adapter.getItemCount());
    }

    /**
     * Enters a folder by clicking its row, then returns to the root (uid 0) once with the back key
     * and once with the toolbar's up arrow. The up arrow must not close the activity.
     */
    @Test
    public void enterFolderAndGoBackUpWithBackKeyAndToolbar() {
        int folder = db().insertFolder(0, 0, "Languages", 0, 0);
        int stack = db().insertSet(0, folder, "French");
        db().addQuestion(1, stack, "chat", "cat", "chat");
        // Refreshes the stack's stored card count after the insert. With exactly one card, the
        // folder subtitle uses the singular postfix that the test checks.
        db().updateSetCount(stack);
        MainActivity activity = start();

        row(activity.mRecyclerView, 0).performClick();
        assertEquals(folder, activity.currentFolderUid);
        assertEquals("Languages", activity.toolbar.getTitle().toString());
        assertTrue(activity.toolbar.getSubtitle().toString().contains(activity.getString(R.string.listview_flashcard_count_one_postfix)));
        assertTrue(activity.adapter.getItem(0) instanceof Deck);

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, activity.currentFolderUid);
        assertTrue(activity.adapter.getItem(0) instanceof Folder);

        row(activity.mRecyclerView, 0).performClick();
        // Keeps the last ImageButton among the toolbar's children, which is taken to be the
        // navigation button. If there is no ImageButton, up stays null and the click throws.
        View up = null;
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                up = activity.toolbar.getChildAt(i);
            }
        }
        up.performClick();
        assertEquals(0, activity.currentFolderUid);
        // At folder level, up moves back to the root instead of finishing the screen.
        assertFalse(activity.isFinishing());
    }

    /**
     * A folder with no stacks replaces the list with the no-stacks notice once it is entered.
     */
    @Test
    public void emptyFolderShowsItsNotice() {
        db().insertFolder(0, 0, "Empty", 0, 0);
        MainActivity activity = start();
        row(activity.mRecyclerView, 0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_notice).getVisibility());
        assertEquals(activity.getString(R.string.notice_nostacks_header), ((TextView) activity.findViewById(R.id.text_view_notice_header)).getText().toString());
    }

    /**
     * Builds the create-or-rename screen from the given intent. It idles so that work the screen
     * posts during setup runs before any field is read.
     */
    private static StackFolderNewRenameActivity createRename(Intent intent) {
        StackFolderNewRenameActivity screen = Robolectric.buildActivity(StackFolderNewRenameActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * The add menu opens the create screen in mode 0. Creating with an empty name shows the
     * missing-or-duplicate dialog and inserts nothing. A padded name is stored trimmed and
     * returned as NEW_FOLDER_UID. A name that differs only in case is refused. A stack created
     * from the same screen opens the stack editor.
     */
    @Test
    public void createFolderAndStackRefusingEmptyAndDuplicateNames() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.menu_add);
        Intent intent = nextStarted(main);
        assertEquals(StackFolderNewRenameActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 separates a missing extra from an explicit mode 0.
        assertEquals(0, intent.getIntExtra("MODE", -1));

        StackFolderNewRenameActivity screen = createRename(intent);
        ((Button) screen.findViewById(R.id.button_folder_create_rename)).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("DialogMissingOrDuplicateFolderOrStackName"));
        assertTrue(db().getSubFolders(0).isEmpty());

        ((EditText) screen.findViewById(R.id.edit_text_folder_name)).setText("  Biology ");
        ((Button) screen.findViewById(R.id.button_folder_create_rename)).performClick();
        // "  Biology " was entered; the stored name has its surrounding spaces removed.
        assertEquals("Biology", db().getSubFolders(0).get(0).name);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getIntExtra("NEW_FOLDER_UID", 0) > 0);

        screen = createRename(intent);
        ((EditText) screen.findViewById(R.id.edit_text_folder_name)).setText("biology");
        ((Button) screen.findViewById(R.id.button_folder_create_rename)).performClick();
        // "biology" clashes with "Biology", so the count stays at one: the duplicate check ignores
        // case.
        assertEquals(1, db().getSubFolders(0).size());

        screen = createRename(intent);
        ((EditText) screen.findViewById(R.id.edit_text_stack_name)).setText("Cells");
        ((Button) screen.findViewById(R.id.button_stack_create_rename)).performClick();
        assertEquals("Cells", db().getSetsInFolder(0).get(0).name);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(StackEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives, as STACK_UID, the value held in the cardCount field of the stack
        // read back from the root folder.
        assertEquals(db().getSetsInFolder(0).get(0).cardCount, editor.getIntExtra("STACK_UID", 0));
    }

    /**
     * Renaming checks a new name only against the siblings of the renamed item. A sibling's name
     * is refused, but a name taken by the folder's own child is accepted. Stack renames in mode 3
     * follow the same rule within FOLDER_UID. A stack opened from the editor is checked against
     * its own folder as well.
     */
    @Test
    public void renameChecksDuplicatesAmongTheRenamedItemsNeighbours() {
        int parent = db().insertFolder(0, 0, "Parent", 0, 0);
        int renamed = db().insertFolder(0, parent, "Old", 0, 0);
        db().insertFolder(0, parent, "Taken", 0, 0);
        db().insertFolder(0, renamed, "Child", 0, 0);
        Intent rename = new Intent().putExtra("MODE", 4).putExtra("FOLDER_UID", renamed);
        // The intent is built without a context, so setClassName names the target activity
        // directly.
        rename.setClassName("com.lorvinor.lernkartenapp", StackFolderNewRenameActivity.class.getName());

        StackFolderNewRenameActivity screen = createRename(rename);
        assertEquals("Old", ((EditText) screen.findViewById(R.id.edit_text_folder_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.edit_text_folder_name)).setText("Taken");
        ((Button) screen.findViewById(R.id.button_folder_create_rename)).performClick();
        // "Taken" already exists under the same parent, so the rename is refused and the old name
        // stays.
        assertEquals("Old", db().getFolderName(renamed));

        ((EditText) screen.findViewById(R.id.edit_text_folder_name)).setText("Child");
        ((Button) screen.findViewById(R.id.button_folder_create_rename)).performClick();
        // "Child" lives one level down, inside the renamed folder, so it is not a neighbour and
        // the rename goes through.
        assertEquals("Child", db().getFolderName(renamed));

        int stack = db().insertSet(0, parent, "Deck");
        Intent renameStack = new Intent().putExtra("MODE", 3).putExtra("STACK_UID", stack).putExtra("FOLDER_UID", parent);
        renameStack.setClassName("com.lorvinor.lernkartenapp", StackFolderNewRenameActivity.class.getName());
        screen = createRename(renameStack);
        ((EditText) screen.findViewById(R.id.edit_text_stack_name)).setText("Deck 2");
        ((Button) screen.findViewById(R.id.button_stack_create_rename)).performClick();
        assertEquals("Deck 2", db().getSetName(stack));

        // A stack made in that folder opens its editor, whose rename screen checks the same folder.
        Intent create = new Intent().putExtra("FOLDER_UID", parent);
        create.setClassName("com.lorvinor.lernkartenapp", StackFolderNewRenameActivity.class.getName());
        screen = createRename(create);
        ((EditText) screen.findViewById(R.id.edit_text_stack_name)).setText("Deck 3");
        ((Button) screen.findViewById(R.id.button_stack_create_rename)).performClick();
        // Opens the editor from the intent the create screen recorded, and then the rename screen
        // from the editor's menu_edit launch.
        StackEditorActivity editor = Robolectric.buildActivity(StackEditorActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        editor.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_edit));
        screen = createRename(shadowOf(editor).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.edit_text_stack_name)).setText("Deck 2");
        ((Button) screen.findViewById(R.id.button_stack_create_rename)).performClick();
        // "Deck 2" already exists in the parent folder, so the stack created there keeps the name
        // "Deck 3".
        assertEquals("Deck 3", db().getSetName(editor.stackUid));
    }

    /**
     * The root lists the folder in row 0 and the stack in row 1. Clicking a star stores 1, in the
     * folder's mark and in the stack's level respectively. A second click on the folder's star
     * sets its mark back to 0, so the star toggles.
     */
    @Test
    public void favouriteStarsAreStored() {
        int folder = db().insertFolder(0, 0, "Languages", 0, 0);
        int stack = db().insertSet(0, 0, "French");
        MainActivity activity = start();
        row(activity.mRecyclerView, 0).findViewById(R.id.image_button_folder_favorite).performClick();
        row(activity.mRecyclerView, 1).findViewById(R.id.image_button_stack_favorite).performClick();
        assertEquals(1, db().getFolder(folder).mark);
        assertEquals(1, db().getSetByUid(stack).level);
        row(activity.mRecyclerView, 0).findViewById(R.id.image_button_folder_favorite).performClick();
        assertEquals(0, db().getFolder(folder).mark);
    }

    /**
     * Copies the root stack "French" into a folder that already has a "French". The copy is saved
     * under the suffixed name "French#2", its card is duplicated (two in total), the folder's
     * flashcard count becomes 1, and paste mode returns to 0 once the paste is done.
     */
    @Test
    public void copyPasteDeduplicatesNamesAndUpdatesCounts() {
        int target = db().insertFolder(0, 0, "Target", 0, 0);
        int stack = db().insertSet(0, 0, "French");
        db().insertSet(0, target, "French");
        db().addQuestion(1, stack, "chat", "cat", "chat");
        db().updateSetCount(stack);
        start();
        // The device is turned while nothing waits to be pasted: the paste buttons stay for later.
        MainActivity activity = controller.recreate().get();
        // Lets the recreated screen finish its posted start-up work before its rows are used.
        idle();

        // Row 1 is the stack, because the folder "Target" sorts above it. A long click opens the
        // selection action mode that the copy item acts on.
        assertTrue(row(activity.mRecyclerView, 1).performLongClick());
        assertNotNull(activity.actionMode);
        activity.onActionItemClicked(activity.actionMode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_cab_copy));
        // Copy sets paste mode 1; cut, used in the next test, sets 2.
        assertEquals(1, activity.pasteModeFoldersStacks);

        // Entering the target folder while a copy waits for pasting shows the paste button.
        row(activity.mRecyclerView, 0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_paste).getVisibility());
        activity.findViewById(R.id.button_paste).performClick();
        idle();
        // Because the target already holds "French", the pasted stack gets the suffix #2 and no #3
        // appears.
        assertEquals(-1, db().findSetUid(target, "French#3"));
        assertTrue(db().findSetUid(target, "French#2") > 0);
        assertEquals(1, db().getFolder(target).flashcardCount);
        assertEquals(2, db().countQuestions());
        assertEquals(0, activity.pasteModeFoldersStacks);
    }

    /**
     * The stack holds 30 cards, so a copy would raise the total to 60. The paste instead shows the
     * upgrade dialog, leaves 30 cards and puts nothing in the target. After that, a cut is started
     * and then cancelled, which clears both the field and the stored paste mode.
     */
    @Test
    public void copyIsRefusedPastTheFreeLimitAndCancelClearsTheClipboard() {
        int target = db().insertFolder(0, 0, "Target", 0, 0);
        int stack = db().insertSet(0, 0, "Big");
        for (int i = 0; i < 30; i++) {
            db().addQuestion(1, stack, "q" + i, "a", "q" + i);
        }
        db().updateSetCount(stack);
        MainActivity activity = start();
        row(activity.mRecyclerView, 1).performLongClick();
        activity.onActionItemClicked(activity.actionMode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_cab_copy));
        row(activity.mRecyclerView, 0).performClick();
        activity.findViewById(R.id.button_paste).performClick();
        assertNotNull(dialog(activity, "DialogUpgradeFromCopyPaste"));
        assertEquals(30, db().countQuestions());
        assertTrue(db().getSetsInFolder(target).isEmpty());

        // Back leaves the target folder for the root, where row 1 is again the "Big" stack.
        activity.getOnBackPressedDispatcher().onBackPressed();
        row(activity.mRecyclerView, 1).performLongClick();
        activity.onActionItemClicked(activity.actionMode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_cab_cut));
        assertEquals(2, activity.pasteModeFoldersStacks);
        row(activity.mRecyclerView, 0).performClick();
        activity.findViewById(R.id.button_cancel_paste).performClick();
        assertEquals(0, activity.pasteModeFoldersStacks);
        // Cancelling also resets the "mode" key in the cut_copy_paste_folders_stacks preferences,
        // not only the in-memory field.
        assertEquals(0, activity.getSharedPreferences("cut_copy_paste_folders_stacks", 0).getInt("mode", 0));
    }

    /**
     * In night mode, the hint's close button tint must reach a contrast ratio above 4.5 against
     * the theme background, the WCAG AA threshold for normal text. The selection bar opened by a
     * long click must sit at the toolbar's height in the window.
     */
    @Test
    public void selectionBarCoversTheToolbarAndTheDarkHintsCloseShows() {
        db().insertSet(0, 0, "French");
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("data_protection_consent", true).apply();
        // Dark for this screen alone: a new app-wide default would recreate the screens of earlier tests.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The local night mode is set on the delegate before setup() creates the activity, so the
        // first creation already resolves the dark theme.
        controller.get().getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        MainActivity activity = controller.setup().get();
        idle();
        TypedValue background = new TypedValue();
        // With resolveRefs true, a colour reference is followed, so data holds the final ARGB
        // colour that is compared.
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(ColorUtils.calculateContrast(activity.buttonCloseHint.getImageTintList().getDefaultColor(), background.data) > 4.5);

        assertTrue(row(activity.mRecyclerView, 0).performLongClick());
        idle();
        int[] bar = new int[2];
        int[] toolbar = new int[2];
        activity.findViewById(androidx.appcompat.R.id.action_mode_bar).getLocationInWindow(bar);
        activity.toolbar.getLocationInWindow(toolbar);
        // Equal window y-coordinates mean the action mode bar covers the toolbar instead of
        // appearing above or below it.
        assertEquals(toolbar[1], bar[1]);
    }

    /**
     * Deletes the root folder "Old", together with its stack and card, after confirmation. The
     * deletion finishes off the main thread. Afterwards the root lists only "Kept" and the action
     * mode is closed.
     */
    @Test
    public void deleteSelectedAfterConfirmationWithProgress() {
        int folder = db().insertFolder(0, 0, "Old", 0, 0);
        int stack = db().insertSet(0, folder, "Inside");
        db().addQuestion(1, stack, "q", "a", "q");
        db().updateSetCount(stack);
        int kept = db().insertSet(0, 0, "Kept");
        MainActivity activity = start();
        row(activity.mRecyclerView, 0).performLongClick();
        activity.onActionItemClicked(activity.actionMode, new org.robolectric.fakes.RoboMenuItem(R.id.menu_cab_remove));
        NoticeDialogFragment confirm = dialog(activity, "DialogCabConfirmFlashcardDelete");
        // Calling the positive-click callback with the dialog fragment has the same effect as
        // tapping its confirm button.
        activity.onDialogPositiveClick(confirm);
        // Waits for up to 20 rounds of 100 ms of real time, idling the main looper each round so
        // that posts from the background delete are delivered. It stops early once the root has no
        // folders.
        for (int i = 0; i < 20 && !db().getSubFolders(0).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
        idle();
        assertTrue(db().getSubFolders(0).isEmpty());
        assertEquals(0, db().countQuestions());
        // The Deck now first in the root holds, in its cardCount field, the uid that insertSet
        // returned for "Kept".
        assertEquals(kept, ((Deck) activity.adapter.getItem(0)).cardCount);
        assertNull(activity.actionMode);
    }

    /**
     * Typing "chat" finds one card; the search runs off the main thread, so the test polls for up
     * to three seconds. Clicking the hit opens the stack editor with the hit's stack, folder and
     * card, and moves the screen into that folder. Clearing the query brings the folder list back
     * and hides the search list.
     */
    @Test
    public void searchShowsHitsOpensTheirStackAndClearingShowsFolders() throws Exception {
        int folder = db().insertFolder(0, 0, "Languages", 0, 0);
        int stack = db().insertSet(0, folder, "French");
        int card = db().addQuestion(1, stack, "le chat", "the cat", "le chat");
        MainActivity activity = start();
        SearchView search = activity.findViewById(R.id.search);
        // With submit set to false, only the query-text change reaches the listener and no submit
        // fires.
        search.setQuery("chat", false);
        for (int i = 0; i < 30 && activity.adapterSearch.getItemCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, activity.adapterSearch.getItemCount());
        assertEquals(View.VISIBLE, activity.mRecyclerViewSearch.getVisibility());

        row(activity.mRecyclerViewSearch, 0).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(StackEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(stack, intent.getIntExtra("STACK_UID", 0));
        assertEquals(folder, intent.getIntExtra("FOLDER_UID", -1));
        assertEquals(card, intent.getIntExtra("FLASHCARD_UID", 0));
        // Opening a hit also sets the main screen's current folder to the hit's folder.
        assertEquals(folder, activity.currentFolderUid);

        search.setQuery("", false);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, activity.mRecyclerView.getVisibility());
        assertEquals(View.GONE, activity.mRecyclerViewSearch.getVisibility());
    }

    /**
     * Sets the drawer selection and the pending flag the way an item tap does, then calls
     * onDrawerClosed on a new MainDrawerListener directly. The navigation happens there, and the
     * next started intent, possibly null, is returned.
     */
    private static Intent drawer(MainActivity activity, int item) {
        activity.currentDrawerSelection = item;
        activity.drawerLayout.closeDrawers();
        activity.pendingNavigation = true;
        new app.handlers.MainDrawerListener(activity, new com.balysv.materialmenu.MaterialMenuDrawable(activity, 0), activity.drawerLayout, activity.toolbar).onDrawerClosed(activity.drawerLayout);
        return nextStarted(activity);
    }

    @Test
    public void drawerOpensSettingsBackupShareReceiveAndUnlock() {
        MainActivity activity = start();
        android.view.MenuItem settings = activity.mNavigationView.getMenu().findItem(R.id.drawer_settings);
        // Selecting the settings item through MainResultHandler returns true and records it as the
        // current drawer selection.
        assertTrue(new app.handlers.MainResultHandler(activity, 6).onNavigationItemSelected(settings));
        assertEquals(R.id.drawer_settings, activity.currentDrawerSelection);

        assertEquals(SettingsActivity.class.getName(), drawer(activity, R.id.drawer_settings).getComponent().getClassName());
        assertEquals(BackupActivity.class.getName(), drawer(activity, R.id.drawer_backup).getComponent().getClassName());
        // Without an active network, share and receive shows the no-internet dialog instead of
        // opening its screen.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        drawer(activity, R.id.drawer_share_receive);
        assertNotNull(dialog(activity, "DialogCabTransferNoInternet"));
        drawer(activity, R.id.drawer_unlock);
        assertNotNull(dialog(activity, "DialogUpgradeFromMain"));
    }

    /**
     * Without a store, starting the billing flow shows a dialog saying the purchase cannot start.
     * A paid purchase delivered to the listener then switches the app to pro: the free-tier bar
     * and the unlock item disappear, and the title changes to the pro app name.
     */
    @Test
    public void freeTierUpgradeDialogAndAPaidPurchaseUnlocksPro() throws Exception {
        MainActivity activity = start();
        assertFalse(activity.app.isPro());
        assertTrue(activity.mNavigationView.getMenu().findItem(R.id.drawer_unlock).isVisible());
        // No store here: the billing flow can't start, which the app tells.
        activity.startBillingFlow();
        assertNotNull(dialog(activity, "DialogCannotStartPurchase"));

        // A purchase the store reports as paid, handed to the app's purchase listener as Play
        // Billing would.
        Purchase paid = new Purchase("{\"productIds\":[\"upgrade_pro\"],\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
        // The listener receives the response code OK together with a one-element list holding the
        // paid purchase.
        activity.purchaseUpdateListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), java.util.Collections.singletonList(paid));
        idle();
        assertTrue(activity.app.isPro());
        // The free-tier progress bar is hidden once the app is pro.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(activity.mNavigationView.getMenu().findItem(R.id.drawer_unlock).isVisible());
        assertEquals(activity.getString(R.string.app_name_pro), activity.toolbar.getTitle().toString());
    }

    /**
     * Without a stored answer, the consent dialog appears, and accepting it turns
     * settings_data_protection on. A quiz run from a folder then returns through receiveResult,
     * and the like-the-app dialog shows; declining it stores rta_opt_out.
     */
    @Test
    public void consentDialogSwitchesCollectionAndRatePromptFollowsAQuiz() {
        int stack = db().insertSet(0, db().insertFolder(0, 0, "Languages", 0, 0), "French");
        db().addQuestion(1, stack, "chat", "cat", "chat");
        db().updateSetCount(stack);
        MainActivity activity = startAsIs();
        NoticeDialogFragment consent = dialog(activity, "DialogDataProtection");
        assertNotNull(consent);
        activity.onDialogPositiveClick(consent);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("settings_data_protection", false));

        // Set before the quiz round so that the like dialog appears when the quiz result comes
        // back.
        MainActivity.rateLaunchTimes = 10;
        // In a folder the study button starts the quiz over it; leaving the quiz ends it.
        row(activity.mRecyclerView, 0).performClick();
        activity.fab.performClick();
        Intent quizIntent = nextStarted(activity);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().get();
        quiz.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(quiz.isFinishing());
        // Hands the quiz's result code and intent to the main screen, as the framework does when
        // the quiz closes.
        shadowOf(activity).receiveResult(quizIntent, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        NoticeDialogFragment like = dialog(activity, "DialogLikeApp");
        assertNotNull(like);
        activity.onDialogNegativeClick(like);
        assertTrue(activity.getSharedPreferences("RateThisApp", 0).getBoolean("rta_opt_out", false));
    }

    /**
     * Sets three upgrade flags and then starts the app. The change-log dialog shows. In the
     * background, the empty prompt of a card is filled from its question with the markup removed
     * ("<b>Chat</b>" becomes "Chat"), the media row pointing to a file that does not exist is
     * deleted, and a flag is cleared. The test polls for up to five seconds.
     */
    @Test
    public void startUpUpkeepRunsWhatTheUpgradeFlagsAsk() throws Exception {
        int stack = db().insertSet(0, 0, "French");
        int card = db().addQuestion(1, stack, "<b>Chat</b>", "cat", "");
        // The media row is inserted with plain SQL, and no file named gone.png is ever written.
        db().database.execSQL("INSERT INTO media (id_set, uid_flashcard, uid_mc_answer, filename, mode, pos, media_type, is_temp) VALUES (?, ?, 0, 'gone.png', 1, 0, 1, 0)", new Object[]{stack, card});
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("UPDATE_V_2_4_9", true).putBoolean("UPDATE_V_3_1", true).putBoolean("UPDATE_V_3_3", true).apply();
        MainActivity activity = start();
        assertNotNull(dialog(activity, "DialogChangeLog"));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            if (!db().getQuestions(stack, null, false).get(0).prompt.isEmpty()
                    && android.database.DatabaseUtils.queryNumEntries(db().database, "media") == 0) {
                break;
            }
        }
        assertEquals("Chat", db().getQuestions(stack, null, false).get(0).prompt);
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db().database, "media"));
        // Only the first flag's removal is checked.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("UPDATE_V_2_4_9"));
    }
}
