package app.handlers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lorvinor.lernkartenapp.MainApplication;



import database.QuizDatabase;

/**
 * Changes all media entries of type 1 to type 3.
 */
public final class MediaTypeMigration extends n8.f_2 implements u8.p_2 {
    public MediaTypeMigration(l8.d_2 continuation) {
        super(2, continuation);
    }

    @Override
    public final Object j(Object scope, Object continuation) {
        e9.v_2 coroutineScope = (e9.v_2)scope;
        l8.d_2 completion = (l8.d_2)continuation;
        MediaTypeMigration task = new MediaTypeMigration(completion);
        h8.k_2 unit = h8.k_2.a;
        return task.q(unit);
    }

    @Override
    public final l8.d_2 o(Object value, l8.d_2 continuation) {
        return new MediaTypeMigration(continuation);
    }

    /**
     * Runs the update in one transaction with synchronous writing switched off. Rerunning it
     * changes nothing, since rows already at type 3 do not match. With no type 1 rows, the
     * transaction still commits.
     */
    @Override
    public final Object q(Object result) {
        m8.a_2 suspended = m8.a_2.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        QuizDatabase appDatabase = MainApplication.instance;
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        SQLiteDatabase database = MainApplication.instance.database;
        Intrinsics.checkNotNull(database);
        SQLiteStatement statement = database.compileStatement("UPDATE media SET media_type = 3 WHERE media_type = 1");
        statement.executeUpdateDelete();
        statement.close();
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return h8.k_2.a;
    }
}
