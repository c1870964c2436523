/*
 * Routes the results of several activity-result launchers back into the flashcard editor, picking
 * a branch by the `which` index fixed at construction. The cropped-image and audio branches
 * register media through MainApplication at the next free position, then append it to the editor's
 * question or answer media list. The gallery and camera branches store nothing themselves: they
 * build a file target under the images_temp folder and launch the cropper through
 * activity.resultCrop. Another branch applies a study mode returned from a settings screen to the
 * multiple-choice adapter. Every branch reads or mutates editor state (currentMediaMode, stackUid,
 * flashcardUid, answerUid, adapters, recyclers), so that state must be set before the matching
 * launcher is started.
 */
package app.handlers

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.net.toFile

import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity

import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import androidx.appcompat.content.res.AppCompatResources
import app.flashcard.Answer
import app.flashcard.PlayableMedia
import app.ui2.LaunchOptions

import java.io.File

/**
 * Callback shared by all the editor's launchers; `which` selects the branch, and any value other
 * than 0 to 3 is handled as a camera capture whose result must be a Boolean.
 */
class FlashcardMediaResultHandler(
    val activity: FlashcardEditorActivity,
    val which: Int
) : ActivityResultCallback<Any?> {
    /**
     * The result is typed Any? because each launcher delivers a different type, and each branch
     * casts it with `as`, so a handler registered with an index that does not match its launcher
     * throws ClassCastException.
     */
    override fun onActivityResult(
        result: Any?
    ) {
        when (which) {
            // cropped image
            0 -> {
                // After this cast, Kotlin smart-casts result to CropResult for the rest of the
                // branch, which is why error and uriContent can be read without further casts.
                result as CropImageView.CropResult
                if (result.error == null) {
                    val uri = result.uriContent
                    if (uri != null) {
                        // toFile() accepts only file: scheme URIs and throws
                        // IllegalArgumentException for others; only the bare file name is kept, so
                        // the stored record refers to the file by name, not by full path.
                        val fileName = uri.toFile().name
                        // mode 3: the media belongs to the current answer
                        if (activity.currentMediaMode == 3) {
                            val mainApp = MainApplication.instance
                            // The position is computed per stack, card, answer and mode; the real
                            // answerUid is passed here because mode 3 media is counted separately
                            // for each answer.
                            val pos = MainApplication.instance.nextMediaPos(
                                activity.stackUid,
                                activity.flashcardUid,
                                activity.answerUid,
                                activity.currentMediaMode
                            )
                            // This first PlayableMedia has no uid yet; it is the record handed to
                            // insertTempMedia, which assigns one.
                            val media = PlayableMedia(
                                activity.stackUid,
                                activity.flashcardUid,
                                activity.answerUid,
                                activity.currentMediaMode,
                                pos,
                                3,
                                fileName
                            )
                            // insertTempMedia returns an Int uid, and 0 is taken as failure: in
                            // that case nothing is added to the list.
                            val mediaUid = MainApplication.instance
                                .insertTempMedia(media)
                            if (mediaUid != 0) {
                                // A second PlayableMedia is built with the returned uid and the
                                // same position and file name, so the adapter item matches the
                                // stored record and can be addressed by its id.
                                activity.adapterMediaAnswer.items.add(
                                    PlayableMedia(
                                        mediaUid,
                                        activity.stackUid,
                                        activity.flashcardUid,
                                        activity.answerUid,
                                        activity.currentMediaMode,
                                        pos,
                                        3,
                                        fileName
                                    )
                                )
                                // notifyDataSetChanged rebinds the whole list, and the recycler is
                                // then made visible so the list shows even if it was hidden before
                                // its first item.
                                activity.adapterMediaAnswer.notifyDataSetChanged()
                                activity.answerMediaRecycler!!.visibility =
                                    View.VISIBLE
                            }
                            // This icon swap sits outside the mediaUid check, so in mode 3 the
                            // add-answer button shows the check drawable even when the insert
                            // returned 0.
                            activity.addAnswerButton!!.setImageDrawable(
                                AppCompatResources.getDrawable(
                                    activity,
                                    R.drawable.check
                                )
                            )
                        } else {
                            val mainApp = MainApplication.instance
                            // Outside mode 3 the answer uid is passed as 0, so the position and
                            // record are tied to the flashcard and mode rather than to one answer.
                            val pos = MainApplication.instance.nextMediaPos(
                                activity.stackUid,
                                activity.flashcardUid,
                                0,
                                activity.currentMediaMode
                            )
                            val media = PlayableMedia(
                                activity.stackUid,
                                activity.flashcardUid,
                                0,
                                activity.currentMediaMode,
                                pos,
                                3,
                                fileName
                            )
                            val mediaUid = MainApplication.instance
                                .insertTempMedia(media)
                            // As in the answer branch, a uid of 0 leaves both media lists
                            // unchanged.
                            if (mediaUid != 0) {
                                val playableMedia = PlayableMedia(
                                    mediaUid,
                                    activity.stackUid,
                                    activity.flashcardUid,
                                    0,
                                    activity.currentMediaMode,
                                    pos,
                                    3,
                                    fileName
                                )
                                // mode 1: the media belongs to the question
                                if (activity.currentMediaMode == 1) {
                                    activity.adapterMediaQuestion.items.add(playableMedia)
                                    activity.adapterMediaQuestion.notifyDataSetChanged()
                                    activity.questionMediaRecycler!!.visibility =
                                        View.VISIBLE
                                } else {
                                    // Every mode other than 1 and 3 lands here, so its media goes
                                    // to the answer list.
                                    activity.adapterMediaAnswer.items.add(playableMedia)
                                    activity.adapterMediaAnswer.notifyDataSetChanged()
                                    activity.answerMediaRecycler!!.visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                } else {
                    result.error?.message
                }
            }

            // study mode returned from the settings screen
            1 -> {
                result as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    // If the returned intent or its extras are null, nothing changes; getInt
                    // returns 0 when the key is absent, so a result without the key sets studyMode
                    // to 0.
                    result.data?.extras?.let {
                        val mode = it.getInt("RETURNED_STUDY_MODE")
                        activity.studyMode = mode
                        // studyMode is updated on every OK result, but the adapter is reconfigured
                        // only when the returned mode differs from its current answerMode.
                        if (activity.adapter.answerMode != mode) {
                            // mode 5 allows only one correct answer: keep the first one marked
                            if (mode == 5) {
                                // The fold walks the answers in order, with acc meaning a correct
                                // answer has already been kept. Example with correct flags [false,
                                // true, true]: the first stays false, the second stays true and
                                // acc becomes true, the third is set to false; the result is true.
                                // The listener gets each answer's score. The cast throws if
                                // answers is not an ArrayList.
                                val hasTrueAnswer = (activity.adapter.answers as ArrayList<Answer>).fold(false) { acc, correct ->
                                    if (!acc && correct.correct) {
                                        correct.correct = true
                                        activity.adapter.listener?.setAnswerCorrect(
                                            correct.score,
                                            true
                                        )
                                        true
                                    } else {
                                        correct.correct = false
                                        activity.adapter.listener?.setAnswerCorrect(
                                            correct.score,
                                            false
                                        )
                                        acc
                                    }
                                }
                                // When no answer was correct, for example [false, false], the
                                // first answer is marked correct and the listener receives 0 here
                                // rather than that answer's score; an empty answers list makes
                                // answers[0] throw IndexOutOfBoundsException.
                                if (!hasTrueAnswer) {
                                    (activity.adapter.answers[0] as Answer).correct = true
                                    activity.adapter.listener?.setAnswerCorrect(0, true)
                                }
                            }
                            // studyMode equals mode at this point, and assigning the same adapter
                            // to the recycler again makes it rebind every row with the new answer
                            // mode.
                            activity.adapter.answerMode = activity.studyMode
                            activity.mcAnswersRecycler!!.adapter = activity.adapter
                        }
                    }
                }
            }

            // audio file picked
            2 -> {
                result as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let { data ->
                        activity.mediaPickerListener?.dismiss()
                        // Unlike the gallery branch, a missing URI is not skipped: the !! throws
                        // NullPointerException.
                        val uri = data.data!!
                        val mime = MimeTypeMap.getSingleton()
                        val mimeType = activity.contentResolver.getType(uri)
                        // The extension comes from the content resolver's MIME type; if the type
                        // is null or unknown, getExtensionFromMimeType returns null.
                        val type = mime.getExtensionFromMimeType(mimeType)
                        // The name is the current time in milliseconds plus the extension, so
                        // "audio/mpeg" gives "<millis>.mp3", and an unknown type gives "<millis>"
                        // with no extension.
                        val fileName = System.currentTimeMillis().toString() + (type?.let { ".$it" } ?: "")
                        if (activity.currentMediaMode == 3) {
                            val mainApp = MainApplication.instance
                            val pos = MainApplication.instance.nextMediaPos(
                                activity.stackUid,
                                activity.flashcardUid,
                                activity.answerUid,
                                activity.currentMediaMode
                            )
                            val audioMedia = PlayableMedia(
                                activity.stackUid,
                                activity.flashcardUid,
                                activity.answerUid,
                                activity.currentMediaMode,
                                pos,
                                2,
                                fileName
                            )
                            // saveMediaFromUri receives the activity, the record and the source
                            // URI and returns a uid, where 0 is treated as failure exactly as
                            // insertTempMedia's result is in the image branch.
                            val uid = MainApplication.instance
                                .saveMediaFromUri(activity, audioMedia, uri)
                            if (uid != 0) {
                                val playableMedia = PlayableMedia(
                                    uid,
                                    activity.stackUid,
                                    activity.flashcardUid,
                                    activity.answerUid,
                                    activity.currentMediaMode,
                                    pos,
                                    2,
                                    fileName
                                )
                                activity.adapterMediaAnswer.items.add(playableMedia)
                                // notifyItemInserted targets the index just appended: with two
                                // items, the add makes itemCount 3 and position 2 is announced.
                                activity.adapterMediaAnswer.notifyItemInserted(activity.adapterMediaAnswer.itemCount - 1)
                                activity.answerMediaRecycler!!.visibility =
                                    View.VISIBLE
                            }
                        } else {
                            val mainApp = MainApplication.instance
                            val pos = MainApplication.instance.nextMediaPos(
                                activity.stackUid,
                                activity.flashcardUid,
                                0,
                                activity.currentMediaMode
                            )

                            val audioMedia = PlayableMedia(
                                activity.stackUid,
                                activity.flashcardUid,
                                0,
                                activity.currentMediaMode,
                                pos,
                                2,
                                fileName
                            )
                            val uid = MainApplication.instance
                                .saveMediaFromUri(activity, audioMedia, uri)
                            if (uid != 0) {
                                val playableMedia = PlayableMedia(
                                    uid,
                                    activity.stackUid,
                                    activity.flashcardUid,
                                    0,
                                    activity.currentMediaMode,
                                    pos,
                                    2,
                                    fileName
                                )
                                // Question media (mode 1) goes to the question list, all other
                                // modes outside 3 to the answer list, mirroring the cropped-image
                                // branch.
                                if (activity.currentMediaMode == 1) {
                                    activity.adapterMediaQuestion.items.add(playableMedia)
                                    activity.adapterMediaQuestion.notifyItemInserted(activity.adapterMediaQuestion.itemCount - 1)
                                    activity.questionMediaRecycler!!.visibility =
                                        View.VISIBLE
                                } else {
                                    activity.adapterMediaAnswer.items.add(playableMedia)
                                    activity.adapterMediaAnswer.notifyItemInserted(activity.adapterMediaAnswer.itemCount - 1)
                                    activity.answerMediaRecycler!!.visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                        // The analytics event is logged for every OK result with data, whether or
                        // not the audio was stored with a non-zero uid.
                        val analytics = (activity.application as MainApplication).firebaseAnalytics
                        val params = Bundle()
                        params.putString("media_type", "audio_select")
                        analytics.logEvent("media_added_to_flashcard", params)
                    }
                }
            }

            // image picked from the gallery, passed on to the cropper
            3 -> {
                result as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let { data ->
                        activity.mediaPickerListener?.dismiss()
                        val uri = data.data
                        // A null URI skips the branch; the picker has already been dismissed by
                        // then.
                        uri?.let {
                            val mime = MimeTypeMap.getSingleton()
                            val mimeType = activity.contentResolver.getType(it)
                            val type = mime.getExtensionFromMimeType(mimeType)
                            // When no extension can be derived from the MIME type, the cropper is
                            // not launched and the pick has no effect.
                            if (type != null) {
                                // Cropped images are written under
                                // filesDir/flashcard_images/images_temp; mkdirs creates any
                                // missing parent folders.
                                var root =
                                    activity.filesDir.toString() +
                                            File.separator +
                                            "flashcard_images" +
                                            File.separator +
                                            "images_temp"
                                val file = File(root)
                                if (!file.exists()) {
                                    file.mkdirs()
                                }
                                // The timestamp name keeps the source extension, for example
                                // "<millis>.png" for "image/png".
                                val fileName =
                                    System.currentTimeMillis().toString() + "." + type
                                // A file: URI is used for the output target; toFile() in the
                                // cropped-image branch accepts only that scheme.
                                val uCrop: Uri = Uri.fromFile(File(file, fileName))
                                val compressFormat = Bitmap.CompressFormat.JPEG
                                // The output is always encoded as JPEG at quality 80 with
                                // guidelines on, whatever extension fileName carries.
                                val uCropOptions = CropImageOptions(guidelines = CropImageView.Guidelines.ON, customOutputUri = uCrop, outputCompressFormat = compressFormat, outputCompressQuality = 80)
                                val uCropContract = CropImageContractOptions(it, uCropOptions)
                                // The picked URI is the crop source and the new file in
                                // images_temp is the crop target.
                                activity.resultCrop.launch(
                                    uCropContract,
                                    LaunchOptions.forActivity(activity)
                                )
                            }
                        }
                    }
                }
            }

            // photo taken with the camera, passed on to the cropper
            else -> {
                // In this branch the result is the camera's Boolean success flag; false does
                // nothing and leaves the picker open.
                val success = result as Boolean
                if (success) {
                    activity.mediaPickerListener?.dismiss()
                    val path = activity.filesDir.absolutePath +
                            File.separator +
                            "capture_camera_temp_image.jpg"
                    // The capture is read from this fixed path in filesDir, and nothing happens if
                    // the file does not exist.
                    val f = File(path)
                    if (f.exists()) {
                        val uri = Uri.fromFile(f)
                        val mime = MimeTypeMap.getSingleton()
                        val mimeType = activity.contentResolver.getType(uri)
                        val type = mime.getExtensionFromMimeType(mimeType)
                        val root =
                            activity.filesDir.toString() +
                                    File.separator +
                                    "flashcard_images" +
                                    File.separator +
                                    "images_temp"
                        val file = File(root)
                        if (!file.exists()) {
                            file.mkdirs()
                        }
                        // If no extension can be derived from the capture's type, "jpg" is used,
                        // so unlike the gallery branch the cropper is always launched.
                        val fileName = System.currentTimeMillis().toString() + "." + (type ?: "jpg")
                        val uCrop: Uri = Uri.fromFile(File(file, fileName))
                        val compressFormat = Bitmap.CompressFormat.JPEG
                        val uCropOptions = CropImageOptions(guidelines = CropImageView.Guidelines.ON, customOutputUri = uCrop, outputCompressFormat = compressFormat, outputCompressQuality = 80)
                        // The captured file's URI is the crop source; the crop options match the
                        // gallery branch's.
                        val uCropContract = CropImageContractOptions(uri, uCropOptions)
                        activity.resultCrop.launch(
                            uCropContract,
                            LaunchOptions.forActivity(activity)
                        )
                    }
                }
            }
        }
    }
}
