/*
 * Several unrelated callbacks share this one class. The constructor stores a kind and two untyped
 * objects, and each interface method casts target and data to the types it needs. Only a()
 * switches on kind; reportProgress, d and f use the fields the same way whatever kind is set, so a
 * caller must pass objects that suit the method that will run.
 */
package app.backup;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.lifecycle.i0_2;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerCreateAsync;

import app.progress.ProgressReporter;

import e9.d1_2;
import e9.z_2;

import h8.f_2;

import java.util.Iterator;
import java.util.Map;

import k7.p_2;

import m.i_2;
import m.j_2;

import u3.c_2;

import v8.n;

import w3.k_2;

public final class BackupStepHandler implements j_2, y3.b_2, z6.a_2, ProgressReporter {
    // Selects which of the merged callback bodies runs.
    public final int kind;
    public final Object target;
    public final Object data;

    public BackupStepHandler(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final Object a() {
        // Kind 1 selects the delete branch, and every other kind, including 0, takes the default
        // branch.
        switch (kind) {
            default: {
                k_2 eventContainer = (k_2) target;
                Map<String, Integer> map = (Map<String, Integer>) data;
                // Each map entry becomes one record, built from its count widened to long, its key
                // and the INVALID_PAYLOD reason, and passed to q on the container's i field; an
                // empty map records nothing.
                Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    long count = entry.getValue().intValue();
                    c_2 reason = c_2.INVALID_PAYLOD;
                    String templateId = entry.getKey();
                    x3.k_2 eventDatabase = (x3.k_2) eventContainer.i;
                    eventDatabase.q(new w3.j_2(count, templateId, reason));
                }
                return null;
            }
            case 1: {
                k_2 eventContainer = (k_2) target;
                Iterable ids = (Iterable) data;
                x3.k_2 eventDatabase = (x3.k_2) eventContainer.c;
                // With no ids the statement is never compiled, so the database is not touched.
                if (ids.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + x3.k_2.Y(ids);
                    SQLiteDatabase db = eventDatabase.a();
                    SQLiteStatement statement = db.compileStatement(sql);
                    statement.execute();
                }
                return null;
            }
        }
    }

    @Override
    public final String reportProgress(String string) {
        n counter = (n) target;
        BackupWorkerCreateAsync backupWorkerCreateAsync = (BackupWorkerCreateAsync) data;
        // The counter is incremented before it is used, so integer division gives 33, 66 and then
        // 100 on the first three calls.
        int percent = ++counter.s * 100 / 3;
        int progress = BackupWorkerCreateAsync.calculateIndex(backupWorkerCreateAsync, percent, 3);
        f_2[] pairs = new f_2[]{new f_2("progress", Integer.valueOf(progress))};
        i0_2 dataBuilder = new i0_2(2);
        f_2 pair = pairs[0];
        String key = (String) pair.s;
        Object value = pair.t;
        // The builder takes the value first and the key second.
        dataBuilder.c(value, key);
        backupWorkerCreateAsync.g(dataBuilder.b());
        BackupWorkerCreateAsync.updateProgressNotification(backupWorkerCreateAsync, progress);
        backupWorkerCreateAsync.progress = progress;
        return string;
    }

    @Override
    public final void d(z6.c_2 event) {
        z6.a_2 listener = (z6.a_2) target;
        z6.a_2 otherListener = (z6.a_2) data;
        // The event goes to target's listener first and then to data's.
        listener.d(event);
        otherListener.d(event);
    }

    @Override
    public final Object f(i_2 completer) {
        z_2 job = (z_2) this.target;
        p_2.s(job, "$this_asListenableFuture");
        // The completer becomes the callback's receiver and the job its argument, with kind 0.
        BackupResultHandler callback = new BackupResultHandler(completer, 0, job);
        ((d1_2) job).F(false, true, callback);
        // Returns data unchanged rather than a value taken from the job.
        return this.data;
    }
}
