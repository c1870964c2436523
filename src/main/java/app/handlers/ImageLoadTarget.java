/*
 * Receives the result of a Coil image load for the editor's fullscreen view. Start and error are
 * ignored, so a failed load leaves the view as it was; on success the drawable is set on the image
 * and its alpha is animated to 1 over 50 ms, with FadeInEndListener on that animation.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.Drawable;
import android.view.ViewPropertyAnimator;

import com.github.chrisbanes.photoview.PhotoView;
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;

public final class ImageLoadTarget implements coil.target.Target {
    public final /* synthetic */ FlashcardEditorActivity activity;

    public ImageLoadTarget(FlashcardEditorActivity flashcardEditorActivity) {
        this.activity = flashcardEditorActivity;
    }

    @Override
    public final void onStart(Drawable drawable) {
    }

    @Override
    public final void onError(Drawable drawable) {
    }

    @Override
    public final void onSuccess(Drawable drawable) {
        FlashcardEditorActivity flashcardEditorActivity = this.activity;
        // If fullscreenImage is unset, UninitializedPropertyAccessException is thrown before the
        // drawable is used.
        PhotoView photoView = flashcardEditorActivity.fullscreenImage;
        if (photoView != null) {
            photoView.setImageDrawable(drawable);
            PhotoView photoView2 = flashcardEditorActivity.fullscreenImage;
            if (photoView2 != null) {
                // The animation starts from the view's current alpha, so at 1 already it shows no
                // change.
                ViewPropertyAnimator animate = photoView2.animate().alpha(1.0f).setDuration(50L);
                animate.setListener(new FadeInEndListener());
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("fullscreenImage");
                throw null;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("fullscreenImage");
        throw null;
    }
}
