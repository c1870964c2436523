package app.ui;

/**
 * The host of a ColorPickerDialogFragment, told when a colour has been picked (the colour is kept
 * under "FlashcardColorPicker").
 */
public interface ColorSelectionListener {
    void onColorPicked(ColorPickerDialogFragment fragment);
}
