/*
 * Handles taps in the stack editor. Kind 0 branches on the tapped view's id: it can hide the hint,
 * paste flashcards from the clipboard into the current stack, or cancel a pending paste. Any other
 * kind starts a quiz. A paste reads flashcard uids, a mode and a source stack from the
 * "cut_copy_paste_flashcards" preferences, then copies or moves the cards inside one database
 * transaction. It then renumbers every card in adapter order and refreshes the toolbar and paste
 * views.
 */
package app.handlers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseIntArray
import android.view.View
import dialogs.DialogFactory
import app.ui.NoticeDialogFragment
import app.flashcard.Answer
import androidx.preference.PreferenceManager
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.QuizActivity
import com.lorvinor.lernkartenapp.activities.StackEditorActivity

/**
 * Click handling for [StackEditorActivity]: kind 0 handles the hint and paste buttons,
 * any other kind starts a study session for the current stack.
 */
class StackEditorClickListener(val activity: StackEditorActivity, val kind: Int) : View.OnClickListener {

    /**
     * Only kind 0 dereferences the view, so other kinds accept a null view.
     */
    override fun onClick(view: View?) {

        when (kind) {
            0 -> {
                when (view!!.id) {
                    R.id.button_close_hint -> {
                        // The flag is saved with apply(), which writes in the background, and the
                        // three hint views are hidden at once.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("HIDE_HINT_STACKEDITOR_ACTIVITY", true).apply()
                        activity.linearLayoutFooter.visibility = View.GONE
                        activity.textViewStatusbar.visibility = View.GONE
                        activity.buttonCloseHint.visibility = View.GONE
                    }
                    R.id.button_paste -> {
                        val prefs = activity.getSharedPreferences("cut_copy_paste_flashcards", Context.MODE_PRIVATE)
                        val allEntries = prefs.all
                        val uids = arrayListOf<Int>()
                        // Only keys starting with selected_flashcard_ hold uids, whose values are
                        // parsed from their string form. The mode and source_stack entries in the
                        // same file are skipped.
                        for (entry in allEntries.iterator()) {
                            val key = entry.key
                            val value = entry.value
                            if (!key.startsWith("selected_flashcard_"))
                                continue
                            uids.add(Integer.parseInt(value.toString()))
                        }
                        // mode 1 = copy, mode 2 = move
                        val mode = prefs.getInt("mode", 1)
                        // A source stack of 0 means none was recorded, and then only the target
                        // stack's count is updated below.
                        val sourceStack = prefs.getInt("source_stack", 0)
                        // An empty clipboard ends the tap with no change, and the clipboard is
                        // left as it is.
                        if (uids.isEmpty()) return

                        if (mode == 1) {
                            // Only copy mode adds rows, so only it checks the total of current
                            // questions plus pasted cards. When isEligibleFor returns true, the
                            // clipboard is cleared, an event is logged and an upgrade dialog is
                            // shown instead of pasting.
                            if (activity.mainApplication!!.isEligibleFor(MainApplication.instance.countQuestions() + uids.size)) {
                                activity.clearClipboardPrefs()
                                activity.updatePasteViews()
                                (activity.application as MainApplication).firebaseAnalytics.logEvent("flashcard_limit_reached", Bundle().apply { putString("action", "paste_flashcards") })
                                var bodyRes = activity.getString(R.string.upgrade_fc_limit_reached_body)
                                val pendingKey = activity.mainApplication!!.pendingKey
                                if (pendingKey != null)
                                    // When a pendingKey exists, it replaces the "(price)"
                                    // placeholder in the alternate body text.
                                    bodyRes = activity.getString(R.string.upgrade_fc_limit_reached_price_body).replace("(price)", pendingKey)
                                val dialog = NoticeDialogFragment.createUpgradeDialog(R.string.upgrade_title, R.string.upgrade_get_pro, R.string.upgrade_cancel, bodyRes)
                                dialog.show(activity.supportFragmentManager, "DialogLimitReachedFromCopyPaste")
                                return
                            }
                        }
                        val dbHelper = MainApplication.instance
                        // Example: if the highest position in the stack is 7, pasted cards get 8,
                        // 9 and so on, until the renumbering below replaces these positions.
                        var nextPos = dbHelper.getMaxQuestionPos(activity.stackUid)
                        nextPos++ // new items go at the end of the list!
                        dbHelper.disableSynchronous()
                        dbHelper.beginTransaction()

                        for (uidFlashcard in uids) {
                            // Maps each source answer's position to the id of its copied answer.
                            // It stays empty for plain cards and moves, and is passed to
                            // moveFlashcardMedia.
                            val newFilePositions = SparseIntArray()
                            if (mode == 1) {
                                val flashcard = dbHelper.getFlashcardByUid(uidFlashcard)!!
                                // The fetched object becomes the adapter item, so its fields are
                                // overwritten with the target stack uid here and with the new uid
                                // in correctCount below. The renumbering loop reads correctCount.
                                flashcard.totalCount = activity.stackUid
                                var newUid: Int
                                if (DialogFactory.isMultipleChoice(flashcard.score)) {
                                    // Multiple-choice cards are inserted with a null hint. Their
                                    // answers are copied in stored order with positions 0, 1, 2
                                    // and so on, correct answers as "1" and wrong ones as "0".
                                    newUid = dbHelper.insertQuestionAtPos(flashcard.question, flashcard.prompt, null, flashcard.score, flashcard.totalCount, nextPos)
                                    val answers = dbHelper.getMcAnswersOfFlashcard(uidFlashcard, false)!! as ArrayList<Answer>
                                    var pos = 0
                                    for (answer in answers) {
                                        val id = dbHelper.insertMcAnswer(newUid.toString(), answer.text, if (answer.isCorrect) "1" else "0", pos.toString())
                                        newFilePositions.append(answer.position, id)
                                        pos++
                                    }
                                } else {
                                    newUid = dbHelper.insertQuestionAtPos(flashcard.question, flashcard.prompt, flashcard.hint, flashcard.score, flashcard.totalCount, nextPos)
                                }
                                dbHelper.moveFlashcardMedia(uidFlashcard, newUid, activity.stackUid, newFilePositions, false)
                                flashcard.correctCount = newUid
                                activity.adapter.items.add(flashcard)
                            } else {
                                // A move keeps the uid. Media is moved first, then the question
                                // row is reassigned to this stack, and the card is read back
                                // afterwards.
                                dbHelper.moveFlashcardMedia(uidFlashcard, uidFlashcard, activity.stackUid, newFilePositions, true)
                                dbHelper.moveQuestion(uidFlashcard, activity.stackUid)
                                val flashcard = dbHelper.getFlashcardByUid(uidFlashcard)!!
                                activity.adapter.items.add(flashcard)
                            }
                            // The adapter is notified once per pasted card.
                            activity.adapter.notifyDataSetChanged()
                            nextPos++
                        }

                        activity.linearLayoutNoFlashcards!!.visibility = View.GONE
                        activity.linearLayoutFooter.visibility = View.VISIBLE
                        activity.fab.show()
                        dbHelper.updateSetCount(activity.stackUid)
                        // After a move both stacks changed size, so the source stack's count is
                        // refreshed as well.
                        if (sourceStack != 0 && mode == 2)
                            dbHelper.updateSetCount(sourceStack)

                        val size = activity.adapter.itemCount
                        // Every adapter item, old or pasted, is renumbered 0 to size-1 in list
                        // order. lastScore holds the index, and updateQuestionPos is keyed by each
                        // item's correctCount. With 3 existing cards and 2 pasted, positions
                        // become 0 to 4.
                        for (i in 0..size - 1) {
                            val temp = activity.adapter.getItem(i)
                            activity.adapter.getItem(i)!!.lastScore = i
                            dbHelper.updateQuestionPos(temp!!.correctCount, i)
                        }
                        dbHelper.commitTransaction()
                        dbHelper.restoreSynchronous()
                        // The progress bar gets the new total only after a copy, because a move
                        // leaves the question count unchanged. It is also skipped while isFlagSet
                        // is true.
                        if (!activity.mainApplication!!.isFlagSet() && mode == 1)
                            activity.updateProgressBar(dbHelper.countQuestions())
                        val questionsInSet = dbHelper.countQuestionsInSet(activity.stackUid)
                        val stackName = dbHelper.getSetName(activity.stackUid)
                        // Example: 3 cards gives "3 " plus the plural postfix, 1 gives the
                        // singular string alone and 0 gives the none string.
                        val countText = if (questionsInSet > 1)
                            questionsInSet.toString() + " " + activity.getString(R.string.listview_flashcard_count_postfix)
                        else
                            activity.getString(if (questionsInSet == 1) R.string.listview_flashcard_count_one_postfix
                            else R.string.listview_flashcard_count_none_postfix)
                        activity.setupToolbar(stackName, countText)
                        activity.adapter.notifyDataSetChanged()
                        activity.flashcardsChanged = true

                        activity.clearClipboardPrefs()
                        activity.updatePasteViews()
                    }
                    R.id.button_cancel_paste -> {
                        // Cancel only empties the clipboard and refreshes the paste views, with no
                        // database change.
                        activity.clearClipboardPrefs()
                        activity.updatePasteViews()
                    }
                }
            }
            else -> {
                // Any other kind starts a quiz only for a non-empty stack, passing the stack uid
                // as STACK_UID. An empty stack shows an info dialog instead.
                val maxApps = MainApplication.instance.countQuestionsInSet(activity.stackUid)
                if (maxApps > 0) {
                    (activity.application as MainApplication).firebaseAnalytics.logEvent("study_start", Bundle().apply { putString("type", "stack") })
                    val quizIntent = Intent(activity, QuizActivity::class.java).putExtra("STACK_UID", activity.stackUid)
                    activity.startActivity(quizIntent)
                } else
                    NoticeDialogFragment.newInfoDialog(R.string.listview_stacks_empty_stack, R.string.listview_stacks_empty_stack_body)
                            .show(activity.supportFragmentManager, "DialogEmptyStack")
            }
        }
    }
}
