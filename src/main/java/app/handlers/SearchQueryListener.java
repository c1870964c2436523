/*
 * Debounces typing in the stack editor's search view. Each text change replaces the activity's
 * timer and schedules a DelayedUiTask that holds the current text and the includeAll flag, to run
 * after 400 ms. Submitting is consumed and does nothing else.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.widget.SearchView;

import com.lorvinor.lernkartenapp.activities.StackEditorActivity;

import java.util.Timer;


public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final StackEditorActivity activity;
    public final boolean includeAll;

    public SearchQueryListener(StackEditorActivity stackEditorActivity, boolean b) {
        this.activity = stackEditorActivity;
        this.includeAll = b;
    }

    @Override
    public boolean onQueryTextChange(final String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        StackEditorActivity activity = this.activity;
        // Restart the delay so the search only runs once typing pauses.
        activity.timer.cancel();
        // A Timer cannot be scheduled again after it is cancelled, so a new one is created on
        // every change.
        activity.timer = new Timer();
        DelayedUiTask task = new DelayedUiTask(activity, text, includeAll);
        // For example, three characters typed 100 ms apart run the task once, 400 ms after the
        // third.
        activity.timer.schedule(task, 400L);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String text) {
        Intrinsics.checkNotNullParameter(text, "qString");
        return true;
    }
}
