/*
 * Saves a new question order: each id in the list gets its list index as that question's position
 * through updateQuestionPos. The writes share one transaction, begun after synchronous writes are
 * turned off and committed before they are restored; apart from the update called, the steps match
 * the media-order coroutine in this package.
 */
package app.handlers;

import kotlin.ResultKt;

import database.QuizDatabase;
import com.lorvinor.lernkartenapp.MainApplication;

import java.util.ArrayList;

public final class FlashcardIdsSaveCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final /* synthetic */ ArrayList ids;

    public FlashcardIdsSaveCoroutine(ArrayList arrayList, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.ids = arrayList;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FlashcardIdsSaveCoroutine flashcardIdsSaveCoroutine = (FlashcardIdsSaveCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        flashcardIdsSaveCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets its own instance over the same list reference.
        return new FlashcardIdsSaveCoroutine(this.ids, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        int i = 0;
        for (Object obj2 : this.ids) {
            int intValue = ((Number) obj2).intValue();
            QuizDatabase instance = MainApplication.instance;
            QuizDatabase database = MainApplication.instance;
            // The index counts from 0 in list order, so an empty list still opens and commits a
            // transaction with no updates.
            database.updateQuestionPos(Integer.valueOf(intValue), i);
            i++;
        }
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return kotlin.Unit.INSTANCE;
    }
}
