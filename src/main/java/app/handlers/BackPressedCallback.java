package app.handlers;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import androidx.core.view.GravityCompat;

import app.flashcard.Folder;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.FlashcardSettingsActivity;
import com.lorvinor.lernkartenapp.activities.MainActivity;

/**
 * The back-key handling of the app's screens (their androidx back callback), chosen by kind:
 * 3 the flashcard editor, 5 FlashcardSettingsActivity (returns the chosen study mode), 6 the main
 * screen (closes the drawer, else goes up to the parent folder, else leaves the app), 10 the
 * stack editor; the others just close their screen.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final Object activity;
    public final int kind;

    public BackPressedCallback(Object activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 5: {
                FlashcardSettingsActivity settings = (FlashcardSettingsActivity) activity;
                settings.setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("RETURNED_STUDY_MODE", settings.studyMode));
                settings.finish();
                break;
            }
            case 6: {
                MainActivity main = (MainActivity) activity;
                if (main.drawerLayout != null && main.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    main.drawerLayout.closeDrawers();
                } else if (main.currentFolderUid != 0) {
                    main.currentFolderUid = main.currentParentFolderUid;
                    Folder parent = MainApplication.instance.getFolder(main.currentFolderUid);
                    main.currentParentFolderUid = parent != null ? parent.parentId : 0;
                    if (parent == null) {
                        main.setupToolbar();
                        main.fab.hide();
                    } else {
                        int count = parent.flashcardCount;
                        main.setupToolbar(parent.name, count > 1 ? count + " " + main.getString(R.string.listview_flashcard_count_postfix)
                                : main.getString(count == 1 ? R.string.listview_flashcard_count_one_postfix : R.string.listview_flashcard_count_none_postfix));
                        if (count > 0) {
                            main.fab.show();
                        } else {
                            main.fab.hide();
                        }
                    }
                    main.refreshFolderStackList();
                    main.updatePasteNotice();
                } else {
                    main.finish();
                }
                break;
            }
            case 3: {
                // The flashcard editor: a full-screen image closes first, then an answer being
                // edited; otherwise the editor closes without saving.
                com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity editor = (com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity) activity;
                if (editor.fullscreenImageContainer.getVisibility() == android.view.View.VISIBLE) {
                    editor.fullscreenImage.performClick();
                } else if (!editor.isEditMode()) {
                    editor.finish();
                }
                break;
            }
            case 10: {
                // The stack editor: a search is left first; otherwise it closes, telling the
                // caller whether its cards changed.
                com.lorvinor.lernkartenapp.activities.StackEditorActivity stackEditor = (com.lorvinor.lernkartenapp.activities.StackEditorActivity) activity;
                android.widget.SearchView search = stackEditor.findViewById(R.id.search);
                if (stackEditor.inSearchMode) {
                    search.setQuery("", false);
                    new app.work.SearchRunnable(1, "", stackEditor, stackEditor.orderAlphabetically).run();
                } else {
                    stackEditor.setResult(stackEditor.getFlashcardsChanged() ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED);
                    stackEditor.finish();
                }
                break;
            }
            case 2: // BackupActivity; a running backup task goes on.
            case 4: // FlashcardListActivity
            case 8: // ResultsActivity
            case 12: // StackSettingsActivity: unsaved choices are dropped.
            case 13: // StudyooActivity
            case 14: // TransferDownloadActivity; a running transfer goes on.
            case 15: // TransferUploadActivity
                ((android.app.Activity) activity).finish();
                break;
        }
    }
}
