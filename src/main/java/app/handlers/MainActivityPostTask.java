/*
 * A timer task that, when it fires, wraps its text and the activity in an IndexedTask and hands it
 * to MainActivity.runOnUiScope.
 */
package app.handlers;

import app.tasks.IndexedTask;
import com.lorvinor.lernkartenapp.activities.MainActivity;

import java.util.Date;
import java.util.TimerTask;

public final class MainActivityPostTask extends TimerTask {
    public final MainActivity activity;
    public final String text;

    public MainActivityPostTask(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.text = str;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        IndexedTask task = new IndexedTask(this.text, 2, mainActivity);
        Date date = MainActivity.rateInstallDate;
        mainActivity.getClass();
        // run executes on the Timer's own thread, so the task is passed to runOnUiScope instead of
        // touching the activity here.
        MainActivity.runOnUiScope(task);
    }
}
