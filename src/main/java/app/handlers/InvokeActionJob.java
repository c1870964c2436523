/*
 * Runs a Function0 once as the body of a two-argument suspend lambda and returns Unit. invoke gets
 * a fresh instance from create and calls invokeSuspend on it directly, so the action runs on the
 * calling thread during the invoke call.
 */
package app.handlers;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class InvokeActionJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0<Unit> action;

    public InvokeActionJob(Function0<Unit> action, Continuation continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        InvokeActionJob invokeActionJob = (InvokeActionJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        invokeActionJob.invokeSuspend(unit);
        return unit;
    }

    @Override // SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new InvokeActionJob(this.action, continuation);
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value passed in is a failed Result; invoke always passes Unit, so from
        // that path it goes on.
        ResultKt.throwOnFailure(obj);
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
