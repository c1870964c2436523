/*
 * Routes a click to one of four actions chosen by `kind`, casting `target` and `owner` to the
 * types that action needs. Kind 0 reads a Bundle tag from a flashcard row and passes its values to
 * the `FlashcardAdapter` callbacks. Kind 1 handles a tap on a folder or stack row in
 * `MainActivity`: during selection it toggles the row, and otherwise it opens the stack editor or
 * moves into the folder. Kind 2 reads ids and types from a row button's view tags to start a quiz,
 * open settings or flip the mark. Any other kind removes a media item in
 * `FlashcardEditorActivity`.
 */
package app.editor.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity
import com.lorvinor.lernkartenapp.activities.MainActivity
import com.lorvinor.lernkartenapp.activities.QuizActivity
import com.lorvinor.lernkartenapp.activities.StackEditorActivity
import com.lorvinor.lernkartenapp.activities.StackSettingsActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.content.res.AppCompatResources
import app.ui.NoticeDialogFragment
import app.flashcard.Folder
import app.flashcard.Deck as Stack
import androidx.core.app.ActivityOptionsCompat

/**
 * The roles of `target` and `owner` depend on `kind`: for 0 and 1 `target` is the view holder and
 * `owner` the adapter; for 2 `target` is a Context and `owner` a `MixedListAdapter`; for any other
 * kind `target` is the `MediaAdapter` and `owner` the `MediaViewHolder`. A wrong pairing fails
 * with ClassCastException at the first cast.
 */
