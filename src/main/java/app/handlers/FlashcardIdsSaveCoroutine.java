package app.handlers;

import kotlin.ResultKt;

import database.QuizDatabase;
import com.lorvinor.lernkartenapp.MainApplication;

import java.util.ArrayList;

/**
 * Stores question positions: each id gets its index in ids through updateQuestionPos. For example,
 * [12, 5, 8] stores 12 at 0, 5 at 1 and 8 at 2.
 */
public final class FlashcardIdsSaveCoroutine extends n8.f_2 implements u8.p_2 {
    public final /* synthetic */ ArrayList ids;

    public FlashcardIdsSaveCoroutine(ArrayList arrayList, l8.d_2 continuation) {
        super(2, continuation);
        this.ids = arrayList;
    }

    @Override
    public final Object j(Object obj, Object obj2) {
        FlashcardIdsSaveCoroutine flashcardIdsSaveCoroutine = (FlashcardIdsSaveCoroutine) o((e9.v_2) obj, (l8.d_2) obj2);
        h8.k_2 unit = h8.k_2.a;
        flashcardIdsSaveCoroutine.q(unit);
        return unit;
    }

    @Override
    public final l8.d_2 o(Object obj, l8.d_2 continuation) {
        return new FlashcardIdsSaveCoroutine(this.ids, continuation);
    }

    @Override
    public final Object q(Object obj) {
        m8.a_2 coroutineSingletons = m8.a_2.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The batch runs inside one transaction with synchronous relaxed, and synchronous is
        // restored only after the commit.
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        int i = 0;
        for (Object obj2 : this.ids) {
            // A null element fails with a NullPointerException here.
            int intValue = ((Number) obj2).intValue();
            QuizDatabase instance = MainApplication.instance;
            QuizDatabase database = MainApplication.instance;
            database.updateQuestionPos(Integer.valueOf(intValue), i);
            i++;
        }
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return h8.k_2.a;
    }
}
