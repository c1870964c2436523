/*
 * Coil image target that puts a loaded picture into a quiz PhotoView and reports to QuizActivity
 * as its media finish loading. kind picks the variant. Every kind stops the loading spinner on
 * error and shows the image on success. Kinds other than 0 also post a scroll once audioCount
 * reaches mediaCount, but only when the current question's score is 2 or 4. The counter lives on
 * the activity, so every success from any kind counts toward the same total.
 */
package app.handlers;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.lorvinor.lernkartenapp.activities.QuizActivity;

import app.flashcard.QuestionSet;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoLoadListener implements coil.target.Target {

    /**
     * 0, 1 or any other value. The two non-zero variants differ only in the argument handed to
     * QuizScrollRunnable: 0 for kind 1 and 1 otherwise.
     */
    public final int kind;

    public final androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable;

    public final PhotoView photoView;

    public final QuizActivity activity;

    public PhotoLoadListener(androidx.swiperefreshlayout.widget.CircularProgressDrawable progressDrawable, PhotoView photoView, QuizActivity activity, int kind) {
        this.kind = kind;
        this.progressDrawable = progressDrawable;
        this.photoView = photoView;
        this.activity = activity;
    }

    @Override
    public final void onError(Drawable drawable) {
        // All three branches only stop the progress drawable; the PhotoView is left as it was.
        int i = this.kind;
        androidx.swiperefreshlayout.widget.CircularProgressDrawable progress = this.progressDrawable;
        switch (i) {
            case 0:
                progress.stop();
                return;
            case 1:
                progress.stop();
                return;
            default:
                progress.stop();
                return;
        }
    }

    /**
     * The placeholder drawable passed at start is ignored.
     */
    @Override
    public final void onStart(Drawable drawable) {
    }

    @Override
    public final void onSuccess(Drawable drawable) {
        int i = this.kind;
        QuizActivity quizActivity = this.activity;
        PhotoView view = this.photoView;
        switch (i) {
            case 0:
                view.setImageDrawable(drawable);
                view.setVisibility(View.VISIBLE);
                // Kind 0 adds to audioCount but never compares it, so a picture that finishes last
                // through kind 0 triggers no scroll.
                quizActivity.audioCount++;
                return;
            case 1:
                view.setImageDrawable(drawable);
                view.setVisibility(View.VISIBLE);
                quizActivity.audioCount++;
                // Scroll once all images are loaded
                if (quizActivity.audioCount == quizActivity.mediaCount) {
                    QuestionSet questionSet = quizActivity.currentQuestion;
                    Intrinsics.checkNotNull(questionSet);
                    if (questionSet.score != 2) {
                        QuestionSet questionSet2 = quizActivity.currentQuestion;
                        Intrinsics.checkNotNull(questionSet2);
                        if (questionSet2.score != 4) {
                            return;
                        }
                    }
                    View scrollView = quizActivity.scrollView;
                    if (scrollView != null) {
                        // The scroll runs 100 ms later from the view's message queue, not during
                        // this callback.
                        scrollView.postDelayed(new QuizScrollRunnable(quizActivity, 0), 100L);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("scrollView");
                        throw null;
                    }
                }
                return;
            default:
                view.setImageDrawable(drawable);
                view.setVisibility(View.VISIBLE);
                quizActivity.audioCount++;
                // Scroll once all images are loaded
                if (quizActivity.audioCount == quizActivity.mediaCount) {
                    QuestionSet questionSet3 = quizActivity.currentQuestion;
                    Intrinsics.checkNotNull(questionSet3);
                    if (questionSet3.score != 2) {
                        QuestionSet questionSet4 = quizActivity.currentQuestion;
                        Intrinsics.checkNotNull(questionSet4);
                        if (questionSet4.score != 4) {
                            return;
                        }
                    }
                    View scrollView2 = quizActivity.scrollView;
                    if (scrollView2 != null) {
                        scrollView2.postDelayed(new QuizScrollRunnable(quizActivity, 1), 100L);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("scrollView");
                        throw null;
                    }
                }
        }
    }

}
