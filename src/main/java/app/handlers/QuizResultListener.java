/*
 * Result callback for screens launched from QuizActivity; kind chooses how the returned
 * ActivityResult is used. Kind 0 treats a positive result code as a card to load. When loading
 * succeeds, it resets the countdown, answer position, answer state and right/wrong buttons before
 * refreshing the card. Both kinds then continue a pending answer when answerState is 100, and
 * refresh scrolling when the current question's state is 2 or 4.
 */
package app.handlers;

import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.lorvinor.lernkartenapp.activities.QuizActivity;

import java.util.ArrayList;

import app.flashcard.QuestionSet;

import kotlin.jvm.internal.Intrinsics;

public final class QuizResultListener implements ActivityResultCallback {
    public final int kind;
    public final QuizActivity activity;

    public QuizResultListener(QuizActivity quizActivity, int kind) {
        this.kind = kind;
        this.activity = quizActivity;

    }

    @Override
    public final void onActivityResult(final Object obj) {
        int i = this.kind;
        QuizActivity quizActivity = this.activity;
        switch (i) {
            case 0:
                ActivityResult activityResult = (ActivityResult) obj;
                long[] sharedLongs = QuizActivity.sharedLongs;
                int resultCode = activityResult.getResultCode();
                // Only positive codes load a card. RESULT_OK (-1) and RESULT_CANCELED (0) skip
                // loading and fall through to the shared steps.
                if (resultCode > 0) {
                    if (quizActivity.loadFlashcard(resultCode, true, false)) {
                        // Only a positive hasCountdown restarts remainingSeconds; otherwise the
                        // previous remaining time is kept.
                        int countdown = quizActivity.hasCountdown;
                        if (countdown > 0) { // Restart the countdown
                            quizActivity.remainingSeconds = countdown;
                        }
                        // Update UI
                        ArrayList arrayList = quizActivity.questionUids;
                        Intrinsics.checkNotNull(arrayList);
                        QuestionSet questionSet = quizActivity.currentQuestion;
                        Intrinsics.checkNotNull(questionSet);
                        // The loaded question's position in questionUids, or -1 if its id is not
                        // in the list.
                        quizActivity.answerPos = arrayList.indexOf(questionSet.question);
                        // Because 100 is set here, the check below calls proceedAfterAnswer for
                        // every card loaded through this path.
                        quizActivity.answerState = 100;
                        View view = quizActivity.gotFlashcardWrongButton;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("gotFlashcardWrongButton");
                            throw null;
                        }
                        view.setVisibility(View.GONE);
                        View view2 = quizActivity.gotFlashcardRightButton;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("gotFlashcardRightButton");
                            throw null;
                        }
                        view2.setVisibility(View.GONE);
                        // Apply
                        quizActivity.refreshCard();
                    }
                }
                // Also reached when nothing was loaded, so a state of 100 left over from before
                // the launch continues as well.
                if (quizActivity.answerState == 100) {
                    quizActivity.proceedAfterAnswer();
                }
                QuestionSet questionSet2 = quizActivity.currentQuestion;
                Intrinsics.checkNotNull(questionSet2);
                if (questionSet2.state == 2 || questionSet2.state == 4) {
                    quizActivity.updateScroll(true);
                    return;
                }
                return;
            default:
                // The result itself is not inspected; this kind only runs the shared follow-up
                // steps.
                ActivityResult activityResult2 = (ActivityResult) obj;
                long[] sharedLongs2 = QuizActivity.sharedLongs;
                if (quizActivity.answerState == 100) {
                    quizActivity.proceedAfterAnswer();
                }
                QuestionSet questionSet3 = quizActivity.currentQuestion;
                Intrinsics.checkNotNull(questionSet3);
                if (questionSet3.state == 2 || questionSet3.state == 4) {
                    quizActivity.updateScroll(true);
                    return;
                }
                return;
        }
    }
}
