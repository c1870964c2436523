/*
 * Builds a colour-picker dialog whose starting colour and four preset swatches come from default
 * shared preferences. Android calls onAttach, then onCreate, then onCreateDialog, so the host
 * listener and the initialColor argument are both set before the dialog is built. onCreateDialog
 * stores the starting colour as the picker's saved colour under one name, shows a swatch for each
 * non-transparent preset and connects the bubble flag, selection swatch and brightness slider.
 * Transparent (0) is treated throughout as "no colour".
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import com.lorvinor.lernkartenapp.R
import com.skydoves.colorpickerview.ColorPickerView
import com.skydoves.colorpickerview.flag.BubbleFlag
import com.skydoves.colorpickerview.flag.FlagMode
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar
import androidx.preference.PreferenceManager
import com.skydoves.colorpickerview.preference.ColorPickerPreferenceManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ColorPickerDialogFragment: DialogFragment() {

    @JvmField
    var listener: ColorSelectionListener? = null
    /**
     * Assigned only in onCreateDialog; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var colorPickerView: ColorPickerView
    /**
     * Replaced in onCreate by the "color" argument when arguments exist; the default of 0 means no
     * colour was passed.
     */
    var initialColor = DEFAULT_COLOR

    companion object
    {
        // Color.TRANSPARENT is 0, the same value that marks an empty preset slot.
        const val DEFAULT_COLOR: Int = Color.TRANSPARENT
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val sharedPreferenceSettings = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The default of TRANSPARENT makes a preset that was never stored read as an empty slot.
        val preset1 = sharedPreferenceSettings.getInt("ColorPickerSettingsPreset1", Color.TRANSPARENT)
        val preset2 = sharedPreferenceSettings.getInt("ColorPickerSettingsPreset2", Color.TRANSPARENT)
        val preset3 = sharedPreferenceSettings.getInt("ColorPickerSettingsPreset3", Color.TRANSPARENT)
        val preset4 = sharedPreferenceSettings.getInt("ColorPickerSettingsPreset4", Color.TRANSPARENT)

        if(initialColor != Color.TRANSPARENT)
            // A passed colour wins over preset1: initialColor 0xFFFF0000 stores red; initialColor
            // 0 with preset1 0xFF00FF00 stores green; if both are 0, 0 is stored here and then
            // cleared below.
            ColorPickerPreferenceManager.getInstance(activity).setColor("FlashcardColorPicker", initialColor)
        else
            ColorPickerPreferenceManager.getInstance(activity).setColor("FlashcardColorPicker", preset1)
        // With no colour at all, nothing is kept: the picker would open a kept TRANSPARENT at
        // brightness 0, where every colour picked on the wheel comes out black.
        if(initialColor == Color.TRANSPARENT && preset1 == Color.TRANSPARENT)
            ColorPickerPreferenceManager.getInstance(activity).clearSavedColor("FlashcardColorPicker")

        // Use the Builder class for convenient dialog construction
        val builder = MaterialAlertDialogBuilder(requireActivity())
        builder.setTitle(R.string.color_picker_title)
        // Both buttons share one listener class, and the integer tells them apart: 0 for the
        // negative button, 1 for the positive one.
        builder.setNegativeButton("CANCEL", DialogClickListener(0, this@ColorPickerDialogFragment))
        builder.setPositiveButton("OK", DialogClickListener(1, this@ColorPickerDialogFragment))

        // Get the layout inflater
        val inflater = layoutInflater
        // Inflated with no parent because the dialog builder hosts the view; if the layout root is
        // not a CoordinatorLayout, the cast throws.
        val view = inflater.inflate(R.layout.color_picker, null) as CoordinatorLayout

        colorPickerView = view.findViewById(R.id.colorPickerView)
        val selectedColorView: ImageView = view.findViewById(R.id.colorSelectionCurrent)

        val colorPreset1: ImageView = view.findViewById(R.id.colorPreset1)
        val colorPreset2: ImageView = view.findViewById(R.id.colorPreset2)
        val colorPreset3: ImageView = view.findViewById(R.id.colorPreset3)
        val colorPreset4: ImageView = view.findViewById(R.id.colorPreset4)

        // INVISIBLE keeps the empty slot's space, so the remaining swatches stay in their
        // positions.
        if(preset1 == Color.TRANSPARENT)
            colorPreset1.visibility = View.INVISIBLE
        else
        {
            colorPreset1.visibility = View.VISIBLE
            // Tints the swatch image with the stored preset colour.
            colorPreset1.setColorFilter(preset1)
        }


        if(preset2 == Color.TRANSPARENT)
            colorPreset2.visibility = View.INVISIBLE
        else
        {
            colorPreset2.visibility = View.VISIBLE
            colorPreset2.setColorFilter(preset2)
        }

        if(preset3 == Color.TRANSPARENT)
            colorPreset3.visibility = View.INVISIBLE
        else
        {
            colorPreset3.visibility = View.VISIBLE
            colorPreset3.setColorFilter(preset3)
        }

        if(preset4 == Color.TRANSPARENT)
            colorPreset4.visibility = View.INVISIBLE
        else
        {
            colorPreset4.visibility = View.VISIBLE
            colorPreset4.setColorFilter(preset4)
        }

        // Each swatch gets its preset value and its index 0 to 3, including hidden swatches whose
        // value is 0.
        colorPreset1.setOnClickListener(ColorPickerClickListener(this,preset1,0))
        colorPreset2.setOnClickListener(ColorPickerClickListener(this,preset2,1))
        colorPreset3.setOnClickListener(ColorPickerClickListener(this,preset3,2))
        colorPreset4.setOnClickListener(ColorPickerClickListener(this,preset4,3))

        val flagView = BubbleFlag(context)
        flagView.setFlagMode(FlagMode.FADE)
        colorPickerView.setFlagView(flagView)

        // Colour changes from the wheel are passed to ImageViewTarget2, which wraps the
        // current-selection swatch.
        colorPickerView.setColorListener(ImageViewTarget2(selectedColorView))

        val brightnessSlide: BrightnessSlideBar = view.findViewById(R.id.brightnessSlide)
        colorPickerView.attachBrightnessSlider(brightnessSlide)
        // The slider gets the picker's preference name only when the picker has one.
        if(colorPickerView.preferenceName != null) brightnessSlide.setPreferenceName(colorPickerView.preferenceName)
        colorPickerView.setLifecycleOwner(this)

        builder.setView(view)
        // Create the Dialog object and return it.
        val dialog = builder.create()
        // Touching outside does not close the dialog, so it can only be closed with a button or
        // back.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface)
    {
    }

    override fun onDismiss(dialog: DialogInterface)
    {
        super.onDismiss(dialog)
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        listener = try
        {
            // The host context must implement ColorSelectionListener; otherwise attaching fails with
            // a message naming the context.
            context as ColorSelectionListener
        }
        catch (e: ClassCastException)
        {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException((context.toString() +
                    " must implement ColorSelectionListener"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // When there are no arguments, initialColor keeps DEFAULT_COLOR; when there is no "color"
        // key, it also falls back to DEFAULT_COLOR.
        arguments?.let { initialColor = it.getInt("color", DEFAULT_COLOR) }
    }

    override fun onDetach()
    {
        super.onDetach()
        // Drops the reference to the host so the detached fragment no longer holds it.
        listener = null
    }
}
