/*
 * Delays search text changes: each change cancels the activity's timer, puts a new Timer in its
 * place, and schedules a MainActivityPostTask with the text after 400 ms. A change within 400 ms
 * cancels the task still waiting, so only text left unchanged for 400 ms reaches the activity.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.widget.SearchView;

import com.lorvinor.lernkartenapp.activities.MainActivity;

import java.util.Timer;

public final class SearchTextListener implements SearchView.OnQueryTextListener {
    public final MainActivity activity;

    public SearchTextListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextChange(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        MainActivity mainActivity = this.activity;
        // A cancelled Timer cannot schedule again, which is why a new one is created right after.
        mainActivity.timer.cancel();
        mainActivity.timer = new Timer();
        mainActivity.timer.schedule(new MainActivityPostTask(this.activity, text), 400L);
        return true;
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextSubmit(String qString) {
        Intrinsics.checkNotNullParameter(qString, "qString");
        // Submitting is reported as handled but starts no search; only text changes trigger one.
        return true;
    }
}
