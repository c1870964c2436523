package app.tasks

import android.view.View
import app.handlers.mainListLoader
import com.lorvinor.lernkartenapp.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The main screen's search, run on the UI thread once typing pauses (kind 2): a query searches
 * the cards in the background and shows the hits; an empty query brings the folder list back.
 */
class IndexedTask(private val text: String, private val kind: Int, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        if (text.isEmpty()) {
            activity.inSearchMode = false
            activity.mRecyclerViewSearch.visibility = View.GONE
            activity.mRecyclerView.visibility = View.VISIBLE
        } else {
            activity.inSearchMode = true
            CoroutineScope(Dispatchers.IO).launch { mainListLoader(activity, text) }
        }
    }
}
