/*
 * Updates the backup list after a backup is removed. It takes the file out of the activity's list
 * adapter, animates the removal if the file was listed, and shows a short confirmation Snackbar.
 * The coroutine body runs once and does not suspend.
 */
package app.handlers;

import kotlin.ResultKt;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.editor.adapter.BackupListAdapter;
import kotlin.jvm.internal.Intrinsics;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.models.BackupFile;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import com.google.android.material.snackbar.Snackbar;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

public final class RemoveBackupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BackupFile file;
    public final BackupActivity activity;

    public RemoveBackupCoroutine(BackupActivity backupActivity, BackupFile backupFile, Continuation continuation) {
        super(2, continuation);
        this.file = backupFile;
        this.activity = backupActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a fresh instance for the given continuation, runs its body immediately, and
        // returns Unit.
        RemoveBackupCoroutine coroutine = (RemoveBackupCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RemoveBackupCoroutine(this.activity, this.file, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        BackupActivity backupActivity = this.activity;
        BackupListAdapter backupListAdapter = backupActivity.presenter;
        // A missing adapter throws UninitializedPropertyAccessException naming adapter.
        if (backupListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        int position = backupListAdapter.removeBackupFile(this.file);
        // removeBackupFile returns -1 when the file was not in the list. In that case no removal
        // is notified, but the Snackbar still appears.
        if (position != -1) {
            BackupListAdapter listAdapter = backupActivity.presenter;
            if (listAdapter != null) {
                // Notifying only the removed position lets the list animate just that row instead
                // of rebinding everything.
                listAdapter.notifyItemRemoved(position);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        }
        CoordinatorLayout coordinatorLayout = backupActivity.coordinatorLayout;
        // Throws if the activity's coordinator layout has not been set.
        Intrinsics.checkNotNull(coordinatorLayout);
        // The duration -1 is Snackbar.LENGTH_SHORT.
        Snackbar.make(coordinatorLayout, backupActivity.getString(R.string.backup_removed), -1).show();
        return Unit.INSTANCE;
    }
}
