/*
 * Turns the held radio button on in response to another button's state: mode 0 checks it when the
 * source becomes checked, and any other mode checks it when the source becomes unchecked.
 */
package app.handlers;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lorvinor.lernkartenapp.activities.SettingsActivity;

public final class RadioExclusionListener implements CompoundButton.OnCheckedChangeListener {
    public final /* synthetic */ int mode;
    public final /* synthetic */ RadioButton button;

    public /* synthetic */ RadioExclusionListener(RadioButton radioButton, int i) {
        this.mode = i;
        this.button = radioButton;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.mode;
        RadioButton radioButton = this.button;
        switch (i) {
            case 0:
                int i2 = SettingsActivity.THEME_SYSTEM;
                // setChecked acts only on a change, so checking a button that is already checked
                // fires none of its listeners.
                if (z) {
                    radioButton.setChecked(true);
                    return;
                }
                return;
            default:
                int i3 = SettingsActivity.THEME_SYSTEM;
                // Example: the source going from checked to unchecked passes false here and turns
                // the held button on.
                if (!z) {
                    radioButton.setChecked(true);
                    return;
                }
                return;
        }
    }
}
