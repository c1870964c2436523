/*
 * Timer task that, when it fires, posts a SearchRunnable with the stored text and flag to the
 * activity's UI thread.
 */
package app.handlers;

import android.app.Activity;

import app.work.SearchRunnable;

import com.lorvinor.lernkartenapp.activities.StackEditorActivity;

import java.util.TimerTask;

public final class DelayedUiTask extends TimerTask {
    public final StackEditorActivity activity;
    public final String title;
    public final boolean NO_FLAGS;
    public DelayedUiTask(StackEditorActivity searchTask, String newText, boolean flag) {
        this.activity = searchTask;
        this.title = newText;
        this.NO_FLAGS = flag;
    }
    @Override
    public final void run() {
        String string = this.title;
        Activity activity = this.activity;
        // TimerTask.run executes on the Timer's own background thread, so the UI work has to go
        // through runOnUiThread.
        activity.runOnUiThread(new SearchRunnable(1, string, activity, this.NO_FLAGS));
    }
}
