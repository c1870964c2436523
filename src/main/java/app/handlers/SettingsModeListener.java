/*
 * Records the theme chosen on the settings screen: when its button becomes checked, mode 0 sets
 * the activity's currentTheme to 1, mode 1 sets it to 2, and any other mode sets it to 0.
 * Unchecking changes nothing, so the last checked option's value stands.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.widget.CompoundButton;

import com.lorvinor.lernkartenapp.activities.SettingsActivity;

public final class SettingsModeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects which theme value is written; every value above 1 writes 0.
     */
    public final /* synthetic */ int mode;
    public final /* synthetic */ SettingsActivity activity;

    public /* synthetic */ SettingsModeListener(SettingsActivity settingsActivity, int i) {
        this.mode = i;
        this.activity = settingsActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.mode;
        SettingsActivity settingsActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = SettingsActivity.THEME_SYSTEM;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                // A false event is ignored, so only the button turning on changes currentTheme.
                if (z) {
                    settingsActivity.currentTheme = 1;
                    return;
                }
                return;
            case 1:
                int i3 = SettingsActivity.THEME_SYSTEM;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                if (z) {
                    settingsActivity.currentTheme = 2;
                    return;
                }
                return;
            default:
                int i4 = SettingsActivity.THEME_SYSTEM;
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                if (z) {
                    settingsActivity.currentTheme = 0;
                    return;
                }
                return;
        }
    }
}
