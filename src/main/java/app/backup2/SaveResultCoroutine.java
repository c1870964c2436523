/*
 * Coroutine body that ends a backup save: it saves the worker's completion flag, then reports a
 * WorkManager result to the BackupResultListener. Code 3000 produces a success result with the
 * code under "result" and the worker's uid under "uid". Every other code produces a failure result
 * carrying only the code. invoke creates a fresh instance via create and runs invokeSuspend
 * directly; that body has no suspension points.
 */
package app.backup2;

import kotlin.ResultKt;

import androidx.work.Data;

import androidx.work.ListenableWorker;

import kotlin.Pair;
import kotlin.Unit;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import listener.BackupResultListener;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SaveResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BackupResultListener callback;
    public final BackupWorkerSaveAsync resource;
    public final int resultCode;

    public SaveResultCoroutine(BackupWorkerSaveAsync backupWorkerSaveAsync, int i, BackupResultListener backupResultListener, Continuation continuation) {
        super(2, continuation);
        this.resource = backupWorkerSaveAsync;
        this.resultCode = i;
        this.callback = backupResultListener;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveResultCoroutine(this.resource, this.resultCode, this.callback, continuation);
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        SaveResultCoroutine saveResultCoroutine = (SaveResultCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        saveResultCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value holds an exception, so the listener is not called after an
        // earlier failure.
        ResultKt.throwOnFailure(obj);
        BackupWorkerSaveAsync backupWorkerSaveAsync = this.resource;
        backupWorkerSaveAsync.saveCompletionFlag();
        int i = this.resultCode;
        BackupResultListener listener = this.callback;
        // Example: code 3012 yields a failure result with result=3012 and no uid key.
        if (i != 3000) {
            Data.Builder builder = new Data.Builder();
            Pair[] pairArr = {new Pair("result", new Integer(i))};
            Pair pair = pairArr[0];
            builder.put((String) pair.getFirst(), pair.getSecond());
            listener.onResult(ListenableWorker.Result.failure(builder.build()));
        } else {
            String uid = backupWorkerSaveAsync.uid;
            // uid is set by SaveWorkerTask.execute before a save job is launched. Reading it while
            // unset throws UninitializedPropertyAccessException rather than sending a null uid.
            if (uid == null) {
                Intrinsics.throwUninitializedPropertyAccessException("uid");
                throw null;
            }
            Pair[] pairArr2 = {new Pair("result", new Integer(3000)), new Pair("uid", uid)};
            Data.Builder builder2 = new Data.Builder();
            // Puts both pairs, so the success data holds exactly the two keys result and uid.
            for (int i2 = 0; i2 < 2; i2++) {
                Pair pair2 = pairArr2[i2];
                builder2.put((String) pair2.getFirst(), pair2.getSecond());
            }
            listener.onResult(ListenableWorker.Result.success(builder2.build()));
        }
        return Unit.INSTANCE;
    }
}
