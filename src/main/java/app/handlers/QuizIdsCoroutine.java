package app.handlers;

import kotlin.ResultKt;

import database.QuizDatabase;
import com.lorvinor.lernkartenapp.MainApplication;

import java.util.ArrayList;

/**
 * Stores media positions by list order: each id's position is its index in ids. For example, [7,
 * 3] stores 7 at 0 and 3 at 1.
 */
public final class QuizIdsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final /* synthetic */ ArrayList ids;

    public QuizIdsCoroutine(ArrayList arrayList, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.ids = arrayList;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        QuizIdsCoroutine quizIdsCoroutine = (QuizIdsCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        quizIdsCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new QuizIdsCoroutine(this.ids, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Synchronous mode is relaxed for the batch and restored only after the commit, so keep
        // these four steps in this order.
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        int i = 0;
        for (Object obj2 : this.ids) {
            // Every element must be a non-null Number, because a null element fails with a
            // NullPointerException on unboxing.
            int intValue = ((Number) obj2).intValue();
            QuizDatabase instance = MainApplication.instance;
            QuizDatabase database = MainApplication.instance;
            database.updateMediaPos(Integer.valueOf(intValue), i);
            i++;
        }
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return kotlin.Unit.INSTANCE;
    }
}
