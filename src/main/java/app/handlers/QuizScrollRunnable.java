/*
 * Smoothly scrolls the quiz screen's scroll view until its scrollY reaches the top of the answer
 * input, animating over 550 ms. Every mode does the same thing.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ScrollView;

import com.lorvinor.lernkartenapp.activities.QuizActivity;

public final class QuizScrollRunnable implements Runnable {
    /**
     * Any value gives the same scroll; it only selects between two identical branches.
     */
    public final /* synthetic */ int mode;
    public final /* synthetic */ QuizActivity activity;

    public /* synthetic */ QuizScrollRunnable(QuizActivity quizActivity, int i) {
        this.mode = i;
        this.activity = quizActivity;
    }

    /**
     * If scrollView or answerInput is unset, UninitializedPropertyAccessException is thrown and no
     * scroll starts.
     */
    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        QuizActivity quizActivity = this.activity;
        switch (i) {
            case 0:
                ScrollView scrollView = quizActivity.scrollView;
                if (scrollView != null) {
                    View view = quizActivity.answerInput;
                    if (view != null) {
                        // Given one value, ObjectAnimator reads the current scrollY as the start,
                        // so the scroll begins where the view is now. getTop is the input's offset
                        // in its parent, read when this runs, and is 0 until the view has been
                        // laid out.
                        ObjectAnimator.ofInt(scrollView, "scrollY", view.getTop()).setDuration(550L).start();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etAnswer");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("scrollView");
                    throw null;
                }
            default:
                ScrollView scrollView2 = quizActivity.scrollView;
                if (scrollView2 != null) {
                    View view2 = quizActivity.answerInput;
                    if (view2 != null) {
                        ObjectAnimator.ofInt(scrollView2, "scrollY", view2.getTop()).setDuration(550L).start();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("etAnswer");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("scrollView");
                    throw null;
                }
        }
    }
}
