/*
 * Coroutine body that rewrites media type values with a single SQL update on the application's
 * shared database, inside a transaction and with synchronous writes turned off for its duration.
 * invoke builds a fresh instance and runs its body at once, and create is the factory that the
 * coroutine machinery uses; neither ever suspends.
 */
package app.handlers;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lorvinor.lernkartenapp.MainApplication;




/**
 * Changes all media entries of type 1 to type 3.
 */
public final class MediaTypeMigration extends SuspendLambda implements Function2<Object, Object, Object> {
    public MediaTypeMigration(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope)scope;
        Continuation completion = (Continuation)continuation;
        MediaTypeMigration task = new MediaTypeMigration(completion);
        Unit unit = Unit.INSTANCE;
        return task.invokeSuspend(unit);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new MediaTypeMigration(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure handed in on resume, so no database work happens after a failed step.
        ResultKt.throwOnFailure(result);
        // Synchronous mode is lowered before the transaction begins and restored only after the
        // commit, so these calls stay paired in this order.
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        SQLiteDatabase database = MainApplication.instance.database;
        // The database must already be open; a null reference fails here before anything is
        // changed.
        Intrinsics.checkNotNull(database);
        SQLiteStatement statement = database.compileStatement("UPDATE media SET media_type = 3 WHERE media_type = 1");
        statement.executeUpdateDelete();
        statement.close();
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return Unit.INSTANCE;
    }
}
