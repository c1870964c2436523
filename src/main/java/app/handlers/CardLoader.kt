/*
 * Searches the current stack's flashcards (archived or not) for the given text, then passes the
 * resulting list to SearchResultsCoroutine on the main thread.
 */
package app.handlers

import com.lorvinor.lernkartenapp.MainApplication

import com.lorvinor.lernkartenapp.activities.StackEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CardLoader(activity: StackEditorActivity, archived: Boolean, newText: String?) {
    activity.run {
        val list = MainApplication.instance.searchFlashcards(
            0,
            stackUid,
            newText,
            archived
        )
        withContext(Dispatchers.Main) {
            // Work on the adapter and views must run on the main thread, so the search results are
            // handed over only after switching dispatchers.
            SearchResultsCoroutine(list, activity, null).invoke(this, null)
        }
    }
}
