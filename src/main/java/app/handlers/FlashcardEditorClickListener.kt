/*
 * Handles the clicks of the flashcard editor screen, choosing the work by the action code given at
 * construction rather than by the clicked view. Code 0 validates the answer field and either saves
 * the edited answer or appends a new multiple-choice answer to the mc_answers_temp table. Code 1
 * toggles formatting spans on the selection in the focused question or answer field. Codes 2 and 3
 * hide the keyboard and open the media picker with different media modes, 4 fades out the
 * fullscreen image, and any other code launches the settings screen. All state lives in the
 * activity's fields (edit flag, answer position and uid, removal marks, selection bounds), which
 * these branches read and reset.
 */
package app.handlers

import com.lorvinor.lernkartenapp.MainApplication

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.flashcard.Answer
import app.flashcard.PlayableMedia
import app.ui.AnswerTypeDialog
import app.ui.ColorPickerDialogFragment
import dialogs.DialogFactory
import app.ui.NoticeDialogFragment
import app.ui2.LaunchOptions
import androidx.appcompat.content.res.AppCompatResources
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity
import com.lorvinor.lernkartenapp.activities.FlashcardSettingsActivity

/**
 * One instance is attached per button, and the action code is fixed for its life; only action 1
 * also looks at which view was clicked, to tell the formatting buttons apart.
 */
