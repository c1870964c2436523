/*
 * Runs as a suspendable two-argument block that records completion on the owning backup save
 * worker and then reports the outcome to a result listener. A result code of 3000 produces a
 * Success whose data holds the result and the worker's uid, and any other code produces a Failure
 * whose data holds only the result. create binds a fresh copy to a new continuation, and invoke
 * calls create before invokeSuspend, so each run uses its own instance.
 */
package app.backup2;

import androidx.lifecycle.i0_2;

import basics.UnitValue;
import basics.ValuePair;

import callback.BackupResultListener;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync;

import continuations.Resumable;

import functions.TwoArgFunction;

import lambdas.SuspendBlock;

import runtime.RuntimeChecks;

import suspension.SuspendState;

import app.worker.Data;
import app.worker.Failure;
import app.worker.Success;

public final class BackupSaveContinuation extends SuspendBlock implements TwoArgFunction {
    public final int $completionResult;
    public final BackupResultListener $callback;
    public final BackupWorkerSaveAsync this$0;

    public BackupSaveContinuation(BackupWorkerSaveAsync backupworkersaveasync, int i, BackupResultListener backupresultlistener, Resumable continuation) {
        // The 2 passed up matches the two arguments taken by invoke.
        super(2, continuation);
        this.this$0 = backupworkersaveasync;
        this.$completionResult = i;
        this.$callback = backupresultlistener;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        return new BackupSaveContinuation(this.this$0, this.$completionResult, this.$callback, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((BackupSaveContinuation) create(obj, (Resumable) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendState suspendState = SuspendState.COROUTINE_SUSPENDED;
        RuntimeChecks.throwOnFailure(obj);
        BackupWorkerSaveAsync backupworkersaveasync = this.this$0;
        // Called before the branch, so the flag is saved whether the backup succeeded or failed.
        backupworkersaveasync.saveCompletionFlag();
        // 3000 is reported as success together with the backup uid
        if (this.$completionResult == 3000) {
            ValuePair[] pairArr = new ValuePair[2];
            pairArr[0] = new ValuePair("result", new Integer(3000));
            String uid = backupworkersaveasync.uid;
            // A missing uid goes to throwUninitializedProperty and then throws, so the listener is
            // not called in that case.
            if (uid != null) {
                pairArr[1] = new ValuePair("uid", uid);
                i0_2 builder = new i0_2(2);
                for (int index = 0; index < 2; index++) {
                    ValuePair pair = pairArr[index];
                    String str = (String) pair.first;
                    // The builder takes the value first and the key second.
                    builder.c(pair.second, str);
                }
                Data res = builder.b();
                this.$callback.onResult(new Success(res));
            } else {
                RuntimeChecks.throwUninitializedProperty("uid");
                throw null;
            }
        } else {
            ValuePair[] pairArr = new ValuePair[1];
            // Any other code, for example 3001, is passed through unchanged inside the Failure
            // data.
            pairArr[0] = new ValuePair("result", new Integer(this.$completionResult));
            i0_2 builder = new i0_2(2);
            ValuePair pair = pairArr[0];
            String str = (String) pair.first;
            builder.c(pair.second, str);
            Data res = builder.b();
            this.$callback.onResult(new Failure(res));
        }
        return UnitValue.INSTANCE;
    }
}
