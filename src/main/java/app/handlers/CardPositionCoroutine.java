/*
 * Saves the order of a list of card ids by writing each card's index as its temporary answer
 * position in the quiz database. invoke builds a fresh instance through create, which shares the
 * same list, and then runs invokeSuspend. invokeSuspend never suspends and returns Unit. All
 * updates run inside one transaction, opened after synchronous writes are turned off; the commit
 * and the restore of synchronous mode follow the loop.
 */
package app.handlers;

import com.lorvinor.lernkartenapp.MainApplication;

import java.util.ArrayList;
import java.util.Iterator;

import database.QuizDatabase;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class CardPositionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ArrayList cardIds;

    public CardPositionCoroutine(ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.cardIds = arrayList;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CardPositionCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CardPositionCoroutine(this.cardIds, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure handed in on resume is rethrown here, before any database work starts.
        ResultKt.throwOnFailure(obj);
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        // Store each card's position in the list
        int position = 0;
        // Positions start at 0 and follow list order, so ids [42, 7, 19] get positions 0, 1 and 2.
        // A null id makes checkNotNull throw before the commit.
        Iterator it = this.cardIds.iterator();
        while (it.hasNext()) {
            int nextPosition = position + 1;
            QuizDatabase instance = MainApplication.instance;
            Integer cardId = (Integer) it.next();
            Intrinsics.checkNotNull(cardId);
            instance.updateTempAnswerPos(cardId.intValue(), position);
            position = nextPosition;
        }
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return Unit.INSTANCE;
    }
}
