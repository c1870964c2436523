/*
 * Coroutine body that finishes a restore run: it saves the worker's completion flag, then resolves
 * the worker's future with a WorkManager result carrying the code under "result". Code 2000 yields
 * a success result; any other code yields a failure result with the same key. invoke builds a
 * fresh instance through create and runs invokeSuspend once. That body has no suspension points,
 * so it finishes within that call.
 */
package app.backup2;

import kotlin.ResultKt;

import androidx.work.Data;

import androidx.work.ListenableWorker;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import kotlin.Pair;
import kotlin.Unit;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerRestoreAsync;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;


import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class RestoreResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Completer $callback;
    public final int $resultCode;
    public final BackupWorkerRestoreAsync this$0;

    public RestoreResultCoroutine(BackupWorkerRestoreAsync backupWorkerRestoreAsync, int i, Completer backupResultListener, Continuation continuation) {
        super(2, continuation);
        this.this$0 = backupWorkerRestoreAsync;
        this.$resultCode = i;
        this.$callback = backupResultListener;
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        RestoreResultCoroutine restoreResultCoroutine = (RestoreResultCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        restoreResultCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies the captured worker, code and completer into a new instance bound to the given
        // continuation, so each run has its own state.
        return new RestoreResultCoroutine(this.this$0, this.$resultCode, this.$callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries an exception, so an earlier failure surfaces
        // instead of a result being set.
        ResultKt.throwOnFailure(obj);
        // The flag is saved before the completer is set, so it is already written when the future
        // completes and its listeners run.
        this.this$0.saveCompletionFlag();
        int i = this.$resultCode;
        Completer backupResultListener = this.$callback;
        // Only 2000 counts as success; a code of 2005, for example, is still passed through but
        // inside a failure result.
        if (i == 2000) {
            Data.Builder builder = new Data.Builder();
            Pair[] pairArr = {new Pair("result", new Integer(2000))};
            Pair pair = pairArr[0];
            builder.put((String) pair.getFirst(), pair.getSecond());
            backupResultListener.set(ListenableWorker.Result.success(builder.build()));
        } else {
            Data.Builder builder2 = new Data.Builder();
            Pair[] pairArr2 = {new Pair("result", new Integer(i))};
            Pair pair2 = pairArr2[0];
            builder2.put((String) pair2.getFirst(), pair2.getSecond());
            backupResultListener.set(ListenableWorker.Result.failure(builder2.build()));
        }
        return Unit.INSTANCE;
    }
}
