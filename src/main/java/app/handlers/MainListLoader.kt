package app.handlers

import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/***************************************************************************************************
 * Search for flashcards via query
 **************************************************************************************************/
suspend fun mainListLoader(activity: MainActivity, query: String)
{
    //  search for flashcards
    val flashcards =
        MainApplication
            .instance
            .searchFlashcards(
                activity.currentFolderUid,
                0,
                query,
                activity.editorOrderAlpha
            )

    //  change to main dispatcher
    //  display search results
    withContext(Dispatchers.Main) {
        // The search runs on the caller's dispatcher. The results are applied on Main because
        // updating them changes views.
        (SearchResultsUpdate(flashcards, activity, null) as suspend CoroutineScope.() -> Unit)(this)
    }
}
