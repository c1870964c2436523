package app.backup2;

import kotlin.ResultKt;

import androidx.lifecycle.WorkDataBuilder;

import app.worker.Failure;
import app.worker.Success;

import base.Pair;
import base.Unit;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync;

import continuation.Continuation;

import coroutines.CoroutineScope;

import functions.Function2;

import futures.BackupResultListener;

import kotlin.jvm.internal.Intrinsics;

import suspending.SuspendLambda;

import suspension.CoroutineSingletons;

/**
 * Reports the final save result once. Any code other than 3000 becomes Failure carrying that code.
 * Code 3000 becomes Success carrying the code and the backup uid.
 */
public final class SaveResultCoroutine extends SuspendLambda implements Function2 {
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
        // The body has no suspension point, so it runs to completion here and Unit is returned.
        saveResultCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        BackupWorkerSaveAsync backupWorkerSaveAsync = this.resource;
        // The completion flag is saved before the listener is called, so it is already stored when
        // the result arrives.
        backupWorkerSaveAsync.saveCompletionFlag();
        int i = this.resultCode;
        BackupResultListener listener = this.callback;
        if (i != 3000) {
            WorkDataBuilder builder = new WorkDataBuilder(2);
            Pair[] pairArr = {new Pair("result", new Integer(i))};
            Pair pair = pairArr[0];
            builder.put(pair.second, (String) pair.first);
            listener.onResult(new Failure(builder.build()));
        } else {
            // uid must already be set; SaveWorkerTask stores it before launching a save. Reading
            // it unset throws.
            String uid = backupWorkerSaveAsync.uid;
            if (uid == null) {
                Intrinsics.throwUninitializedPropertyAccessException("uid");
                throw null;
            }
            Pair[] pairArr2 = {new Pair("result", new Integer(3000)), new Pair("uid", uid)};
            WorkDataBuilder builder2 = new WorkDataBuilder(2);
            // Both pairs go into one data object, giving it "result" and "uid" keys.
            for (int i2 = 0; i2 < 2; i2++) {
                Pair pair2 = pairArr2[i2];
                builder2.put(pair2.second, (String) pair2.first);
            }
            listener.onResult(new Success(builder2.build()));
        }
        return Unit.INSTANCE;
    }
}
