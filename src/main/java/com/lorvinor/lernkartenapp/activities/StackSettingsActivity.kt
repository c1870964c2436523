/*
 * Lets the user edit study settings for one deck or one folder, stored in the default
 * SharedPreferences under keys built from the owner type and uid. onCreate reads the intent extras
 * to pick deck or folder mode, moves legacy per-language deck flags onto locale-tag keys, and
 * fills the checkboxes, radio buttons and answer-time seek bar from the stored values. In deck
 * mode the language spinners start disabled with a placeholder entry, and a TextToSpeech engine is
 * created with onInitListener. The save menu item writes the widget states and the answerTime,
 * questionLanguage and answerLanguage fields through the one shared editor, then finishes.
 * onSaveInstanceState keeps the chosen languages across recreation, and onDestroy releases the
 * speech engine.
 */
package com.lorvinor.lernkartenapp.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import app.handlers.BackPressedCallback


import utils.PathUtils

import androidx.preference.PreferenceManager

import java.util.Locale

import com.lorvinor.lernkartenapp.R

import app.handlers.AnswerTimeSeekListener
import app.handlers.BaseToolbarActivity
import app.handlers.SeekBarToggleListener
import app.handlers.SpinnerSelectionListener
import app.handlers.TtsInitListener

import listeners.FlipCheckListener

class StackSettingsActivity : BaseToolbarActivity() {

    /**
     * Id of the deck or folder taken from the extras; it is appended to every preference key this
     * screen reads or writes.
     */
    @JvmField
    var uid: Int = 0
    /**
     * Either "deck" or "folder", inserted into the shared keys, so uid 7 in folder mode uses keys
     * such as settings_folder_answer_time_7.
     */
    var ownerType: String? = null
    var isFolder: Boolean = false
    /**
     * One editor serves both the migration in onCreate and the save action, so a later apply also
     * commits anything already put on it.
     */
    lateinit var appPreferencesEditor: SharedPreferences.Editor
    lateinit var spinnerQuestion: Spinner
    lateinit var spinnerAnswer: Spinner
    @JvmField
    var answerTime: Int = 0
    /**
     * Created while the activity is constructed and handed this activity; it is passed to the
     * TextToSpeech engine in deck mode.
     */
    val onInitListener: TtsInitListener = TtsInitListener(this, 1)
    @JvmField
    var textToSpeech: TextToSpeech? = null
    @JvmField
    var questionLanguage: String? = null
    @JvmField
    var answerLanguage: String? = null
    @JvmField
    var sparseArray: SparseArray<String>? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val onBackPressedCallback = BackPressedCallback(this, 12)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val textColor = this.resources.getColor(R.color.text, this.theme)
        val textDisabledColor = this.resources.getColor(R.color.text_disabled, this.theme)
        // The non-null assertion throws if the activity is started without extras, so the caller
        // must supply STACK_UID or FOLDER_UID.
        val bundle = intent.extras!!
        // STACK_UID wins when both keys are present; if neither is present, getInt returns 0 and
        // the screen edits folder 0.
        if (bundle.containsKey("STACK_UID")) {
            uid = bundle.getInt("STACK_UID")
            ownerType = "deck"
            isFolder = false
        } else {
            uid = bundle.getInt("FOLDER_UID")
            ownerType = "folder"
            isFolder = true
        }
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        appPreferencesEditor = sharedPref.edit()
        setContentView(R.layout.activity_stack_settings)

        spinnerQuestion = findViewById(R.id.language_question)
        spinnerAnswer = findViewById(R.id.language_answer)

        // A single-entry loading placeholder fills the spinners until real language entries are
        // supplied.
        val spinnerAdapterQuestionAnswer = run {
            val placeholder = arrayListOf(getString(R.string.stack_settings_loading_languages))
            ArrayAdapter(
                    this,
                    android.R.layout.simple_spinner_item,
                    placeholder
            )
        }
        spinnerAdapterQuestionAnswer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerQuestion.adapter = spinnerAdapterQuestionAnswer
        // Both spinners share one adapter instance, so any change to its contents shows in both.
        spinnerAnswer.adapter = spinnerAdapterQuestionAnswer

        spinnerQuestion.onItemSelectedListener = SpinnerSelectionListener(this, 0)
        spinnerAnswer.onItemSelectedListener = SpinnerSelectionListener(this, 1)

