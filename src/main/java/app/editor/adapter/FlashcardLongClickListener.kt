/*
 * Starts or extends multi-selection of answer rows in `FlashcardEditorActivity` on a long press,
 * taking the activity from the view's context. The action mode title shows the size of the
 * adapter's `checkedPositions`.
 */
package app.editor.adapter

import android.view.View
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity

class FlashcardLongClickListener(
    val holder: McAnswerViewHolder,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        // This listener uses `adapterPosition`, and -1 means the holder has no current position,
        // so the press is not consumed.
        val position = holder.adapterPosition
        if (position != -1) {
            val context = view.context as FlashcardEditorActivity
            context.isEditMode()
            if (context.actionMode == null) {
                // The action mode is stored on the activity before toggling, so later long presses
                // take the else branch.
                context.actionMode = context.startSupportActionMode(context)
                val adapter = context.adapter
                adapter.toggleSelection(position)
                context.actionMode!!
                    .setTitle(adapter.checkedPositions!!.size().toString() + " " + context.getString(
                        R.string.selected))
            } else {
                val adapter = context.adapter
                adapter.toggleSelection(position)
                // Unselecting the last row closes the action mode; otherwise the title is updated
                // to the new count.
                if (adapter.checkedPositions!!.size() == 0) {
                    context.actionMode!!.finish()
                } else {
                    context.actionMode!!
                        .setTitle(adapter.checkedPositions!!.size()
                            .toString() + " " + context.getString(R.string.selected))
                }
            }
            return true
        }
        return false
    }
}
