/*
 * Handles a tap on a colour swatch in ColorPickerDialogFragment. The swatch's colour is stored in
 * ColorPickerPreferenceManager under the name "FlashcardColorPicker", then the fragment's
 * ColorSelectionListener is notified, and then the dialog closes. The listener is read from the
 * fragment at tap time and cast to FlashcardEditorActivity, so a non-null listener must be that
 * activity or a ClassCastException is thrown. Every mode value, including ones not listed, runs
 * these same steps.
 */
package app.ui;

import android.view.View;

import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;

import kotlin.jvm.internal.Intrinsics;
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager;

public final class ColorPickerClickListener implements View.OnClickListener {
    public final int colorValue;
    public final ColorPickerDialogFragment fragment;
    public final int mode;

    /**
     * colorValue is the colour this swatch applies; mode only picks a switch branch.
     */
    public ColorPickerClickListener(ColorPickerDialogFragment colorPickerDialogFragment, int colorValue, int mode) {
        this.mode = mode;
        this.fragment = colorPickerDialogFragment;
        this.colorValue = colorValue;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        int colorValue = this.colorValue;
        ColorPickerDialogFragment colorPickerDialogFragment = this.fragment;
        switch (mode) {
            case 0:
                int defaultColor = ColorPickerDialogFragment.DEFAULT_COLOR;
                Intrinsics.checkNotNullParameter(colorPickerDialogFragment, "this$0");
                // The colour is written whether or not a listener is attached, so the choice is
                // kept even when no one is notified.
                ColorPickerPreferenceManager.getInstance(colorPickerDialogFragment.getContext()).setColor("FlashcardColorPicker", colorValue);
                ColorSelectionListener listener = colorPickerDialogFragment.listener;
                // A null listener skips the notification and moves straight on to closing the
                // dialog.
                if (listener != null) {
                    ((FlashcardEditorActivity) listener).onColorPicked(colorPickerDialogFragment);
                }
                // Dismissal comes last, so if the preference write or the callback throws, the
                // dialog stays open.
                colorPickerDialogFragment.dismiss();
                return;
            // Modes 1 and 2 and the default branch repeat mode 0 step for step, with the same
            // preference name and the same listener cast.
            case 1:
                int defaultColor2 = ColorPickerDialogFragment.DEFAULT_COLOR;
                Intrinsics.checkNotNullParameter(colorPickerDialogFragment, "this$0");
                ColorPickerPreferenceManager.getInstance(colorPickerDialogFragment.getContext()).setColor("FlashcardColorPicker", colorValue);
                ColorSelectionListener listener2 = colorPickerDialogFragment.listener;
                if (listener2 != null) {
                    ((FlashcardEditorActivity) listener2).onColorPicked(colorPickerDialogFragment);
                }
                colorPickerDialogFragment.dismiss();
                return;
            case 2:
                int defaultColor3 = ColorPickerDialogFragment.DEFAULT_COLOR;
                Intrinsics.checkNotNullParameter(colorPickerDialogFragment, "this$0");
                ColorPickerPreferenceManager.getInstance(colorPickerDialogFragment.getContext()).setColor("FlashcardColorPicker", colorValue);
                ColorSelectionListener listener3 = colorPickerDialogFragment.listener;
                if (listener3 != null) {
                    ((FlashcardEditorActivity) listener3).onColorPicked(colorPickerDialogFragment);
                }
                colorPickerDialogFragment.dismiss();
                return;
            default:
                int defaultColor4 = ColorPickerDialogFragment.DEFAULT_COLOR;
                Intrinsics.checkNotNullParameter(colorPickerDialogFragment, "this$0");
                ColorPickerPreferenceManager.getInstance(colorPickerDialogFragment.getContext()).setColor("FlashcardColorPicker", colorValue);
                ColorSelectionListener listener4 = colorPickerDialogFragment.listener;
                if (listener4 != null) {
                    ((FlashcardEditorActivity) listener4).onColorPicked(colorPickerDialogFragment);
                }
                colorPickerDialogFragment.dismiss();
                return;
        }
    }
}
