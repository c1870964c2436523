/*
 * Handles clicks on the main folder screen in two roles, chosen by the mode constructor argument:
 * mode 0 serves the paste, cancel-paste and close-hint buttons, and any other mode starts a quiz
 * for the current folder. The paste path reads the activity's clipboard of copied folder and set
 * ids and totals their flashcards. It may stop there with an upgrade dialog; otherwise it moves or
 * copies each item into the current folder, renaming on name clashes. It then appends the results
 * to the activity's adapter, writes new flashcard counts inside one transaction, and refreshes the
 * toolbar, FAB, clipboard and list. State is shared through MainActivity fields, the
 * MainApplication singleton and shared preferences.
 */
package app.handlers

import android.content.Context
import android.content.Intent
import android.view.View
import com.google.firebase.analytics.ktx.logEvent
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.MainActivity
import com.lorvinor.lernkartenapp.activities.QuizActivity
import app.flashcard.Deck
import app.flashcard.Folder
import androidx.preference.PreferenceManager
import app.ui.NoticeDialogFragment
import androidx.core.app.ActivityOptionsCompat
import java.util.ArrayList

/*
    0 = paste button, paste cancel button, hint close button
    otherwise = floating action button click
 */

class MainActivityClickListener(val activity: MainActivity, val mode: Int) : View.OnClickListener {

