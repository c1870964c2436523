/*
 * Drives FlashcardEditorActivity under Robolectric the way the stack editor opens it. Each test
 * makes a stack and launches the editor through open() with stack and card uids, using card uid 0
 * to create a card. It then works the editor's views and adapters directly and calls save().
 * Results are checked through the result intent and through column(), which reads single values
 * from the database. shown() finds dialogs by fragment tag after draining the main looper. The
 * media tests write small files into the app's files directory and answer the picker, cropper and
 * camera intents with receiveResult.
 */
package com.lorvinor.lernkartenapp;

import static com.lorvinor.lernkartenapp.EditorsTest.column;
import static com.lorvinor.lernkartenapp.EditorsTest.stack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;
import com.lorvinor.lernkartenapp.activities.FlashcardSettingsActivity;
import com.skydoves.colorpickerview.ColorPickerView;

import app.editor.adapter.MediaViewHolder;
import app.ui.ColorPickerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The flashcard editor, as the stack editor opens it. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardEditorTest extends FreshAppBase {

    /**
     * Builds the intent the editor reads on start: STACK_UID and FLASHCARD_UID choose the stack
     * and card, with position 0 and search position -1. setup() takes the activity through create,
     * start and resume, so its views and adapters exist when this returns.
     */
    static FlashcardEditorActivity open(int set, int card) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashcardEditorActivity.class)
                .putExtra("STACK_UID", set).putExtra("FLASHCARD_UID", card)
                .putExtra("FLASHCARD_POS", 0).putExtra("FLASHCARD_POS_SEARCH", -1);
        return Robolectric.buildActivity(FlashcardEditorActivity.class, intent).setup().get();
    }

    /**
     * Fires the save menu item as if chosen from the toolbar, then idles the main looper so work
     * posted by the save, such as a dialog commit or the finish, runs before the test reads the
     * result or the database.
     */
    static void save(FlashcardEditorActivity e) {
        e.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because a DialogFragment shown by the editor is committed asynchronously;
     * without draining the looper a dialog just shown could not yet be found by its tag.
     */
    static boolean shown(FlashcardEditorActivity e, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return e.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void newCardWithStyledTextIsSavedAndReturned() {
        int set = stack("Words");
        FlashcardEditorActivity e = open(set, 0);
        e.editTextQuestion.setText("big dog");
        // Selects "big", characters 0 to 3, so the bold button styles only that word; the asserts
        // below expect it stored as strong markup while question_raw keeps the plain text.
        e.editTextQuestion.setSelection(0, 3);
        e.findViewById(R.id.button_bold_style).performClick();
        e.editTextAnswer.setText("großer Hund");
        save(e);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        Intent result = shadowOf(e).getResultIntent();
        // A new card reports RESTART true and its uid as NEW_FLASHCARD_UID; the edit further down
        // must report RESTART false.
        assertTrue(result.getBooleanExtra("RESTART", false));
        int uid = result.getIntExtra("NEW_FLASHCARD_UID", 0);
        assertEquals("<strong>big</strong> dog", column("SELECT question FROM questions WHERE uid = ?", uid));
        assertEquals("big dog", column("SELECT question_raw FROM questions WHERE uid = ?", uid));
        assertEquals("großer Hund", column("SELECT answer FROM questions WHERE uid = ?", uid));
        // The stack's question_count is expected to rise to 1 once its first card is saved.
        assertEquals("1", column("SELECT question_count FROM sets WHERE uid = ?", set));

        // Opened again, the card shows its text; an edit is stored in place.
        FlashcardEditorActivity again = open(set, uid);
        assertEquals("big dog", again.editTextQuestion.getText().toString());
        // The stored strong markup must come back as exactly one StyleSpan over the same three
        // letters.
        assertEquals(1, ((Spannable) again.editTextQuestion.getText()).getSpans(0, 3, StyleSpan.class).length);
        again.editTextAnswer.setText("großer Köter");
        save(again);
        // The default of true makes this assert fail when the extra is missing, so an edit has to
        // put RESTART false explicitly.
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("RESTART", true));
        assertEquals("großer Köter", column("SELECT answer FROM questions WHERE uid = ?", uid));
    }

    /** Normal style clears the formatting of the selection and leaves the rest of the text as it was. */
    @Test
    public void normalStyleClearsOnlyTheSelection() {
        FlashcardEditorActivity e = open(stack("Words"), 0);
        e.editTextQuestion.setText("big dog");
        // Underline goes on "dog" (4 to 7) first and bold on "big" (0 to 3); normal style, applied
        // while 0 to 3 is still selected, must drop the bold span and leave the underline.
        e.editTextQuestion.setSelection(4, 7);
        e.findViewById(R.id.button_underline_style).performClick();
        e.editTextQuestion.setSelection(0, 3);
        e.findViewById(R.id.button_bold_style).performClick();
        e.findViewById(R.id.button_normal_style).performClick();
        Spannable text = e.editTextQuestion.getText();
        assertEquals(0, text.getSpans(0, 3, StyleSpan.class).length);
        assertEquals(1, text.getSpans(4, 7, android.text.style.UnderlineSpan.class).length);
    }

    @Test
    public void saveChecksQuestionAnswerAndCorrectMark() {
        FlashcardEditorActivity e = open(stack("Words"), 0);
        // Each refused save stops at the first missing part: the empty card gets the
        // missing-question dialog, and once a question is typed, the missing-answer dialog;
        // isFinishing staying false shows a refused save leaves the editor open.
        save(e);
        assertTrue(shown(e, "DialogMissingQuestion"));
        e.editTextQuestion.setText("q");
        save(e);
        assertTrue(shown(e, "DialogMissingAnswer"));
        assertFalse(e.isFinishing());

        // Multiple choice: the first answer is marked correct; unmarking it blocks the save.
        e.editTextAnswer.setText("one");
        // Each add click takes the text in the answer field as a new answer, so two clicks give
        // the adapter two entries.
        e.findViewById(R.id.button_add_answer).performClick();
        e.editTextAnswer.setText("two");
        e.findViewById(R.id.button_add_answer).performClick();
        assertEquals(2, e.adapter.getItemCount());
        // The correct flag is cleared both through the activity and on the adapter item, so both
        // agree that no answer is marked when the save check runs.
        e.setAnswerCorrect(0, false);
        e.adapter.getAnswer(0).correct = false;
        save(e);
        assertTrue(shown(e, "DialogNoMarkedMcAnswer"));
        // column returns null when the query finds no row, which proves none of the three refused
        // saves wrote a card.
        assertNull(column("SELECT uid FROM questions"));
    }

    @Test
    public void multipleChoiceAnswersAreSavedInOrder() {
        int set = stack("Words");
        FlashcardEditorActivity e = open(set, 0);
        e.editTextQuestion.setText("colours?");
        for (String a : new String[]{"red", "dog", "blue"}) {
            e.editTextAnswer.setText(a);
            e.findViewById(R.id.button_add_answer).performClick();
        }
        // Drains work posted by the add clicks before the answers are reordered.
        shadowOf(Looper.getMainLooper()).idle();
        // Mark "blue" correct, move it to the top, remove "dog".
        e.setAnswerCorrect(2, true);
        e.adapter.getAnswer(2).correct = true;
        // Two adjacent moves take "blue" from index 2 to 0: [red, dog, blue] becomes [red, blue,
        // dog], then [blue, red, dog]; updateAnswerPositions then brings the positions used for
        // pos in line with that order.
        e.adapter.onItemMove(2, 1);
        e.adapter.onItemMove(1, 0);
        e.updateAnswerPositions();
        // The list is measured and laid out by hand so that its rows are bound and
        // findViewHolderForAdapterPosition can return index 2, which after the moves holds "dog".
        e.getMcAnswersRecycler().measure(0, 0);
        e.getMcAnswersRecycler().layout(0, 0, 1000, 1000);
        e.getMcAnswersRecycler().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_button_mc_answer_remove).performClick();
        save(e);
        int uid = shadowOf(e).getResultIntent().getIntExtra("NEW_FLASHCARD_UID", 0);
        assertEquals("3", column("SELECT answer_type FROM questions WHERE uid = ?", uid));
        // group_concat over the pos-ordered subquery gives "blue:1,red:1": blue was marked by the
        // test, red is still marked as the first answer, and dog was removed.
        assertEquals("blue:1,red:1", column("SELECT group_concat(answer || ':' || is_correct) FROM (SELECT * FROM mc_answers WHERE uid_flashcard = ? ORDER BY pos)", uid));
    }

    @Test
    public void studyModeFromSettingsKeepsOneCorrectAnswerForMode5() {
        FlashcardEditorActivity e = open(stack("Words"), 0);
        e.editTextQuestion.setText("q");
        for (String a : new String[]{"a", "b"}) {
            e.editTextAnswer.setText(a);
            e.findViewById(R.id.button_add_answer).performClick();
        }
        e.setAnswerCorrect(1, true);
        e.adapter.getAnswer(1).correct = true;
        // The settings button starts FlashcardSettingsActivity with the card's current answer type
        // and study mode as extras, here 2 and 3 for this two-answer card.
        e.findViewById(R.id.button_flashcard_settings).performClick();
        Intent settings = shadowOf(e).getNextStartedActivity();
        assertEquals(FlashcardSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(2, settings.getIntExtra("ANSWER_TYPE", 0));
        assertEquals(3, settings.getIntExtra("STUDY_MODE", 0));

        // The settings screen returns mode 5 (select one answer) by back.
        FlashcardSettingsActivity s = Robolectric.buildActivity(FlashcardSettingsActivity.class, settings).setup().get();
        // The settings screen is built from the very intent the editor started, so it reads the
        // same extras; choosing the radio button and pressing back produces the result intent.
        s.findViewById(R.id.radio_mode_select_one_answer).performClick();
        s.getOnBackPressedDispatcher().onBackPressed();
        Intent returned = shadowOf(s).getResultIntent();
        assertEquals(5, returned.getIntExtra("RETURNED_STUDY_MODE", 0));
        // Feeding the result back runs the editor's result handling; with mode 5 only one answer
        // stays correct, and the expected outcome keeps the first answer and clears the second,
        // which the test had marked.
        shadowOf(e).receiveResult(settings, Activity.RESULT_OK, returned);
        assertEquals(5, e.studyMode);
        assertTrue(e.adapter.getAnswer(0).correct);
        assertFalse(e.adapter.getAnswer(1).correct);
        // The same marks are expected in mc_answers_temp, read in pos order: 1 for the first
        // answer, 0 for the second.
        assertEquals("1,0", column("SELECT group_concat(is_correct) FROM (SELECT is_correct FROM mc_answers_temp ORDER BY pos)"));
    }

    @Test
    public void colourGoesOnSelectionAndRecentColoursAreKept() {
        FlashcardEditorActivity e = open(stack("Words"), 0);
        e.editTextQuestion.setText("red sky");
        // Focus and the 0 to 3 selection on the question decide where the picked colour is
        // applied; the picker dialog fragment is found only after the looper idles.
        e.editTextQuestion.requestFocus();
        e.editTextQuestion.setSelection(0, 3);
        e.findViewById(R.id.button_color_picker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialogFragment picker = (ColorPickerDialogFragment) e.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ColorPickerDialogFragment).findFirst().orElse(null);
        // A tap on the wheel's red edge, then OK.
        ColorPickerView wheel = picker.colorPickerView;
        long t = SystemClock.uptimeMillis();
        // Down and up events five pixels inside the wheel's right edge at half its height select a
        // colour without any drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() - 5, wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, wheel.getWidth() - 5, wheel.getHeight() / 2f, 0));
        int red = wheel.getColor();
        // red >>> 24 is the alpha byte and (red >> 16) & 0xFF the red channel; the unsigned shift
        // keeps alpha positive, so it compares equal to 0xFF.
        assertEquals(0xFF, red >>> 24);
        assertEquals(0xFF, (red >> 16) & 0xFF);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForegroundColorSpan[] spans = e.editTextQuestion.getText().getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(red, spans[0].getForegroundColor());
        // OK also stores the chosen colour as the first recent-colour preset in the default shared
        // preferences.
        assertEquals(red, PreferenceManager.getDefaultSharedPreferences(e).getInt("ColorPickerSettingsPreset1", 0));
        e.editTextAnswer.setText("x");
        save(e);
        int uid = shadowOf(e).getResultIntent().getIntExtra("NEW_FLASHCARD_UID", 0);
        // The stored markup writes the colour's low 24 bits as six hex digits around the coloured
        // word; a colour of 0xFFFF0000, for example, would appear as {color:FF0000}red{/color}
        // sky.
        assertEquals(String.format("{color:%06X}red{/color} sky", red & 0xFFFFFF), column("SELECT question FROM questions WHERE uid = ?", uid));
        // Markup round trip: opened again, the colour is on the same letters.
        FlashcardEditorActivity again = open(EditorsTest.stackOf(uid), uid);
        // Searching the whole 0 to 7 range and expecting exactly one span checks that the markup
        // is parsed back to one span on "red" and no more.
        ForegroundColorSpan[] back = again.editTextQuestion.getText().getSpans(0, 7, ForegroundColorSpan.class);
        assertEquals(1, back.length);
        assertEquals(0, again.editTextQuestion.getText().getSpanStart(back[0]));
        assertEquals(3, again.editTextQuestion.getText().getSpanEnd(back[0]));
        assertEquals(red, back[0].getForegroundColor());
    }

    @Test
    public void styleBarAndMediaSheetShowTheirWords() {
        FlashcardEditorActivity e = open(stack("Words"), 0);
        // Opens the media sheet; executePendingTransactions makes sure the sheet fragment's view
        // exists before getView is called on it.
        e.findViewById(R.id.button_insert_media_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        e.getSupportFragmentManager().executePendingTransactions();
        View sheet = e.getMediaPickerListener().getView();
        for (TextView word : new TextView[]{e.findViewById(R.id.button_normal_style), e.findViewById(R.id.button_color_picker),
                sheet.findViewById(R.id.button_media_image), sheet.findViewById(R.id.button_media_record)}) {
            // Each of these labels must have a contrast ratio above 3 against white so it stays
            // readable on a white background.
            assertTrue(ColorUtils.calculateContrast(word.getCurrentTextColor(), Color.WHITE) > 3);
        }
    }

    @Test
    public void limitWarningShownOnce() {
        // The stack is made with seven further entries; opening the editor on it must show the
        // limit dialog at once.
        int set = stack("Many", "1", "2", "3", "4", "5", "6", "7");
        FlashcardEditorActivity e = open(set, 0);
        assertTrue(shown(e, "DialogLimitReached"));
        // Showing the dialog sets LIMIT_WARNING_001 in the default preferences, and a second
        // editor on the same stack reads that flag and shows no dialog.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(e).getBoolean("LIMIT_WARNING_001", false));
        assertFalse(shown(open(set, 0), "DialogLimitReached"));
    }

    @Test
    public void mediaFromFileRecordingAndGalleryCrop() throws Exception {
        // The shadow MediaPlayer is given media info for every source, each 1000 ms long with no
        // preparation delay, so the editor can play or prepare the files used here.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        int set = stack("Words");
        FlashcardEditorActivity e = open(set, 0);
        File audio = new File(e.getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[]{1, 2, 3});
        }
        // An audio file for the question (button_insert_media_question → picker → audio file).
        e.findViewById(R.id.button_insert_media_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        e.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(e.getMediaPickerListener());
        e.getMediaPickerListener().getView().findViewById(R.id.button_media_audio).performClick();
        // getNextStartedActivity returns the GET_CONTENT intent the click started; receiveResult
        // answers it with the file Uri, which the editor adds as question media.
        Intent pick = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        assertEquals(1, e.getAdapterMediaQuestion().getItemCount());
        // Until the card is saved its media rows carry is_temp = 1; the final check expects them
        // with is_temp = 0.
        assertEquals("2", column("SELECT media_type FROM media WHERE is_temp = 1 AND mode = 1"));

        // A finished recording becomes answer media.
        e.findViewById(R.id.button_insert_media_mc_answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        e.onRecordingFinished(audio);
        assertEquals(1, e.getAdapterMediaAnswer().getItemCount());

        // A recording made in the recorder sheet becomes question media.
        shadowOf(e.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        e.findViewById(R.id.button_insert_media_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        e.getMediaPickerListener().getView().findViewById(R.id.button_media_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        e.getSupportFragmentManager().executePendingTransactions();
        // The recorder is a DialogFragment tagged my_frag, and its recorder view is reached
        // through its dialog.
        android.view.View sheet = ((androidx.fragment.app.DialogFragment) e.getSupportFragmentManager().findFragmentByTag("my_frag")).getDialog().findViewById(R.id.audio_recorder);
        sheet.findViewById(R.id.imageButtonRecord).performClick();
        // The recording file is written by hand as record_audio_temp_audio.aac with three bytes,
        // so the save button has a file to move; the length check below expects those three bytes
        // under the new name in images_temp.
        try (FileOutputStream out = new FileOutputStream(new File(e.getFilesDir(), "record_audio_temp_audio.aac"))) {
            out.write(new byte[]{4, 5, 6});
        }
        sheet.findViewById(R.id.imageButtonSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, e.getAdapterMediaQuestion().getItemCount());
        // Index 1 is the recording because the audio file chosen earlier holds index 0.
        String recorded = e.getAdapterMediaQuestion().getMedia(1).filename;
        assertTrue(recorded.endsWith(".aac"));
        assertEquals(3, new File(e.getFilesDir(), "flashcard_images/images_temp/" + recorded).length());

        // A gallery image goes through the cropper.
        e.findViewById(R.id.button_insert_media_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        e.getMediaPickerListener().getView().findViewById(R.id.button_media_image).performClick();
        Intent gallery = shadowOf(e).getNextStartedActivity();
        assertEquals("image/*", gallery.getType());
        // Registers png as image/png in the shadow MIME map so the picked file's type can be
        // resolved as an image.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File png = new File(e.getFilesDir(), "photo.png");
        png.createNewFile();
        Uri picked = androidx.core.content.FileProvider.getUriForFile(e, "com.lorvinor.lernkartenapp.provider", png);
        shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // A picked image is not added by itself: the editor starts CropImageActivity, and only the
        // crop result adds media.
        Intent crop = shadowOf(e).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper hands back its file in the temporary media folder.
        File cropped = new File(e.getFilesDir(), "flashcard_images/images_temp/cropped.png");
        cropped.getParentFile().mkdirs();
        cropped.createNewFile();
        // The crop result holds the picked Uri and the Uri of the cropped file; passed back under
        // CROP_IMAGE_EXTRA_RESULT, it becomes the third question item.
        com.canhub.cropper.CropImage.ActivityResult cropResult = new com.canhub.cropper.CropImage.ActivityResult(picked, Uri.fromFile(cropped), null, new float[0], null, 0, null, 1);
        shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_RESULT, (android.os.Parcelable) cropResult));
        assertEquals(3, e.getAdapterMediaQuestion().getItemCount());

        // A tap on the image shows it full screen; back closes that view, not the editor.
        androidx.recyclerview.widget.RecyclerView mediaList = e.findViewById(R.id.recycler_view_question_media);
        // Exact width 1080 and height at most 1920, then layout, so the rows are bound and
        // position 2, the cropped image, has a view holder.
        mediaList.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
        mediaList.layout(0, 0, 1080, 1920);
        ((app.editor.adapter.MediaViewHolder) mediaList.findViewHolderForAdapterPosition(2)).imageView.performClick();
        assertEquals(android.view.View.VISIBLE, e.fullscreenImageContainer.getVisibility());
        // Back goes through the dispatcher, and the editor must hide the full-screen image instead
        // of finishing; idling two seconds lets pending work on the hide finish before visibility
        // is checked.
        e.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(android.view.View.GONE, e.fullscreenImageContainer.getVisibility());
        assertFalse(e.isFinishing());

        // A camera photo goes through the cropper too.
        shadowOf(e.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // With CAMERA granted and a resolver entry for ACTION_IMAGE_CAPTURE, the capture intent
        // resolves to an activity and the editor starts it.
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Capture";
        shadowOf(e.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        e.findViewById(R.id.button_insert_media_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        e.getMediaPickerListener().getView().findViewById(R.id.button_media_camera).performClick();
        Intent camera = shadowOf(e).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Even an empty result Intent is expected to send the editor on to the cropper; no crop
        // result is returned, so the photo adds no media.
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(CropImageActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());

        // Saved, the media move to the card's own folder.
        e.editTextQuestion.setText("q");
        // Save moves every temporary media row to the new card: the chosen audio, the answer
        // recording, the sheet recording and the cropped image give four rows with is_temp = 0, in
        // a folder named images_<stack>_<card>, such as images_1_5.
        save(e);
        int uid = shadowOf(e).getResultIntent().getIntExtra("NEW_FLASHCARD_UID", 0);
        assertEquals("4", column("SELECT COUNT(*) FROM media WHERE uid_flashcard = ? AND is_temp = 0", uid));
        assertTrue(new File(e.getFilesDir(), "flashcard_images/images_" + set + "_" + uid).isDirectory());
    }

    @Test
    public void audioRowTicksOnlyWhilePlayingAndDragsByItsHandle() throws Exception {
        // Every source reports 3000 ms, long enough for the one-second tick checked below.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        FlashcardEditorActivity e = open(stack("Words"), 0);
        for (String name : new String[]{"one.aac", "two.aac", "three.aac"}) {
            File take = new File(e.getFilesDir(), name);
            take.createNewFile();
            e.findViewById(R.id.button_insert_media_question).performClick();
            // Idling 100 ms after each click gives the media sheet time to settle before the
            // recording is handed in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            e.onRecordingFinished(take);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = e.getQuestionMediaRecycler();
        MediaViewHolder row = (MediaViewHolder) list.findViewHolderForAdapterPosition(0);
        AudioPlayer player = row.audioPlayer;
        // The time label's task, which lays the row out anew each time, is pending only while it plays.
        assertFalse(player.seekBar.getHandler().hasCallbacks(player.progressRunnable));
        player.buttonPlay.performClick();
        // After 1100 ms of playback the label reads 0:01, so the task has run at least once and
        // shows minutes and seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", player.time.getText().toString());
        // The second click pauses playback; after it the runnable must be off the queue rather
        // than left to post itself again.
        player.buttonPlay.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(player.seekBar.getHandler().hasCallbacks(player.progressRunnable));

        // The first row's handle, held and drawn down one and a half rows, puts it second.
        String first = e.getAdapterMediaQuestion().getMedia(0).filename;
        // The touch starts at the centre of the row's move handle; six moves of a quarter row each
        // reach 1.5 rows down (6 × 0.25), where the up event releases the row after the second
        // one.
        float x = row.moveButton.getLeft() + row.moveButton.getWidth() / 2f;
        float y = row.moveButton.getTop() + row.moveButton.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 6; step++) {
            // Idling 16 ms before each move lets time pass between the drag events.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * row.itemView.getHeight() / 4f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 1.5f * row.itemView.getHeight(), 0));
        assertEquals(first, e.getAdapterMediaQuestion().getMedia(1).filename);
    }

    @Test
    public void tappedAnswerIsEditedInPlace() {
        FlashcardEditorActivity e = open(stack("Words"), 0);
        e.editTextQuestion.setText("q");
        for (String a : new String[]{"ant", "bee"}) {
            e.editTextAnswer.setText(a);
            e.findViewById(R.id.button_add_answer).performClick();
        }
        e.getMcAnswersRecycler().measure(0, 0);
        e.getMcAnswersRecycler().layout(0, 0, 1000, 1000);
        // A tap on a row puts that answer into the answer field and sets isEditAnswer; the next
        // add click then replaces it in place, keeping two items with "wasp" at position 1.
        e.getMcAnswersRecycler().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(e.isEditAnswer);
        assertEquals("bee", e.editTextAnswer.getText().toString());
        e.editTextAnswer.setText("wasp");
        e.findViewById(R.id.button_add_answer).performClick();
        assertFalse(e.isEditAnswer);
        assertEquals(2, e.adapter.getItemCount());
        save(e);
        int uid = shadowOf(e).getResultIntent().getIntExtra("NEW_FLASHCARD_UID", 0);
        // The pos-ordered answers show the edited entry kept its place after "ant".
        assertEquals("ant,wasp", column("SELECT group_concat(answer) FROM (SELECT answer FROM mc_answers WHERE uid_flashcard = ? ORDER BY pos)", uid));
    }
}
