/*
 * Saves a new media order through the database from DatabaseProvider: each id in the list gets its
 * list index as position via updateMediaPos. All of this happens in one transaction, begun after
 * synchronous writes are turned off and committed before they are restored.
 */
package app.handlers;

import app.data.DatabaseProvider;
import app.ui.FlashcardDatabaseHelper;
import com.lorvinor.lernkartenapp.MainApplication;

import java.util.ArrayList;

public final class QuizIdsCoroutine extends n8.f_2 implements u8.p_2 {
    public final /* synthetic */ ArrayList ids;

    public QuizIdsCoroutine(ArrayList arrayList, l8.d_2 continuation) {
        super(2, continuation);
        this.ids = arrayList;
    }

    @Override
    public final Object j(Object obj, Object obj2) {
        // Builds a new instance for the given arguments with o and runs q on it at once, returning
        // the same object it handed to q.
        QuizIdsCoroutine quizIdsCoroutine = (QuizIdsCoroutine) o((e9.v_2) obj, (l8.d_2) obj2);
        h8.k_2 unit = h8.k_2.a;
        quizIdsCoroutine.q(unit);
        return unit;
    }

    @Override
    public final l8.d_2 o(Object obj, l8.d_2 continuation) {
        return new QuizIdsCoroutine(this.ids, continuation);
    }

    @Override
    public final Object q(Object obj) {
        m8.a_2 coroutineSingletons = m8.a_2.COROUTINE_SUSPENDED;
        k7.p_2.n0(obj);
        DatabaseProvider.getDatabase().disableSynchronous();
        DatabaseProvider.getDatabase().beginTransaction();
        int i = 0;
        for (Object obj2 : this.ids) {
            int intValue = ((Number) obj2).intValue();
            FlashcardDatabaseHelper instance = MainApplication.instance;
            FlashcardDatabaseHelper database = DatabaseProvider.getDatabase();
            // The loop counter is the position: ids [4, 8] give 4 position 0 and 8 position 1.
            database.updateMediaPos(Integer.valueOf(intValue), i);
            i++;
        }
        DatabaseProvider.getDatabase().commitTransaction();
        DatabaseProvider.getDatabase().restoreSynchronous();
        return h8.k_2.a;
    }
}