    /**
     * One listener class serves several views, so the mode field picks the role and, in mode 0,
     * the clicked view's id picks the action.
     */
    override fun onClick(view: View) {

        when (mode) {
            0 -> {
                // Clicks from views with any other id do nothing in mode 0.
                when (view.id) {
                    R.id.button_paste -> {
                        // hide notice
                        activity.pasteNoticeLayout!!.visibility = View.GONE
                        // Both paste layouts are hidden before the empty check, so a paste click
                        // with nothing copied still dismisses the notice.
                        activity.pasteButtonLayout!!.visibility = View.GONE

                        if (activity.copiedFolderIds!!.isEmpty() && activity.copiedStackIds!!.isEmpty())
                            return

                        // Total flashcards in everything being pasted, recursive for folders; it
                        // drives the limit check and both folder count updates below.
                        var addFlashcards = 0

                        // iterate through copied folders and add flashcard count
                        for (uid in activity.copiedFolderIds!!)
                            addFlashcards += MainApplication.instance.countFlashcardsRecursive(uid)

                        // iterate through copied stacks and add flashcard count
                        for (uid in activity.copiedStackIds!!)
                            addFlashcards += MainApplication.instance.countQuestionsInSet(uid)

                        // The limit check runs only when pasteModeFoldersStacks is 1; mode 2
                        // relocates existing cards, so the total does not grow.
                        if (activity.pasteModeFoldersStacks == 1) {
                            // When isEligibleFor returns true for the current total plus the
                            // pasted cards, the paste is abandoned before any folder or set is
                            // touched.
                            if (activity.app.isEligibleFor(MainApplication.instance.countQuestions() + addFlashcards)) {
                                // The clipboard is cleared and the notice refreshed before the
                                // dialog, so a rejected paste cannot be retried with the same
                                // selection.
                                activity.clearPasteClipboard(true)
                                activity.updatePasteNotice()

                                // log flashcard limit reached
                                (activity.application as MainApplication).firebaseAnalytics.logEvent(
                                    "flashcard_limit_reached"
                                ) {
                                    param("action", "paste_stack")
                                }

                                // limit reached, show upgrade dialog
                                var dialogBody = activity.getString(R.string.upgrade_fc_limit_reached_body)

                                // When pendingKey is non-null, its text replaces the "(price)"
                                // placeholder in the alternate body; otherwise the plain
                                // limit-reached body stays.
                                val price = activity.app.pendingKey
                                if (price != null)
                                    dialogBody = activity.getString(R.string.upgrade_fc_limit_reached_price_body).replace(
                                        "(price)",
                                        price
                                    )

                                NoticeDialogFragment.createUpgradeDialog(
                                    R.string.upgrade_title,
                                    R.string.upgrade_get_pro,
                                    R.string.upgrade_cancel,
                                    dialogBody
                                ).show(
                                    activity.supportFragmentManager,
                                    "DialogUpgradeFromCopyPaste"
                                )

                                // Returning here skips every move, copy and count update below.
                                return
                            }
                        }

                        // count flashcards in current folder
                        var folderCountOld =
                            MainApplication.instance.countFlashcardsRecursive(
                                activity.currentFolderUid
                            )

                        // count flashcards in paste source folder
                        val folderCountSource =
                            MainApplication.instance.countFlashcardsRecursive(
                                activity.pasteSourceFolder
                            )

                        // list that will hold all inserted/moved folders
                        val newFolderList = ArrayList<Folder>()
                        // Sets are gathered apart from folders so that all folders come before all
                        // sets when both lists are appended to the adapter.
                        val newSetList = ArrayList<Deck>()

                        // iterate through all selected folders and
                        // move or copy them
                        for (copiedId in activity.copiedFolderIds!!) {
                            // A null folder name skips the clash check, so renameFolder stays
                            // false and the folder keeps whatever name it gets.
                            var renameNote =
                                MainApplication.instance.getFolderName(copiedId)
                            var renameFolder = false

                            // check if target directory already has
                            // a folder with the same name
                            // if so, append a #XY postfix
                            if (renameNote != null) {
                                // findFolderUid returns -1 when the current folder has no child
                                // folder with that name; any other value means a clash.
                                if (MainApplication.instance.findFolderUid(
                                        activity.currentFolderUid,
                                        renameNote
                                    ) != -1
                                ) {
                                    renameFolder = true
                                    // count is incremented before the first probe, so suffixes
                                    // start at #2; for example, if "Notes" and "Notes#2" exist,
                                    // the loop stops at "Notes#3".
                                    var count = 1
                                    var newName: String
                                    while (true) {
                                        count++
                                        newName =
                                            renameNote + "#" + count
                                        val newRenameNote: String =
                                            newName
                                        if (MainApplication.instance.findFolderUid(
                                                activity.currentFolderUid,
                                                newRenameNote
                                            ) == -1
                                        ) break
                                    }
                                    // The suffix is rebuilt from the final count, giving the same
                                    // string as the last free name found by the loop.
                                    renameNote =
                                        renameNote + "#" + count
                                }
                            }

                            // check if we're moving or copying
                            var newFolderId = copiedId
                            // Mode 2 moves: the folder keeps its uid and only its parent changes.
                            // Any other mode copies, and copyFolder returns the new uid.
                            if (activity.pasteModeFoldersStacks == 2) {
                                // move to new folder
                                MainApplication.instance.updateFolderParent(
                                    copiedId,
                                    activity.currentFolderUid
                                )
                            } else {
                                newFolderId =
                                    MainApplication.instance.copyFolder(
                                        copiedId,
                                        activity.currentFolderUid,
                                        -1
                                    )
                            }

                            // check if we need a rename
                            if (renameFolder)
                                // The rename runs after the move or copy so it targets
                                // newFolderId, which is the copy's uid in copy mode rather than
                                // the source's.
                                MainApplication.instance.renameFolder(
                                    renameNote,
                                    newFolderId
                                )

                            // get newly created folder
                            val newFolder =
                                MainApplication.instance.getFolder(
                                    newFolderId
                                )

                            // check if we actually got it
                            if (newFolder != null) newFolderList.add(newFolder)
                        }

                        // now we have moved all folders
                        // repeat this with sets

                        // iterate through all selected sets and
                        // move or copy them
                        for (copiedId in activity.copiedStackIds!!) {
                            // Sets follow the same clash, move-or-copy and rename steps as
                            // folders, using findSetUid and the set variants of each call.
                            var renameNote =
                                MainApplication.instance.getSetName(copiedId)
                            var renameFolder = false

                            // check if set name exists in target directory
                            if (MainApplication.instance.findSetUid(
                                    activity.currentFolderUid,
                                    renameNote
                                ) != -1
                            ) {
                                renameFolder = true
                                var count = 1
                                var newName: String
                                while (true) {
                                    // As with folders, the first candidate is "#2"; for example,
                                    // with "Verbs" taken and "Verbs#2" free, the set becomes
                                    // "Verbs#2".
                                    count++
                                    newName =
                                        renameNote + "#" + count
                                    if (MainApplication.instance
                                            .findSetUid(
                                                activity.currentFolderUid,
                                                newName
                                            ) == -1
                                    ) break
                                }
                                renameNote =
                                    renameNote + "#" + count
                            }

                            // check if we're moving or copying
                            var newSetId = copiedId
                            // Mode 2 changes the set's parent in place; otherwise copyDeck creates
                            // a copy in the current folder and its uid replaces newSetId.
                            if (activity.pasteModeFoldersStacks == 2) {
                                // move to new folder
                                MainApplication.instance.updateSetParent(
                                    copiedId,
                                    activity.currentFolderUid
                                )
                            } else {
                                // copy
                                newSetId =
                                    MainApplication.instance.copyDeck(
                                        copiedId,
                                        activity.currentFolderUid
                                    )
                            }

                            // check if we need a rename
                            if (renameFolder)
                                // The flag keeps its folder name but here marks a set rename.
                                MainApplication.instance.renameSet(
                                    renameNote,
                                    newSetId
                                )

                            // get newly created set
                            val newSet =
                                MainApplication.instance.getSetByUid(
                                    newSetId
                                )

                            // check if we actually got it
                            if (newSet != null) newSetList.add(newSet)
                        }

                        // New items are appended to the adapter's existing list instead of
                        // rebuilding it; items whose lookup returned null are left out.
                        val currentFolderStack = activity.adapter.items
                        // The old size is the first inserted position; for example, 4 existing
                        // items plus 2 folders and 1 set notify positions 4 to 6 (start 4, count
                        // 3).
                        val insertStart = currentFolderStack.size
                        // Folders go in before sets, matching the order of the two loops.
                        currentFolderStack.addAll(newFolderList)
                        currentFolderStack.addAll(newSetList)

                        activity.adapter.notifyItemRangeInserted(
                            insertStart,
                            newFolderList.size + newSetList.size
                        )

                        // hide empty folder notice (if visible)
                        activity.linearLayoutNotice.visibility =
                            View.GONE

                        // increase flashcard count for current directory
                        folderCountOld += addFlashcards

                        // update flashcard count
                        MainApplication.instance.disableSynchronous()
                        // Synchronous mode is turned off around the transaction, and
                        // restoreSynchronous runs only after commit, so both count writes are
                        // grouped.
                        MainApplication.instance.beginTransaction()
                        // folderCountOld was read before any move or copy, so adding addFlashcards
                        // gives the post-paste total; for example, 10 existing plus 5 pasted
                        // stores 15.
                        MainApplication.instance.updateFolderCount(
                            activity.currentFolderUid,
                            folderCountOld
                        )

                        // if we have moved - decrement source folder by copied flashcards
                        if (activity.pasteModeFoldersStacks == 2)
                            // folderCountSource was also read before the move; with 30 cards in
                            // the source and 5 moved, 25 is stored.
                            MainApplication.instance.updateFolderCount(
                                activity.pasteSourceFolder,
                                folderCountSource - addFlashcards
                            )

                        MainApplication.instance.commitTransaction()
                        MainApplication.instance.restoreSynchronous()


                        // do not touch flag counter if we have
                        // pro already
                        if (!activity.app.isFlagSet) {
                            // update pro progress
                            if (activity.pasteModeFoldersStacks == 1)
                                // Progress is updated only in mode 1 and only while isFlagSet is
                                // false, using the fresh overall question count.
                                activity.updateFlashcardProgress(
                                    MainApplication.instance.countQuestions()
                                )
                        }

                        // update action bar title
                        if (activity.currentFolderUid == 0) {
                            // Uid 0 is handled as the root and gets the toolbar's no-argument
                            // setup; other folders show their name and flashcard count.
                            activity.setupToolbar()
                        } else {
                            // The folder is re-read so the toolbar shows its name as currently
                            // stored.
                            val updatedFolder =
                                MainApplication.instance.getFolder(
                                    activity.currentFolderUid
                                )

                            // If the lookup returns null, the toolbar is left unchanged.
                            if (updatedFolder != null)

                                activity.setupToolbar(
                                    updatedFolder.name,
                                    if (folderCountOld > 1) {
                                        // The count text picks among three strings: above 1 it is
                                        // the number plus the plural postfix, 1 uses the singular
                                        // string, and 0 or less uses the none string.
                                        folderCountOld.toString() +
                                                " " +
                                                activity.getString(R.string.listview_flashcard_count_postfix)
                                    } else if (folderCountOld == 1) {
                                        (
                                                activity.getString(R.string.listview_flashcard_count_one_postfix))
                                    } else (
                                            activity.getString(R.string.listview_flashcard_count_none_postfix))
                                )
                        }

                        // now that all copy events are handled
                        // clear paste set
                        activity.clearPasteClipboard(true)
                        // The clipboard is cleared only after every item has been handled, since
                        // both loops read copiedFolderIds and copiedStackIds.
                        activity.updatePasteNotice()

                        // only show FAB if we have
                        // at least one flashcard
                        if (folderCountOld > 0)
                            // folderCountOld now includes pasted cards, so the FAB appears as soon
                            // as the folder holds at least one flashcard.
                            activity.fab.show()
                        else
                            activity.fab.hide()

                        // update current folder view for item changes
                        activity.refreshFolderStackList()
                    }


                    // Cancel discards the copied ids without touching any folder or set.
                    R.id.button_cancel_paste -> {
                        // reset copied items
                        activity.clearPasteClipboard(true)
                        activity.updatePasteNotice()
                    }

                    // The hint is hidden for this session by hiding three views and setting
                    // hideHint. The preference flag keeps it hidden on later launches.
                    R.id.button_close_hint -> {

                        // To hide helper textbox
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("HIDE_HINT_MAIN_ACTIVITY", true).apply()
                        activity.linearLayoutFooter.visibility = View.GONE
                        activity.textViewStatusbar.visibility = View.GONE
                        activity.buttonCloseHint.visibility = View.GONE
                        activity.hideHint = true
                    }
                }

                // Mode 0 ends here whatever the clicked id was.
                return
            }

            else -> {
                // check if folder has any content
                if (MainApplication.instance.countFlashcardsRecursive(
                        activity.currentFolderUid
                    ) == 0
                ) {
                    // display notice dialog
                    NoticeDialogFragment.newInfoDialog(
                        R.string.listview_folders_empty_folder,
                        R.string.listview_folders_empty_folder_body
                    ).show(
                        activity.supportFragmentManager,
                        "DialogFabNoContent"
                    )
                    // An empty folder, counted recursively, shows an info dialog and never starts
                    // a quiz.
                    return
                }

                // remember that a quiz has been started
                val preferences = activity.getSharedPreferences(
                    "prefs",
                    Context.MODE_PRIVATE
                )

                // The flag is written only once; later quiz starts see true and skip the write.
                if (!preferences.getBoolean(
                        "quiz_started",
                        false
                    )
                ) {
                    preferences.edit().putBoolean("quiz_started", true).apply()
                }

                // log quiz start
                (activity.application as MainApplication).firebaseAnalytics.logEvent(
                    "study_start"
                ) {
                    // The "type" parameter is "folder" because the quiz covers the whole current
                    // folder.
                    param("type", "folder")
                }

                // start quiz activity
                activity.resultQuizActivity.launch(
                    Intent(activity, QuizActivity::class.java)
                        .putExtra("FOLDER_UID", activity.currentFolderUid),
                    ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.animation_enter, R.anim.animation_leave)
                )
            }
        }
    }

}