class FlashcardEditorClickListener(val activity: FlashcardEditorActivity, val action: Int) :
    View.OnClickListener {
    /**
     * Several branches return early; the else branch runs for every code not matched above, not
     * only one specific value.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                run {
                    // The answer text is copied to a plain string and trimmed by hand below; the
                    // field itself keeps its spans for the HTML conversion later.
                    var animalsOfOneGroup: CharSequence = activity.editTextAnswer.text.toString()
                    var startPos = 0
                    var endPos = animalsOfOneGroup.length - 1
                    // false means startPos is still moving right past leading characters; true
                    // means the loop has found the first kept character and now moves endPos left.
                    var keepLooking = false
                    // Trims characters <= ' ' from both ends
                    while (startPos <= endPos) {
                        // Example: "  ab " moves startPos from 0 to 2 at 'a', then endPos from 4
                        // to 3, and stops at 'b', giving subSequence(2, 4) = "ab". Text of only
                        // spaces pushes startPos past endPos and yields an empty string.
                        val currentChar = animalsOfOneGroup[if (!keepLooking) startPos else endPos]
                        val humanCharacter = currentChar.compareTo(' ') <= 0
                        keepLooking = if (!keepLooking) {
                            if (!humanCharacter) {
                                true
                            } else {
                                startPos++
                                false
                            }
                        } else {
                            if (!humanCharacter) {
                                break
                            } else {
                                endPos--
                                true
                            }
                        }
                    }
                    animalsOfOneGroup = animalsOfOneGroup.subSequence(startPos, endPos + 1).toString()
                    // True only when the trimmed text has non-blank content; it decides whether
                    // the missing-answer dialog can appear and whether text is converted to
                    // markup.
                    val lastSelectedColor = !animalsOfOneGroup.isBlank()
                    // Edit branch: saves the answer at activity.answerPos, which must have been
                    // set together with answerUid when editing began.
                    if (activity.isEditAnswer) {
                        val adapter = activity.adapter
                        val answer = adapter.getAnswer(activity.answerPos)
                        val mediaList = MainApplication.instance
                            .getTempMcAnswerMedia(activity.flashcardUid, activity.answerUid) as ArrayList<PlayableMedia>
                        var hasMedia = false
                        // hasMedia becomes true if any attached media id is not marked for
                        // removal; a negative indexOfKey means the id is not marked, and a null
                        // mark set counts every media as kept.
                        for (media in mediaList) {
                            if (activity.markedAsRemoved == null || activity.markedAsRemoved!!.indexOfKey(media.id) < 0) {
                                hasMedia = true
                            }
                        }
                        // The edit is refused only when the answer would have neither text nor
                        // remaining media; the removal marks are then left as they are.
                        if (!lastSelectedColor && !hasMedia) {
                            val fragment: DialogFragment = NoticeDialogFragment.newInfoDialog(
                                R.string.flashcard_editor_please_insert_answer,
                                R.string.flashcard_editor_please_insert_answer_body
                            )
                            fragment.show(
                                activity.supportFragmentManager,
                                "DialogMissingMcAnswer"
                            )
                        } else {
                            // Marked media is deleted only after validation passed, so a refused
                            // save keeps the files.
                            for (media in mediaList) {
                                if (activity.markedAsRemoved?.indexOfKey(media.id) ?: -1 >= 0) {
                                    MainApplication.instance
                                        .deleteMedia(media.id)
                                }
                            }
                            // Emptying the marks here stops them from applying to the next answer
                            // edited.
                            activity.markedAsRemoved?.clear()
                            val answerMediaRecycler = activity.answerMediaRecycler!!
                            answerMediaRecycler.visibility = View.GONE
                            activity.editTextAnswer.clearComposingText()
                            activity.addAnswerButton!!.setImageDrawable(
                                AppCompatResources.getDrawable(
                                    activity,
                                    R.drawable.playlist_plus
                                )
                            )
                            // Conversion must happen before the field is cleared at the setText
                            // call below, since it reads the field's styled text.
                            val newTextHtml =
                                if (lastSelectedColor) {
                                    val newText = Html.toHtml(activity.editTextAnswer.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
                                    FlashcardEditorActivity.htmlToMarkup(newText)
                                } else {
                                    ""
                                }
                            activity.editTextAnswer.setText("")
                            val db = MainApplication.instance
                            // The temp row is found by the answer's position as a string;
                            // correctness is written as "1" or "0" and the existing score is kept.
                            db.updateTempAnswer(
                                answer!!.position.toString(),
                                newTextHtml,
                                if (answer.isCorrect) "1" else "0",
                                answer.score.toString()
                            )
                            // Media is read again after the deletions above, so the adapter's
                            // answer no longer lists removed items.
                            val answerList = MainApplication.instance
                                .getTempMcAnswerMedia(activity.flashcardUid, activity.answerUid) as ArrayList<PlayableMedia>
                            adapter.getAnswer(activity.answerPos)!!.media = answerList
                            adapter.getAnswer(activity.answerPos)!!.text = newTextHtml
                            adapter.getAnswer(activity.answerPos)!!.media =
                                MainApplication.instance
                                    .getTempMcAnswerMedia(activity.flashcardUid, activity.answerUid) as ArrayList<PlayableMedia>
                            // Checked positions are cleared so no answer stays selected once
                            // editing ends.
                            val list = adapter.checkedPositions!!
                            list.clear()
                            adapter.notifyDataSetChanged()
                            // Leaving edit mode restores the hint used for adding further answers.
                            activity.isEditAnswer = false
                            val additionalAnswerHint =
                                activity.getString(R.string.flashcard_editor_additional_answer)
                            activity.editTextAnswer.hint = additionalAnswerHint
                            // This runs before answerPos is reset two lines below, so the changed
                            // row is still addressed by the edited index.
                            adapter.notifyItemChanged(activity.answerPos)
                            // answerUid 0 and answerPos -1 together mean no answer is being
                            // edited.
                            activity.answerUid = 0
                            activity.answerPos = -1
                            // The answer media list is emptied after each save, whether editing or
                            // adding.
                            activity.adapterMediaAnswer.releaseAndClear()
                        }
                    } else {
                        val db = MainApplication.instance
                        // The returned list serves both as the empty-answer check below and as the
                        // media list of the new Answer object.
                        val questionAttachment = db.queryMedia(
                            activity.stackUid,
                            activity.flashcardUid,
                            0,
                            2,
                            true
                        )
                        // As in the edit branch, an answer needs text or media; otherwise the same
                        // info dialog is shown and nothing is stored.
                        if (!lastSelectedColor && questionAttachment.size <= 0) {
                            val fragment: DialogFragment = NoticeDialogFragment.newInfoDialog(
                                R.string.flashcard_editor_please_insert_answer,
                                R.string.flashcard_editor_please_insert_answer_body
                            )
                            fragment.show(
                                activity.supportFragmentManager,
                                "DialogMissingMcAnswer"
                            )
                        } else {
                            // Enters when multiple choice is not already active, that is unless
                            // answerTypeSelected is 2, or is 0 with defaultAnswerType 2. Example:
                            // answerTypeSelected 1 enters; 0 with default 2 skips.
                            if (!(activity.answerTypeSelected == 2 ||
                                        activity.answerTypeSelected == 0 && activity.defaultAnswerType == 2
                                        )
                            ) {
                                // Switching to multiple choice empties the whole temp answer table
                                // before the first answer is added.
                                db.database!!.execSQL("DELETE FROM mc_answers_temp")
                                activity.answerTypeSelected = 2
                                // Example: editMode 1 with useLastMode and lastMode 4 keeps 4;
                                // lastMode 7, or any other editMode, falls back to 3.
                                if (!DialogFactory.isMultipleChoice(activity.studyMode)) {
                                    activity.studyMode = when {
                                        activity.editMode == 1 && activity.useLastMode -> when {
                                            activity.lastMode == 3 -> 3
                                            activity.lastMode == 4 -> 4
                                            activity.lastMode == 5 -> 5
                                            else -> 3
                                        }
                                        else -> 3
                                    }
                                    // The adapter's answerMode is kept equal to studyMode so the
                                    // list shows answers for the chosen mode.
                                    activity.adapter.answerMode = activity.studyMode
                                }
                                activity.answerBox.setBackgroundResource(R.drawable.box_back)
                                activity.addAnswerButton!!.setImageDrawable(
                                    AppCompatResources.getDrawable(activity, R.drawable.playlist_plus)
                                )
                            }
                            // The value 1 serves both as the query's LIMIT and as the inserted
                            // item count passed to the adapter.
                            val status = 1
                            val db2 = MainApplication.instance
                            val sdb = db2.database!!
                            val query =
                                "SELECT pos FROM mc_answers_temp ORDER BY pos DESC LIMIT $status"
                            val cursor = sdb.rawQuery(query, null)
                            // Next position is the highest stored pos plus one, or 0 when the
                            // table is empty. Example: highest pos 2 gives 3; right after the
                            // table was emptied above, the result is 0.
                            val pos = if (cursor.moveToFirst()) cursor.getInt(0) + 1 else 0
                            cursor.close()
                            val adapter = activity.adapter
                            // Only the first answer in the list is marked correct; later ones
                            // start as incorrect.
                            val isCorrect = adapter.itemCount == 0
                            val answerMediaRecycler = activity.answerMediaRecycler!!
                            answerMediaRecycler.visibility = View.GONE
                            activity.editTextAnswer.clearComposingText()
                            // This test uses the untrimmed text, so text of only spaces is still
                            // converted when attached media made the answer acceptable.
                            var newText =
                                if (activity.editTextAnswer.text.toString() != "") {
                                    val newText2 = Html.toHtml(activity.editTextAnswer.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
                                    FlashcardEditorActivity.htmlToMarkup(newText2)
                                } else {
                                    ""
                                }
                            // The field is cleared, focused and the keyboard forced visible so the
                            // next answer can be typed at once.
                            activity.editTextAnswer.setText("")
                            activity.editTextAnswer.hint =
                                activity.getString(R.string.flashcard_editor_additional_answer)
                            activity.editTextAnswer.requestFocus()
                            activity.window.setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            )
                            val imm = activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                            imm.showSoftInput(activity.editTextAnswer, InputMethodManager.SHOW_IMPLICIT)
                            // The returned uid links the pending media rows below and becomes the
                            // id of the new Answer.
                            val answerUid = db.insertMcAnswerRow(
                                activity.flashcardUid.toString(),
                                newText,
                                if (isCorrect) "1" else "0",
                                pos.toString(),
                                true
                            )
                            // Attach the temporary answer media to the new answer
                            val statement = MainApplication.instance.database!!.compileStatement(
                                "UPDATE media SET uid_mc_answer = ?, mode = 3 WHERE id_set = ? AND uid_flashcard = ? AND uid_mc_answer = 0 AND mode = 2 AND is_temp = 1 AND transfer = 0"
                            )
                            // Bind indices follow the placeholder order: new answer uid, then set
                            // uid, then flashcard uid.
                            statement.bindString(1, answerUid.toString())
                            statement.bindString(2, activity.stackUid.toString())
                            statement.bindString(3, activity.flashcardUid.toString())
                            // The statement is executed once and closed right away rather than
                            // kept for reuse.
                            statement.executeUpdateDelete()
                            statement.close()
                            // The media list passed here is the one queried before the UPDATE, not
                            // a fresh read of the linked rows.
                            val answer2 = Answer(answerUid, activity.flashcardUid, newText, isCorrect, pos, questionAttachment as ArrayList<PlayableMedia>)
                            adapter.answers.add(answer2)
                            val itemCount = adapter.itemCount
                            // After the append, the new answer sits at index itemCount - 1.
                            // Example: 3 answers after add gives position 2.
                            adapter.notifyItemRangeInserted(itemCount - 1, status)
                            activity.adapterMediaAnswer.releaseAndClear()
                        }
                    }
                }
            }
            1 -> {
                run {
                    // The question field wins when both focus flags are set; with neither set, a
                    // toast asks for a selection and the click ends.
                    activity.selectedEditText = null
                    if (activity.questionFocused) {
                        activity.selectedEditText = activity.editTextQuestion
                    } else {
                        if (!activity.answerFocused) {
                            val selectRequired = activity.getString(R.string.flashcard_editor_please_select_text)
                            Toast.makeText(activity, selectRequired, Toast.LENGTH_SHORT).show()
                            return
                        } else {
                            activity.selectedEditText = activity.editTextAnswer
                        }
                    }
                    // Both bounds are copied to the activity because the style branches read them
                    // after the field is modified.
                    activity.selectionStart = activity.selectedEditText!!.selectionStart
                    activity.selectionEnd = activity.selectedEditText!!.selectionEnd
                    // A style needs a real range: both bounds set and not equal; a bare cursor
                    // shows the same toast as no focus.
                    if (activity.selectionStart != -1 && activity.selectionEnd != -1 && activity.selectionStart != activity.selectionEnd) {
                        // A selection dragged backwards has start after end. Example: start 8, end
                        // 3 becomes 3 and 8.
                        if (activity.selectionStart > activity.selectionEnd) {
                            activity.selectionStart = activity.selectedEditText!!.selectionEnd
                            activity.selectionEnd = activity.selectedEditText!!.selectionStart
                        }
                        // Spans are changed on the field's own text in place, then set back so the
                        // view redraws.
                        val spannableString = activity.selectedEditText!!.text
                        when {
                            // This clears every StyleSpan overlapping the selection, and colour
                            // spans only within it. Underline and strikethrough spans are removed
                            // where they overlap the selection.
                            v.id == R.id.button_normal_style -> {
                                spannableString!!.setSpan(
                                    StyleSpan(Typeface.NORMAL),
                                    activity.selectionStart,
                                    activity.selectionEnd, 0
                                )
                                val list = spannableString.getSpans(
                                    activity.selectionStart,
                                    activity.selectionEnd,
                                    StyleSpan::class.java
                                )
                                for (span in list) spannableString.removeSpan(span)
                                for (span in spannableString.getSpans(
                                    activity.selectionStart, activity.selectionEnd,
                                    UnderlineSpan::class.java
                                )) spannableString.removeSpan(span)
                                for (span in spannableString.getSpans(
                                    activity.selectionStart, activity.selectionEnd,
                                    StrikethroughSpan::class.java
                                )) spannableString.removeSpan(span)
                                val spans =
                                    spannableString.getSpans(
                                        activity.selectionStart,
                                        activity.selectionEnd, ForegroundColorSpan::class.java
                                    )
                                for (span in spans) spannableString.removeSpan(span)
                                // setText resets the cursor, so the saved range is selected again
                                // to allow applying another style to the same text.
                                activity.selectedEditText!!.setText(spannableString)
                                activity.selectedEditText!!.setSelection(
                                    activity.selectionStart,
                                    activity.selectionEnd
                                )
                            }
                            v.id == R.id.button_bold_style -> {
                                // Any bold span touching the selection is removed whole, including
                                // parts outside it, and only if none was found is bold added.
                                // Example: selecting one word inside a bold sentence unbolds the
                                // entire sentence.
                                var bold = false
                                for (span in spannableString!!.getSpans(
                                    activity.selectionStart,
                                    activity.selectionEnd, StyleSpan::class.java
                                )) if (span.style == Typeface.BOLD) {
                                    spannableString.removeSpan(span)
                                    bold = true
                                }
                                // Flag value 0 is passed for the new span's flags, as in every
                                // style branch.
                                if (!bold) spannableString.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    activity.selectionStart,
                                    activity.selectionEnd, 0
                                )
                                activity.selectedEditText!!.setText(spannableString)
                                activity.selectedEditText!!.setSelection(
                                    activity.selectionStart,
                                    activity.selectionEnd
                                )
                            }
                            v.id == R.id.button_italic_style -> {
                                // Same toggle as bold: italic spans touching the selection are
                                // removed whole, otherwise italic is applied to the range.
                                var italic = false
                                for (span in spannableString!!.getSpans(
                                    activity.selectionStart,
                                    activity.selectionEnd, StyleSpan::class.java
                                )) if (span.style == Typeface.ITALIC) {
                                    spannableString.removeSpan(span)
                                    italic = true
                                }
                                if (!italic) spannableString.setSpan(
                                    StyleSpan(Typeface.ITALIC),
                                    activity.selectionStart,
                                    activity.selectionEnd, 0
                                )
                                activity.selectedEditText!!.setText(spannableString)
                                activity.selectedEditText!!.setSelection(
                                    activity.selectionStart,
                                    activity.selectionEnd
                                )
                            }
                            v.id == R.id.button_strikethrough_style -> {
                                // Same toggle for strikethrough: spans passing the spanTypeId
                                // check are removed, otherwise a new span covers the selection.
                                var strikethrough = false
                                for (span in spannableString!!.getSpans(
                                    activity.selectionStart,
                                    activity.selectionEnd, StrikethroughSpan::class.java
                                )) if (span.spanTypeId == 5) {
                                    spannableString.removeSpan(span)
                                    strikethrough = true
                                }
                                if (!strikethrough) spannableString.setSpan(
                                    StrikethroughSpan(),
                                    activity.selectionStart,
                                    activity.selectionEnd,
                                    0
                                )
                                activity.selectedEditText!!.setText(spannableString)
                                activity.selectedEditText!!.setSelection(
                                    activity.selectionStart,
                                    activity.selectionEnd
                                )
                            }
                            v.id == R.id.button_underline_style -> {
                                // Same toggle for underline, with its own spanTypeId check
                                // deciding which spans are removed.
                                var underline = false
                                for (span in spannableString!!.getSpans(
                                    activity.selectionStart,
                                    activity.selectionEnd, UnderlineSpan::class.java
                                )) if (span.spanTypeId == 6) {
                                    spannableString.removeSpan(span)
                                    underline = true
                                }
                                if (!underline) spannableString.setSpan(
                                    UnderlineSpan(),
                                    activity.selectionStart,
                                    activity.selectionEnd,
                                    0
                                )
                                activity.selectedEditText!!.setText(spannableString)
                                activity.selectedEditText!!.setSelection(
                                    activity.selectionStart,
                                    activity.selectionEnd
                                )
                            }
                            v.id == R.id.button_color_picker -> {
                                // Despite its name, this ends up holding the foregroundColor of
                                // the last overlapping colour span, or 0 when there is none.
                                var colorSpanCount = 0
                                for (span in spannableString!!.getSpans(
                                    activity.selectionStart,
                                    activity.selectionEnd,
                                    ForegroundColorSpan::class.java
                                )) colorSpanCount = span.foregroundColor
                                val fragment = ColorPickerDialogFragment()
                                val bundle = Bundle()
                                // The colour found is handed to the picker under the "color" key;
                                // this branch does not change any spans itself.
                                bundle.putInt("color", colorSpanCount)
                                fragment.arguments = bundle
                                fragment.show(activity.supportFragmentManager, "DialogColorPicker")
                            }
                        }
                    } else {
                        // Reached when the selection is empty or a bound is -1.
                        val selectRequired = activity.getString(R.string.flashcard_editor_please_select_text)
                        Toast.makeText(activity, selectRequired, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            2 -> {
                run {
                    // Media mode 1 is set before the picker opens, so the picker's result is
                    // handled in that mode.
                    activity.currentMediaMode = 1
                    // The keyboard is hidden only if a view holds focus; the input mode below
                    // keeps it hidden while the dialog shows.
                    if (activity.currentFocus != null) {
                        v.clearFocus()
                        val imm = activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                    }
                    activity.window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    )
                    // The dialog is stored on the activity before showing, so the activity keeps a
                    // reference to the active picker.
                    activity.mediaPickerListener = AnswerTypeDialog()
                    activity.mediaPickerListener?.let {
                        it.show(activity.supportFragmentManager, it.tag)
                    }
                }
                return
            }
            3 -> {
                // Same keyboard hiding as action 2 before the media picker is shown.
                if (activity.currentFocus != null) {
                    v.clearFocus()
                    val imm = activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
                activity.window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                )
                // Mode 2 targets a new answer, mode 3 the answer being edited, matching the
                // isEditAnswer flag.
                activity.currentMediaMode =
                    if (!activity.isEditAnswer) 2 else 3
                activity.mediaPickerListener = AnswerTypeDialog()
                activity.mediaPickerListener?.let {
                    it.show(activity.supportFragmentManager, it.tag)
                }
                return
            }
            4 -> {
                // Fades the fullscreen image to fully transparent over 150 ms; the listener gets
                // the activity and the code 1.
                val fullscreenAlpha = 0.0f
                val listenerForFullscreenHideAnimation = 1
                activity.fullscreenImage.animate().alpha(fullscreenAlpha)
                    .setDuration(150L)
                    .setListener(FullscreenAnimatorListener(activity, listenerForFullscreenHideAnimation))
                return
            }
            else -> {
                run {
                    // Uses the same multiple-choice test as the save branch: 2 when multiple
                    // choice is active, otherwise 1. Example: answerTypeSelected 0 with default 2
                    // gives 2.
                    val answerType = if (!(activity.answerTypeSelected == 2 ||
                                activity.answerTypeSelected == 0 && activity.defaultAnswerType == 2)
                    ) {
                        1
                    } else {
                        2
                    }
                    // The settings screen receives the flashcard uid, answer type and current
                    // study mode as extras, and is started through the activity's result launcher.
                    val mediaSetPickerIntent = Intent(
                        activity,
                        FlashcardSettingsActivity::class.java
                    )
                    mediaSetPickerIntent.putExtra("FLASHCARD_UID", activity.flashcardUid)
                    mediaSetPickerIntent.putExtra("ANSWER_TYPE", answerType)
                    mediaSetPickerIntent.putExtra("STUDY_MODE", activity.studyMode)
                    activity.resultFlashcardSettingsActivity.launch(
                        mediaSetPickerIntent,
                        LaunchOptions.forActivity(activity)
                    )
                }
            }
        }
    }
}
