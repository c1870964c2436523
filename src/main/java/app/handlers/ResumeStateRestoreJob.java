/*
 * Turns the resume state that is kept in default SharedPreferences into progress session rows,
 * inside a single transaction that runs with synchronous writes turned off. For each set with
 * transfer = 0 and a stored correct answer count above zero, it creates a session of type 2, fills
 * in the counts, index and time, and then replays the ";"-separated resume history into progress
 * flashcard rows. It draws uids from the set's questions, using one queue for answered uids and
 * another for wrong answers. The calls that open the transaction must stay paired with
 * commitTransaction and restoreSynchronous at the end.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.flashcard.Deck;
import androidx.preference.PreferenceManager;
import database.QuizDatabase;
import com.lorvinor.lernkartenapp.MainApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ResumeStateRestoreJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public ResumeStateRestoreJob(kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) obj;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) obj2;
        ResumeStateRestoreJob resumeStateRestoreJob = new ResumeStateRestoreJob(continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        resumeStateRestoreJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ResumeStateRestoreJob(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        QuizDatabase flashcardDatabaseHelper = MainApplication.instance;
        MainApplication.instance.disableSynchronous();
        MainApplication.instance.beginTransaction();
        QuizDatabase databaseHelper = MainApplication.instance;
        SQLiteDatabase sQLiteDatabase = databaseHelper.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_folder, name, question_count, mark FROM sets WHERE transfer = 0", null);
        if (cursorRawQuery != null) {
            ArrayList arrayList = new ArrayList();
            if (cursorRawQuery.moveToFirst()) {
                do {
                    arrayList.add(new Deck(cursorRawQuery.getInt(0), cursorRawQuery.getInt(1), cursorRawQuery.getInt(2), cursorRawQuery.getString(3), cursorRawQuery.getInt(4), cursorRawQuery.getInt(5)));
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
            // With no sets, nothing is inserted, but the transaction is still committed below.
            if (arrayList.size() > 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(databaseHelper.context);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Deck deck = (Deck) it.next();
                    // The value in deck.cardCount is the key suffix for all resume preferences and
                    // the id_set in the questions query.
                    int deckId = deck.cardCount;
                    int correctCount = preferences.getInt("resume_correct_answer_count_" + deckId, 0);
                    // Only sets with at least one stored correct answer are restored; a set with
                    // only wrong answers is skipped.
                    if (correctCount > 0) {
                        int wrongCount = preferences.getInt("resume_wrong_answer_count_" + deckId, 0);
                        int flashcardIndex = preferences.getInt("resume_flashcard_" + deckId, 0);
                        long time = preferences.getLong("resume_time_" + deckId, 0L);
                        int cardCount = deck.id;
                        int sessionId = databaseHelper.insertProgressSession(deckId, 2);
                        // The third argument is the remainder: with deck.id 20 and 5 correct
                        // answers, it passes 20, 15, 5, then the wrong count, index and time.
                        databaseHelper.updateProgressSession(sessionId, cardCount, cardCount - correctCount, correctCount, wrongCount, flashcardIndex, time);
                        SQLiteDatabase database = databaseHelper.database;
                        Intrinsics.checkNotNull(database);
                        // The suffix is an int, so the query text holds only digits at that point.
                        Cursor questionCursor = database.rawQuery("SELECT uid, already_answered, wrong_count FROM questions WHERE id_set = " + deckId + " AND transfer = 0", null);
                        if (questionCursor != null) {
                            ArrayList answeredUids = new ArrayList();
                            ArrayList wrongUids = new ArrayList();
                            if (questionCursor.moveToFirst()) {
                                do {
                                    int questionUid = questionCursor.getInt(0);
                                    boolean alreadyAnswered = questionCursor.getInt(1) == 1;
                                    int questionWrongCount = questionCursor.getInt(2);
                                    if (alreadyAnswered) {
                                        answeredUids.add(Integer.valueOf(questionUid));
                                    }
                                    // one entry per wrong answer of the question
                                    if (questionWrongCount > 0) {
                                        for (int i = 0; i < questionWrongCount; i++) {
                                            wrongUids.add(Integer.valueOf(questionUid));
                                        }
                                    }
                                } while (questionCursor.moveToNext());
                            }
                            questionCursor.close();
                            // Each "-1" entry takes the next wrong uid and inserts it with a final
                            // 0, and any other value takes the next answered uid with a final 1;
                            // apart from -1, the entry's value is ignored. With answered [11, 12],
                            // wrong [13, 13] and history "4;-1;9", it inserts 11 with 1, then 13
                            // with 0, then 12 with 1. Entries left over after a queue runs dry are
                            // skipped, and an entry that isn't a number throws
                            // NumberFormatException.
                            String history = preferences.getString("resume_history_" + deckId, "");
                            if (!Intrinsics.areEqual(history, "")) {
                                Intrinsics.checkNotNull(history);
                                for (String str : history.split(";")) {
                                    if (Integer.parseInt(str) == -1) {
                                        if (wrongUids.size() > 0) {
                                            int uid = ((Number) wrongUids.get(0)).intValue();
                                            wrongUids.remove(0);
                                            databaseHelper.insertProgressFlashcard(sessionId, uid, deckId, 2, 0);
                                        }
                                    } else if (answeredUids.size() > 0) {
                                        int uid = ((Number) answeredUids.get(0)).intValue();
                                        answeredUids.remove(0);
                                        databaseHelper.insertProgressFlashcard(sessionId, uid, deckId, 2, 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        flashcardDatabaseHelper = MainApplication.instance;
        MainApplication.instance.commitTransaction();
        MainApplication.instance.restoreSynchronous();
        return kotlin.Unit.INSTANCE;
    }
}
