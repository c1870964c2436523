package listeners;

import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;

/**
 * Checked-change listener chosen by kind: 2 keeps the download screen's mode (replace or add) in
 * the preference transfer_mode_replace, which the screen's download button reads.
 */
public final class CompoundButtonListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public CompoundButtonListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 2) {
            PreferenceManager.getDefaultSharedPreferences(button.getContext()).edit().putBoolean("transfer_mode_replace", checked).apply();
        }
    }
}
