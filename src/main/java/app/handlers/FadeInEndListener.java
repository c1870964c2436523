/*
 * Checks that the ended animation is non-null, throwing NullPointerException naming "animation" if
 * not, then hands the event to the base listener; the fullscreen image's fade-in uses it.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class FadeInEndListener extends AnimatorListenerAdapter {
    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation, boolean z) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        super.onAnimationEnd(animation, z);
    }
}
