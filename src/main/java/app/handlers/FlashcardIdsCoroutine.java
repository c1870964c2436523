package app.handlers;

import kotlin.ResultKt;

import database.QuizDatabase;
import com.lorvinor.lernkartenapp.MainApplication;

import java.util.ArrayList;

/**
 * Writes positions for the answer-media ids from FlashcardEditorRefresher via updateMediaPos. Each
 * id gets its index in ids, so [4, 9] stores 4 at 0 and 9 at 1.
 */
public final class FlashcardIdsCoroutine extends n8.f_2 implements u8.p_2 {
    public final /* synthetic */ ArrayList ids;

    public FlashcardIdsCoroutine(ArrayList arrayList, l8.d_2 continuation) {
        super(2, continuation);
        this.ids = arrayList;
    }

    @Override
    public final Object j(Object obj, Object obj2) {
        FlashcardIdsCoroutine flashcardIdsCoroutine = (FlashcardIdsCoroutine) o((e9.v_2) obj, (l8.d_2) obj2);
        h8.k_2 unit = h8.k_2.a;
        flashcardIdsCoroutine.q(unit);
        return unit;
    }

    @Override
    public final l8.d_2 o(Object obj, l8.d_2 continuation) {
        return new FlashcardIdsCoroutine(this.ids, continuation);
    }

    @Override
    public final Object q(Object obj) {
        m8.a_2 coroutineSingletons = m8.a_2.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Relaxing synchronous, the transaction and its commit must stay in this order, with
        // synchronous restored last.
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        int i = 0;
        for (Object obj2 : this.ids) {
            // Elements must be non-null Numbers, because a null element fails on unboxing.
            int intValue = ((Number) obj2).intValue();
            QuizDatabase instance = MainApplication.instance;
            QuizDatabase database = MainApplication.instance;
            database.updateMediaPos(Integer.valueOf(intValue), i);
            i++;
        }
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return h8.k_2.a;
    }
}
