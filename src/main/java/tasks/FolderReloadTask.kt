/*
 * Turns the rows checked on the main screen's list into folder uids and the decks' cardCount
 * values, read once in the constructor from the adapter as it is then. execute then puts a delete
 * progress dialog into the activity's mProgressDialog field, shows it, and starts
 * ReloadFoldersTask on an IO coroutine with this object as its input. ReloadFoldersTask reads the
 * collected lists and counts from this object.
 */
package tasks

import android.app.Activity
import android.os.Bundle
import android.util.SparseBooleanArray
import app.flashcard.Deck
import app.flashcard.Folder
import app.ui.ProgressDialogFragment
import app.ui.ReloadFoldersTask
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Deletes the folders and stacks selected on the main screen in the background, behind a progress
 * dialog; ReloadFoldersTask does the work and RefreshUiCoroutine updates the screen at the end.
 */
class FolderReloadTask(activity: MainActivity, selected: SparseBooleanArray) {
    @JvmField val activity: Activity = activity
    @JvmField val folders = ArrayList<Int>()
    @JvmField val stacks = ArrayList<Int>()
    @JvmField var questionCount = 0
    @JvmField var flashcardCount = 0

    init {
        for (i in 0 until selected.size()) {
            // A SparseBooleanArray can also hold keys that were unchecked again, so only entries
            // set to true count.
            if (!selected.valueAt(i)) continue
            // Keys are adapter positions. Items that are neither Folder nor Deck add nothing.
            when (val item = activity.adapter.getItem(selected.keyAt(i))) {
                is Folder -> folders.add(item.uid)
                is Deck -> stacks.add(item.cardCount)
            }
        }
    }

    fun execute() {
        val main = activity as MainActivity
        // The dialog is assigned to the activity's field before it is shown, so it is in place by
        // the time the coroutine starts.
        main.mProgressDialog = ProgressDialogFragment()
        main.mProgressDialog.arguments = Bundle().apply { putInt("title", R.string.delete_flashcards_head) }
        main.mProgressDialog.show(main.supportFragmentManager, "DialogProgressDelete")
        // This scope is not tied to the activity's lifecycle, so the work keeps running if the
        // screen goes away.
        CoroutineScope(Dispatchers.IO).launch { ReloadFoldersTask(this@FolderReloadTask).reloadFolders() }
    }
}
