/*
 * Handles results returned to the stack editor screen and updates that screen to match. With mode
 * 0, an OK result only refreshes the toolbar title, the card-count subtitle and, when the
 * application flag is unset, the progress bar. In any other mode, a result code of 2006 is passed
 * on to this screen's caller and the screen finishes. An OK result that carries data refreshes the
 * same header, then does one of two things. If the result marks a restart, it inserts the new card
 * and either reopens the editor or shows an upgrade dialog. Otherwise, it replaces the edited card
 * in the search list or the main list. Alphabetical placement uses a binary search over the
 * adapter's prompts, so that list must already be sorted case-insensitively.
 */
package app.handlers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity
import com.lorvinor.lernkartenapp.activities.StackEditorActivity
import app.ui.NoticeDialogFragment
import app.ui2.LaunchOptions
import android.util.Log
import app.flashcard.QuestionSet
import java.util.ArrayList
import java.util.Collections

/**
 * The mode is fixed at construction, so each registered launcher needs its own handler instance.
 */
class StackEditorResultHandler(
    val activity: StackEditorActivity,
    val mode: Int,
): ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult)
    {
        if(mode == 0)
        {
            if (result!!.resultCode == Activity.RESULT_OK) {
                val totalCount = MainApplication.instance.countQuestionsInSet(activity.stackUid)
                val name = MainApplication.instance.getSetName(activity.stackUid)
                // A count of 3 gives "3 " plus the plural postfix, and 1 gives the singular text
                // without a number. A count of 0 (or anything below 1) gives the "none" text.
                var subtitle: String = if (totalCount > 1)
                {
                    totalCount.toString() + " " + activity.getString(R.string.listview_flashcard_count_postfix)
                }
                else
                {
                    if (totalCount == 1)
                    {
                        activity.getString(R.string.listview_flashcard_count_one_postfix)
                    }
                    else
                    {
                        activity.getString(R.string.listview_flashcard_count_none_postfix)
                    }
                }
                activity.setupToolbar(name, subtitle)
                // The progress bar shows the system-wide card count, not this stack's count, and
                // is touched only while the application flag is unset.
                if(!activity.mainApplication!!.isFlagSet)
                {
                    activity.updateProgressBar(MainApplication.instance.countQuestions())
                }
                activity.flashcardsChanged = true
            }
            // Mode 0 stops here, so the code below runs only for the other modes.
            return
        }
        // A result code of 2006 is forwarded unchanged to whoever opened this screen, which then
        // closes as well.
        if (result!!.resultCode == 2006)
        {
            activity.setResult(2006)
            activity.finish()
        }
        else if(result.resultCode == Activity.RESULT_OK)
        {
            // An OK result without data changes nothing in the other modes.
            val intent: Intent? = result.data
            if (intent != null)
            {
                activity.flashcardsChanged = true
                // Both counts are read from storage before the adapter list is modified.
                val amountFlashcardsSystemWide = MainApplication.instance.countQuestions()
                val amountFlashcardsStack = MainApplication.instance.countQuestionsInSet(activity.stackUid)
                // A saved card means the stack is no longer empty, so the add button and footer
                // are shown and the empty-state layout is hidden.
                activity.fab.show()
                activity.linearLayoutNoFlashcards!!.visibility = View.GONE
                activity.linearLayoutFooter.visibility = View.VISIBLE
                val name = MainApplication.instance.getSetName(activity.stackUid)
                var subtitle: String = if (amountFlashcardsStack > 1)
                {
                    amountFlashcardsStack.toString() + " " + activity.getString(R.string.listview_flashcard_count_postfix)
                }
                else
                {
                    if (amountFlashcardsStack == 1)
                    {
                        activity.getString(R.string.listview_flashcard_count_one_postfix)
                    }
                    else
                    {
                        activity.getString(R.string.listview_flashcard_count_none_postfix)
                    }
                }
                activity.setupToolbar(name, subtitle)
                if(!activity.mainApplication!!.isFlagSet)
                {
                    activity.updateProgressBar(amountFlashcardsSystemWide)
                }
                // When RESTART is set, the card given by NEW_FLASHCARD_UID is inserted into the
                // list, and then the editor is opened again for another card.
                if(intent.getBooleanExtra("RESTART", false))
                {
                    val uid = intent.getIntExtra("NEW_FLASHCARD_UID",0)
                    val flashcard = MainApplication.instance.getFlashcardByUid(uid)
                    if(activity.orderAlphabetically)
                    {
                        // Collects the prompts in adapter order. The binary search below is only
                        // correct if this list is already in case-insensitive order.
                        val questions: ArrayList<String?> = ArrayList<String?>()
                        val it: Iterator<QuestionSet> = activity.adapter.items.iterator()
                        while (it.hasNext())
                        {
                            questions.add(it.next().prompt)
                        }
                        // The database sorts the prompts with COLLATE NOCASE, so the search ignores case too.
                        var toInsertAt: Int = Collections.binarySearch(questions, flashcard!!.prompt, String.CASE_INSENSITIVE_ORDER)
                        // a missing key is reported as -(insertion point) - 1
                        if (toInsertAt < 0)
                        {
                            // For example, with prompts "apple" and "Cherry", searching for
                            // "banana" returns -2, which becomes index 1. If an equal prompt
                            // already exists, the match's index is used as is, so the new card
                            // goes in front of that match.
                            toInsertAt = (toInsertAt * -1) - 1
                        }
                        activity.adapter.items.add(toInsertAt, flashcard)
                        // Every row is marked as changed rather than reporting a single insertion,
                        // so all rows from the insertion point onward are rebound.
                        activity.adapter.notifyItemRangeChanged(0, activity.adapter.itemCount)
                        activity.mRecyclerView.scrollToPosition(toInsertAt)
                    }
                    else
                    {
                        // With unsorted order, the new card is appended. For example, 5 items grow
                        // to 6, and position 5 is reported as inserted and scrolled to.
                        activity.adapter.items.add(flashcard!!)
                        activity.adapter.notifyItemRangeInserted(activity.adapter.itemCount - 1, 1)
                        activity.mRecyclerView.scrollToPosition((activity.adapter.itemCount - 1))
                    }
                    // The check uses the system-wide count plus one, which is the card a reopened
                    // editor would create next. When it succeeds, an upgrade dialog is shown and
                    // the editor is not relaunched.
                    if (activity.mainApplication!!.isEligibleFor(amountFlashcardsSystemWide + 1))
                    {
                        (activity.application as MainApplication).firebaseAnalytics.logEvent(
                            "flashcard_limit_reached",
                            Bundle().apply { putString("action", "create_next_flashcard") }
                        )
                        var message = activity.getString(R.string.upgrade_fc_limit_reached_body)
                        val key = activity.mainApplication!!.pendingKey
                        // When a pending key exists, it replaces the "(price)" placeholder in the
                        // alternative message text.
                        if (key != null)
                        {
                            message = activity.getString(R.string.upgrade_fc_limit_reached_price_body)
                                .replace("(price)", key)
                        }
                        NoticeDialogFragment.createUpgradeDialog(R.string.upgrade_title, R.string.upgrade_get_pro, R.string.upgrade_cancel, message).show(
                            activity.supportFragmentManager,
                            "DialogLimitReachedFromNewFlashcard"
                        )
                    }
                    else
                    {
                        // The editor is reopened with RESTARTED set and position 0 for the same
                        // stack.
                        activity.resultFlashcardEditorActivity.launch(
                            Intent(activity, FlashcardEditorActivity::class.java)
                                .putExtra("RESTARTED", true)
                                .putExtra("STACK_UID", activity.stackUid)
                                .putExtra("FLASHCARD_POS", 0),
                            LaunchOptions.forActivity(activity)
                        )
                    }
                }
                else
                {
                    // A value of -1 in either extra means the extra was absent, and each branch
                    // below checks for it before acting.
                    var posSearch = intent.getIntExtra("FLASHCARD_POS_SEARCH", -1)
                    var newUid = intent.getIntExtra("NEW_FLASHCARD_UID",-1)
                    // While the search list is visible, only the search adapter's row is
                    // refreshed, and the main list is left as it was.
                    if (activity.mRecyclerViewSearch.visibility == View.VISIBLE)
                    {
                        if(posSearch != -1)
                        {
                            // The search adapter's item id is used as the card uid, and the card
                            // is then reloaded from storage to pick up its edits.
                            val uid = activity.adapterSearch.getItemId(posSearch).toInt()
                            Log.d("StackEditor", "uid = " + uid)
                            val flashcard = MainApplication.instance.getFlashcardByUid(uid)
                            if(flashcard != null)
                            {
                                Log.d("StackEditor", "update flashcard in search adapter at pos = " + posSearch)
                                activity.adapterSearch.items.set(posSearch,flashcard)
                                activity.adapterSearch.notifyItemChanged(posSearch)
                            }
                        }
                    }
                    else
                    {
                        // The main list is updated only when both a position and the saved card's
                        // uid were returned.
                        if(posSearch > -1 && newUid != -1)
                        {
                            val flashcard = MainApplication.instance.getFlashcardByUid(newUid)
                            if(flashcard != null)
                            {
                                if(activity.orderAlphabetically)
                                {
                                    Log.d("StackEditor", "01. remove flashcard from position " + posSearch)
                                    // The old entry is removed first because an edited prompt may
                                    // now sort elsewhere. The bounds check skips the removal for a
                                    // position outside the list, and the card is then only
                                    // inserted.
                                    if (posSearch in 0 until activity.adapter.items.size)
                                    {
                                        activity.adapter.items.removeAt(posSearch)
                                    }
                                    val questions: ArrayList<String?> = ArrayList()
                                    for (it in activity.adapter.items)
                                    {
                                        questions.add(it.prompt)
                                        Log.d("StackEditor", "04a. add flashcard question ${it.prompt}")
                                    }
                                    var toInsertAt: Int = Collections.binarySearch(questions, flashcard.prompt, String.CASE_INSENSITIVE_ORDER)
                                    if (toInsertAt < 0)
                                    {
                                        toInsertAt = (toInsertAt * -1) - 1
                                    }
                                    Log.d("StackEditor", "05. identify position of new flashcard in sort array ($toInsertAt)")
                                    // Positions of other rows may have shifted, so the whole data
                                    // set is reported as changed.
                                    activity.adapter.items.add(toInsertAt, flashcard)
                                    activity.adapter.notifyDataSetChanged()
                                }
                                else
                                {
                                    Log.d("StackEditor", "update flashcard in adapter at pos = " + posSearch)
                                    if (posSearch in 0 until activity.adapter.items.size)
                                    {
                                        activity.adapter.items.removeAt(posSearch)
                                    }
                                    // In unsorted order, the card keeps its index: the old entry
                                    // is swapped for the reloaded one and only that row is
                                    // rebound.
                                    activity.adapter.items.add(posSearch, flashcard)
                                    activity.adapter.notifyItemChanged(posSearch)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
