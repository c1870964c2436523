/*
 * Ties a switch or checkbox to a seek bar. Checking it enables the bar and gives the label the
 * enabled colour, and unchecking it disables the bar and gives the label the disabled colour.
 */
package app.handlers;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.activities.StackSettingsActivity;

public final class SeekBarToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SeekBar seekBar;
    public final TextView label;
    public final int enabledColor;
    public final int disabledColor;

    public SeekBarToggleListener(SeekBar seekBar, TextView label, int enabledColor, int disabledColor) {
        this.seekBar = seekBar;
        this.label = label;
        this.enabledColor = enabledColor;
        this.disabledColor = disabledColor;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int sparseArray = StackSettingsActivity.DEFAULT_INDEX;
        seekBar.setEnabled(isChecked);
        // Both colours are resolved ints passed in at construction, so the listener needs no
        // context to apply them.
        int color = isChecked ? enabledColor : disabledColor;
        label.setTextColor(color);
    }

}
