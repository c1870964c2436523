/*
 * Deletes every folder and then every stack in the task inside a single database transaction, with
 * synchronous mode turned off for the duration. After each deletion it posts a percentage to the
 * main thread. Once both lists are done it recounts questions and the current folder's flashcards,
 * stores that folder's count, commits and restores synchronous mode. Finally it waits on the main
 * thread for the UI refresh.
 */
package app.ui

import com.lorvinor.lernkartenapp.MainApplication

import com.lorvinor.lernkartenapp.activities.MainActivity
import tasks.FolderReloadTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Deletes the task's folders and stacks inside one transaction, posts progress
 * to the main thread and finally refreshes the UI on the main thread.
 */
class ReloadFoldersTask constructor(
    private val task: FolderReloadTask,
    vararg params: Void?
) {
    @Suppress("INACCESSIBLE_TYPE")
    suspend fun reloadFolders() {
        var progressCounter = 0
        val folderCount = this.task.folders.size
        val setCount = this.task.stacks.size
        val numOfFolderAndSets = folderCount + setCount

        MainApplication.instance.disableSynchronous()
        MainApplication.instance.beginTransaction()
        for (folder in this.task.folders) {
            MainApplication.instance.deleteFolder(folder)

            // The percentage is computed before the counter is incremented, so it covers the items
            // finished before this one. With 3 folders and 1 stack it posts 0, 25, 50 and 75; 100
            // is never posted. With empty lists no loop runs, so dividing by 0 cannot happen.
            val progress = progressCounter * 100 / numOfFolderAndSets
            // Each update is launched in a new scope and is not awaited, so deletion continues
            // while the main thread handles it.
            CoroutineScope(Dispatchers.Main).launch(block = ProgressUpdateCoroutine(task, arrayOf(progress), null) as suspend CoroutineScope.() -> Unit)

            ++progressCounter
        }

        for (set in this.task.stacks) {
            MainApplication.instance.deleteSet(set)

            val progress = progressCounter * 100 / numOfFolderAndSets
            CoroutineScope(Dispatchers.Main).launch(block = ProgressUpdateCoroutine(task, arrayOf(progress), null) as suspend CoroutineScope.() -> Unit)

            ++progressCounter
        }

        // These counts run after the deletions but before the commit, inside the same transaction.
        this.task.questionCount = MainApplication.instance.countQuestions()
        // The activity must be a MainActivity; any other activity makes the cast throw.
        this.task.flashcardCount = MainApplication.instance.countFlashcardsRecursive((this.task.activity as MainActivity).currentFolderUid)
        MainApplication.instance.updateFolderCount((this.task.activity as MainActivity).currentFolderUid, this.task.flashcardCount)
        MainApplication.instance.commitTransaction()
        MainApplication.instance.restoreSynchronous()

        val updateFlashcardCount = true
        // withContext suspends until the refresh on the main thread has finished, so reloadFolders
        // returns only after the UI is updated.
        withContext(Dispatchers.Main, RefreshUiCoroutine(task, updateFlashcardCount, null) as suspend CoroutineScope.() -> Unit)
    }

}
