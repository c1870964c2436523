/*
 * Lets the user create a flashcard (FLASHCARD_UID 0) or edit an existing one, with a question and
 * either a single answer or a list of multiple-choice answers, each of which can carry media. On a
 * fresh start it empties mc_answers_temp and the temporary media through clearTempMedia. It then
 * copies the card's media folder and media rows (as is_temp 1) and its multiple-choice answers
 * into those temporary places, and the adapters, dialogs and result handlers work on these copies.
 * Saving validates the input, then in one transaction writes the card, rebuilds its answers from
 * the temporary rows, hands the media to replaceFlashcardMedia and updates the set count, and
 * returns the card's uid and list positions to the caller. State that is not in the database
 * survives recreation through the saved-state bundle, and htmlToMarkup turns a field's HTML into
 * the markup that is stored.
 */
package com.lorvinor.lernkartenapp.activities

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.SparseIntArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast

import app.handlers.BackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.chrisbanes.photoview.PhotoView
import androidx.activity.result.contract.ActivityResultContracts
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorvinor.lernkartenapp.EditTextSelectable
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.TextProgressBar
import com.lorvinor.lernkartenapp.recyclerview.CustomWrapContentLinearLayoutManager

import app.editor.adapter.EditorHost
import app.editor.adapter.MediaEditorHost
import analytics.BundleBuilder
import app.editor.adapter.McAnswerAdapter
import app.editor.adapter.MediaAdapter
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.canhub.cropper.CropImageContractOptions
import dialogs.DialogFactory
import com.google.android.material.snackbar.Snackbar
import org.apache.commons.io.FileUtils
import app.flashcard.Answer
import app.flashcard.PlayableMedia
import app.flashcard.QuestionSet
import androidx.appcompat.content.res.AppCompatResources
import app.handlers.BaseToolbarActivity
import app.handlers.FlashcardEditorClickListener
import app.handlers.FlashcardEditorRefresher
import app.handlers.FlashcardMediaResultHandler
import app.ui2.LaunchOptions
import app.ui.listeners.FocusChangeListener
import androidx.preference.PreferenceManager
import recycler.BaseViewHolder
import androidx.recyclerview.widget.ItemTouchHelper as DragHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.appcompat.view.ActionMode as SelectionMode
import androidx.appcompat.view.ActionMode.Callback as SelectionModeCallback
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager
import touch.ItemTouchCallback as DragCallback
import touch.OnStartDragListener
import app.ui.AnswerTypeDialog
import app.ui.AudioRecorderSheet
import app.ui.RecordingResultListener
import app.ui.ColorPickerDialogFragment
import app.ui.ColorSelectionListener
import app.ui.NoticeDialogFragment
import app.ui.NoticeDialogListener
import app.ui.ParcelableIntArray
import app.ui.SelectedItemsState

import java.io.File
import java.io.IOException
import java.util.regex.Pattern

/**
 * Activity to add or edit a flashcard in the stack and set settings for it.
 */