        val buttonMainSettings: View = findViewById(R.id.button_main_settings)
        buttonMainSettings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }

        // Folders have no language settings, so the spinners, their labels and their dividers are
        // hidden.
        if (isFolder) {
            spinnerQuestion.visibility = View.GONE
            spinnerAnswer.visibility = View.GONE
            findViewById<View>(R.id.text_view_settings_language_question).visibility = View.GONE
            findViewById<View>(R.id.text_view_settings_language_answer).visibility = View.GONE
            findViewById<View>(R.id.text_view_settings_language_question_divider).visibility = View.GONE
            findViewById<View>(R.id.text_view_settings_language_answer_divider).visibility = View.GONE
        } else {
            val defaultLocale = Locale.getDefault()

            // Migrate the old per-language flags to locale tags
            if (PathUtils.containsLegacyKey("settings_deck_language_question_german_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_question_$uid", "de-DE")
                        .remove("settings_deck_language_question_german_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_question_english_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_question_$uid", "en-GB")
                        .remove("settings_deck_language_question_english_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_question_french_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_question_$uid", "fr-FR")
                        .remove("settings_deck_language_question_french_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_question_spanish_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_question_$uid", "es-ES")
                        .remove("settings_deck_language_question_spanish_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_question_italian_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_question_$uid", "it-IT")
                        .remove("settings_deck_language_question_italian_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_answer_german_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_answer_$uid", "de-DE")
                        .remove("settings_deck_language_answer_german_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_answer_english_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_answer_$uid", "en-GB")
                        .remove("settings_deck_language_answer_english_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_answer_french_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_answer_$uid", "fr-FR")
                        .remove("settings_deck_language_answer_french_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_answer_spanish_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_answer_$uid", "es-ES")
                        .remove("settings_deck_language_answer_spanish_$uid")
                        .apply()
            }
            if (PathUtils.containsLegacyKey("settings_deck_language_answer_italian_", uid, sharedPref, false)) {
                appPreferencesEditor.putString("settings_deck_language_answer_$uid", "it-IT")
                        .remove("settings_deck_language_answer_italian_$uid")
                        .apply()
            }

            // A saved state takes priority over preferences, so an unsaved spinner choice survives
            // a rotation; the fallback argument is the field, which is still null at this point.
            if (savedInstanceState != null) {
                questionLanguage = savedInstanceState.getString("storedQuestionLanguage", questionLanguage)
                answerLanguage = savedInstanceState.getString("storedAnswerLanguage", answerLanguage)
            } else {
                // With no stored value, the default locale's toString is used; it has the
                // underscore form such as en_US, unlike the hyphenated tags written by the
                // migration.
                questionLanguage = sharedPref.getString("settings_deck_language_question_$uid", defaultLocale.toString())
                answerLanguage = sharedPref.getString("settings_deck_language_answer_$uid", defaultLocale.toString())
            }
        }

        val headerName = if (isFolder) {
            getString(R.string.folder_settings_header)
        } else {
            getString(R.string.stack_settings_header)
        }

        setupToolbar(headerName, null)

        val checkBoxFlipQuestionAnswer = findViewById<CheckBox>(R.id.check_box_flip_question_answer)
        val checkBoxCaseInsensitive = findViewById<CheckBox>(R.id.check_box_case_insensitive)
        val checkBoxAllowSimilar = findViewById<CheckBox>(R.id.check_box_allow_similar)
        val radioButtonAnswerTimeLimited = findViewById<RadioButton>(R.id.radio_answer_time_limited)
        // Answer time is unlimited unless the setting was saved as limited.
        val isAnswerTimeLimited = sharedPref.getBoolean("settings_${ownerType}_answer_time_limited_$uid", false)
        val radioButtonAnswerTimeUnlimited = findViewById<RadioButton>(R.id.radio_answer_time_unlimited)
        val seekBarAnswerTime = findViewById<SeekBar>(R.id.seekbar_answer_time)
        val textViewAnswerTime: TextView = findViewById(R.id.text_view_answer_time)
        answerTime = sharedPref.getInt("settings_${ownerType}_answer_time_$uid", 10)

        checkBoxFlipQuestionAnswer.isChecked = sharedPref.getBoolean("settings_${ownerType}_flip_question_answer_$uid", false)
        checkBoxCaseInsensitive.isChecked = sharedPref.getBoolean("settings_${ownerType}_case_insensitive_$uid", false)
        checkBoxAllowSimilar.isChecked = sharedPref.getBoolean("settings_${ownerType}_allow_similar_$uid", false)
        radioButtonAnswerTimeLimited.isChecked = isAnswerTimeLimited
        radioButtonAnswerTimeUnlimited.isChecked = !isAnswerTimeLimited
        // Positions 0 to 29 map to answer times 1 to 30 through the offset of one; the default of
        // 10 becomes progress 9.
        seekBarAnswerTime.max = 29
        seekBarAnswerTime.progress = answerTime - 1
        // A time of 1 uses the singular string and anything greater uses the plural, so 10 shows
        // as "10 " followed by the plural text.
        textViewAnswerTime.text = "$answerTime ${if (answerTime > 1) getString(R.string.settings_answer_time_plural) else getString(R.string.settings_answer_time_singular)}"
        // The seek bar's enabled state and the label colour start out matching the limited radio
        // button.
        seekBarAnswerTime.isEnabled = isAnswerTimeLimited
        textViewAnswerTime.setTextColor(if (isAnswerTimeLimited) textColor else textDisabledColor)

        // The listener receives the seek bar, the label and both colours, so it can change them
        // when the limited radio button is toggled.
        radioButtonAnswerTimeLimited.setOnCheckedChangeListener(SeekBarToggleListener(seekBarAnswerTime, textViewAnswerTime, textColor, textDisabledColor))

        seekBarAnswerTime.setOnSeekBarChangeListener(AnswerTimeSeekListener(this, textViewAnswerTime))

        // Deck-only wiring: the flip checkbox gets a listener, and the spinners stay disabled
        // while the TextToSpeech engine is created on the application context.
        if (!isFolder) {
            checkBoxFlipQuestionAnswer.setOnCheckedChangeListener(FlipCheckListener(this, 1))
            spinnerQuestion.isEnabled = false
            spinnerAnswer.isEnabled = false
            textToSpeech = TextToSpeech(applicationContext, onInitListener)
        }
    }

    /**
     * Inflates the menu that holds the save item; returning true shows it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_settings, menu)
        return true
    }

    /**
     * Stops any speech, shuts the engine down and clears the field so the released instance is not
     * used again.
     */
    override fun onDestroy() {
        super.onDestroy()
        textToSpeech?.let { tts ->
            tts.stop()
            tts.shutdown()
            textToSpeech = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Checkbox and radio states are read from the widgets at the moment of saving; the
            // languages (decks only) and answerTime come from the fields. A single apply commits
            // everything on the shared editor, then the screen closes, and returning true marks
            // the item handled.
            R.id.menu_save -> {
                appPreferencesEditor.putBoolean("settings_${ownerType}_flip_question_answer_$uid", findViewById<CheckBox>(R.id.check_box_flip_question_answer).isChecked)
                appPreferencesEditor.putBoolean("settings_${ownerType}_case_insensitive_$uid", findViewById<CheckBox>(R.id.check_box_case_insensitive).isChecked)
                appPreferencesEditor.putBoolean("settings_${ownerType}_allow_similar_$uid", findViewById<CheckBox>(R.id.check_box_allow_similar).isChecked)
                if (!isFolder) {
                    appPreferencesEditor.putString("settings_deck_language_question_$uid", questionLanguage)
                    appPreferencesEditor.putString("settings_deck_language_answer_$uid", answerLanguage)
                }
                appPreferencesEditor.putBoolean("settings_${ownerType}_answer_time_limited_$uid", findViewById<RadioButton>(R.id.radio_answer_time_limited).isChecked)
                appPreferencesEditor.putInt("settings_${ownerType}_answer_time_$uid", answerTime)
                appPreferencesEditor.apply()
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only the deck language choices are stored here; onCreate reads them back instead of the
     * preference values when the activity is recreated.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        if (!isFolder) {
            savedInstanceState.putString("storedQuestionLanguage", questionLanguage)
            savedInstanceState.putString("storedAnswerLanguage", answerLanguage)
        }
    }

}
