/*
 * Coil image target for a media row: on success it stops the row's progress spinner and puts the
 * loaded drawable into the row's image view; the start and error callbacks do nothing.
 */
package app.editor.adapter;

import android.graphics.drawable.Drawable;

public final class LoadingImageTarget implements coil.target.Target {
    public final androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable;
    public final MediaViewHolder holder;

    public LoadingImageTarget(androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable, MediaViewHolder mediaViewHolder) {
        this.progressDrawable = progressDrawable;
        this.holder = mediaViewHolder;
    }

    @Override // z2.a_2
    public final void onStart(Drawable drawable) {
    }

    @Override // z2.a_2
    public final void onSuccess(Drawable drawable) {
        // The spinner's animation is stopped before the loaded image replaces it.
        this.progressDrawable.stop();
        this.holder.imageView.setImageDrawable(drawable);
    }

    @Override // z2.a_2
    public final void onError(Drawable drawable) {
    }
}
