package com.lorvinor.lernkartenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lorvinor.lernkartenapp.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** The stack/folder settings (J24) and the app settings (J25), opened as the main screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void appSettingsSaveAndReturnTheChangedTheme() {
        prefs.edit().putBoolean("settings_data_protection", true).apply();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.text_view_version_info)).getText().toString().contains(" Version "));
        assertTrue(activity.radioThemeLight.isChecked());
        activity.radioThemeDark.performClick();
        activity.findViewById(R.id.check_box_sound).performClick();
        activity.findViewById(R.id.check_box_data_collection).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("change_theme", -1));
        assertEquals(2, prefs.getInt("settings_theme", -1));
        assertTrue(prefs.getBoolean("settings_feedback_sound", false));
        assertFalse(prefs.getBoolean("settings_data_protection", true));

        // Saving again without a theme change reports 999, which MainActivity ignores.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(activity.radioThemeDark.isChecked());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(999, shadowOf(activity).getResultIntent().getIntExtra("change_theme", -1));
    }

    @Test
    public void fontSizeLabelNamesTheDefaultAtSixteen() {
        prefs.edit().putInt("settings_fontsize", 13).apply();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        SeekBar seekBar = activity.findViewById(R.id.seekbar_font_size);
        assertEquals(50, seekBar.getProgress());
        assertEquals("Font size 13", activity.textFontSize.getText().toString());
        seekBar.setProgress(100);
        assertEquals("Font size 16 - default", activity.textFontSize.getText().toString());
        seekBar.setProgress(200);
        assertEquals("Font size 22", activity.textFontSize.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(22, prefs.getInt("settings_fontsize", 0));
    }
}
