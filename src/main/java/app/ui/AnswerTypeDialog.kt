/*
 * Shows a bottom sheet of four media buttons, all wired to this fragment's onClick, which closes
 * the sheet and passes the choice to the hosting FlashcardEditorActivity. Picking an image or an
 * audio file starts a GET_CONTENT intent through the activity's launchers. The camera and the
 * recording first check their runtime permission. When recording is already allowed, the
 * activity's permission result handler is called directly with a result that reports the grant, so
 * the same handler runs as after the system dialog.
 */
package app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity

/**
 * The media picker of the flashcard editor: a gallery image, a camera photo (both cropped), an
 * audio file or an audio recording, for the side the editor's currentMediaMode names.
 */
class AnswerTypeDialog : BottomSheetDialogFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_media_layout, container, false)
        for (id in intArrayOf(R.id.button_media_image, R.id.button_media_camera, R.id.button_media_audio, R.id.button_media_record)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The sheet opens at the full height of its buttons.
        dialog?.setOnShowListener(ShowListener(1))
    }

    override fun onClick(v: View) {
        // A host other than FlashcardEditorActivity fails here with a ClassCastException.
        val activity = requireActivity() as FlashcardEditorActivity
        dismiss()
        when (v.id) {
            // Both pickers ask for openable content of one MIME family, images or audio.
            R.id.button_media_image -> activity.questionGalleryLauncher.launch(
                Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"))
            R.id.button_media_audio -> activity.audioLauncher.launch(
                Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("audio/*"))
            // With the camera permission granted, capture starts at once; otherwise it waits for
            // the system's answer under request code 3002.
            R.id.button_media_camera ->
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    activity.launchCameraCapture()
                } else {
                    activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 3002)
                }
            R.id.button_media_record ->
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    // Request code 3000 is used both here and in the request below, so the
                    // activity handles both cases alike.
                    activity.onRequestPermissionsResult(3000, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
                } else {
                    activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 3000)
                }
        }
    }
}
