/*
 * Keeps a preview ImageView tinted to whatever colour a ColorPickerView reports, by applying the
 * envelope's colour as a colour filter on every selection, whether or not the user made it.
 */
package app.ui;

import android.widget.ImageView;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

public final class ImageViewTarget2 implements ColorEnvelopeListener {
    public final ImageView imageView;

    public ImageViewTarget2(ImageView imageView) {
        this.imageView = imageView;
    }

    /** Shows the colour being picked in the preview swatch. */
    @Override
    public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
        imageView.setColorFilter(envelope.getColor());
    }
}
