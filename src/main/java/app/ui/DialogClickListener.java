/*
 * A dialog button handler for ColorPickerDialogFragment, with behaviour chosen by mode. In mode 1
 * it saves the state of the fragment's ColorPickerView through ColorPickerPreferenceManager and
 * then notifies the fragment's listener, cast to FlashcardEditorActivity. Mode 0 only checks the
 * fragment reference, and any other mode returns at once.
 */
package app.ui;

import android.content.DialogInterface;

import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;
import com.skydoves.colorpickerview.ColorPickerView;

import kotlin.jvm.internal.Intrinsics;
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * For modes 0 and 1, target must be a ColorPickerDialogFragment, since both cast it; other
     * modes never read it.
     */
    public final Object target;

    public DialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            case 0:
                ColorPickerDialogFragment colorPickerDialogFragment = (ColorPickerDialogFragment) obj;
                int defaultColor = ColorPickerDialogFragment.DEFAULT_COLOR;
                Intrinsics.checkNotNullParameter(colorPickerDialogFragment, "this$0");
                return;
            case 1:
                ColorPickerDialogFragment colorPickerDialogFragment2 = (ColorPickerDialogFragment) obj;
                int defaultColor2 = ColorPickerDialogFragment.DEFAULT_COLOR;
                Intrinsics.checkNotNullParameter(colorPickerDialogFragment2, "this$0");
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                ColorPickerPreferenceManager preferences = ColorPickerPreferenceManager.getInstance(colorPickerDialogFragment2.getContext());
                // The fragment must have set colorPickerView before the button is pressed,
                // otherwise an UninitializedPropertyAccessException is thrown and nothing is
                // saved.
                ColorPickerView colorPickerView = colorPickerDialogFragment2.colorPickerView;
                if (colorPickerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("colorPickerView");
                    throw null;
                }
                // The picker data is saved before the listener runs, so the save happens even when
                // no listener is attached.
                preferences.saveColorPickerData(colorPickerView);
                ColorSelectionListener listener = colorPickerDialogFragment2.listener;
                // A non-null listener must be a FlashcardEditorActivity, or the cast throws
                // ClassCastException.
                if (listener != null) {
                    ((FlashcardEditorActivity) listener).onColorPicked(colorPickerDialogFragment2);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
