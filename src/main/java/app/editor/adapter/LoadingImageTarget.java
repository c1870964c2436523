package app.editor.adapter;

import android.graphics.drawable.Drawable;

/**
 * When a drawable arrives through f, this stops the progress spinner and puts the drawable in the
 * holder's image view. c and j do nothing.
 */
public final class LoadingImageTarget implements z2.a_2 {
    public final r1.d_2 progressDrawable;
    public final MediaViewHolder holder;

    public LoadingImageTarget(r1.d_2 progressDrawable, MediaViewHolder mediaViewHolder) {
        this.progressDrawable = progressDrawable;
        this.holder = mediaViewHolder;
    }

    @Override // z2.a_2
    public final void c(Drawable drawable) {
    }

    @Override // z2.a_2
    public final void f(Drawable drawable) {
        this.progressDrawable.stop();
        this.holder.imageView.setImageDrawable(drawable);
    }

    @Override // z2.a_2
    public final void j(Drawable drawable) {
    }
}
