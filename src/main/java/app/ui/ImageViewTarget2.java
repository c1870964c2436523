package app.ui;

import android.widget.ImageView;

import targets.ImageTarget;

/**
 * An ImageTarget that only holds the ImageView it was built with and adds no behaviour of its own.
 */
public final class ImageViewTarget2 implements ImageTarget {
    public final ImageView imageView;

    public ImageViewTarget2(ImageView imageView) {
        this.imageView = imageView;
    }
}
