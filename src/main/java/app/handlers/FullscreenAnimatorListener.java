/*
 * Closes the editor's fullscreen image view in two steps. A mode 1 listener, at the end of an
 * earlier animation, fades the image container to transparent over 200 ms and attaches a mode 0
 * listener to that fade. When the fade ends, the mode 0 listener hides the container, clears the
 * image's Coil load and restores both views to full opacity. Other modes only pass the end event
 * to the base class.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.lorvinor.lernkartenapp.activities.FlashcardEditorActivity;

public final class FullscreenAnimatorListener extends AnimatorListenerAdapter {
    /**
     * 0 finishes the hide, 1 starts the fade-out; other values add nothing of their own.
     */
    public final /* synthetic */ int mode;
    public final /* synthetic */ FlashcardEditorActivity activity;

    public /* synthetic */ FullscreenAnimatorListener(FlashcardEditorActivity flashcardEditorActivity, int i) {
        this.mode = i;
        this.activity = flashcardEditorActivity;
    }

    /**
     * Case 0 returns without calling super, so the hide runs once even if the one-argument form is
     * reached from this one.
     */
    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation, boolean z) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(animation, "animation");
                View view = this.activity.fullscreenImageContainer;
                if (view != null) {
                    // 8 is View.GONE, so the hidden container takes no space.
                    view.setVisibility(8);
                    PhotoView photoView = this.activity.fullscreenImage;
                    if (photoView != null) {
                        // Cancels any Coil request still bound to the image, so a late load does
                        // not fill the hidden view.
                        coil.util.CoilUtils.clear(photoView);
                        PhotoView photoView2 = this.activity.fullscreenImage;
                        if (photoView2 != null) {
                            // Both alphas go back to 1 while hidden, so the next showing does not
                            // start from the 0 the fade left.
                            photoView2.setAlpha(1.0f);
                            View view2 = this.activity.fullscreenImageContainer;
                            if (view2 != null) {
                                view2.setAlpha(1.0f);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("fullscreenImageContainer");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("fullscreenImage");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("fullscreenImage");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("fullscreenImageContainer");
                    throw null;
                }
            default:
                super.onAnimationEnd(animation, z);
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation) {
        switch (this.mode) {
            case 0:
                // A view's animate() reports its end here, with no direction.
                onAnimationEnd(animation, false);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(animation, "animation");
                super.onAnimationEnd(animation);
                FlashcardEditorActivity flashcardEditorActivity = this.activity;
                View view = flashcardEditorActivity.fullscreenImageContainer;
                if (view != null) {
                    // ViewPropertyAnimator keeps one listener, so this replaces any listener set
                    // on the container's animator before.
                    view.animate().alpha(0.0f).setDuration(200L).setListener(new FullscreenAnimatorListener(flashcardEditorActivity, 0));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("fullscreenImageContainer");
                    throw null;
                }
            default:
                super.onAnimationEnd(animation);
                return;
        }
    }
}
