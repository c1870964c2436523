package app.backup;

import android.view.View;

import com.lorvinor.lernkartenapp.activities.BackupActivity;

import com.lorvinor.lernkartenapp.api.AccountSession;
import com.lorvinor.lernkartenapp.api.Resource;

import app.editor.adapter.BackupListAdapter;

import android.util.Log;

/* Library types of the kinds that are not built (see below):
import e9.z_2;

import f9.c_2;
*/

import kotlin.Unit;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.Intrinsics;

/* Library types of the kinds that are not built (see below):
import l9.d_2;

import m.i_2;
*/

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * kind selects the body. Kinds 1 and 2 go to runOnDatabase; 0, 4 and the rest go to onCompleted; 3
 * handles a backup listing.
 */
public final class BackupResultHandler extends Lambda implements Function1 {
    // Selects which of the merged callback bodies runs.
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public BackupResultHandler(Object receiver, int kind, Object argument) {
        super(1);
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

/* Kinds 0, 1, 2 and 4 and the default kind are library code that a minified build merged into this
 * class (CallbackToFutureAdapter's completer state, HandlerContext, Mutex, SupportSQLiteDatabase); they
 * reach private members of those libraries, have no caller in the app and are not built (README, "Not built").
    public final Object runOnDatabase(n1.b_2 db) {
        switch (kind) {
            default: {
                p_2.s(db, "db");
                db.C(null);
                throw null;
            }
            // receiver is the SQL text and argument holds its bind values.
            case 1: {
                p_2.s(db, "db");
                String sql = (String) receiver;
                Object[] bindArgs = (Object[]) argument;
                db.z(sql, bindArgs);
                return null;
            }
        }
    }

    public final void onCompleted(Throwable throwable) {
        switch (kind) {
            case 0: {
                // A null throwable means success, and the completer gets the job's result.
                if (throwable != null) {
                    // Cancellation is tested first because, as a Throwable, it would otherwise be
                    // passed on as a failure.
                    if (throwable instanceof CancellationException) {
                        i_2 listener = (i_2) receiver;
                        listener.d = true;
                        m.l completer = listener.b;
                        // References are cleared only when this call actually changed the future's
                        // state.
                        if (completer != null && completer.t.cancel(true)) {
                            listener.a = null;
                            listener.b = null;
                            listener.c = null;
                        }
                        return;
                    }
                    i_2 listener = (i_2) receiver;
                    listener.d = true;
                    m.l completer = listener.b;
                    if (completer != null && completer.t.j(throwable)) {
                        listener.a = null;
                        listener.b = null;
                        listener.c = null;
                    }
                    return;
                }
                i_2 listener = (i_2) receiver;
                listener.a(((z_2) argument).i());
                return;
            }
            case 4: {
                ((c_2) receiver).u.removeCallbacks((Runnable) argument);
                return;
            }
            default: {
                ((d_2) receiver).f(argument);
            }
        }
    }
*/

    @Override
    public final Object invoke(Object object) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
/* Kinds 0, 1, 2, 4 and the rest: not built (see above).
            default: {
                onCompleted((Throwable) object);
                return unit;
            }
            case 1: {
                return runOnDatabase((n1.b_2) object);
            }
            case 2: {
                return runOnDatabase((n1.b_2) object);
            }
            case 0: {
                onCompleted((Throwable) object);
                return unit;
            }
            case 4: {
                onCompleted((Throwable) object);
                return unit;
            }
*/
            case 3: {
                Resource backupListResult = (Resource) object;
                int ordinal = backupListResult.status.ordinal();
                // Ordinal 0 is the success path and 1 the error path. Any other status is ignored.
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        String errorMessage = backupListResult.errorMessage;
                        Log.d("BackupResultHandler", "error = " + errorMessage);
                        // The session is logged out only for the "unauthenticated" message.
                        if (errorMessage != null && Intrinsics.areEqual(errorMessage, "unauthenticated")) {
                            AccountSession accountSession = (AccountSession) argument;
                            accountSession.logout();
                        }
                    }
                } else {
                    ArrayList backupFiles = (ArrayList) backupListResult.backupFiles;
                    // A null or empty list leaves the current entries and the notice untouched.
                    boolean isEmpty = backupFiles == null || backupFiles.isEmpty();
                    if (!isEmpty) {
                        BackupActivity activity = (BackupActivity) receiver;
                        BackupListAdapter backupListAdapter = activity.presenter;
                        if (backupListAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                        // The old count is read before clearing so it can be passed to i().
                        int n = backupListAdapter.getItemCount();
                        backupListAdapter.backupFiles.clear();
                        backupListAdapter.notifyItemRangeRemoved(0, n);
                        BackupListAdapter backupListAdapter2 = activity.presenter;
                        if (backupListAdapter2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                        Intrinsics.checkNotNullParameter(backupFiles, "backupFiles");
                        // The adapter keeps the result's list itself, not a copy made here.
                        backupListAdapter2.backupFiles = backupFiles;
                        backupListAdapter2.notifyDataSetChanged();
                        RecyclerView.Adapter listAdapter = activity.presenter;
                        if (listAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                        listAdapter.notifyDataSetChanged();
                        View view = activity.backupNotice;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("backupNotice");
                            throw null;
                        }
                        // 0 is View.VISIBLE.
                        view.setVisibility(0);
                    }
                }
                return unit;
            }
        }
        // Kinds other than 3 are not built (see above).
        return unit;
    }
}