class DispatchClickListener(
    val target: Any,
    val kind: Int,
    val owner: Any,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // 0: flashcard row, 1: folder or stack row, 2: buttons of a folder or stack row, else: media item
        when (kind) {
            0 -> {
                val holder = target as FlashcardViewHolder
                val adapter = owner as FlashcardAdapter
                // The row's root tag must be a Bundle. `Bundle.getInt` returns 0 for a missing
                // key, so a missing "pos" counts as 0 and is not skipped.
                val b = holder.root.tag as Bundle
                val isFolder = b.getInt("pos")
                val newPos = holder.bindingAdapterPosition
                val id = b.getInt("uid")
                // A stored "pos" of -1 means nothing is forwarded. For example, with "pos" 3 and
                // the holder now at 5, the call is `onItemRangeMoved(3, 5, uid)`.
                if (isFolder != -1)
                    adapter.callbacks!!.onItemRangeMoved(isFolder, newPos, id)
            }
            1 -> {
                val holder = target as RecyclerView.ViewHolder
                val adapter = owner as MixedListAdapter
                val position = holder.bindingAdapterPosition
                // `bindingAdapterPosition` is -1 when the holder is no longer bound to a position,
                // so stale taps are ignored.
                if (position != -1) {
                    val mainActivity = adapter.callbacks!! as MainActivity
                    // While an action mode is open, a tap only changes the selection and never
                    // navigates.
                    if (mainActivity.actionMode != null) {
                        mainActivity.adapter.toggleSelection(position)
                        // Removing the last selected row closes the action mode. Otherwise the
                        // title shows the count, such as "2 " followed by the selected string.
                        if (mainActivity.adapter.selectedCount == 0) {
                            mainActivity.actionMode!!.finish()
                        } else mainActivity.actionMode!!
                            .setTitle(mainActivity.adapter.selectedCount.toString() + " " + mainActivity.getString(
                                R.string.selected))
                    } else {
                        // View type 1 is a stack row; every other type is cast to Folder.
                        if (mainActivity.adapter.getItemViewType(position) == 1) {
                            val stack = mainActivity.adapter.getItem(position) as Stack
                            val intent = Intent(mainActivity, StackEditorActivity::class.java)
                                .putExtra("STACK_UID", stack.cardCount)
                                .putExtra("FOLDER_UID", stack.progress)
                            // The editor is started through the activity's result launcher with
                            // custom enter and leave animations, so `MainActivity` receives its
                            // result.
                            mainActivity.resultStackEditorActivity.launch(intent, ActivityOptionsCompat.makeCustomAnimation(mainActivity, R.anim.animation_enter, R.anim.animation_leave))
                        } else {
                            mainActivity.search.clearFocus()
                            val folder = mainActivity.adapter.getItem(position) as Folder
                            // The current uid must move into the parent slot before it is
                            // replaced; swapping these two lines would lose the folder being left.
                            mainActivity.currentParentFolderUid = mainActivity.currentFolderUid
                            mainActivity.currentFolderUid = folder.uid
                            val size = folder.flashcardCount
                            // Subtitle example: 5 cards gives "5 " plus the plural postfix, 1
                            // gives the one-card postfix alone, and 0 gives the none postfix.
                            val text =
                                if (size > 1) size.toString() + " " + mainActivity.getString(R.string.listview_flashcard_count_postfix) else if (size == 1) mainActivity.getString(
                                    R.string.listview_flashcard_count_one_postfix) else mainActivity.getString(R.string.listview_flashcard_count_none_postfix)
                            mainActivity.setupToolbar(folder.name, text)
                            if (size == 0) mainActivity.fab.hide() else mainActivity.fab.show()
                            // The refresh runs after the uids change, so the list is loaded for
                            // the folder just entered.
                            mainActivity.refreshFolderStackList()
                            mainActivity.updatePasteNotice()
                        }
                    }
                }
            }
            2 -> {
                // The Context is later cast to FragmentActivity to show the dialog and to Activity
                // to start the quiz.
                val context = target as Context
                val adapter = owner as MixedListAdapter
                when (view.id) {
                    R.id.image_button_start_quiz_folder, R.id.image_button_start_quiz_stack -> {
                        // The id tag can be of any type; it is converted with
                        // `toString().toInt()`, which throws NumberFormatException if the text is
                        // not numeric.
                        val id = view.getTag(R.id.stack_folder_flashcard_id).toString()
                            .toInt()
                        // Type 1 means a stack, which counts its questions; any other type is a
                        // folder, which counts flashcards recursively.
                        val type = view.getTag(R.id.stack_folder_type) as Int
                        val size =
                            if (type == 1) MainApplication.instance.countQuestionsInSet(
                                id) else MainApplication.instance.countFlashcardsRecursive(
                                id)
                        // An empty stack or folder shows an info dialog tagged "DialogEmptyStack",
                        // and no quiz starts.
                        if (size == 0) {
                            NoticeDialogFragment.newInfoDialog(
                                if (type == 1) R.string.listview_stacks_empty_stack else R.string.listview_folders_empty_folder,
                                if (type == 1) R.string.listview_stacks_empty_stack_body else R.string.listview_folders_empty_folder_body)
                                .show((context as FragmentActivity).supportFragmentManager,
                                    "DialogEmptyStack")
                            return
                        }
                        // The "quiz_started" flag in the private "prefs" file is written only
                        // while it is still false, so repeat starts skip the edit.
                        if (!context.getSharedPreferences("prefs",
                                Context.MODE_PRIVATE).getBoolean("quiz_started", false)
                        ) context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                            .putBoolean("quiz_started", true).apply()
                        // For a stack, the code logs "study_start" with type "stack" and starts
                        // QuizActivity with STACK_UID. The return stops the folder path below from
                        // also running.
                        if (type == 1) {
                            (context.applicationContext as MainApplication).firebaseAnalytics.logEvent(
                                "study_start",
                                Bundle().apply { putString("type", "stack") }
                            )
                            (context as Activity).startActivity(
                                Intent(context,
                                    QuizActivity::class.java).putExtra(
                                    "STACK_UID", id))
                            return
                        }
                        (context.applicationContext as MainApplication).firebaseAnalytics.logEvent(
                            "study_start",
                            Bundle().apply { putString("type", "folder") }
                        )
                        (context as Activity).startActivity(Intent(context,
                            QuizActivity::class.java).putExtra("FOLDER_UID", id))
                    }
                    // Both settings buttons open the same activity; `type` decides whether the id
                    // goes under STACK_UID or FOLDER_UID.
                    R.id.image_button_folder_settings, R.id.image_button_stack_settings -> {
                        val id = view.getTag(R.id.stack_folder_flashcard_id).toString()
                            .toInt()
                        val type = view.getTag(R.id.stack_folder_type) as Int
                        context.startActivity(
                            if (type == 1) Intent(context,
                                StackSettingsActivity::class.java).putExtra("STACK_UID", id)
                            else Intent(context,
                                StackSettingsActivity::class.java).putExtra("FOLDER_UID", id)
                        )
                    }
                    R.id.image_button_folder_favorite, R.id.image_button_stack_favorite -> {
                        val id = view.getTag(R.id.stack_folder_flashcard_id).toString()
                            .toInt()
                        val type = view.getTag(R.id.stack_folder_type) as Int
                        // The position tag must still index `adapter.items`, and the item there
                        // must match `type` for the cast below.
                        val pos = view.getTag(R.id.stack_folder_flashcard_position) as Int
                        val favorite = view.getTag(R.id.stack_folder_flashcard_favorite) as Int
                        val list = adapter.items
                        // A favorite tag of 1 means the item is marked now, so this branch clears
                        // it: border icon, persisted mark set to false, in-memory field set to 0.
                        // The else branch does the reverse. Stacks keep the mark in `level` and
                        // folders in `mark`.
                        if (favorite == 1) {
                            (view as ImageView).setImageDrawable(
                                AppCompatResources.getDrawable(context,
                                    R.drawable.ic_baseline_star_border_24))
                            if (type == 1) {
                                MainApplication.instance.setSetMark(id, false)
                                val stack = list[pos] as Stack
                                stack.level = 0
                            } else {
                                MainApplication.instance.setFolderMark(id, false)
                                val folder = list[pos] as Folder
                                folder.mark = 0
                            }
                        } else {
                            (view as ImageView).setImageDrawable(
                                AppCompatResources.getDrawable(context,
                                    R.drawable.ic_baseline_star_rate_24))
                            if (type == 1) {
                                MainApplication.instance.setSetMark(id, true)
                                val stack = list[pos] as Stack
                                stack.level = 1
                            } else {
                                MainApplication.instance.setFolderMark(id, true)
                                val folder = list[pos] as Folder
                                folder.mark = 1
                            }
                        }
                        // The row is refreshed after the in-memory item changes, so it is redrawn
                        // with the new state.
                        adapter.refreshItem(pos)
                    }
                }
            }
            else -> {
                val adapter = target as MediaAdapter
                val holder = owner as MediaViewHolder
                val tag = view.tag
                // The view tag must be a HashMap holding non-null Int values under "id" and
                // "mode"; any other tag makes the click do nothing.
                if (tag is HashMap<*, *>) {
                    if (tag.containsKey("id") && tag.containsKey("mode")) {
                        val id = tag["id"] as Int?
                        val mode = tag["mode"] as Int?
                        if (id != null && mode != null) {
                            val callbacks = adapter.callbacks!!
                            val position = holder.bindingAdapterPosition
                            val activity = callbacks as FlashcardEditorActivity
                            // mode 1: question media, 2: answer media, 3: answer media that is only marked by id
                            when (mode) {
                                // Mode 1 deletes the media record, removes the row from the
                                // question list and notifies the adapter. When the list empties,
                                // the question media container is hidden.
                                1 -> {
                                    MainApplication.instance.deleteMedia(id)
                                    activity.adapterMediaQuestion.removeItem(position)
                                    activity.adapterMediaQuestion.notifyItemRemoved(position)
                                    if (activity.adapterMediaQuestion.itemCount == 0) {
                                        activity.mediaQuestionContainer!!.visibility = View.GONE
                                    }
                                }
                                2 -> {
                                    MainApplication.instance.deleteMedia(id)
                                    activity.adapterMediaAnswer.removeItem(position)
                                    activity.adapterMediaAnswer.notifyItemRemoved(position)
                                    if (activity.adapterMediaAnswer.itemCount == 0) {
                                        activity.mediaAnswerContainer!!.visibility = View.GONE
                                    }
                                }
                                // Unlike mode 2, this mode does not call `deleteMedia`; it records
                                // the id in `pendingMediaDeletions` (skipped if that map is null)
                                // and removes the row. Modes other than 1 to 3 do nothing.
                                3 -> {
                                    activity.pendingMediaDeletions?.put(id, true)
                                    activity.adapterMediaAnswer.removeItem(position)
                                    activity.adapterMediaAnswer.notifyItemRemoved(position)
                                    if (activity.adapterMediaAnswer.itemCount == 0) {
                                        activity.mediaAnswerContainer!!.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
