/*
 * Tick callback for the quiz stopwatch that keeps QuizActivity's elapsed time, its per-question
 * countdown and two text displays in step. Each tick recomputes elapsed milliseconds from the
 * chronometer base and splits them into hours, minutes and seconds. When a time limit is set, it
 * decrements activity.countdown once each time the seconds value changes. When the countdown
 * reaches exactly zero, the current question's score decides whether the answer is revealed here
 * or handleTimeout takes over. A view field that was never assigned throws
 * UninitializedPropertyAccessException from inside the tick.
 */
package app.handlers;

import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.activities.QuizActivity;

import app.flashcard.QuestionSet;

import kotlin.jvm.internal.Intrinsics;

public final class ChronometerTickHandler implements Chronometer.OnChronometerTickListener {
    public final QuizActivity activity;

    public ChronometerTickHandler(QuizActivity quizActivity) {
        this.activity = quizActivity;
    }

    @Override // android.widget.Chronometer.OnChronometerTickListener
    public final void onChronometerTick(Chronometer chronometer) {
        QuizActivity activity = this.activity;
        activity.elapsedTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        long elapsed = activity.elapsedTime;
        // Worked split: 3,725,000 ms gives hours 1, remainder 125,000, minutes 2 and seconds 5,
        // shown later as 01:02:05.
        int hours = (int) (elapsed / 3600000);
        long remainder = elapsed - 3600000 * hours; // Remove hours
        int minutes = (int) remainder / 60000;
        int seconds = (int) (remainder - 60000 * minutes) / 1000;
        // -1 marks that no second has been seen yet. Seeding it from the first tick stops that
        // tick from counting as a change.
        if (activity.lastSecond == -1) {
            activity.lastSecond = seconds;
        }
        // Handle countdown logic only if a countdown is set
        if (activity.timeLimit > 0) {
            // The countdown follows changes in the seconds field rather than the number of ticks,
            // so it drops once per displayed second. Only a value of exactly 0 triggers the
            // timeout below.
            if (seconds != activity.lastSecond) {
                activity.countdown--;
                if (activity.countdown == 0) {
                    QuestionSet questionSet = activity.currentQuestion;
                    Intrinsics.checkNotNull(questionSet);
                    int state = questionSet.score;
                    if (state == 1) {
                        // Unanswered question: mark as timeout
                        if (activity.answerState != 104) {
                            // The state is set before the views change. The answer panel and the
                            // wrong button are shown while the show-answer, skip and right buttons
                            // are hidden, and then the answer is displayed and queued for speech.
                            activity.answerState = 104;
                            View view = activity.answerLayout;
                            if (view == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("llAnswer");
                                throw null;
                            }
                            view.setVisibility(View.VISIBLE);
                            View view2 = activity.showAnswerButton;
                            if (view2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("showAnswerButton");
                                throw null;
                            }
                            view2.setVisibility(View.GONE);
                            View view3 = activity.skipButton;
                            if (view3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("skipButtonFwd");
                                throw null;
                            }
                            view3.setVisibility(View.GONE);
                            View view4 = activity.gotWrongButton;
                            if (view4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("gotFlashcardWrongButton");
                                throw null;
                            }
                            view4.setVisibility(View.VISIBLE);
                            View view5 = activity.gotRightButton;
                            if (view5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("gotFlashcardRightButton");
                                throw null;
                            }
                            view5.setVisibility(View.GONE);
                            activity.displayAnswer();
                            activity.speakAnswer = true;
                            activity.speakPending();
                        }
                    } else {
                        // Any other score leaves the outcome to the activity's handleTimeout.
                        activity.handleTimeout();
                    }
                }
                // Updated only inside the time-limit branch, so without a limit lastSecond keeps
                // its first value.
                activity.lastSecond = seconds;
            }
        }
        // Values below 10 get a leading zero; 100 hours or more print with three digits.
        String hoursText = hours < 10 ? "0" + hours : String.valueOf(hours);
        String minutesText = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String secondsText = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
        activity.elapsedText = hoursText + ":" + minutesText + ":" + secondsText;
        chronometer.setText(activity.elapsedText);
        // Update countdown if enabled
        if (activity.timeLimit > 0) {
            TextView textView = activity.countdownText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvCountdown");
                throw null;
            }
            int remaining = activity.countdown;
            // The remaining count follows a bar, for example " | 07" with 7 seconds left.
            textView.setText(" | " + (remaining < 10 ? "0" + remaining : String.valueOf(remaining)));
        }
    }
}
