/*
 * Saves a new media order: for each id in the list, in order, it stores the id's list index as
 * that media item's position. All updates run in one transaction opened after synchronous writes
 * are turned off, and the transaction is committed before the synchronous setting is restored.
 */
package app.handlers;

import kotlin.ResultKt;

import database.QuizDatabase;
import com.lorvinor.lernkartenapp.MainApplication;

import java.util.ArrayList;

public final class FlashcardIdsCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final /* synthetic */ ArrayList ids;

    public FlashcardIdsCoroutine(ArrayList arrayList, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.ids = arrayList;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body directly in this call; the body has no suspension point, so it finishes
        // before invoke returns.
        FlashcardIdsCoroutine flashcardIdsCoroutine = (FlashcardIdsCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        flashcardIdsCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new FlashcardIdsCoroutine(this.ids, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value passed in is a failed result.
        ResultKt.throwOnFailure(obj);
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        int i = 0;
        for (Object obj2 : this.ids) {
            int intValue = ((Number) obj2).intValue();
            QuizDatabase instance = MainApplication.instance;
            QuizDatabase database = MainApplication.instance;
            // The position is the loop counter: ids [12, 5, 9] give 12 position 0, 5 position 1
            // and 9 position 2. If an update throws, the commit and restore calls below are not
            // reached.
            database.updateMediaPos(Integer.valueOf(intValue), i);
            i++;
        }
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return kotlin.Unit.INSTANCE;
    }
}
