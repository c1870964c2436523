/*
 * Drives the per-stack and per-folder settings screen and the app settings screen through
 * Robolectric, then checks what each save writes to the default shared preferences. Each test
 * opens its screen fresh, acts on widgets or menu items, and asserts on preference keys that end
 * in the stack or folder uid. setUp registers text-to-speech languages before any screen opens,
 * because the stack screen fills its language spinners only after the engine reports ready, which
 * openStackSettings triggers by hand. The app-settings tests also read the result intent the
 * screen hands back to its caller.
 */
package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lorvinor.lernkartenapp.activities.SettingsActivity;
import com.lorvinor.lernkartenapp.activities.StackSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** The stack/folder settings and the app settings, opened as the main screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends FreshAppBase {
    /**
     * Default preferences of the test application; the screens write here, so assertions read
     * saved choices straight from it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The shadow answers LANG_COUNTRY_AVAILABLE (the only answer the screen accepts) for a
        // locale whose language and country match an added one with another variant (one
        // country per language: a second one would answer LANG_AVAILABLE).
        for (Locale locale : new Locale[]{Locale.US, Locale.GERMANY, Locale.FRANCE}) {
            ShadowTextToSpeech.addLanguageAvailability(new Locale(locale.getLanguage(), locale.getCountry(), "tts"));
        }
    }

    /** Opens the screen with the extra a row's settings button puts, and lets the engine report ready. */
    private StackSettingsActivity openStackSettings(String extra, int uid) {
        // The extra name picks the mode: "STACK_UID" gives a deck screen with language spinners,
        // "FOLDER_UID" a folder screen without text-to-speech, as the tests below show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StackSettingsActivity.class).putExtra(extra, uid);
        // setup() runs create, start and resume, so the screen has read stored settings and built
        // its widgets before the engine callback arrives.
        StackSettingsActivity activity = Robolectric.buildActivity(StackSettingsActivity.class, intent).setup().get();
        // Folder screens create no engine, so there is nothing to report ready for them.
        if (activity.textToSpeech != null) {
            // The shadow does not call the init listener on its own; reporting SUCCESS here lets
            // the screen query the registered languages and fill its spinners.
            shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        // Runs what the screen posted to the main looper in response, such as spinner selection
        // callbacks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Spinner items are display-name strings, so the index is found by comparing each item with
     * the locale's display name; a locale that is not offered fails the test instead of yielding
     * -1.
     */
    private static int position(Spinner spinner, Locale locale) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (locale.getDisplayName().equals(spinner.getItemAtPosition(i))) return i;
        }
        throw new AssertionError(locale + " not offered");
    }

    @Test
    public void stackSettingsSaveDeckChoices() {
        // Uid 7 is the suffix of every deck key asserted at the end.
        StackSettingsActivity activity = openStackSettings("STACK_UID", 7);
        // Without stored languages both spinners show the device language.
        assertTrue(activity.spinnerQuestion.isEnabled());
        assertEquals(Locale.US.getDisplayName(), activity.spinnerQuestion.getSelectedItem());
        activity.spinnerAnswer.setSelection(position(activity.spinnerAnswer, Locale.GERMANY));
        // Lets the spinner's selection listener run before the flip reads the current choices.
        ShadowLooper.idleMainLooper();
        // Flipping question and answer swaps their languages.
        activity.findViewById(R.id.check_box_flip_question_answer).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Locale.GERMANY.getDisplayName(), activity.spinnerQuestion.getSelectedItem());
        // Case-insensitivity is turned on while allow-similar is left untouched, so the save must
        // still write allow-similar as false.
        activity.findViewById(R.id.check_box_case_insensitive).performClick();
        // Choosing the time-limited radio is what enables the seek bar checked next.
        activity.findViewById(R.id.radio_answer_time_limited).performClick();
        SeekBar seekBar = activity.findViewById(R.id.seekbar_answer_time);
        assertTrue(seekBar.isEnabled());
        // The seek bar counts from zero: progress 4 shows 5 seconds and is saved as 5.
        seekBar.setProgress(4);
        assertEquals("5 seconds", ((TextView) activity.findViewById(R.id.text_view_answer_time)).getText().toString());
        // The main-settings button starts SettingsActivity without saving, so the stored values
        // below come only from the save item.
        activity.findViewById(R.id.button_main_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean("settings_deck_flip_question_answer_7", false));
        assertTrue(prefs.getBoolean("settings_deck_case_insensitive_7", false));
        // Read with true as fallback, so passing means false was written, not that the key is
        // missing.
        assertFalse(prefs.getBoolean("settings_deck_allow_similar_7", true));
        assertTrue(prefs.getBoolean("settings_deck_answer_time_limited_7", false));
        assertEquals(5, prefs.getInt("settings_deck_answer_time_7", 0));
        // After the flip the question holds German and the answer the device language, each stored
        // as language and country joined by an underscore.
        assertEquals("de_DE", prefs.getString("settings_deck_language_question_7", null));
        assertEquals("en_US", prefs.getString("settings_deck_language_answer_7", null));
    }

    @Test
    public void folderSettingsHaveNoLanguagesAndBackDiscards() {
        // Folder 3 uses keys with the settings_folder prefix instead of settings_deck.
        StackSettingsActivity activity = openStackSettings("FOLDER_UID", 3);
        assertNull(activity.textToSpeech);
        assertEquals(View.GONE, activity.spinnerQuestion.getVisibility());
        activity.findViewById(R.id.check_box_allow_similar).performClick();
        // Back finishes without saving, so the clicked checkbox leaves no key behind.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(prefs.contains("settings_folder_allow_similar_3"));

        // A second screen for the same folder starts from stored values, of which there are none
        // yet.
        activity = openStackSettings("FOLDER_UID", 3);
        activity.findViewById(R.id.check_box_allow_similar).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(prefs.getBoolean("settings_folder_allow_similar_3", false));
        // The answer time was never touched, so 10 is the value a folder save writes by default.
        assertEquals(10, prefs.getInt("settings_folder_answer_time_3", 0));
        // Saving a folder writes no deck key under the same uid.
        assertFalse(prefs.contains("settings_deck_allow_similar_3"));
    }

    @Test
    public void legacyLanguageFlagsAreMigratedAndKept() {
        // Old-style booleans name one language per key; opening the screen replaces them with the
        // string keys asserted below.
        prefs.edit().putBoolean("settings_deck_language_question_german_5", true)
                .putBoolean("settings_deck_language_answer_french_5", true).apply();
        StackSettingsActivity activity = openStackSettings("STACK_UID", 5);
        assertFalse(prefs.contains("settings_deck_language_question_german_5"));
        assertFalse(prefs.contains("settings_deck_language_answer_french_5"));
        // The migrated choices are selected, not replaced by the device language.
        assertEquals(Locale.GERMANY.getDisplayName(), activity.spinnerQuestion.getSelectedItem());
        assertEquals(Locale.FRANCE.getDisplayName(), activity.spinnerAnswer.getSelectedItem());
        // Migrated values are stored with a hyphen between language and country, while a save from
        // the spinners writes an underscore.
        assertEquals("de-DE", prefs.getString("settings_deck_language_question_5", null));
        assertEquals("fr-FR", prefs.getString("settings_deck_language_answer_5", null));
    }

    @Test
    public void appSettingsSaveAndReturnTheChangedTheme() {
        // Data protection starts on so the data-collection click can be seen turning it off.
        prefs.edit().putBoolean("settings_data_protection", true).apply();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.text_view_version_info)).getText().toString().contains(" Version "));
        // Light is the checked theme when no theme is stored.
        assertTrue(activity.radioThemeLight.isChecked());
        activity.radioThemeDark.performClick();
        activity.findViewById(R.id.check_box_sound).performClick();
        activity.findViewById(R.id.check_box_data_collection).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the new theme value 2, the same number stored under
        // settings_theme.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("change_theme", -1));
        assertEquals(2, prefs.getInt("settings_theme", -1));
        assertTrue(prefs.getBoolean("settings_feedback_sound", false));
        assertFalse(prefs.getBoolean("settings_data_protection", true));

        // Saving again without a theme change reports 999, which MainActivity ignores.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The theme saved by the first screen is read back when the screen opens again.
        assertTrue(activity.radioThemeDark.isChecked());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(999, shadowOf(activity).getResultIntent().getIntExtra("change_theme", -1));
    }

    @Test
    public void fontSizeLabelNamesTheDefaultAtSixteen() {
        // Stored before the screen opens, so the seek bar starts from 13.
        prefs.edit().putInt("settings_fontsize", 13).apply();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        SeekBar seekBar = activity.findViewById(R.id.seekbar_font_size);
        // Size and progress pair as 13 at 50, 16 at 100 and 22 at 200, three points per 50 steps.
        assertEquals(50, seekBar.getProgress());
        assertEquals("Font size 13", activity.textFontSize.getText().toString());
        seekBar.setProgress(100);
        // Only 16 carries the default suffix in its label.
        assertEquals("Font size 16 - default", activity.textFontSize.getText().toString());
        seekBar.setProgress(200);
        assertEquals("Font size 22", activity.textFontSize.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Saving stores the size shown in the label, not the seek bar position.
        assertEquals(22, prefs.getInt("settings_fontsize", 0));
    }
}
