package app.backup;

import android.view.View;

import com.lorvinor.lernkartenapp.activities.BackupActivity;

import app.account.AccountSession;
import app.account.BackupListResult;

import app.editor.adapter.BackupListAdapter;

import app.log.Logger;

import e9.z_2;

import f9.c_2;

import h8.k_2;

import i1.k0_2;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import k7.p_2;

import l9.d_2;

import m.i_2;

import u8.l;

import v8.h_2;

/**
 * kind selects the body. Kinds 1 and 2 go to runOnDatabase; 0, 4 and the rest go to onCompleted; 3
 * handles a backup listing.
 */
public final class BackupResultHandler extends h_2 implements l {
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

    @Override
    public final Object k(Object object) {
        k_2 unit = k_2.a;
        switch (kind) {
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
            case 3: {
                BackupListResult backupListResult = (BackupListResult) object;
                int ordinal = backupListResult.status.ordinal();
                // Ordinal 0 is the success path and 1 the error path. Any other status is ignored.
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        String errorMessage = backupListResult.errorMessage;
                        Logger.log("error = " + errorMessage);
                        // The session is logged out only for the "unauthenticated" message.
                        if (errorMessage != null && p_2.f(errorMessage, "unauthenticated")) {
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
                        BackupListAdapter backupListAdapter = activity.adapter;
                        if (backupListAdapter == null) {
                            p_2.o0("adapter");
                            throw null;
                        }
                        // The old count is read before clearing so it can be passed to i().
                        int n = backupListAdapter.d();
                        backupListAdapter.backupFiles.clear();
                        backupListAdapter.i(n);
                        BackupListAdapter backupListAdapter2 = activity.adapter;
                        if (backupListAdapter2 == null) {
                            p_2.o0("adapter");
                            throw null;
                        }
                        p_2.s(backupFiles, "backupFiles");
                        // The adapter keeps the result's list itself, not a copy made here.
                        backupListAdapter2.backupFiles = backupFiles;
                        backupListAdapter2.g();
                        k0_2 listAdapter = activity.adapter;
                        if (listAdapter == null) {
                            p_2.o0("adapter");
                            throw null;
                        }
                        listAdapter.g();
                        View view = activity.backupNotice;
                        if (view == null) {
                            p_2.o0("backupNotice");
                            throw null;
                        }
                        // 0 is View.VISIBLE.
                        view.setVisibility(0);
                    }
                }
                return unit;
            }
        }
    }
}
