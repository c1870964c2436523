/*
 * Loads stored preferences into the settings screen's checkboxes, radio buttons and font-size seek
 * bar, and writes them back only when the save menu item is chosen. onCreate reads each key with a
 * default, sets the initial widget states and only then attaches listeners. The activity itself is
 * handed to the seek bar and theme listeners, and the save step reads fontSize and currentTheme
 * from its fields. Saving also returns a result intent whose "change_theme" extra tells the caller
 * the new theme, or 999 when it is unchanged. Back press finishes without saving.
 */
package com.lorvinor.lernkartenapp.activities

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatDelegate
import app.attrs.SeekBarChangeListener
import app.handlers.BaseToolbarActivity
import app.handlers.QuestionTypeListener
import app.handlers.RadioExclusionListener
import app.handlers.SettingsModeListener
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.preference.PreferenceManager
import java.text.NumberFormat

class SettingsActivity : BaseToolbarActivity() {
    lateinit var numberFormat: NumberFormat
    lateinit var appPreferences: SharedPreferences
    lateinit var textFontSize: TextView
    lateinit var radioThemeSystem: RadioButton
    lateinit var radioThemeLight: RadioButton
    lateinit var radioThemeDark: RadioButton
    /**
     * Theme stored when the screen opened; compared with currentTheme on save to decide the
     * "change_theme" extra. The 999 initial value is always replaced in onCreate.
     */
    var previousTheme = 999
    /**
     * Theme selection that will be saved; exposed as a plain Java field and carried across
     * recreation through onSaveInstanceState.
     */
    @JvmField var currentTheme = 999
    /**
     * Font size as stored under "settings_fontsize"; saved as is, with 16 as the default.
     */
    @JvmField var fontSize = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // prepare back pressed handling
        onBackPressedDispatcher.addCallback(this) { finish() }

        // get main application instance conveniently
        val mainApplication: MainApplication = application as MainApplication

        // get shared preferences
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // prepare view
        setContentView(R.layout.activity_settings)
        setupToolbar(getString(R.string.settings_header), null)

        textFontSize = findViewById<View>(R.id.text_view_font_size) as TextView
        val seekBarFontSize = findViewById<View>(R.id.seekbar_font_size) as SeekBar
        // Zero fraction digits makes the formatter round to a whole number, so its output can be
        // parsed with toInt() below.
        numberFormat = NumberFormat.getNumberInstance()
        numberFormat.minimumFractionDigits = 0
        numberFormat.maximumFractionDigits = 0

        // get fontsize
        fontSize = appPreferences.getInt("settings_fontsize", 16)

        // map the font size onto the seekbar progress
        val sizeText = numberFormat.format(((fontSize - 10) * 200 / 12).toDouble())
        seekBarFontSize.progress = sizeText.toInt()
        var sizeTextText = getString(R.string.settings_fontsize)
        sizeTextText += " $fontSize"
        // The "default" suffix appears only at 16, the same value used when the preference is
        // missing.
        if (fontSize == 16) {
            sizeTextText += " - " + getString(R.string.settings_fontsize_default)
        }
        textFontSize.text = sizeTextText

