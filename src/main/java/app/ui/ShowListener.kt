package app.ui

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.lernkartenapp.R

/**
 * Sizes a bottom sheet to the height of its content when the dialog is shown;
 * ownerType selects which bottom sheet is looked up.
 */
class ShowListener(val ownerType: Int) : DialogInterface.OnShowListener {

    @Suppress("UNCHECKED_CAST")
    override fun onShow(dialogInterface: DialogInterface) {
        when (ownerType) {
            0 -> with (dialogInterface as BottomSheetDialog) {
                val bottomSheet = findViewById<View>(R.id.bottom_sheet_audio_recorder)
                // Nothing happens when the sheet id is not in this dialog's layout.
                if (bottomSheet != null) {
                    behavior.peekHeight = bottomSheet.height
                    // Layout is requested two levels up so the containers around the sheet are
                    // laid out again with the new height.
                    bottomSheet.parent.parent.requestLayout()
                }
            }
            else -> with (dialogInterface as BottomSheetDialog) {
                val bottomSheet = findViewById<View>(R.id.bottom_sheet_media)
                if (bottomSheet != null) {
                    behavior.peekHeight = bottomSheet.height
                    bottomSheet.parent.parent.requestLayout()
                }
            }
        }
    }

}
