/*
 * Coroutine body that, inside one transaction with synchronous writes turned off, stores the
 * plain-text form of each question into question_raw and then rebuilds the case-insensitive index
 * on that column. Only questions whose transfer value is 0 are read and updated. invoke runs a
 * fresh instance at once, and create supplies new instances to the coroutine machinery.
 */
package app.handlers;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lorvinor.lernkartenapp.MainApplication;


import dialogs.DialogFactory;


import database.QuizDatabase;

/**
 * Recomputes the raw question text of all questions and rebuilds its index.
 */
public final class RebuildQuestionIndex extends SuspendLambda implements Function2<Object, Object, Object> {
    public RebuildQuestionIndex(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        CoroutineScope coroutineScope = (CoroutineScope)scope;
        Continuation completion = (Continuation)continuation;
        RebuildQuestionIndex task = new RebuildQuestionIndex(completion);
        Unit unit = Unit.INSTANCE;
        return task.invokeSuspend(unit);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RebuildQuestionIndex(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        QuizDatabase appDatabase = MainApplication.instance;
        // The synchronous and transaction calls bracket all reads, updates and index changes
        // below, and are undone in reverse order at the end.
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        QuizDatabase helper = MainApplication.instance;
        SQLiteDatabase queryDatabase = helper.database;
        Intrinsics.checkNotNull(queryDatabase);
        // The UPDATE repeats the transfer = 0 condition, so rows outside the selected set are
        // never touched.
        Cursor cursor = queryDatabase.rawQuery("SELECT uid, question FROM questions WHERE transfer = 0", (String[])null);
        SQLiteDatabase database = helper.database;
        Intrinsics.checkNotNull(database);
        // One compiled statement is reused for every row, and its bindings are cleared after each
        // execution so no value carries over to the next row.
        SQLiteStatement statement = database.compileStatement("UPDATE questions SET question_raw = ? WHERE uid = ? AND transfer = 0");

        if (cursor != null) {
            // An empty result makes moveToFirst return false, so no update runs, but the index is
            // still dropped and recreated.
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is uid and column 1 is question, in the order the SELECT names
                    // them.
                    int uid = cursor.getInt(0);
                    String question = cursor.getString(1);
                    // DialogFactory.toPlainText turns the stored question into the text written to
                    // question_raw.
                    question = DialogFactory.toPlainText(question);
                    statement.bindString(1, question);
                    String uidText = String.valueOf(uid);
                    statement.bindString(2, uidText);
                    statement.executeUpdateDelete();
                    statement.clearBindings();
                } while(cursor.moveToNext());
            }

            cursor.close();
        }

        statement.close();

        database = helper.database;
        Intrinsics.checkNotNull(database);
        // Dropping first lets the CREATE succeed whether or not the index already exists; both
        // steps run inside the open transaction.
        database.execSQL("DROP INDEX IF EXISTS index_flashcards_question_raw");

        database = helper.database;
        Intrinsics.checkNotNull(database);
        // COLLATE NOCASE lets the index serve case-insensitive comparisons on question_raw.
        database.execSQL("CREATE INDEX index_flashcards_question_raw" +
                " ON questions(question_raw COLLATE NOCASE ASC);");

        appDatabase = MainApplication.instance;
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return Unit.INSTANCE;
    }
}
