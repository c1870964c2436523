/*
 * Handles long presses on list rows. For flashcard rows (kind 0) it passes the row's "uid" to the
 * adapter callbacks as a removal. For folder or stack rows it opens or extends multi-selection in
 * `MainActivity`. Returning true consumes the press, so Android does not also run the click
 * listener.
 */
package app.editor.adapter

import android.os.Bundle
import android.view.View
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.MainActivity
import androidx.recyclerview.widget.RecyclerView

class DispatchLongClickListener(
    val kind: Int,
    val owner: RecyclerView.Adapter<*>,
    val holder: RecyclerView.ViewHolder,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        // 0: flashcard row, else: folder or stack row
        when (kind) {
            0 -> {
                val h = holder as FlashcardViewHolder
                val adapter = owner as FlashcardAdapter
                val b = h.root.tag as Bundle
                val isFolder = b.getInt("pos")
                val id = b.getInt("uid")
                // A "pos" of -1 leaves the press unhandled, so it falls through to return false.
                if (isFolder != -1) {
                    adapter.callbacks!!.onItemRemoved(id)
                    return true
                }
            }
            else -> {
                val adapter = owner as MixedListAdapter
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    val mainActivity = adapter.callbacks!! as MainActivity
                    // The first long press clears the paste clipboard and notice, then opens an
                    // action mode with `MainActivity` as its callback. The mode is stored before
                    // the row is selected, so later taps see selection mode.
                    if (mainActivity.actionMode == null) {
                        mainActivity.clearPasteClipboard(true)
                        mainActivity.updatePasteNotice()
                        mainActivity.actionMode =
                            mainActivity.startSupportActionMode(mainActivity)
                        mainActivity.adapter.toggleSelection(position)
                        mainActivity.actionMode!!
                            .setTitle(mainActivity.adapter.selectedCount.toString() + " " + mainActivity.getString(
                                R.string.selected))
                    } else {
                        // Once selection is active, a long press acts like a tap: it toggles the
                        // row and closes the mode when nothing is left selected.
                        mainActivity.adapter.toggleSelection(position)
                        if (mainActivity.adapter.selectedCount == 0) {
                            mainActivity.actionMode!!.finish()
                        } else mainActivity.actionMode!!
                            .setTitle(mainActivity.adapter.selectedCount.toString() + " " + mainActivity.getString(
                                R.string.selected))
                    }
                    return true
                }
            }
        }
        // False is returned when nothing was done, leaving the press to normal handling.
        return false
    }
}