        // set version info
        // only set version info when package manager could find this package
        val viewVersionInfo = findViewById<TextView>(R.id.text_view_version_info)
        try {
            // API 33 and later take a PackageInfoFlags object; older releases use the int-flags
            // overload.
            val sVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).versionName
            } else {
                packageManager.getPackageInfo(packageName, 0).versionName
            }
            // One of two app-name strings is chosen by isFlagSet(), then the version name is
            // appended.
            viewVersionInfo.text = (getString(if (mainApplication.isFlagSet()) R.string.app_name_pro else R.string.app_name) + " Version " + sVersion)
        } catch (e: PackageManager.NameNotFoundException) {
            viewVersionInfo.text = getString(R.string.copyright)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        seekBarFontSize.setOnSeekBarChangeListener(SeekBarChangeListener(2, this))

        // restore which options should be selected
        findViewById<CheckBox>(R.id.check_box_sound).isChecked = appPreferences.getBoolean("settings_feedback_sound", false)
        // A missing key gets the default given here. Vibration and audio-duration display default
        // to on, while the other options default to off.
        findViewById<CheckBox>(R.id.check_box_vibrator).isChecked = appPreferences.getBoolean("settings_feedback_vibrator", true)
        findViewById<CheckBox>(R.id.check_box_text_to_speech).isChecked = appPreferences.getBoolean("settings_tts", false)
        findViewById<CheckBox>(R.id.check_box_no_screen_turn_off).isChecked = appPreferences.getBoolean("settings_no_screen_turnoff", false)
        findViewById<CheckBox>(R.id.check_box_show_duration_of_audio_files).isChecked = appPreferences.getBoolean("settings_show_duration_of_audio_files", true)
        findViewById<CheckBox>(R.id.check_box_editor_use_last_mode).isChecked = appPreferences.getBoolean("settings_editor_use_last_mode", false)
        findViewById<CheckBox>(R.id.check_box_data_collection).isChecked = appPreferences.getBoolean("settings_data_protection", false)
        // After recreation, such as a rotation, both values come from the bundle. An unsaved theme
        // choice survives, and previousTheme still holds the stored theme. On first open both
        // start from "settings_theme", default 1.
        if (savedInstanceState != null) {
            previousTheme = savedInstanceState.getInt("previousTheme")
            currentTheme = savedInstanceState.getInt("currentTheme")
        } else {
            previousTheme = appPreferences.getInt("settings_theme", 1)
            currentTheme = appPreferences.getInt("settings_theme", 1)
        }
        radioThemeLight = findViewById<RadioButton>(R.id.radio_theme_light)
        radioThemeDark = findViewById<RadioButton>(R.id.radio_theme_dark)
        radioThemeSystem = findViewById<RadioButton>(R.id.radio_theme_system)
        // AppCompatDelegate's MODE_NIGHT_NO is 1 and MODE_NIGHT_YES is 2, so the default 1 checks
        // the light button. THEME_SYSTEM is 0, and any other value leaves all three unchecked.
        radioThemeLight.isChecked = currentTheme == AppCompatDelegate.MODE_NIGHT_NO
        radioThemeDark.isChecked = currentTheme == AppCompatDelegate.MODE_NIGHT_YES
        radioThemeSystem.isChecked = currentTheme == THEME_SYSTEM
        // Listeners are attached after the initial isChecked assignments, so restoring the state
        // does not fire them. The indices 0, 1 and 2 tell light, dark and system apart.
        radioThemeLight.setOnCheckedChangeListener(SettingsModeListener(this, 0))
        radioThemeDark.setOnCheckedChangeListener(SettingsModeListener(this, 1))
        radioThemeSystem.setOnCheckedChangeListener(SettingsModeListener(this, 2))

        // preferences for the study activity
        val isEditorOrderAlpha = appPreferences.getBoolean("settings_editor_order_alpha", false)
        // Random study order defaults to on, and alphabetical editor order defaults to off.
        val isStudyOrderRandom = appPreferences.getBoolean("settings_flashcards_random_order", true)
        val radioOrderEditorManual = findViewById<RadioButton>(R.id.radio_order_editor_manual)
        radioOrderEditorManual.isChecked = !isEditorOrderAlpha
        val radioOrderEditorAlpha = findViewById<RadioButton>(R.id.radio_order_editor_alpha)
        radioOrderEditorAlpha.isChecked = isEditorOrderAlpha
        val radioOrderStudyManual = findViewById<RadioButton>(R.id.radio_order_study_manual)
        radioOrderStudyManual.isChecked = !isStudyOrderRandom
        val radioOrderStudyRandom = findViewById<RadioButton>(R.id.radio_order_study_random)
        radioOrderStudyRandom.isChecked = isStudyOrderRandom
        val checkBoxRandomAnswers = findViewById<CheckBox>(R.id.check_box_random_answers)
        checkBoxRandomAnswers.isChecked = appPreferences.getBoolean("settings_answers_random_order", true)
        val checkBoxJustShow = findViewById<CheckBox>(R.id.check_box_just_show)
        checkBoxJustShow.isChecked = appPreferences.getBoolean("settings_just_show", false)
        // With just-show on, the study-order radios and random answers are disabled, but their
        // checked values are still saved.
        val isJustShowEnabled = !checkBoxJustShow.isChecked
        radioOrderStudyManual.isEnabled = isJustShowEnabled
        radioOrderStudyRandom.isEnabled = isJustShowEnabled
        checkBoxRandomAnswers.isEnabled = isJustShowEnabled
        // A manual study order forces the editor radio to manual. Otherwise study random is set,
        // which it already is, because the two study radios were set as complements.
        if (radioOrderStudyManual.isChecked) radioOrderEditorManual.isChecked = true else radioOrderStudyRandom.isChecked = true
        // Alphabetical editor order forces random study order. The random radio is enabled only
        // when just-show is off, which matches the state set above.
        if (radioOrderEditorAlpha.isChecked) {
            radioOrderStudyRandom.isChecked = true
            if (!checkBoxJustShow.isChecked) {
                radioOrderStudyRandom.isEnabled = true
            }
        }

        // listeners
        checkBoxJustShow.setOnCheckedChangeListener(QuestionTypeListener(radioOrderStudyManual, radioOrderStudyRandom, checkBoxRandomAnswers))
        // These handlers, like the just-show handler, are registered after every startup
        // adjustment, so those assignments do not trigger them.
        radioOrderStudyManual.setOnCheckedChangeListener(RadioExclusionListener(radioOrderEditorManual, 0))
        radioOrderEditorManual.setOnCheckedChangeListener(RadioExclusionListener(radioOrderStudyRandom, 1))
        val viewPrivacyPolicy = findViewById<TextView>(R.id.text_view_privacy_policy)
        // The link color is resolved against the current theme.
        viewPrivacyPolicy.setLinkTextColor(resources.getColor(R.color.branding_primary, theme))
        // Linkify turns web URLs in the text into link spans, and LinkMovementMethod makes them
        // respond to taps.
        Linkify.addLinks(viewPrivacyPolicy, Linkify.WEB_URLS)
        viewPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Returning true shows the inflated menu, whose save item is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_settings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // get id of selected item
        val id = item.itemId
        // Only the save item writes settings. Back press calls finish() without writing
        // preferences or setting a result.
        return if (id == R.id.menu_save) {
            // The data-collection choice takes effect on Firebase Analytics and Crashlytics
            // immediately and is also stored as "settings_data_protection".
            val isDataCollectionAllowed = findViewById<CheckBox>(R.id.check_box_data_collection).isChecked
            (application as MainApplication).firebaseAnalytics.setAnalyticsCollectionEnabled(isDataCollectionAllowed)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isDataCollectionAllowed)
            // All keys go into one editor; apply() writes them in the background without blocking
            // the UI thread.
            appPreferences.edit() // save state of check boxes
                .putBoolean("settings_feedback_sound", findViewById<CheckBox>(R.id.check_box_sound).isChecked)
                .putBoolean("settings_feedback_vibrator", findViewById<CheckBox>(R.id.check_box_vibrator).isChecked)
                .putBoolean("settings_tts", findViewById<CheckBox>(R.id.check_box_text_to_speech).isChecked)
                .putBoolean("settings_no_screen_turnoff", findViewById<CheckBox>(R.id.check_box_no_screen_turn_off).isChecked)
                .putBoolean("settings_show_duration_of_audio_files", findViewById<CheckBox>(R.id.check_box_show_duration_of_audio_files).isChecked)
                .putBoolean("settings_editor_use_last_mode", findViewById<CheckBox>(R.id.check_box_editor_use_last_mode).isChecked)
                .putBoolean("settings_data_protection", isDataCollectionAllowed)
                .putInt("settings_fontsize", fontSize)
                .putInt("settings_theme", currentTheme)
                // preferences for the study activity as well
                .putBoolean("settings_editor_order_manual", findViewById<RadioButton>(R.id.radio_order_editor_manual).isChecked)
                .putBoolean("settings_editor_order_alpha", findViewById<RadioButton>(R.id.radio_order_editor_alpha).isChecked)
                .putBoolean("settings_flashcards_random_order", findViewById<RadioButton>(R.id.radio_order_study_random).isChecked)
                .putBoolean("settings_answers_random_order", findViewById<CheckBox>(R.id.check_box_random_answers).isChecked)
                .putBoolean("settings_just_show", findViewById<CheckBox>(R.id.check_box_just_show).isChecked)
                .apply()

            // create intent
            val resultIntent = Intent()

            // apply theme
            if (previousTheme != currentTheme) {
                // For example, opened with 1 (light) and switched to dark gives an extra of 2. Any
                // value other than light or dark is sent as THEME_SYSTEM, and an unchanged theme
                // sends 999.
                when (currentTheme) {
                    AppCompatDelegate.MODE_NIGHT_NO -> {
                        resultIntent.putExtra("change_theme", AppCompatDelegate.MODE_NIGHT_NO)
                    }
                    AppCompatDelegate.MODE_NIGHT_YES -> {
                        resultIntent.putExtra("change_theme", AppCompatDelegate.MODE_NIGHT_YES)
                    }
                    else -> {
                        resultIntent.putExtra("change_theme", THEME_SYSTEM)
                    }
                }
            } else resultIntent.putExtra("change_theme", 999)

            // propagate result
            setResult(RESULT_OK, resultIntent)
            // setResult must come before finish() for the caller to receive the intent.
            finish()
            true
        } else {
            // Every other item, such as toolbar navigation, falls through to the superclass.
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * These keys must match the ones onCreate reads when savedInstanceState is not null.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // save current state
        savedInstanceState.putInt("currentTheme", currentTheme)
        savedInstanceState.putInt("previousTheme", previousTheme)

        // call super
        super.onSaveInstanceState(savedInstanceState)
    }

    companion object {
        /**
         * This class's own code for following the system theme. It differs from
         * AppCompatDelegate's follow-system mode and is what the "change_theme" extra carries.
         */
        const val THEME_SYSTEM:Int = 0
    }
}
