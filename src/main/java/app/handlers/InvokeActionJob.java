package app.handlers;

import kotlin.ResultKt;

/**
 * Runs the stored action once each time q runs. j makes a fresh copy carrying the same action and
 * runs it at once.
 */
public final class InvokeActionJob extends n8.f_2 implements u8.p_2 {
    public final u8.a_2 action;

    public InvokeActionJob(u8.a_2 action, l8.d_2 continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override // u8.p_2
    public final Object j(Object obj, Object obj2) {
        InvokeActionJob invokeActionJob = (InvokeActionJob) o((e9.v_2) obj, (l8.d_2) obj2);
        h8.k_2 unit = h8.k_2.a;
        invokeActionJob.q(unit);
        return unit;
    }

    @Override // n8.f_2
    public final l8.d_2 o(Object obj, l8.d_2 continuation) {
        return new InvokeActionJob(this.action, continuation);
    }

    @Override // n8.f_2
    public final Object q(Object obj) {
        m8.a_2 coroutineSingletons = m8.a_2.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.action.c();
        return h8.k_2.a;
    }
}
