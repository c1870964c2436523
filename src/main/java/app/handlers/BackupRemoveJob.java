/*
 * Removes one backup from the activity's list: it drops the given BackupFile from the activity's
 * BackupListAdapter, passes the freed row position to the list through j, and shows the
 * backup_removed message on the activity's CoordinatorLayout. The entry point is j, which gets a
 * fresh instance from o and runs q on it.
 */
package app.handlers;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.models.BackupFile;

import app.editor.adapter.BackupListAdapter;

public final class BackupRemoveJob extends n8.f_2 implements u8.p_2 {
    public final BackupActivity backupActivity;
    public final BackupFile backupFile;

    /**
     * The 2 given to the superclass matches the two arguments that j takes; the continuation is
     * passed on unchanged.
     */
    public BackupRemoveJob(BackupActivity backupActivity, BackupFile backupFile, l8.d_2 continuation) {
        super(2, continuation);
        this.backupActivity = backupActivity;
        this.backupFile = backupFile;
    }

    @Override // u8.p_2
    public final Object j(Object obj, Object obj2) {
        // Each call works on a new instance from o, which shares the stored activity and file but
        // holds the continuation passed in here.
        BackupRemoveJob backupRemoveJob = (BackupRemoveJob) o((e9.v_2) obj, (l8.d_2) obj2);
        h8.k_2 unit = h8.k_2.a;
        backupRemoveJob.q(unit);
        return unit;
    }

    @Override // n8.f_2
    public final l8.d_2 o(Object obj, l8.d_2 continuation) {
        return new BackupRemoveJob(this.backupActivity, this.backupFile, continuation);
    }

    @Override // n8.f_2
    public final Object q(Object obj) {
        m8.a_2 coroutineSingletons = m8.a_2.COROUTINE_SUSPENDED;
        k7.p_2.n0(obj);
        BackupListAdapter backupListAdapter = this.backupActivity.presenter;
        if (backupListAdapter == null) {
            k7.p_2.o0("adapter");
            throw null;
        }
        // removeBackupFile gives -1 when the file is not in the list; then no row change is
        // signalled, but the message below is still shown.
        int position = backupListAdapter.removeBackupFile(this.backupFile);
        if (position != -1) {
            i1.k0_2 listAdapter = this.backupActivity.presenter;
            if (listAdapter == null) {
                k7.p_2.o0("adapter");
                throw null;
            }
            listAdapter.j(position);
        }
        CoordinatorLayout coordinatorLayout = this.backupActivity.coordinatorLayout;
        k7.p_2.p(coordinatorLayout);
        o5.n.f(coordinatorLayout, this.backupActivity.getString(R.string.backup_removed), -1).g();
        return h8.k_2.a;
    }
}