class FlashcardEditorActivity() : BaseToolbarActivity(), NoticeDialogListener,
    OnStartDragListener, EditorHost, MediaEditorHost, SelectionModeCallback,
    RecordingResultListener, ColorSelectionListener {
    /**
     * Drag helper of the question media list; onStartDrag uses it for rows tagged 1. It is only
     * created in onCreate.
     */
    var questionMediaTouchHelper: DragHelper? = null

    /**
     * Drag helper of the answer media list, used by onStartDrag for rows tagged 2.
     */
    var answerMediaTouchHelper: DragHelper? = null

    /**
     * Answers handed to McAnswerAdapter; they are only loaded when the answer type resolves to
     * multiple choice, otherwise the list stays empty.
     */
    private lateinit var mcAnswerList: ArrayList<Answer>

    /**
     * Set only while the multiple-choice selection bar is open; onSaveInstanceState stores whether
     * it is set, so onCreate can open the bar again with the same selection.
     */
    @JvmField
    var actionMode: SelectionMode? = null

    var mediaPickerListener: AnswerTypeDialog? = null

    /**
     * Recorder sheet shown under the tag "my_frag"; after recreation onCreate finds it by that tag
     * and makes this activity its listener again, so a finished recording still reaches
     * onRecordingFinished.
     */
    var mediaPickerFragment: AudioRecorderSheet? = null
        private set

    var questionMediaList: ArrayList<PlayableMedia?>? = ArrayList<PlayableMedia?>()
        private set
    var answerMediaList: ArrayList<PlayableMedia?>? = ArrayList<PlayableMedia?>()
        private set

    /**
     * One listener instance serves both text fields.
     */
    private val focusChangeListener = FocusChangeListener(2, this)
    private val addAnswerClickListener = FlashcardEditorClickListener(this, 0)
    /**
     * Attached to all six formatting buttons in onCreate.
     */
    private val styleClickListener = FlashcardEditorClickListener(this, 1)
    lateinit var fullscreenImageContainer: FrameLayout
    lateinit var fullscreenImage: PhotoView
    /**
     * Registered in onCreate together with the other launchers, before the activity starts, as
     * AndroidX requires; registering later, from a click, would throw.
     */
    lateinit var questionGalleryLauncher: ActivityResultLauncher<Intent>
    private lateinit var answerGalleryLauncher: ActivityResultLauncher<Intent>
    private lateinit var videoLauncher: ActivityResultLauncher<Intent>
    /**
     * Launched by launchCameraCapture with the FileProvider URI of the capture file; the Boolean
     * result goes to FlashcardMediaResultHandler with index 4.
     */
    private lateinit var resultCaptureImage: ActivityResultLauncher<Uri>
    lateinit var audioLauncher: ActivityResultLauncher<Intent>
    lateinit var resultCrop: ActivityResultLauncher<CropImageContractOptions>
    lateinit var resultFlashcardSettingsActivity: ActivityResultLauncher<Intent>
    lateinit var editTextQuestion: EditTextSelectable

    lateinit var editTextAnswer: EditTextSelectable

    lateinit var answerBox: LinearLayout

    /**
     * Read from preferences in onCreate; when it is set and the remembered mode is 2, a new card
     * starts in study mode 2.
     */
    var useLastMode = false

    /**
     * Defaults to 1 when the preference is missing; saving a new card writes its study mode back
     * under the same key.
     */
    var lastMode = 1

    @JvmField
    var stackUid = 0
    /**
     * 0 means a new card and sets editMode to 1; any other value is the uid of the card being
     * edited.
     */
    @JvmField
    var flashcardUid = 0

    /**
     * uid of the multiple-choice answer open in the answer field, 0 when none; it is used as the
     * answer uid whenever media of that answer are queried, recorded or discarded.
     */
    @JvmField
    var answerUid: Int = 0

    /**
     * Adapter position of the answer being edited, -1 when none; onCreate hands it back to the
     * adapter after recreation.
     */
    @JvmField
    var answerPos: Int = 0

    /**
     * 0 means not yet known. onCreate fills it from the bundle, the lastMode preset, the loaded
     * card's score, or 1 for a new card. The values 1 to 5 get names in the save analytics event.
     */
    @JvmField
    var studyMode = 0

    /**
     * -1 when the caller passes no position; it is returned unchanged in the result intent.
     */
    private var flashcardPos = 0

    private var flashcardPosSearch = 0

    /**
     * 1 for a new card, 2 for editing; fixed in onCreate from flashcardUid.
     */
    var editMode = 0
    /**
     * Answer type the card starts with: 2 when the loaded card's score counts as multiple choice,
     * otherwise 1.
     */
    var defaultAnswerType = 0

    /**
     * 0 means no explicit choice, and then defaultAnswerType decides. onCreate and save both treat
     * "2, or 0 with defaultAnswerType 2" as multiple choice. Removing the last answer sets it to
     * 1.
     */
    @JvmField
    var answerTypeSelected: Int = 0

    /**
     * Side new media belong to. onRecordingFinished sends mode 1 to the question list and every
     * other mode to the answer list, and ties the media to answerUid only for mode 3.
     */
    @JvmField
    var currentMediaMode: Int = 0

    /**
     * Range to color. When selectedEditText is already set, applyColorToSelection reuses these
     * values instead of reading the field's selection, so they must already be ordered with start
     * before end.
     */
    var selectionStart = 0
    var selectionEnd = 0
    /**
     * Saved and restored across recreation, and cleared when an answer edit ends.
     */
    var markedAsRemoved: SelectedItemsState? = SelectedItemsState()
        private set

    /**
     * Set from the fields' focus at the end of onCreate; applyColorToSelection uses these flags to
     * choose a field when none is stored.
     */
    var questionFocused = false

    var answerFocused = false

    /**
     * True while an existing multiple-choice answer is loaded into the answer field. It decides
     * whether onCreate shows that answer's media and whether isEditMode has anything to undo.
     */
    @JvmField
    var isEditAnswer: Boolean = false
    /**
     * Only loaded in edit mode; its score sets the default answer type and, when none is known
     * yet, the study mode.
     */
    private var loadedFlashcard: QuestionSet? = null

    var app: MainApplication? = null

    /**
     * Field the next color is applied to. When it is null, applyColorToSelection picks one from
     * the focus flags and reads its selection.
     */
    var selectedEditText: EditTextSelectable? = null
    private var insertMediaQuestionButton: ImageButton? = null
    private var insertMediaAnswerButton: ImageButton? = null
    var addAnswerButton: ImageButton? = null
        private set
    var mcAnswersRecycler: RecyclerView? = null
        private set
    var questionMediaRecycler: RecyclerView? = null
        private set
    var answerMediaRecycler: RecyclerView? = null
        private set

    lateinit var adapter: McAnswerAdapter

    lateinit var adapterMediaQuestion: MediaAdapter
        private set
    lateinit var adapterMediaAnswer: MediaAdapter
        private set

    /**
     * Drag helper of the multiple-choice answers, used for rows tagged 0.
     */
    private var mcAnswerTouchHelper: DragHelper? = null

    /**
     * Media the edited answer had when its edit began. Leaving the edit keeps these rows and
     * deletes the answer's other temporary media.
     */
    @JvmField
    var originalAnswerMedia: ArrayList<PlayableMedia>? = ArrayList<PlayableMedia>()
    /**
     * Maps a media _id to the pos it had when the edit began; leaving the edit writes these
     * positions back.
     */
    @JvmField
    var originalAnswerSort: SparseIntArray? = SparseIntArray()

    /**
     * Writes only to the temporary table. The row is matched by a uid equal to the answer's
     * position field, and is_correct is stored as "1" or "0". The Answer object itself is not
     * changed here.
     */
    override fun setAnswerCorrect(answer: Int, correct: Boolean) {
        val answerObject: Answer = adapter.getAnswer(answer)!!
        val db = MainApplication.instance
        val b1: Int = answerObject.position
        val statement = db.database!!.compileStatement("UPDATE mc_answers_temp SET is_correct = ? WHERE uid = ?")
        statement.bindString(1, if (correct) "1" else "0")
        statement.bindString(2, b1.toString())
        statement.executeUpdateDelete()
        statement.close()
    }

    /**
     * Renumbers the answers by list order. Each Answer gets its index as score, and the temporary
     * row matched by its position field gets the same index as pos. After the middle one of three
     * answers is removed, the two that remain get 0 and 1.
     */
    fun updateAnswerPositions() {
        val count: Int = adapter.getCount()
        for (i in 0..<count) {
            val answerObject: Answer = adapter.getAnswer(i)!!
            val answer: Answer = adapter.getAnswer(i)!!
            answer.score = i

            MainApplication.instance.updateTempAnswerPos(answerObject.position, i)
        }
    }

    /**
     * Creates the one capture file in internal storage under a fixed name. A file left from an
     * earlier capture is deleted first, so each capture starts from an empty file and replaces the
     * last one.
     */
    @Throws(IOException::class)
    private fun createCaptureImageFile(): File {
        val file: File = File(this.filesDir.absolutePath + File.separator + "capture_camera_temp_image.jpg")

        if (file.exists()) {
            file.delete()
        }

        file.createNewFile()

        return file
    }

    fun launchCameraCapture() {
        val takePictureIntent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Continues only when some app can handle the capture intent; otherwise nothing happens
        // and no message is shown.
        if (takePictureIntent.resolveActivity(this.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = this.createCaptureImageFile()
            } catch (ex: IOException) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                Toast.makeText(this, ex.localizedMessage ?: ex.toString(), Toast.LENGTH_SHORT).show()
            }
            if (photoFile != null) {
                // The camera app receives a content URI from the FileProvider with the authority
                // "<package name>.provider" instead of a file path; getUriForFile throws if no
                // provider with that authority covers the file.
                val photoUri: Uri =
                    FileProvider.getUriForFile(this, this.packageName + ".provider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                resultCaptureImage.launch(photoUri, LaunchOptions.forActivity(this))
            }
        }
    }

    // Leaves the answer edit mode and restores the media of the edited answer.
    fun isEditMode(): Boolean {
        // Returns false without doing anything unless an answer is open; onCreateActionMode calls
        // it so that an answer edit is closed before answers are selected.
        if (this.isEditAnswer) {
            addAnswerButton!!.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.playlist_plus))
            val db = MainApplication.instance
            // Joins the ids of the original media with commas, so ids 4 and 9 give "4,9"; with no
            // original media the string stays empty.
            var originalAnswerMediaIds = ""

            val originalMedia = originalAnswerMedia
            if (originalMedia != null) {
                var i: Int = 0
                for (item: PlayableMedia in originalMedia) {
                    originalAnswerMediaIds =
                        if (i == 0) item.id.toString() else originalAnswerMediaIds + "," + item.id
                    i++
                }
            }

            val mediaDirectory: File = File(db.context.filesDir.toString() + File.separator + "flashcard_images" +
                File.separator + "images_temp"
            )
            // The temporary folder is created when it is missing; the cleanup is skipped when it
            // cannot be created.
            if (mediaDirectory.exists() || mediaDirectory.mkdirs()) {
                val s2 = db.database!!
                // Finds this answer's temporary media of mode 3 that are not transferred and were
                // added during the edit. The NOT IN clause keeps the original rows and is left out
                // when there were none; in that case every such row of the answer is removed. Each
                // match loses both its file and its row.
                val cursor: Cursor? = s2.rawQuery(
                    "SELECT _id, filename FROM media WHERE id_set = " + this.stackUid +
                        " AND uid_flashcard = " + this.flashcardUid +
                        " AND uid_mc_answer = " + answerUid + (if (originalAnswerMediaIds.isNotEmpty()) " AND _id NOT IN (" +
                        originalAnswerMediaIds + ")" else "") +
                        " AND mode = 3 AND is_temp = 1 AND transfer = 0", null
                )

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            val filename: String = cursor.getString(1)
                            val file: File = File(mediaDirectory, filename)
                            file.delete()

                            val s3 = db.database!!
                            val statement = s3.compileStatement("DELETE FROM media WHERE _id = ?")
                            statement.bindString(1, cursor.getString(0))
                            statement.execute()
                            statement.close()
                        } while (cursor.moveToNext())
                    }

                    cursor.close()
                }
            }

            // Writes back the pos that each original media row had, which undoes any reordering
            // made during the edit; rows with transfer set are not changed.
            val sort = originalAnswerSort
            if (sort != null) {
                for (i in 0..<sort.size()) {
                    val id: Int = sort.keyAt(i)
                    val pos: Int = sort.valueAt(i)

                    val s2 = MainApplication.instance.database!!
                    val statement = s2.compileStatement("UPDATE media SET pos = ? WHERE _id = ? AND transfer = 0")
                    statement.bindString(1, pos.toString())
                    statement.bindString(2, id.toString())
                    statement.executeUpdateDelete()
                    statement.close()
                }
            }

            // Resets to the "no answer open" values, uid 0 and position -1, which onCreate checks
            // against.
            this.answerUid = 0
            this.answerPos = -1
            this.originalAnswerMedia?.clear()
            this.originalAnswerSort?.clear()
            this.markedAsRemoved?.clear()
            this.isEditAnswer = false

            // Clears the answer selection and redraws, then reloads the answer media list so that
            // it no longer shows the edited answer's media.
            adapter.selectedItems!!.clear()
            adapter.refresh()

            this.adapterMediaAnswer.reload()

            // The answer field becomes an empty input for one more answer and gets focus with the
            // keyboard shown.
            answerMediaRecycler!!.visibility = View.GONE
            editTextAnswer.setText("")
            editTextAnswer.hint = this.getString(R.string.flashcard_editor_additional_answer)
            editTextAnswer.requestFocus()

            this.window.setSoftInputMode(5)

            val inputManager: InputMethodManager = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(editTextAnswer, 1)
            return true
        }

        return false
    }

    private val questionPlainText: String
        get() {
            // Removes the keyboard's composing spans before the text is read, so they are not
            // carried into the result.
            editTextQuestion.clearComposingText()
            return editTextQuestion.getText().toString()
        }

    private val questionHtml: String
        get() {
            editTextQuestion.clearComposingText()
            // Spans become HTML through Html.toHtml and then the stored markup through
            // htmlToMarkup, the same path the single answer takes on save.
            val html: String = Html.toHtml(editTextQuestion.getText(), 0)
            return htmlToMarkup(html)
        }

    /**
     * Picking a color in the dialog applies it at once.
     */
    override fun onColorPicked(fragment: ColorPickerDialogFragment) = applyColorToSelection(fragment)

    /**
     * Colors the chosen range of the question or answer field and records the color as a recent
     * preset. The color is read from the color picker's stored preference "FlashcardColorPicker",
     * and falls back to the theme's default picker color.
     */
    fun applyColorToSelection(dialog: ColorPickerDialogFragment) {
        val defaultColor: Int = resources.getColor(R.color.color_picker_default_color, theme)
        val colorPicked: Int = ColorPickerPreferenceManager.getInstance(this).getColor("FlashcardColorPicker", defaultColor)

        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        var preset1: Int = prefs.getInt("ColorPickerSettingsPreset1", 0)
        var preset2: Int = prefs.getInt("ColorPickerSettingsPreset2", 0)
        var preset3: Int = prefs.getInt("ColorPickerSettingsPreset3", 0)
        var preset4: Int = prefs.getInt("ColorPickerSettingsPreset4", 0)

        // Keeps the four most recent distinct colors as presets, newest first. With presets A, B,
        // C, D, picking E gives E, A, B, C and drops D. Picking B, which is already a preset,
        // changes nothing and does not move B to the front.
        if ((colorPicked != preset1) && (colorPicked != preset2) && (colorPicked != preset3) &&
            (colorPicked != preset4)
        ) {
            preset4 = preset3
            preset3 = preset2
            preset2 = preset1
            preset1 = colorPicked
            prefs
                .edit()
                .putInt("ColorPickerSettingsPreset4", preset4)
                .putInt("ColorPickerSettingsPreset3", preset3)
                .putInt("ColorPickerSettingsPreset2", preset2)
                .putInt("ColorPickerSettingsPreset1", preset1)
                .apply()
        }

        // Without a stored field, the focused field is used and its current selection is read. If
        // no field has focus, or the selection is missing or empty, only a toast is shown and
        // nothing is colored.
        if (selectedEditText == null) {
            if (questionFocused) {
                selectedEditText = editTextQuestion
            } else if (answerFocused) {
                selectedEditText = editTextAnswer
            } else {
                Toast.makeText(this, this.getString(R.string.flashcard_editor_please_select_text), 0)
                    .show()
                return
            }

            selectionStart = selectedEditText!!.getSelectionStart()
            selectionEnd = selectedEditText!!.getSelectionEnd()

            if (((selectionStart == -1) || (selectionEnd == -1)) || selectionStart == selectionEnd) {
                Toast.makeText(this, this.getString(R.string.flashcard_editor_please_select_text), 0)
                    .show()
                return
            }

            if (selectionStart > selectionEnd) {
                // Switch selection start/end if it has been selected from right to left.
                selectionStart = selectedEditText!!.getSelectionEnd()
                selectionEnd = selectedEditText!!.getSelectionStart()
            }
        }

        // The field's own Editable is changed in place and then set again, which redraws the
        // field.
        val spannable: Editable? = selectedEditText!!.getText()
        // Stored in the companion, so the last color applied is shared by every editor instance.
        lastSelectedColor = colorPicked

        // Removing all previous color settings for this part first.
        for (span: ForegroundColorSpan in spannable!!.getSpans(
            selectionStart, selectionEnd,
            ForegroundColorSpan::class.java
        )!!) {
            // getSpans returns every span that overlaps the range, so a color span that reaches
            // past the selection is removed whole, including its part outside the range.
            spannable.removeSpan(span)
        }

        // With INCLUSIVE_INCLUSIVE, text typed at either edge of the range takes the same color.
        spannable.setSpan(
            ForegroundColorSpan(lastSelectedColor), selectionStart, selectionEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        selectedEditText!!.setText(spannable)
        // Restores the selection that setText cleared, so the colored text stays marked.
        selectedEditText!!.setSelection(selectionStart, selectionEnd)
        selectedEditText!!.requestFocus()
        this.window.setSoftInputMode(5)
    }

    /**
     * Gives the answer field focus with the keyboard shown and puts the cursor at the end of its
     * text; it runs after a dialog about a missing answer.
     */
    private fun focusAnswerField() {
        editTextAnswer.requestFocus()

        this.window.setSoftInputMode(5)
        val inputManager: InputMethodManager = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editTextAnswer, 1)

        val s: CharSequence? = editTextAnswer.getText()
        editTextAnswer.setSelection(s!!.length)
    }

    private fun focusQuestionField() {
        editTextQuestion.requestFocus()

        this.window.setSoftInputMode(5)
        val inputManager: InputMethodManager = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(editTextQuestion, 1)

        val s: CharSequence? = editTextQuestion.getText()
        editTextQuestion.setSelection(s!!.length)
    }

    // NoticeDialogListener events
    override fun onDialogPositiveClick(dialog: NoticeDialogFragment) {
        // Dialogs are told apart by the tag they were shown with. An untagged dialog is ignored,
        // and a tag without a branch, such as "DialogNoMarkedMcAnswer", does nothing on a positive
        // click.
        val fragmentKey: String? = dialog.tag

        if (fragmentKey == null) {
            return
        }

        when (fragmentKey) {
            "DialogMissingAnswer" -> {
                this.focusAnswerField()
            }

            "DialogMissingQuestion" -> {
                this.focusQuestionField()
            }

            "DialogMissingMcAnswer" -> {
                this.focusAnswerField()
            }

            "DialogLimitReached" -> {
                // The upgrade choice is logged, with a variant depending on whether the
                // application has a pending price. The editor then closes with result code 2006
                // without saving.
                val firebaseAnalytics: FirebaseAnalytics = (this.application as MainApplication).firebaseAnalytics
                val sharedBundle: BundleBuilder = BundleBuilder(27)
                val action: String?

                if (app?.pendingKey == null) {
                    action = "upgrade_now"
                } else {
                    action = "upgrade_now_price"
                }

                sharedBundle.bundle.putString("action", action)
                firebaseAnalytics.logEvent("limit_warning", sharedBundle.bundle)
                this.setResult(2006)
                this.finish()
            }
        }
    }

    /**
     * Only the limit dialog reacts here: it logs the refusal with the same price variant as the
     * positive button, and the editor stays open.
     */
    override fun onDialogNegativeClick(dialog: NoticeDialogFragment) {
        val fragmentKey: String? = dialog.tag

        if (fragmentKey == null) {
            return
        }

        if (fragmentKey == "DialogLimitReached") {
            val firebaseAnalytics: FirebaseAnalytics = (this.application as MainApplication).firebaseAnalytics
            val sharedBundle: BundleBuilder = BundleBuilder(27)
            val action: String?

            if (app?.pendingKey == null) {
                action = "not_now"
            } else {
                action = "not_now_price"
            }
            sharedBundle.bundle.putString("action", action)

            firebaseAnalytics.logEvent("limit_warning", sharedBundle.bundle)
        }
    }

    /**
     * Neutral clicks, dismissals and cancellations need no action here.
     */
    override fun onDialogNeutralClick(dialog: NoticeDialogFragment) {
    }

    override fun onDialogDismissed(dialog: NoticeDialogFragment) {
    }

    override fun onDialogCancelled(dialog: NoticeDialogFragment) {
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Rows without a tag, or with a tag other than 0, 1 or 2, start no drag.
        if (viewHolder.itemView.getTag() != null) {
            val tag: Any = viewHolder.itemView.getTag()
            if (tag == 0) {
                // MC Answer Adapter
                mcAnswerTouchHelper!!.startDrag(viewHolder)
            } else if (tag == 1) {
                // Question Media Adapter
                questionMediaTouchHelper!!.startDrag(viewHolder)
            } else if (tag == 2) {
                // Answer Media Adapter
                answerMediaTouchHelper!!.startDrag(viewHolder)
            }
        }
    }

    override fun onPrepareActionMode(mode: SelectionMode, menu: Menu): Boolean {
        // The menu is never changed after it is created.
        return false
    }

    override fun onDestroyActionMode(mode: SelectionMode) {
        // Runs when the bar's close button is used, and also after mode.finish in
        // onActionItemClicked; the selection is cleared, and the null actionMode makes
        // onSaveInstanceState store false.
        adapter.selectedItems!!.clear()
        adapter.refresh()
        actionMode = null
    }

    override fun onCreateActionMode(mode: SelectionMode, menu: Menu): Boolean {
        // An open answer edit is closed first, which discards its unsaved media changes, so
        // selecting and editing never happen at the same time.
        this.isEditMode()

        mode.getMenuInflater().inflate(R.menu.activity_flashcard_editor_mc_answers_cab, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept for the pending price and flag checks below.
        this.app = this.getApplication() as MainApplication

        // Back presses go to this callback with index 3.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 3))

        // Each launcher gets a FlashcardMediaResultHandler with its own index, so one handler
        // class serves the crop, settings, audio, gallery and camera results.
        this.resultCrop =
            this.registerForActivityResult(CropImageContract(), FlashcardMediaResultHandler(this, 0) as ActivityResultCallback<CropImageView.CropResult>)
        this.resultFlashcardSettingsActivity =
            this.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FlashcardMediaResultHandler(this, 1) as ActivityResultCallback<ActivityResult>)
        this.audioLauncher =
            this.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FlashcardMediaResultHandler(this, 2) as ActivityResultCallback<ActivityResult>)
        this.questionGalleryLauncher =
            this.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FlashcardMediaResultHandler(this, 3) as ActivityResultCallback<ActivityResult>)
        this.resultCaptureImage =
            this.registerForActivityResult(ActivityResultContracts.TakePicture(), FlashcardMediaResultHandler(this, 4) as ActivityResultCallback<Boolean>)


        this.setContentView(R.layout.activity_flashcard_editor)

        val coordinatorLayout: CoordinatorLayout = this.findViewById<CoordinatorLayout>(R.id.coordinator_layout_flashcard_editor)

        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        editTextQuestion = this.findViewById<EditTextSelectable>(R.id.edit_text_question)
        editTextAnswer = this.findViewById<EditTextSelectable>(R.id.edit_text_mc_answer)
        answerBox = this.findViewById<LinearLayout>(R.id.answer_box)

        insertMediaQuestionButton = this.findViewById<ImageButton?>(R.id.button_insert_media_question)
        insertMediaAnswerButton = this.findViewById<ImageButton?>(R.id.button_insert_media_mc_answer)

        // Both fields share one focus listener.
        editTextQuestion.setOnFocusChangeListener(focusChangeListener)
        editTextAnswer.setOnFocusChangeListener(focusChangeListener)

        mcAnswersRecycler = this.findViewById<RecyclerView?>(R.id.recycler_view_mc_answers)
        questionMediaRecycler = this.findViewById<RecyclerView?>(R.id.recycler_view_question_media)
        // Both media lists start hidden and are shown below only when their queries return media.
        questionMediaRecycler!!.visibility = View.GONE
        answerMediaRecycler = this.findViewById<RecyclerView?>(R.id.recycler_view_answer_media)
        answerMediaRecycler!!.visibility = View.GONE

        this.useLastMode = prefs.getBoolean("settings_editor_use_last_mode", false)
        this.lastMode = prefs.getInt("settings_editor_last_mode", 1)

        fullscreenImageContainer = this.findViewById<FrameLayout>(R.id.fullscreen_image_container)
        fullscreenImage = this.findViewById<PhotoView>(R.id.fullscreen_image)

        fullscreenImage.setOnClickListener(
            FlashcardEditorClickListener(
                this, 4
            )
        )
        addAnswerButton = this.findViewById<ImageButton?>(R.id.button_add_answer)
        addAnswerButton!!.setOnClickListener(addAnswerClickListener)

        // Nested scrolling is turned off for all three lists, so they scroll with the surrounding
        // layout.
        val layoutManager: RecyclerView.LayoutManager? = LinearLayoutManager(this)
        mcAnswersRecycler!!.setNestedScrollingEnabled(false)
        mcAnswersRecycler!!.setLayoutManager(layoutManager)

        val questionMediaLayoutManager: RecyclerView.LayoutManager? = CustomWrapContentLinearLayoutManager()
        questionMediaRecycler!!.setNestedScrollingEnabled(false)
        questionMediaRecycler!!.setLayoutManager(questionMediaLayoutManager)

        val answerMediaLayoutManager: RecyclerView.LayoutManager? = CustomWrapContentLinearLayoutManager()
        answerMediaRecycler!!.setNestedScrollingEnabled(false)
        answerMediaRecycler!!.setLayoutManager(answerMediaLayoutManager)

        // The starting intent must carry extras, because getExtras is asserted non-null.
        // FLASHCARD_UID defaults to 0, meaning a new card, and both positions default to -1.
        val extras: Bundle? = this.getIntent().getExtras()
        this.stackUid = extras!!.getInt("STACK_UID")

        val flashcardExtras: Bundle? = this.getIntent().getExtras()
        this.flashcardUid = flashcardExtras!!.getInt("FLASHCARD_UID")

        val flashcardPosExtras: Bundle? = this.getIntent().getExtras()
        this.flashcardPos = flashcardPosExtras!!.getInt("FLASHCARD_POS", -1)

        val flashcardPosSearchExtras: Bundle? = this.getIntent().getExtras()
        this.flashcardPosSearch = flashcardPosSearchExtras!!.getInt("FLASHCARD_POS_SEARCH", -1)

        val settingsButton: ImageButton? = this.findViewById<ImageButton?>(R.id.button_flashcard_settings)
        settingsButton!!.setOnClickListener(FlashcardEditorClickListener(this, 5))

        // For example FLASHCARD_UID 0 gives editMode 1 (new), and 42 gives 2 (edit).
        this.editMode = if ((this.flashcardUid == 0)) 1 else 2

        // Applies only to the first creation of a new card; after recreation the study mode comes
        // from the bundle.
        if ((this.editMode == 1) &&
            (savedInstanceState == null) && this.useLastMode &&
            (this.lastMode == 2)
        ) {
            // Reuse the last study mode to preset a new flashcard if the setting has been enabled.
            this.studyMode = 2
        }

        // Starts as if no answer were open; the restore branch below may overwrite these values.
        answerPos = -1
        answerUid = 0

        originalAnswerMedia?.clear()
        originalAnswerSort?.clear()

        var selectedState: SelectedItemsState? = null

        // Recreation branch: the temporary tables are not touched, so answers and media edited
        // before the recreation stay as they were.
        if (savedInstanceState != null) {
            answerTypeSelected = savedInstanceState.getInt("answerTypeSelected")
            currentMediaMode = savedInstanceState.getInt("currentMediaMode")

            studyMode = savedInstanceState.getInt("currentStudyMode")

            this.isEditAnswer = savedInstanceState.getBoolean("isEditAnswer", false)
            answerPos = savedInstanceState.getInt("answerPos", -1)
            answerUid = savedInstanceState.getInt("answerUid", 0)

            // From Android 13 the typed getParcelable overloads are used; older versions use the
            // deprecated untyped ones.
            val sdkInt: Int = Build.VERSION.SDK_INT

            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                markedAsRemoved = savedInstanceState.getParcelable(
                    "markedAsRemoved",
                    SelectedItemsState::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                markedAsRemoved = savedInstanceState.getParcelable<SelectedItemsState>("markedAsRemoved")
            }

            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                originalAnswerMedia = savedInstanceState.getParcelableArrayList(
                    "originalAnswerMedia",
                    PlayableMedia::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                originalAnswerMedia =
                    savedInstanceState.getParcelableArrayList<PlayableMedia>("originalAnswerMedia")
            }

            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                originalAnswerSort = savedInstanceState.getParcelable(
                    "originalAnswerSort",
                    ParcelableIntArray::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                originalAnswerSort = savedInstanceState.getParcelable<ParcelableIntArray>("originalAnswerSort")
            }

            // "my_frag" is the tag the recorder sheet is shown with once the microphone permission
            // is granted.
            this.mediaPickerFragment = this.supportFragmentManager.findFragmentByTag("my_frag") as AudioRecorderSheet?
            if (this.mediaPickerFragment != null) {
                this.mediaPickerFragment!!.listener = this
            }

            // The selection bar is started again only when it was open and its selection was
            // saved; its title shows the selected count followed by the "selected" string.
            if (savedInstanceState.getBoolean("actionMode")) {
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                    selectedState = savedInstanceState.getParcelable(
                        "selectedItems",
                        SelectedItemsState::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    selectedState = savedInstanceState.getParcelable<SelectedItemsState>("selectedItems")
                }

                if (selectedState != null) {
                    actionMode = this.startSupportActionMode(this)
                    if (actionMode != null) {
                        actionMode!!.setTitle(
                            selectedState.size().toString() + " " +
                                this.getString(R.string.selected)
                        )
                    }
                }
            } else {
                selectedState = null
            }
        } else {
            // First creation: resets the editor state, then rebuilds the temporary copies from the
            // stored card.
            answerTypeSelected = 0
            this.isEditAnswer = false
            markedAsRemoved?.clear()
            answerUid = 0
            answerPos = -1

            val restartedExtras: Bundle? = this.getIntent().getExtras()
            // RESTARTED marks an editor opened again after a save; it shows a short "saved"
            // snackbar.
            val restartedMode: Boolean = restartedExtras!!.getBoolean("RESTARTED")

            if (restartedMode) {
                Snackbar.make(
                    coordinatorLayout, this.getString(R.string
                        .flashcard_editor_saved), -1
                )
                    .show()
            }

            // disableSynchronous plus a transaction wraps the cleanup and copying. Every multi-row
            // write in this class uses the same pair, closed by commitTransaction and
            // restoreSynchronous.
            MainApplication.instance.disableSynchronous()
            MainApplication.instance.beginTransaction()
            // delete old temporary multiple choice answers
            MainApplication.instance.database!!.delete("mc_answers_temp", null, null)
            MainApplication.instance.clearTempMedia()

            val db_ = MainApplication.instance
            val setId: Int = this.stackUid
            val flashcardId: Int = this.flashcardUid

            // copy the media of an existing flashcard to the temporary folder and table
            if (flashcardId != 0) {
                // The card's files live in flashcard_images/images_<set>_<card>, for example
                // images_3_42, and are copied into images_temp, which is where the editor works on
                // them.
                val realImageFolder: File = File(
                    db_.context.filesDir.toString()
                        + File.separator + "flashcard_images" + File.separator + "images_" + setId.toString() + "_"
                        + flashcardId.toString()
                )
                if (realImageFolder.exists()) {
                    try {
                        val tempImageFolder: File = File(
                            db_.context.filesDir.toString()
                                + File.separator + "flashcard_images" + File.separator + "images_temp"
                        )
                        FileUtils.copyDirectory(
                            realImageFolder,
                            tempImageFolder
                        )
                    } catch (e: IOException) {
                        // A copy error is only recorded; the media rows are still copied below.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                    // Each media row returned for the card is inserted again with is_temp 1. The
                    // PlayableMedia fields kind, filename, duration, position and volume fill
                    // uid_mc_answer, filename, mode, pos and media_type, in that order. One
                    // compiled statement serves all rows, with its bindings cleared between them.
                    val sourceMedia = db_.queryMedia(setId, flashcardId, 0, 0, false) as ArrayList<PlayableMedia>

                    val s = db_.database
                    val statement =
                        s!!.compileStatement("INSERT INTO media (id_set, uid_flashcard, uid_mc_answer, filename, mode, pos, media_type, is_temp) VALUES (?, ?, ?, ?, ?, ?, ?, 1)")
                    for (m in sourceMedia) {
                        statement.bindString(1, setId.toString())
                        statement.bindString(2, flashcardId.toString())
                        statement.bindString(3, m.kind.toString())
                        statement.bindString(4, m.filename)
                        statement.bindString(5, m.duration.toString())
                        statement.bindString(6, m.position.toString())
                        statement.bindString(7, m.volume.toString())
                        statement.execute()
                        statement.clearBindings()
                    }
                    statement.close()
                }
            }

            MainApplication.instance.commitTransaction()
            MainApplication.instance.restoreSynchronous()
        }

        // Stays empty unless the answer type resolves to multiple choice below.
        mcAnswerList = ArrayList<Answer>()

        if (this.editMode == 2) {
            // Edit mode loads the stored card.
            loadedFlashcard = MainApplication.instance.getNextQuestion(
                this.flashcardUid,
                this.stackUid, false, false, true, true
            )

            // set an initial answer type depending on the study mode of the flashcard
            defaultAnswerType = if (DialogFactory.isMultipleChoice(loadedFlashcard!!.score))
                2 else 1
            // A study mode restored from the bundle is kept; otherwise the card's score sets it.
            if (studyMode == 0) {
                studyMode = loadedFlashcard!!.score
            }

            // Text is taken from the database only on first creation. The card's hint, when
            // present and not empty, is put into the answer field.
            if (savedInstanceState == null) {
                editTextQuestion.setText(QuestionSet.formatHtml(loadedFlashcard!!.question))
                if (loadedFlashcard?.hint != null && loadedFlashcard?.hint.toString().isNotEmpty()) {
                    editTextAnswer.setText(
                        QuestionSet.formatHtml(loadedFlashcard!!.hint)
                    )
                }
            }

            // Multiple-choice card: the answer box gets the back style, and on first creation
            // only, the stored answers are copied into the temporary table, so edits made before a
            // recreation survive it.
            if ((answerTypeSelected == 2) ||
                ((answerTypeSelected == 0) &&
                    (defaultAnswerType == 2))
            ) {
                answerBox.setBackgroundResource(R.drawable.box_back)
                addAnswerButton!!.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.playlist_plus))

                if (savedInstanceState == null) {
                    // copy the multiple choice answers to the temporary table
                    val db = MainApplication.instance.database
                    db!!.execSQL("DELETE FROM mc_answers_temp")

                    MainApplication.instance.disableSynchronous()
                    MainApplication.instance.beginTransaction()

                    val db_ = MainApplication.instance
                    val setId: Int = this.flashcardUid

                    val s2 = db_.database
                    s2!!.delete("mc_answers_temp", null, null)

                    // Each stored answer becomes a temporary row that keeps its _id. Its position
                    // field goes into uid and its score into pos, the columns that
                    // setAnswerCorrect and updateAnswerPositions later match and change.
                    val answers = db_.getMcAnswersOfFlashcard(setId, false) as ArrayList<Answer>
                    val s = db_.database
                    val statement =
                        s!!.compileStatement("INSERT INTO mc_answers_temp (_id, uid, uid_flashcard, answer, is_correct, pos) VALUES (?, ?, ?, ?, ?, ?)")
                    for (a in answers!!) {
                        statement.bindString(1, a.id.toString())
                        statement.bindString(2, a.position.toString())
                        statement.bindString(3, setId.toString())
                        statement.bindString(4, a.text)
                        statement.bindString(5, if (a.correct) "1" else "0")
                        statement.bindString(6, a.score.toString())
                        statement.executeInsert()
                        statement.clearBindings()
                    }
                    statement.close()
                    MainApplication.instance.commitTransaction()
                    MainApplication.instance.restoreSynchronous()
                }
            } else {
                // Single answer: the answer box gets the front style.
                answerBox.setBackgroundResource(R.drawable.box_front)
                addAnswerButton!!.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.playlist_plus))
            }
        } else {
            // set clean Input for the answer
            defaultAnswerType = 1

            // A new card with no preset or restored study mode starts in mode 1.
            if (studyMode == 0) {
                studyMode = 1
            }

            addAnswerButton!!.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.playlist_plus))
        }

        // The list comes from the same call that save uses to read the temporary answers, so it
        // shows edits made before a recreation.
        if ((answerTypeSelected == 2) ||
            ((answerTypeSelected == 0) &&
                (defaultAnswerType == 2))
        ) {
            val answers = MainApplication.instance.getMcAnswersOfFlashcard(this.flashcardUid, true)
            mcAnswerList = answers!! as ArrayList<Answer>
        }

        // The toolbar title depends on editMode: edit or new.
        this.setupToolbar(
            this.getString(
                if (this.editMode == 2)
                    R.string.flashcard_edit else R.string.flashcard_new
            ),
            null
        )

        val progressBar = this.findViewById<TextProgressBar>(R.id.progressbar)

        this.findViewById<View>(R.id.button_normal_style).setOnClickListener(styleClickListener)
        this.findViewById<View>(R.id.button_bold_style).setOnClickListener(styleClickListener)
        this.findViewById<View>(R.id.button_italic_style).setOnClickListener(styleClickListener)
        this.findViewById<View>(R.id.button_color_picker).setOnClickListener(styleClickListener)
        this.findViewById<View>(R.id.button_underline_style).setOnClickListener(styleClickListener)
        this.findViewById<View>(R.id.button_strikethrough_style).setOnClickListener(styleClickListener)

        // The two insert-media buttons get listeners that differ only in their index, 2 and 3.
        insertMediaQuestionButton!!.setOnClickListener(
            FlashcardEditorClickListener(
                this, 2
            )
        )
        insertMediaAnswerButton!!.setOnClickListener(
            FlashcardEditorClickListener(
                this, 3
            )
        )

        this.focusQuestionField()

        // A restored selection is passed in, so selected answers are marked again after
        // recreation.
        adapter = McAnswerAdapter(
            mcAnswerList, this,
            selectedState, studyMode
        )
        adapter.host = (this)

        // Each adapter is observed by a FlashcardEditorRefresher with its own index: 0 for the
        // answers here, 1 and 2 for the media lists below.
        adapter.addObserver(FlashcardEditorRefresher(this, 0))
        mcAnswersRecycler!!.setAdapter(adapter)
        mcAnswerTouchHelper = DragHelper(DragCallback(adapter))
        mcAnswerTouchHelper!!.attachToRecyclerView(mcAnswersRecycler)

        // The question media list is shown only when this query returns items.
        val questionMedia = MainApplication.instance.queryMedia(
            this.stackUid,
            this.flashcardUid, 0, 1, true
        )
        adapterMediaQuestion = MediaAdapter(questionMedia, this, 1)
        adapterMediaQuestion.host = (this)
        adapterMediaQuestion.addObserver(FlashcardEditorRefresher(this, 1))
        questionMediaRecycler!!.setAdapter(adapterMediaQuestion)
        questionMediaTouchHelper = DragHelper(DragCallback(adapterMediaQuestion))
        questionMediaTouchHelper!!.attachToRecyclerView(questionMediaRecycler)

        questionMediaRecycler!!.visibility = if ((questionMedia.size > 0)) View.VISIBLE else View.GONE

        // While an answer of a multiple-choice card is open, the answer media list shows that
        // answer's temporary media. In every other case it uses the question media query with 2 in
        // place of 1.
        val answerMedia = if ((answerTypeSelected == 2) ||
            ((answerTypeSelected == 0) &&
                (defaultAnswerType == 2))
        ) {
            if (this.isEditAnswer)
                MainApplication.instance.getTempMcAnswerMedia(this.flashcardUid, answerUid)
            else MainApplication.instance.queryMedia(
                this.stackUid,
                this.flashcardUid, 0, 2, true
            )
        } else {
            MainApplication.instance.queryMedia(
                this.stackUid,
                this.flashcardUid, 0, 2, true
            )
        }

        adapterMediaAnswer = MediaAdapter(answerMedia, this, 2)
        adapterMediaAnswer.host = (this)
        adapterMediaAnswer.addObserver(FlashcardEditorRefresher(this, 2))
        answerMediaRecycler!!.setAdapter(adapterMediaAnswer)
        answerMediaTouchHelper = DragHelper(DragCallback(adapterMediaAnswer))
        answerMediaTouchHelper!!.attachToRecyclerView(answerMediaRecycler)
        answerMediaRecycler!!.visibility = if ((answerMedia.size > 0)) View.VISIBLE else View.GONE

        // remember which text field has the focus
        questionFocused = editTextQuestion.hasFocus()
        answerFocused = editTextAnswer.hasFocus()

        // The hint names the situation: editing an answer, adding another answer when some exist,
        // or entering the first answer.
        if (this.isEditAnswer) {
            editTextAnswer.hint = (this.getString(R.string.flashcard_editor_edit_answer))
        } else {
            editTextAnswer.hint = (
                this.getString(
                    if ((adapter
                            .getCount() > 0)
                    ) R.string.flashcard_editor_additional_answer else R.string
                        .flashcard_editor_answer
                )
            )
        }

        // restore the answer that is being edited
        if (answerPos != -1) {
            adapter.setEditPosition(answerPos)
        }

        focusQuestionField()

        // Without the flag, the bar shows how many of 50 cards are used, padded to two digits
        // below 10; for example 7 cards give "07 / 50 " followed by the label.
        if (!app!!.isFlagSet()) {
            progressBar.visibility = View.VISIBLE

            val flashcardCount: Int = MainApplication.instance.countQuestions()
            progressBar.setMax(50)
            progressBar.setProgress(flashcardCount)
            val progressString: String?
            progressString = if (flashcardCount < 10) "0" + flashcardCount else flashcardCount.toString()
            progressBar.setText(progressString + " / 50 " + this.getString(R.string.progressbar_flashcards_used))

            // show limit reached warning if needed
            if ((editMode == 1) &&
                !prefs.getBoolean("LIMIT_WARNING_001", false) && (flashcardCount > 6)
            ) {
                // The warning appears only once: for a new card, when more than 6 cards exist and
                // LIMIT_WARNING_001 is not yet set. The preference is set before the dialog is
                // shown, so dismissing it does not bring it back.
                val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                val prefsEditor = prefs.edit()
                prefsEditor.putBoolean("LIMIT_WARNING_001", true)
                prefsEditor.apply()

                var limitWarningMessage: String
                val pendingPrice: String? = app?.pendingKey

                if (pendingPrice == null) {
                    limitWarningMessage = this.getString(R.string.flashcard_editor_limit_reminder_body)
                } else {
                    limitWarningMessage = this.getString(R.string.flashcard_editor_limit_reminder_price_body)
                    // With a pending price, "(price)" in the message is replaced by it; the
                    // analytics mode below records which variant was shown.
                    limitWarningMessage = limitWarningMessage.replace("(price)", pendingPrice)
                }

                val firebaseAnalytics: FirebaseAnalytics = (this.application as MainApplication).firebaseAnalytics
                val sharedBundle: BundleBuilder = BundleBuilder(27)
                val modePrice: String?

                if (pendingPrice == null) {
                    modePrice = "without_price"
                } else {
                    modePrice = "with_price"
                }
                sharedBundle.bundle.putString("mode", modePrice)

                firebaseAnalytics.logEvent("limit_warning_shown", sharedBundle.bundle)

                val resTitle: Int = R.string.flashcard_editor_limit_reminder_head
                val resPositive: Int = R.string.flashcard_editor_limit_reminder_yes
                val resNegative: Int = R.string.flashcard_editor_limit_reminder_no

                val limitReminderDialog: NoticeDialogFragment = NoticeDialogFragment.createUpgradeDialog(
                    resTitle, resPositive,
                    resNegative, limitWarningMessage
                )

                // The tag "DialogLimitReached" routes the buttons to the matching branches of the
                // dialog callbacks.
                limitReminderDialog.show(this.supportFragmentManager, "DialogLimitReached")
            }
        } else {
            // With the flag set, the bar and both of its frames are hidden.
            progressBar.visibility = View.GONE
            this.findViewById<View>(R.id.frame_layout_progressbar_top).visibility = View.GONE
            this.findViewById<View>(R.id.frame_layout_progressbar_bottom).visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.activity_flashcard_editor, menu)
        return true
    }

    public override fun onDestroy() {
        super.onDestroy()

        // Stop media on all media elements.
        if (adapterMediaQuestion.getCount() > 0) {
            // Only lists that hold media have players to release; onStop only stops playback, and
            // the players are released here.
            adapterMediaQuestion.releasePlayers()
        }

        if (adapterMediaAnswer.getCount() > 0) {
            adapterMediaAnswer.releasePlayers()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId: Int = item.getItemId()

        // Save resolves the answer type, reads the fields, checks the input, then writes
        // everything in one transaction and finishes with RESULT_OK.
        if (itemId == R.id.menu_save) {
            var answerType: Int = answerTypeSelected

            // 0 means the type was never chosen, so the card's default applies.
            if (answerType == 0) {
                answerType = defaultAnswerType
            }

            // The media are looked up so that a question or answer made of media alone passes the
            // checks below.
            val questionMedia = MainApplication.instance.queryMedia(
                this.stackUid,
                this.flashcardUid, 0, 1, true
            )
            val answerMedia = MainApplication.instance.queryMedia(
                this.stackUid,
                this.flashcardUid, 0, 2, true
            )

            val question: String
            val questionPlainText: String
            var answer: String? = null
            val answerHtml: String
            var answers: ArrayList<Answer>? = null

            // Both branches build the question the same way. Multiple choice collects the
            // adapter's answers; a single answer turns the answer field into markup.
            if (answerType == 2) {
                question = this.questionHtml
                questionPlainText = DialogFactory.cleanPlainText(this.questionPlainText)
                answers = ArrayList<Answer>()

                // collect the answers from the adapter
                val count: Int = adapter.getCount()
                for (i in 0..<count) {
                    answers.add(adapter.getAnswer(i)!!)
                }
            } else {
                question = this.questionHtml
                questionPlainText = DialogFactory.cleanPlainText(this.questionPlainText)
                editTextAnswer.clearComposingText()
                answerHtml = Html.toHtml(editTextAnswer.getText(), 0)
                answer = htmlToMarkup(answerHtml)
            }

            // Each failed check shows an info dialog whose tag onDialogPositiveClick uses to focus
            // the field concerned; nothing is written and the activity stays open.
            if (question.isEmpty() && questionMedia.isEmpty()) {
                // inform user about non existing question if there is no question media
                NoticeDialogFragment
                    .newInfoDialog(
                        R.string.flashcard_editor_please_insert_question,
                        R.string.flashcard_editor_please_insert_question_body
                    ).show(
                        this.supportFragmentManager,
                        "DialogMissingQuestion"
                    )
            } else {
                // if answer type is multiple choice check if there are any answers which can be saved
                if (answerType == 2) {
                    if (adapter.getCount() == 0) {
                        NoticeDialogFragment
                            .newInfoDialog(
                                R.string.flashcard_editor_please_insert_answer,
                                R.string.flashcard_editor_please_insert_answer_body
                            ).show(
                                this.supportFragmentManager,
                                "DialogMissingMcAnswer"
                            )

                        return true
                    }

                    // check if at least one possible answer has been marked correct
                    val count: Int = adapter.getCount()
                    var markedPossibleAnswer = false

                    // Stops at the first answer marked correct; a list with none is rejected.
                    for (i in 0..<count) {
                        if (adapter.getAnswer(i)!!.correct) {
                            markedPossibleAnswer = true

                            break
                        }
                    }

                    if (!markedPossibleAnswer) {
                        NoticeDialogFragment
                            .newInfoDialog(
                                R.string.flashcard_editor_please_mark_answer,
                                R.string.flashcard_editor_please_mark_answer_body
                            ).show(
                                this.supportFragmentManager,
                                "DialogNoMarkedMcAnswer"
                            )

                        return true
                    }
                } // inform user about non existing answer if necessary
                else if ((answer == null) || (answer.isEmpty() && answerMedia.isEmpty())) {
                    // A single answer needs text or answer media; either one alone is enough.
                    NoticeDialogFragment
                        .newInfoDialog(
                            R.string.flashcard_editor_please_insert_answer,
                            R.string.flashcard_editor_please_insert_answer_body
                        ).show(
                            this.supportFragmentManager,
                            "DialogMissingAnswer"
                        )

                    return true
                }

                // All checks run before the transaction opens, so the early returns never leave a
                // transaction open.
                MainApplication.instance.disableSynchronous()
                MainApplication.instance.beginTransaction()

                val newFlashcard: Int

                if (this.editMode == 2) {
                    // An edited card keeps its uid, which is also what NEW_FLASHCARD_UID returns.
                    newFlashcard = this.flashcardUid

                    // Single answer: the text is saved with the card, and the card's stored
                    // multiple-choice answers are deleted, except rows with transfer set.
                    if (answerType != 2) {
                        MainApplication.instance.updateQuestion(
                            this.flashcardUid, this.studyMode,
                            question, answer ?: "", questionPlainText
                        )

                        val deleteSql = MainApplication.instance.database
                        val statement = deleteSql!!.compileStatement("DELETE FROM mc_answers WHERE uid_flashcard = ? AND transfer = 0")
                        statement.bindString(1, this.flashcardUid.toString())
                        statement.executeUpdateDelete()
                        statement.close()
                    } else {
                        // Multiple choice: the card is saved with an empty answer and the
                        // temporary rows are updated from the adapter's answers. Then the card's
                        // stored answers with transfer 0 are replaced by the temporary rows, and
                        // the temporary table is emptied.
                        MainApplication.instance.updateQuestion(
                            flashcardUid, studyMode,
                            question, "", questionPlainText
                        )

                        for (i in 0..<answers!!.size) {
                            val answerObj: Answer = answers[i]
                            MainApplication.instance.updateTempAnswer(
                                answerObj.position.toString(), answerObj.text,
                                if ((answerObj.correct)) "1" else "0", answerObj.score.toString()
                            )
                        }

                        // replace the stored answers with the temporary ones
                        val db_ = MainApplication.instance
                        val db = db_.database
                        val statement = db!!.compileStatement("DELETE FROM mc_answers WHERE uid_flashcard = ? AND transfer = 0")
                        statement.bindString(1, this.flashcardUid.toString())
                        statement.executeUpdateDelete()
                        statement.close()

                        val tempAnswers = db_.getMcAnswersOfFlashcard(this.flashcardUid, true) as ArrayList<Answer>
                        // The new rows take uid and pos from the temporary rows, but not their
                        // _id.
                        val insertStatement = db_.database!!.compileStatement("INSERT INTO mc_answers (uid, uid_flashcard, answer, is_correct, pos) VALUES (?, ?, ?, ?, ?)")
                        for (a in tempAnswers!!) {
                            insertStatement.bindString(1, a.position.toString())
                            insertStatement.bindString(2, this.flashcardUid.toString())
                            insertStatement.bindString(3, a.text)
                            insertStatement.bindString(4, if (a.correct) "1" else "0")
                            insertStatement.bindString(5, a.score.toString())
                            insertStatement.executeInsert()
                            insertStatement.clearBindings()
                        }
                        insertStatement.close()
                        db_.database!!.delete("mc_answers_temp", null, null)
                    }

                    // The card's media go to replaceFlashcardMedia, with false for an edited card
                    // and true for a new one.
                    MainApplication.instance.replaceFlashcardMedia(this.stackUid, this.flashcardUid, false)
                } else {
                    if (answerType != 2) {
                        // A new card gets its uid from addQuestion. A multiple-choice card is
                        // stored with a null answer, and its answers are inserted with their list
                        // index as pos.
                        newFlashcard = MainApplication.instance.addQuestion(
                            studyMode,
                            this.stackUid, question, answer, questionPlainText
                        )
                    } else {
                        newFlashcard = MainApplication.instance.addQuestion(
                            studyMode,
                            this.stackUid, question, null, questionPlainText
                        )

                        for (i in 0..<answers!!.size) {
                            val answerObj: Answer = answers[i]
                            MainApplication.instance.insertMcAnswerRaw(
                                answerObj.position.toString(), newFlashcard.toString(), answerObj.text,
                                if (answerObj.correct) "1" else "0", i.toString()
                            )
                        }
                    }

                    MainApplication.instance.replaceFlashcardMedia(this.stackUid, newFlashcard, true)

                    // remember the last study mode
                    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                    // Only a new card updates the remembered study mode, which lastMode reads the
                    // next time the editor opens.
                    val prefsEditor: SharedPreferences.Editor? = prefs.edit()
                    prefsEditor!!.putInt("settings_editor_last_mode", studyMode)
                    prefsEditor.apply()
                }

                // save action to Firebase Analytics
                val studyModeName: String = when (studyMode) {
                    1 -> "decide_if_known"
                    2 -> "input_answer"
                    3 -> "select_multiple_answers"
                    4 -> "input_answer_multple"
                    5 -> "select_one_answer"
                    else -> "unknown"
                }

                // The study mode and the answer type are logged as names; any value not listed is
                // logged as "unknown".
                var answerPlainText = "unknown"

                when (answerType) {
                    1 -> {
                        answerPlainText = "one_answer"
                    }

                    2 -> {
                        answerPlainText = "multiple_answers"
                    }
                }

                val firebaseAnalytics: FirebaseAnalytics = (this.application as MainApplication).firebaseAnalytics
                val sharedBundle: BundleBuilder = BundleBuilder(27)
                sharedBundle.bundle.putString("flashcard_type", answerPlainText)
                sharedBundle.bundle.putString("study_mode", studyModeName)

                firebaseAnalytics.logEvent("save_flashcard", sharedBundle.bundle)

                // The set's card count is updated inside the same transaction.
                MainApplication.instance.updateSetCount(this.stackUid)

                MainApplication.instance.commitTransaction()
                MainApplication.instance.restoreSynchronous()

                // RESTART is true only for a new card; both positions are returned as they were
                // received.
                val resultIntent: Intent = Intent().putExtra("RESTART", this.editMode == 1)
                    .putExtra("FLASHCARD_POS", this.flashcardPos).putExtra(
                        "FLASHCARD_POS_SEARCH",
                        flashcardPosSearch
                    ).putExtra("NEW_FLASHCARD_UID", newFlashcard)

                this.setResult(Activity.RESULT_OK, resultIntent)
                this.finish()
            }

            // Returns true for every save attempt, including those that only showed a dialog.
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                                   grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request code 3000 opens the recorder sheet under "my_frag" with this activity as
        // listener, and 3002 starts the camera. A denied or empty result does nothing.
        if (requestCode == 3000) {
            if ((grantResults.size > 0) && (grantResults.get(0) == PackageManager.PERMISSION_GRANTED)) {
                this.mediaPickerFragment = AudioRecorderSheet()
                this.mediaPickerFragment!!.listener = this
                this.mediaPickerFragment!!.show(this.supportFragmentManager, "my_frag")
            }
        }

        if (requestCode == 3002) {
            if ((grantResults.size > 0) && (grantResults.get(0) == PackageManager.PERMISSION_GRANTED)) {
                this.launchCameraCapture()
            }
        }
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The keys must match those read in onCreate; the sparse array and the removal state are
        // stored as parcelable copies.
        savedInstanceState.putInt("answerTypeSelected", answerTypeSelected)
        savedInstanceState.putInt("currentMediaMode", currentMediaMode)
        savedInstanceState.putInt("currentStudyMode", studyMode)
        savedInstanceState.putBoolean("isEditAnswer", this.isEditAnswer)
        savedInstanceState.putInt("answerPos", answerPos)
        savedInstanceState.putInt("answerUid", answerUid)
        savedInstanceState.putParcelableArrayList("originalAnswerMedia", originalAnswerMedia)
        savedInstanceState.putParcelable(
            "originalAnswerSort",
            ParcelableIntArray(originalAnswerSort)
        )

        // Stored only when present, so a missing key restores as null.
        if (markedAsRemoved != null) {
            savedInstanceState.putParcelable("markedAsRemoved", SelectedItemsState(markedAsRemoved))
        }

        // The selection is stored only while the selection bar is open; onCreate restarts the bar
        // only when it finds both.
        savedInstanceState.putBoolean("actionMode", actionMode != null)

        if (actionMode != null) {
            savedInstanceState.putParcelable("selectedItems", SelectedItemsState(adapter.selectedItems))
        }
    }

    public override fun onStop() {
        super.onStop()

        // Stop media on all media elements.
        if (adapterMediaQuestion.getCount() > 0) {
            // Stops playback once the screen is no longer visible; the players themselves are
            // released only in onDestroy.
            adapterMediaQuestion.stopPlayback()
        }

        if (adapterMediaAnswer.getCount() > 0) {
            adapterMediaAnswer.stopPlayback()
        }
    }

    override fun onActionItemClicked(mode: SelectionMode, item: MenuItem): Boolean {
        val id: Int = item.getItemId()

        // Removes every selected answer. The Answer objects are collected first; then, inside one
        // transaction, each answer is removed from the adapter along with its temporary media and
        // its temporary row.
        if (id == R.id.menu_cab_remove) {
            // collect the selected answers
            val markedForRemoval = ArrayList<Answer>()
            val selected = adapter.selectedItems!!

            for (i in 0..<selected.size()) {
                if (selected.valueAt(i)) {
                    // selectedItems maps adapter positions to a selected flag; only entries set to
                    // true are collected.
                    markedForRemoval.add(i, adapter.getAnswer(selected.keyAt(i))!!)
                }
            }

            MainApplication.instance.disableSynchronous()
            MainApplication.instance.beginTransaction()

            val markedItemCount: Int = selected.size()
            for (counter in 0..<markedItemCount) {
                val answer: Answer = markedForRemoval.get(counter)

                adapter.items.remove(answer)
                // Answers are matched by their position field, which is the uid of their temporary
                // row and of their media.
                MainApplication.instance.deleteTempMedia(
                    this.stackUid,
                    this.flashcardUid, markedForRemoval.get(counter).position
                )

                val db = MainApplication.instance.database
                val statement = db!!.compileStatement("DELETE FROM mc_answers_temp WHERE uid = ?")
                statement.bindString(1, markedForRemoval.get(counter).position.toString())
                statement.executeUpdateDelete()
                statement.close()
            }

            // The remaining answers are renumbered from 0, and finishing the mode clears the
            // selection through onDestroyActionMode.
            adapter.refresh()
            this.updateAnswerPositions()
            MainApplication.instance.commitTransaction()
            MainApplication.instance.restoreSynchronous()
            mode.finish()
            val answerCount: Int = adapter.getCount()

            // check if the question type must be reset after removing the last answer
            if (answerCount == 0) {
                // With no answers left, the card falls back to a single answer, and a
                // multiple-choice study mode becomes mode 1 in both the activity and the adapter.
                answerTypeSelected = 1

                if (DialogFactory.isMultipleChoice(studyMode)) {
                    studyMode = 1
                    adapter.studyMode = 1
                }

                answerBox.setBackgroundResource(R.drawable.box_front)
                addAnswerButton!!.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.playlist_plus))
                editTextAnswer.hint = this.getString(R.string.flashcard_editor_answer)
            }

            return true
        }

        return false
    }

    // Names DispatchClickListener uses for the media lists and the media marked for removal.
    val mediaQuestionContainer: RecyclerView? get() = questionMediaRecycler
    val mediaAnswerContainer: RecyclerView? get() = answerMediaRecycler
    val pendingMediaDeletions: SelectedItemsState? get() = markedAsRemoved

    /**
     * A finished recording becomes media of the side being edited (question, new answer or the
     * answer open in the editor), as an audio file picked from storage does.
     */
    override fun onRecordingFinished(file: File) {
        // Only mode 3 ties the media to the open answer; for other modes the answer uid is 0.
        val mediaAnswerUid = if (currentMediaMode == 3) answerUid else 0
        // The recording gets the next position for its side, media type 2, and a file name made of
        // the current time in milliseconds plus the recording's extension, for example
        // "<millis>.m4a".
        val media = PlayableMedia(stackUid, flashcardUid, mediaAnswerUid, currentMediaMode,
            MainApplication.instance.nextMediaPos(stackUid, flashcardUid, mediaAnswerUid, currentMediaMode), 2, "${System.currentTimeMillis()}.${file.extension}")
        MainApplication.instance.saveMediaFromUri(this, media, Uri.fromFile(file))
        // The list is reloaded from the database instead of appended to, so its order matches the
        // stored positions; the target adapter's players are released before its items are
        // replaced.
        val list = MainApplication.instance.queryMedia(stackUid, flashcardUid, mediaAnswerUid, currentMediaMode, true) as ArrayList<PlayableMedia>
        val target = if (currentMediaMode == 1) adapterMediaQuestion else adapterMediaAnswer
        target.releaseAndClear()
        (target.items as ArrayList<PlayableMedia>).addAll(list)
        target.notifyDataSetChanged()
        (if (currentMediaMode == 1) questionMediaRecycler else answerMediaRecycler)!!.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Shared by all editor instances; applyColorToSelection overwrites it with each color it
         * applies.
         */
        @JvmField
        var lastSelectedColor: Int = 123

        @JvmStatic
        fun htmlToMarkup(html: String): String {
            var html: String = html
            // replace line breaks with placeholders
            var nextHtml: String
            // Newlines are removed, and <br>, </p> and the ltr paragraph openings become {{BR}}.
            // For example "<p dir=\"ltr\">Hi<br>\nyou</p>" becomes "{{BR}}Hi{{BR}}you{{BR}}".
            while (true) {
                nextHtml = TextUtils.replace(
                    html,
                    arrayOf<String>("\n", "<br>", "</p>", "<p dir=ltr>", "<p dir=\"ltr\">"),
                    arrayOf<CharSequence>("", "{{BR}}", "{{BR}}", "{{BR}}", "{{BR}}")
                ).toString()
                if (nextHtml == html) {
                    break
                }
                html = nextHtml
            }
            // convert formatting tags to placeholders
            val fromHtmlToMd: MutableMap<String, String> = HashMap<String, String>()

            fromHtmlToMd.put("\\<span style=\"color:#(.+?);\"\\>(.+?)\\</span\\>", "{color:$1}$2{/color}")
            fromHtmlToMd.put("\\<font color =\"#(.+?)\"\\>(.+?)\\</font\\>", "{color:$1}$2{/color}")
            fromHtmlToMd.put("\\<span style=\"text-decoration:line-through;\"\\>(.+?)\\</span\\>", "{{s}}$1{{/s}}")
            fromHtmlToMd.put("\\<strike\\>(.+?)\\</strike\\>", "{{s}}$1{{/s}}")
            fromHtmlToMd.put("\\<b\\>(.+?)\\</b\\>", "{{strong}}$1{{/strong}}")
            fromHtmlToMd.put("\\<i\\>(.+?)\\</i\\>", "{{em}}$1{{/em}}")
            fromHtmlToMd.put("\\<u\\>(.+?)\\</u\\>", "{{u}}$1{{/u}}")

            // The patterns are non-greedy. For example "<b>Hi</b>" becomes
            // "{{strong}}Hi{{/strong}}", and a span with style color:#FF0000 around "red" becomes
            // "{color:FF0000}red{/color}". A HashMap has no fixed iteration order, so the patterns
            // run in no set order.
            for (key in fromHtmlToMd.keys) {
                nextHtml = Pattern.compile(key).matcher(nextHtml).replaceAll(fromHtmlToMd.get(key))
            }

            // Any tag not converted above is dropped here, keeping only its text. Entities are
            // decoded, so "&amp;" becomes "&".
            nextHtml = Html.fromHtml(nextHtml, 0).toString()

            // and back to markup again
            while (true) {
                // Placeholders become line separators and <strong>, <em>, <u> and <s> tags; for
                // example "{{BR}}{{strong}}Hi{{/strong}}" becomes a line separator followed by
                // "<strong>Hi</strong>".
                html = TextUtils.replace(
                    nextHtml,
                    arrayOf<String>(
                        "{{BR}}", "\">", "{{strong}}", "{{/strong}}", "{{em}}", "{{/em}}", "{{u}}", "{{/u}}", "{{s}}",
                        "{{/s}}", "\\{color:([A-Fa-f0-9]{6})\\}(.*?)\\{/color\\}"
                    ),
                    arrayOf<CharSequence?>(
                        System.getProperty("line.separator"), "}", "<strong>", "</strong>",
                        "<em>", "</em>", "<u>", "</u>", "<s>", "</s>", "<color_$1>$2</color_$1>"
                    )
                ).toString()
                if (html == nextHtml) {
                    break
                }
                nextHtml = html
            }

            // trim the string
            var ch: Char
            // Trims characters with code 32 or less from both ends: firstIndex first moves right
            // to the first visible character, then lastIndex moves left. For example "\n Hi \n"
            // gives "Hi", and an empty or all-blank string gives "" because firstIndex passes
            // lastIndex.
            var firstIndex = 0
            var lastIndex = html.length - 1
            var isStart = false

            while (firstIndex <= lastIndex) {
                ch = html.get(if (!isStart) firstIndex else lastIndex)
                if (!isStart) {
                    if (ch.code <= 32) {
                        firstIndex++
                    } else {
                        isStart = true
                    }
                } else {
                    if (ch.code <= 32) {
                        lastIndex--
                    } else {
                        break
                    }
                }
            }

            return html.subSequence(firstIndex, lastIndex + 1).toString()
        }
    }
}
