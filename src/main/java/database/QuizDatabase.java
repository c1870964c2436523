/*
 * Stores a flashcard library in one SQLite database: nested folders, sets, cards (the questions
 * table), multiple-choice answers, media rows with their files under filesDir/flashcard_images,
 * learning-progress sessions and a backups table. Folders point to their parent and sets to their
 * folder through id_folder, and the recursive helpers (getSetsRecursive, countFlashcardsRecursive,
 * copyFolder, deleteFolder) walk that tree through getSubFolders and getSetsInFolder. Queries on
 * the content tables mostly filter on transfer = 0, so rows with another transfer value stay out
 * of reach of this class. Two pieces of instance state are shared: database must be assigned
 * before any query runs, and lastPos is the cursor that sequential card lookups advance. Media
 * edits first go to is_temp rows and the images_temp folder, and replaceFlashcardMedia later turns
 * them into permanent rows and an images_<set>_<card> folder.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import dialogs.DialogFactory;
import app.flashcard.Answer;
import app.flashcard.Deck;
import app.flashcard.Folder;
import app.flashcard.PlayableMedia;
import app.flashcard.ProgressSession;
import app.flashcard.QuestionSet;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.io.FileUtils;

import com.lorvinor.lernkartenapp.models.BackupFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * SQLite helper for folders, decks, flashcards, multiple-choice answers, media, learning progress and backups.
 */
public final class QuizDatabase extends SQLiteOpenHelper {
    /**
     * Holder read by getInstance. The constructor does not assign it, so getInstance returns null
     * until something stores an object here.
     */
    public static QuizDatabase instance;
    public static final Object lock = new Object();
    /**
     * Supplies the files directory that holds the media folders and the default SharedPreferences
     * that hold per-deck and per-folder settings keyed by uid.
     */
    public final Context context;
    /**
     * Open handle used by every query method. The constructor leaves it null, and the
     * Intrinsics.checkNotNull calls throw if a method runs before it is assigned, so opening and
     * storing the handle must come first.
     */
    public SQLiteDatabase database;
    /**
     * Pos of the card that queryFlashcard returned last; searchFlashcards also overwrites it. The
     * next sequential lookup looks for pos greater (forward) or smaller (backward) than this
     * value. -1 lets a forward walk start below every position, and getNextQuestion replaces -1
     * with 99999999 for a backward walk so that every smaller pos qualifies.
     */
    public int lastPos = -1;

    /**
     * Passes the database name and schema version 1016 to SQLiteOpenHelper. A new file is built by
     * onCreate, and an older stored version goes through the threshold blocks of onUpgrade, the
     * last of which checks for versions below 1016.
     */
    public QuizDatabase(Context context) {
        super(context, "lernkartenapp_database", (SQLiteDatabase.CursorFactory) null, 1016);
        this.context = context;
    }

    /**
     * Returns the shared instance field as it stands. It does not create or open anything, so the
     * result can be null.
     */
    public static QuizDatabase getInstance() {
        return instance;
    }

    // --- Folder/set structure ---

    public final java.util.ArrayList<Folder> getSubFolders(int idFolder) {
        java.util.ArrayList arrayList = new java.util.ArrayList();
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Lists only the direct children of idFolder, sorted by name. idFolder goes into the SQL
        // text as an integer literal. No rows or a null cursor both give an empty list, never
        // null.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_folder, name, stack_count, flashcard_count, mark FROM folders WHERE id_folder = " + idFolder + " AND transfer = 0 ORDER BY name ASC;", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                do {
                    cursorRawQuery.getInt(0);
                    int i10 = cursorRawQuery.getInt(1);
                    int i11 = cursorRawQuery.getInt(2);
                    String string = cursorRawQuery.getString(3);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    // Folder receives uid, id_folder, stack_count, flashcard_count and mark in
                    // that order, with the name last. getAllFolders, getFoldersByUids and
                    // getFolder build their Folder objects with this same mapping.
                    arrayList.add(new Folder(i10, i11, cursorRawQuery.getInt(4), cursorRawQuery.getInt(5), cursorRawQuery.getInt(6), string));
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
        }
        return arrayList;
    }

    /**
     * Reads every live folder in name order, with the same row mapping as getSubFolders.
     */
    public final java.util.ArrayList<Folder> getAllFolders() {
        java.util.ArrayList arrayList = new java.util.ArrayList();
        // The read runs between beginTransaction and commitTransaction. Because Android nests
        // transactions, this pair joins a transaction the caller already has open instead of
        // committing it.
        beginTransaction();
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_folder, name, stack_count, flashcard_count, mark FROM folders WHERE transfer = 0 ORDER BY name ASC;", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                do {
                    cursorRawQuery.getInt(0);
                    int i10 = cursorRawQuery.getInt(1);
                    int i11 = cursorRawQuery.getInt(2);
                    String string = cursorRawQuery.getString(3);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    arrayList.add(new Folder(i10, i11, cursorRawQuery.getInt(4), cursorRawQuery.getInt(5), cursorRawQuery.getInt(6), string));
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
        }
        commitTransaction();
        return arrayList;
    }

    /**
     * Moves a folder by rewriting only its id_folder. The children keep pointing at this folder's
     * uid, so the whole subtree moves with it. Stored counts are not touched here;
     * updateFolderCount and updateSetCount recompute them.
     */
    public final void updateFolderParent(int uid, int idFolder) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE folders SET id_folder = ? WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(idFolder));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Moves a set into another folder by rewriting id_folder. Its cards keep their id_set, so they
     * move along. Folder counts are not refreshed here.
     */
    public final void updateSetParent(int uid, int idFolder) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE sets SET id_folder = ? WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(idFolder));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Copies the given flashcards, with their multiple-choice answers and media, into the set targetSetUid.
     */
    public final void insertFlashcardBatch(java.util.ArrayList flashcardSetBatch, int targetSetUid) {
        // Each QuestionSet in the list is changed in place: totalCount and correctCount are
        // overwritten. Callers that still need the source values must read them before the call.
        Iterator it = flashcardSetBatch.iterator();
        // Running index that becomes the new card's pos. The copies get positions 0, 1, 2… in list
        // order, whatever pos they had in the source set.
        int i10 = 0;
        while (it.hasNext()) {
            int i11 = i10 + 1;
            QuestionSet questionSet = (QuestionSet) it.next();
            // Map for this card only, from answer.position to the uid of the newly inserted
            // answer. moveFlashcardMedia looks it up with each media row's uid_mc_answer.
            SparseIntArray sparseIntArray = new SparseIntArray();
            // totalCount is overwritten with targetSetUid and then passed as the idSet argument of
            // insertQuestionAtPos, so the new row belongs to the target set.
            questionSet.totalCount = targetSetUid;
            int iInsertQuestionAtPos;
            // answer_type (carried in score) decides the copy path. Multiple-choice cards pass
            // null as the answer, which insertQuestion stores as empty text, and their answers are
            // copied row by row. Plain cards pass hint as the answer text.
            if (DialogFactory.isMultipleChoice(questionSet.score)) {
                iInsertQuestionAtPos = insertQuestionAtPos(questionSet.question, questionSet.prompt, null, questionSet.score, questionSet.totalCount, i10);
                // correctCount still holds the source card's uid here, so the source answers are
                // read from mc_answers in pos order. A null result would make checkNotNull throw.
                java.util.ArrayList mcAnswers = getMcAnswersOfFlashcard(questionSet.correctCount, false);
                Intrinsics.checkNotNull(mcAnswers);
                Iterator it2 = mcAnswers.iterator();
                int i12 = 0;
                while (it2.hasNext()) {
                    int i13 = i12 + 1;
                    Answer answer = (Answer) it2.next();
                    // Each copy gets a fresh uid from nextMcAnswerUid and keeps its correctness as
                    // "1" or "0". Its pos is the loop counter, so answers at source positions 2, 5
                    // and 9 end up at 0, 1 and 2.
                    int iInsertMcAnswerRow = insertMcAnswerRow(String.valueOf(iInsertQuestionAtPos), answer.text, answer.correct ? "1" : "0", String.valueOf(i12), false);
                    sparseIntArray.append(answer.position, iInsertMcAnswerRow);
                    i12 = i13;
                }
            } else {
                // For plain cards, prompt is stored as question_raw and hint as the answer text,
                // at position i10 in the target set.
                iInsertQuestionAtPos = insertQuestionAtPos(questionSet.question, questionSet.prompt, questionSet.hint, questionSet.score, questionSet.totalCount, i10);
            }
            // Media must be copied before correctCount changes, because correctCount still holds
            // the source card's uid, which moveFlashcardMedia uses to find the source set and
            // folder. false selects its copy branch, which writes new rows and files for the new
            // uid.
            moveFlashcardMedia(questionSet.correctCount, iInsertQuestionAtPos, targetSetUid, sparseIntArray, false);
            // From here on the caller's QuestionSet carries the new card's uid in correctCount.
            questionSet.correctCount = iInsertQuestionAtPos;
            i10 = i11;
        }
    }

    public final java.util.ArrayList<Folder> getFoldersByUids(java.util.ArrayList arrayList) {
        java.util.ArrayList arrayList2 = new java.util.ArrayList();
        // Null or empty input returns an empty list without touching the database. TextUtils.join
        // turns [3, 7] into "3,7", giving uid IN(3,7). Rows come back in database order, not input
        // order, and uids with no live row are simply absent.
        if (arrayList != null && !arrayList.isEmpty()) {
            String strJoin = TextUtils.join(",", arrayList);
            beginTransaction();
            SQLiteDatabase sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
            Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_folder, name, stack_count, flashcard_count, mark FROM folders WHERE uid IN(" + strJoin + ") AND transfer = 0", null);
            if (cursorRawQuery != null) {
                if (cursorRawQuery.moveToFirst()) {
                    do {
                        cursorRawQuery.getInt(0);
                        int i10 = cursorRawQuery.getInt(1);
                        int i11 = cursorRawQuery.getInt(2);
                        String string = cursorRawQuery.getString(3);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        arrayList2.add(new Folder(i10, i11, cursorRawQuery.getInt(4), cursorRawQuery.getInt(5), cursorRawQuery.getInt(6), string));
                    } while (cursorRawQuery.moveToNext());
                }
                cursorRawQuery.close();
            }
            commitTransaction();
        }
        return arrayList2;
    }

    /**
     * Depth-first collection: first this folder's own sets in name order, then each subfolder's
     * sets, the subfolders in name order. The folder tree must be free of cycles; a folder that is
     * its own ancestor would recurse without end.
     */
    public final java.util.ArrayList getSetsRecursive(int idFolder) {
        java.util.ArrayList arrayList = new java.util.ArrayList(getSetsInFolder(idFolder));
        Iterator it = getSubFolders(idFolder).iterator();
        while (it.hasNext()) {
            Folder folder = (Folder) it.next();
            // The recursion descends by each subfolder's uid, so every level of nesting is
            // covered.
            arrayList.addAll(getSetsRecursive(folder.uid));
        }
        return arrayList;
    }

    /**
     * Sums the live cards of this folder's sets and, recursively, of every subfolder. For example,
     * sets with 4 and 6 cards plus one subfolder holding 5 give 15. The result is computed fresh
     * and does not read the stored flashcard_count.
     */
    public final int countFlashcardsRecursive(int idFolder) {
        Iterator it = getSetsInFolder(idFolder).iterator();
        int i10 = 0;
        int question = 0;
        while (it.hasNext()) {
            // Each deck's cardCount is passed as the set uid to countQuestionsInSet, which runs
            // one COUNT query per set.
            question += countQuestionsInSet(((Deck) it.next()).cardCount);
        }
        Iterator it2 = getSubFolders(idFolder).iterator();
        while (it2.hasNext()) {
            i10 += countFlashcardsRecursive(((Folder) it2.next()).uid);
        }
        return question + i10;
    }

    /**
     * Allocates the next folder uid as the highest live uid plus one, or 1 when no live folder
     * exists. For example, live uids 1, 2 and 5 give 6.
     */
    public final int nextFolderUid() {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT uid FROM folders WHERE transfer = 0 ORDER BY uid DESC LIMIT 1", null);
        // A cursor with no row takes the default 1. A value of 0 is never returned, which matters
        // because insertFolder treats uid 0 as "allocate one".
        int i10 = cursorRawQuery.moveToFirst() ? 1 + cursorRawQuery.getInt(0) : 1;
        cursorRawQuery.close();
        return i10;
    }

    /**
     * Same highest-plus-one rule as nextFolderUid, applied to live sets.
     */
    public final int nextSetUid() {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT uid FROM sets WHERE transfer = 0 ORDER BY uid DESC LIMIT 1", null);
        int i10 = cursorRawQuery.moveToFirst() ? 1 + cursorRawQuery.getInt(0) : 1;
        cursorRawQuery.close();
        return i10;
    }

    /**
     * uid 0 asks for a fresh uid from nextFolderUid. Any other value is inserted as given, and the
     * uid actually used is returned.
     */
    public final int insertFolder(int uid, int idFolder, String name, int stackCount, int flashcardCount) {
        if (uid == 0) {
            uid = nextFolderUid();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        // Every value is bound as text. SQLite's NUMERIC column affinity stores text such as "12"
        // as the integer 12, so the later integer comparisons in WHERE clauses still match.
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase2.compileStatement("INSERT INTO folders (uid, id_folder, name, stack_count, flashcard_count, transfer) VALUES (?, ?, ?, ?, ?, 0)");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(idFolder));
        sQLiteStatementCompileStatement.bindString(3, name);
        sQLiteStatementCompileStatement.bindString(4, String.valueOf(stackCount));
        sQLiteStatementCompileStatement.bindString(5, String.valueOf(flashcardCount));
        sQLiteStatementCompileStatement.executeInsert();
        sQLiteStatementCompileStatement.close();
        return uid;
    }

    /**
     * New sets start with question_count 0; updateSetCount recomputes it once cards are added. uid
     * 0 allocates one through nextSetUid.
     */
    public final int insertSet(int uid, int idFolder, String name) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("INSERT INTO sets (uid, name, id_folder, question_count, transfer) VALUES (?, ?, ?, ?, 0)");
        // The uid is allocated after the statement is compiled but before it is bound, so the
        // fresh value is the one written and returned.
        if (uid == 0) {
            uid = nextSetUid();
        }
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        sQLiteStatementCompileStatement.bindString(2, name);
        sQLiteStatementCompileStatement.bindString(3, String.valueOf(idFolder));
        sQLiteStatementCompileStatement.bindString(4, String.valueOf(0));
        sQLiteStatementCompileStatement.executeInsert();
        sQLiteStatementCompileStatement.close();
        return uid;
    }

    /**
     * The name is bound as a parameter, so quotes in it need no escaping, unlike the hand-built
     * literal in findFolderUid.
     */
    public final void renameFolder(String name, int uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE folders SET name = ? WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, name);
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Renames a live set. The name is bound as a parameter, and sets with the same name elsewhere
     * are not affected.
     */
    public final void renameSet(String name, int uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE sets SET name = ? WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, name);
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Looks up a folder by name among the direct children of idFolder and returns its uid, or -1
     * when there is none.
     */
    public final int findFolderUid(int idFolder, String folderName) {
        Intrinsics.checkNotNullParameter(folderName, "folderName");
        Pattern patternCompile = Pattern.compile("'");
        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(pattern)");
        // Doubles each single quote so the name can sit inside a SQL string literal; for example,
        // Tom's Deck becomes Tom''s Deck.
        String strReplaceAll = patternCompile.matcher(folderName).replaceAll("''");
        Intrinsics.checkNotNullExpressionValue(strReplaceAll, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // COLLATE NOCASE makes the comparison ignore the case of ASCII letters, as SQLite defines
        // it. If several rows match, the first one the cursor returns wins.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT uid FROM folders WHERE id_folder = " + idFolder + " AND transfer = 0 AND name = '" + strReplaceAll + "' COLLATE NOCASE", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                int i10 = cursorRawQuery.getInt(0);
                cursorRawQuery.close();
                return i10;
            }
            cursorRawQuery.close();
        }
        // -1 covers both no matching row and a null cursor.
        return -1;
    }

    /**
     * Same lookup as findFolderUid, but among the sets directly inside idFolder. The same quote
     * doubling applies, and -1 means no set of that name is there.
     */
    public final int findSetUid(int idFolder, String stackName) {
        Intrinsics.checkNotNullParameter(stackName, "stackName");
        Pattern patternCompile = Pattern.compile("'");
        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(pattern)");
        String strReplaceAll = patternCompile.matcher(stackName).replaceAll("''");
        Intrinsics.checkNotNullExpressionValue(strReplaceAll, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // The name is compared case-insensitively, so "Verbs" finds a set stored as "verbs".
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT uid FROM sets WHERE id_folder = " + idFolder + " AND transfer = 0 AND name = '" + strReplaceAll + "' COLLATE NOCASE", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                int i10 = cursorRawQuery.getInt(0);
                cursorRawQuery.close();
                return i10;
            }
            cursorRawQuery.close();
        }
        return -1;
    }

    /**
     * Copies the folder idFolder with its sets and subfolders under idFolderNew and returns the new uid.
     * idRoot is the uid of the first copy, so it is not copied into itself again.
     */
    public final int copyFolder(int idFolder, int idFolderNew, int idRoot) {
        // Recursive copy. Each call inserts one folder copy, then copies of its sets and their
        // cards, then recurses into the subfolders with the new uid as parent.
        Folder folder = getFolder(idFolder);
        // The new folder uid is taken before any insert, so within this call it stays the uid of
        // the row written below.
        int iNextFolderUid = nextFolderUid();
        // -1 marks the top-level call, so idRoot becomes the first copy's uid. Deeper calls pass
        // it on, and the subfolder loop skips that uid, so copying a folder into its own subtree
        // does not copy the new copy again.
        if (idRoot == -1) {
            idRoot = iNextFolderUid;
        }
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Unlike insertFolder, this insert leaves transfer to its column default (0 in the created
        // schema) and keeps the source's stack_count and flashcard_count.
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("INSERT INTO folders (uid, id_folder, name, stack_count, flashcard_count) VALUES (?, ?, ?, ?, ?)");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(iNextFolderUid));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(idFolderNew));
        // getFolder returns null for an unknown or non-live uid. The check then throws before
        // execute, so nothing has been written yet.
        Intrinsics.checkNotNull(folder);
        sQLiteStatementCompileStatement.bindString(3, folder.name);
        sQLiteStatementCompileStatement.bindString(4, String.valueOf(folder.stackCount));
        sQLiteStatementCompileStatement.bindString(5, String.valueOf(folder.flashcardCount));
        sQLiteStatementCompileStatement.execute();
        sQLiteStatementCompileStatement.close();
        // These lists are read after the new row exists. When idFolderNew equals idFolder or lies
        // inside it, the copy itself can appear among the subfolders, and the idRoot check below
        // skips it.
        java.util.ArrayList subFolders = getSubFolders(idFolder);
        java.util.ArrayList setsInFolder = getSetsInFolder(idFolder);
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase2.compileStatement("INSERT INTO sets (uid, name, id_folder, question_count) VALUES (?, ?, ?, ?)");
        Iterator it = setsInFolder.iterator();
        while (it.hasNext()) {
            Deck deck = (Deck) it.next();
            // Each set copy gets its own uid from nextSetUid, and deck.id is bound into
            // question_count. Bindings are cleared after each execute so the reused statement
            // starts empty.
            int iNextSetUid = nextSetUid();
            sQLiteStatementCompileStatement2.bindString(1, String.valueOf(iNextSetUid));
            sQLiteStatementCompileStatement2.bindString(2, deck.name);
            sQLiteStatementCompileStatement2.bindString(3, String.valueOf(iNextFolderUid));
            sQLiteStatementCompileStatement2.bindString(4, String.valueOf(deck.id));
            sQLiteStatementCompileStatement2.execute();
            sQLiteStatementCompileStatement2.clearBindings();
            // Cards are loaded by the deck's cardCount as set uid, in pos order.
            // insertFlashcardBatch then copies them with positions renumbered from 0, together
            // with answers and media.
            java.util.ArrayList questions = getQuestions(deck.cardCount, null, false);
            Intrinsics.checkNotNull(questions);
            if (!questions.isEmpty()) {
                insertFlashcardBatch(questions, iNextSetUid);
            }
        }
        sQLiteStatementCompileStatement2.close();
        Iterator it2 = subFolders.iterator();
        while (it2.hasNext()) {
            Folder folder2 = (Folder) it2.next();
            // Skipping idRoot stops the copy at the folder created by the first call, as shown in
            // this example: copying folder 4 into its child 9 creates 12 under 9, and when the
            // walk reaches 9, its child 12 is skipped.
            if (folder2.uid != idRoot) {
                copyFolder(folder2.uid, iNextFolderUid, idRoot);
            }
        }
        // Returns the uid of the copy made by this call. The top-level call therefore returns the
        // root of the new tree.
        return iNextFolderUid;
    }

    /**
     * Deletes the folder row, then its preferences and progress, then each set through deleteSet,
     * then each subfolder recursively. The children are found after the parent row is gone because
     * they are matched by id_folder, not through the parent row.
     */
    public final void deleteFolder(int uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("DELETE FROM folders WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
        // Per-folder settings use keys that end in the folder uid; apply writes them back
        // asynchronously.
        SharedPreferences.Editor editorEdit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editorEdit.remove("settings_folder_flip_question_answer_" + uid);
        editorEdit.remove("settings_folder_case_insensitive_" + uid);
        editorEdit.remove("settings_folder_allow_similar_" + uid);
        editorEdit.remove("settings_folder_answer_time_limited_" + uid);
        editorEdit.remove("settings_folder_answer_time_" + uid);
        editorEdit.apply();
        // Folders are progress containers of type 1 here; deleteSet uses type 2 for sets.
        deleteProgress(uid, 1);
        // Each deck's cardCount is the set uid given to deleteSet, which also removes the set's
        // cards, answers, media files and settings.
        Iterator it = getSetsInFolder(uid).iterator();
        while (it.hasNext()) {
            deleteSet(((Deck) it.next()).cardCount);
        }
        Iterator it2 = getSubFolders(uid).iterator();
        while (it2.hasNext()) {
            deleteFolder(((Folder) it2.next()).uid);
        }
    }

    // --- Study selection & learning progress ---

    public final java.util.ArrayList<Deck> getSetsInFolder(int idFolder) {
        java.util.ArrayList arrayList = new java.util.ArrayList();
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // idFolder -1 drops the folder filter and lists every live set, which is how getAllSets
        // works. 0 is an ordinary value that matches sets whose id_folder is 0.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_folder, name, question_count, mark FROM sets WHERE transfer = 0" + (idFolder != -1 ? (" AND id_folder = " + idFolder) : "") + " ORDER BY name ASC;", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                do {
                    int i10 = cursorRawQuery.getInt(0);
                    int i11 = cursorRawQuery.getInt(1);
                    int i12 = cursorRawQuery.getInt(2);
                    String string = cursorRawQuery.getString(3);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    // Deck receives _id, uid, id_folder, name, question_count and mark in that
                    // order. getSetsByUids and getSetByUid use the same mapping.
                    arrayList.add(new Deck(i10, i11, i12, string, cursorRawQuery.getInt(4), cursorRawQuery.getInt(5)));
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
        }
        return arrayList;
    }

    /**
     * Lists every live set in name order by passing -1 to getSetsInFolder.
     */
    public final java.util.ArrayList<Deck> getAllSets() {
        return getSetsInFolder(-1);
    }

    public final java.util.ArrayList<Deck> getSetsByUids(java.util.ArrayList arrayList) {
        java.util.ArrayList arrayList2 = new java.util.ArrayList();
        // Null or empty input returns an empty list without a query. The uids are joined into IN
        // (…) and the read runs inside a nested-capable transaction. Order follows the database,
        // not the input list.
        if (arrayList != null && !arrayList.isEmpty()) {
            String strJoin = TextUtils.join(",", arrayList);
            beginTransaction();
            SQLiteDatabase sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
            Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_folder, name, question_count, mark FROM sets WHERE uid IN (" + strJoin + ") AND transfer = 0", null);
            if (cursorRawQuery != null) {
                if (cursorRawQuery.moveToFirst()) {
                    do {
                        int i10 = cursorRawQuery.getInt(0);
                        int i11 = cursorRawQuery.getInt(1);
                        int i12 = cursorRawQuery.getInt(2);
                        String string = cursorRawQuery.getString(3);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        arrayList2.add(new Deck(i10, i11, i12, string, cursorRawQuery.getInt(4), cursorRawQuery.getInt(5)));
                    } while (cursorRawQuery.moveToNext());
                }
                cursorRawQuery.close();
            }
            commitTransaction();
        }
        return arrayList2;
    }

    /**
     * Returns the live set with this uid, or null when there is none. If uids repeat, only the
     * first row is used.
     */
    public final Deck getSetByUid(int uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_folder, name, question_count, mark FROM sets WHERE uid = " + uid + " AND transfer = 0", null);
        Deck deck = null;
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                int i10 = cursorRawQuery.getInt(0);
                int i11 = cursorRawQuery.getInt(1);
                int i12 = cursorRawQuery.getInt(2);
                String string = cursorRawQuery.getString(3);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                deck = new Deck(i10, i11, i12, string, cursorRawQuery.getInt(4), cursorRawQuery.getInt(5));
            }
            cursorRawQuery.close();
        }
        return deck;
    }

    /**
     * Returns the name of a live set. Unlike getFolderName, a missing row is not turned into null.
     */
    public final String getSetName(int uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("SELECT name FROM sets WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        // simpleQueryForString throws SQLiteDoneException when no row matches, so the uid must
        // name a live set. A NULL name also fails the non-null check that follows.
        String strSimpleQueryForString = sQLiteStatementCompileStatement.simpleQueryForString();
        Intrinsics.checkNotNullExpressionValue(strSimpleQueryForString, "simpleQueryForString(...)");
        return strSimpleQueryForString;
    }

    /**
     * Returns a folder's name, or null when no live row has that uid.
     */
    public final String getFolderName(int uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT name FROM folders WHERE uid = " + uid + " AND transfer = 0", null);
        String string = null;
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                string = cursorRawQuery.getString(0);
            }
            cursorRawQuery.close();
        }
        return string;
    }

    /**
     * Builds a Folder for one live uid, or returns null. copyFolder and the count-update loops
     * pass the result to checkNotNull, so there a missing folder throws.
     */
    public final Folder getFolder(int uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_folder, name, stack_count, flashcard_count, mark FROM folders WHERE uid = " + uid + " AND transfer = 0", null);
        Folder folder = null;
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                cursorRawQuery.getInt(0);
                int i10 = cursorRawQuery.getInt(1);
                int i11 = cursorRawQuery.getInt(2);
                String string = cursorRawQuery.getString(3);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                folder = new Folder(i10, i11, cursorRawQuery.getInt(4), cursorRawQuery.getInt(5), cursorRawQuery.getInt(6), string);
            }
            cursorRawQuery.close();
        }
        return folder;
    }

    /**
     * Moves to the neighbouring card of setUid based on lastPos, or fetches card uid directly when
     * uid is non-zero.
     */
    public final QuestionSet getNextQuestion(int uid, int setUid, boolean random, boolean shuffleAnswers, boolean includeAnswered, boolean forward) {
        // A backward walk with no position yet starts from 99999999, so "pos < lastPos ORDER BY
        // pos DESC" returns the card with the highest pos first.
        if (!forward && this.lastPos == -1) {
            this.lastPos = 99999999;
        }
        // attempt 0 allows queryFlashcard one wrap-around retry when the walk runs past either
        // end.
        return queryFlashcard(uid, setUid, random, shuffleAnswers, includeAnswered, forward, 0);
    }

    /**
     * Direct lookup by uid. A non-zero uid makes queryFlashcard ignore the ordering flags, and
     * setUid 0 makes the media lookups drop their set filter. lastPos is still set to this card's
     * pos.
     */
    public final QuestionSet getFlashcardByUid(int uid) {
        return queryFlashcard(uid, 0, false, false, false, true, 0);
    }

    /**
     * Loads the flashcard uid, or with uid 0 the next flashcard of setUid after lastPos (randomly or by position).
     * When nothing is found in position order, the search starts once more from the first or last position.
     */
    public final QuestionSet queryFlashcard(int uid, int setUid, boolean random, boolean shuffleAnswers, boolean includeAnswered, boolean forward, int attempt) {
        QuestionSet questionSet = null;
        Cursor cursorRawQuery;
        // uid 0 selects the next card by set and position (or at random); a non-zero uid selects
        // that exact card in any set.
        if (uid == 0) {
            SQLiteDatabase sQLiteDatabase;
            String query;
            // Random mode that excludes answered cards ignores lastPos and picks any unanswered
            // card with ORDER BY RANDOM(). Random mode with includeAnswered uses the ordered
            // branch below, so it walks in pos order.
            if (random && !includeAnswered) {
                sQLiteDatabase = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase);
                query = "SELECT _id, uid, id_set, question, question_raw, answer, answer_type, pos, already_answered, mark FROM questions WHERE id_set = " + setUid + " AND already_answered = 0 AND transfer = 0 ORDER BY RANDOM() LIMIT 1;";
            } else {
                sQLiteDatabase = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase);
                // Ordered step: with forward and lastPos 3 the query is "pos > 3 ORDER BY pos ASC
                // LIMIT 1", which gives the next higher position; backward uses "pos < 3 ORDER BY
                // pos DESC". includeAnswered false adds the already_answered = 0 filter.
                query = "SELECT _id, uid, id_set, question, question_raw, answer, answer_type, pos, already_answered, mark FROM questions WHERE id_set = " + setUid + (!includeAnswered ? " AND already_answered = 0" : "") + " AND transfer = 0 AND pos" + (forward ? " > " : " < ") + this.lastPos + " ORDER BY pos" + (forward ? " ASC" : " DESC") + " LIMIT 1;";
            }
            cursorRawQuery = sQLiteDatabase.rawQuery(query, null);
        } else {
            SQLiteDatabase sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
            // The uid lookup matches a card in any set; setUid is used only in the media lookups
            // below.
            cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_set, question, question_raw, answer, answer_type, pos, already_answered, mark FROM questions WHERE uid = " + uid + " AND transfer = 0;", null);
        }
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                // Media is fetched with the caller's setUid and the row's card uid. With setUid 0,
                // queryMedia leaves out the id_set condition.
                ArrayList questionMedia = getQuestionMedia(setUid, cursorRawQuery.getInt(1));
                ArrayList answerMedia = getAnswerMedia(setUid, cursorRawQuery.getInt(1));
                QuestionSet result;
                // answer_type decides the shape of the result. Plain cards keep their answer text,
                // while multiple-choice cards get a list of Answer objects instead. Both branches
                // store the card's pos in lastPos, so the next sequential call continues after
                // this card.
                if (!DialogFactory.isMultipleChoice(cursorRawQuery.getInt(6))) {
                    // lastPos is updated before the QuestionSet is built, so the pos passed to it
                    // and the shared cursor hold the same value.
                    this.lastPos = cursorRawQuery.getInt(7);
                    int i10 = cursorRawQuery.getInt(0);
                    int i11 = cursorRawQuery.getInt(1);
                    int i12 = cursorRawQuery.getInt(2);
                    String string = cursorRawQuery.getString(3);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    String string2 = cursorRawQuery.getString(4);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    String string3 = cursorRawQuery.getString(5);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    int i13 = cursorRawQuery.getInt(6);
                    int i14 = this.lastPos;
                    int i15 = cursorRawQuery.getInt(8);
                    int i16 = cursorRawQuery.getInt(9);
                    result = new QuestionSet(i10, i11, i12, string, string2, string3, i13, i14, i15, questionMedia, answerMedia, i16);
                } else {
                    int i10 = cursorRawQuery.getInt(0);
                    int i11 = cursorRawQuery.getInt(1);
                    int i12 = cursorRawQuery.getInt(2);
                    String string = cursorRawQuery.getString(3);
                    String string2 = cursorRawQuery.getString(4);
                    int i13 = cursorRawQuery.getInt(6);
                    this.lastPos = cursorRawQuery.getInt(7);
                    int i14 = cursorRawQuery.getInt(8);
                    int i15 = cursorRawQuery.getInt(9);
                    ArrayList arrayList = new java.util.ArrayList();
                    SQLiteDatabase sQLiteDatabase = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase);
                    // shuffleAnswers orders the answers by RANDOM(); otherwise they come in pos
                    // order. Each answer carries its own mode 3 media.
                    Cursor cursorRawQuery2 = sQLiteDatabase.rawQuery("SELECT uid, uid_flashcard, answer, is_correct, pos FROM mc_answers WHERE uid_flashcard = " + i11 + (shuffleAnswers ? " AND transfer = 0 ORDER BY RANDOM();" : " AND transfer = 0 ORDER BY pos ASC;"), null);
                    if (cursorRawQuery2 != null) {
                        if (cursorRawQuery2.moveToFirst()) {
                            do {
                                ArrayList mcAnswerMedia = getMcAnswerMedia(i11, cursorRawQuery2.getInt(0));
                                int i16 = cursorRawQuery2.getInt(0);
                                int i17 = cursorRawQuery2.getInt(1);
                                String string3 = cursorRawQuery2.getString(2);
                                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                                // is_correct 1 becomes true and any other value false.
                                arrayList.add(new Answer(i16, i17, string3, cursorRawQuery2.getInt(3) == 1, cursorRawQuery2.getInt(4), mcAnswerMedia));
                            } while (cursorRawQuery2.moveToNext());
                        }
                        cursorRawQuery2.close();
                    }
                    Intrinsics.checkNotNull(string);
                    Intrinsics.checkNotNull(string2);
                    result = new QuestionSet(i10, i11, i12, string, string2, arrayList, i13, this.lastPos, i14, questionMedia, answerMedia, i15);
                }
                cursorRawQuery.close();
                // The cursor is closed before returning, on both the plain and the multiple-choice
                // path.
                return result;
            }
            cursorRawQuery.close();
        }
        // The retry is not limited to ordered mode: random mode with includeAnswered walks in pos
        // order too and so also gets it. Only random mode that excludes answered cards skips the
        // retry, so it returns null once every card is answered. A missing uid also repeats the
        // same query once and then returns null.
        if ((!random || includeAnswered) && attempt == 0) {
            // Wrap-around example: going forward from pos 9 in a set whose highest pos is 9 finds
            // nothing, so lastPos resets to -1 and the retry returns the lowest-pos card. attempt
            // 1 forbids a further retry, so an empty set returns null after two queries.
            this.lastPos = forward ? -1 : 99999999;
            questionSet = queryFlashcard(uid, setUid, random, shuffleAnswers, includeAnswered, forward, 1);
        }
        return questionSet;
    }

    /**
     * Finds cards whose question_raw or answer contains the query text, in one set, in a folder
     * subtree, or in all sets. Multiple-choice cards come back with their answers and media.
     */
    public final ArrayList<QuestionSet> searchFlashcards(int folderUid, int setUid, String query, boolean alphabetical) {
        Intrinsics.checkNotNullParameter(query, "query");
        Pattern patternCompile = Pattern.compile("'");
        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(pattern)");
        // Single quotes are doubled so that the text can sit inside the LIKE literals built below.
        String strReplaceAll = patternCompile.matcher(query).replaceAll("''");
        Intrinsics.checkNotNullExpressionValue(strReplaceAll, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
        // trim spaces and control characters from both ends
        int length = strReplaceAll.length() - 1;
        int i10 = 0;
        boolean z5 = false;
        while (i10 <= length) {
            // Any character with code 32 or less counts as trimmable, the same rule String.trim
            // uses. i10 moves past leading ones and then length moves back over trailing ones. For
            // "  cat ", i10 ends at 2 and length at 4, and the substring below is "cat".
            boolean z9 = Intrinsics.compare(strReplaceAll.charAt(!z5 ? i10 : length), 32) <= 0;
            if (!z5) {
                if (z9) {
                    i10++;
                } else {
                    z5 = true;
                }
            } else {
                if (!z9) {
                    break;
                }
                length--;
            }
        }
        // The trimmed text goes between % signs in LIKE '%…%'. A % or _ inside the query therefore
        // also acts as a LIKE wildcard. The comparison ignores ASCII case.
        String string = strReplaceAll.subSequence(i10, length + 1).toString();
        ArrayList arrayList = new java.util.ArrayList();
        // Shared ORDER BY for alphabetical results. It sorts by question_raw and ignores ASCII
        // case, matching the NOCASE index on that column.
        String alphabeticalOrder = "question_raw COLLATE NOCASE ASC";
        Cursor cursorRawQuery;
        // setUid non-zero searches one set. setUid 0 with folderUid 0 searches every set. setUid 0
        // with a folder uid searches every set in that folder's subtree.
        if (setUid == 0) {
            if (folderUid == 0) {
                SQLiteDatabase sQLiteDatabase = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase);
                // In the all-sets case, non-alphabetical results are grouped by id_set and then
                // ordered by pos inside each set.
                cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_set, question, question_raw, answer, answer_type, pos, already_answered, mark FROM questions WHERE (question_raw LIKE '%" + string + "%' COLLATE NOCASE OR answer LIKE '%" + string + "%' COLLATE NOCASE) AND transfer = 0 ORDER BY " + (!alphabetical ? "id_set, pos" : alphabeticalOrder) + ";", null);
            } else {
                java.util.ArrayList setsRecursive = getSetsRecursive(folderUid);
                // A non-alphabetical folder search recurses once per set with folderUid 0 and the
                // original query. Results then come set by set in getSetsRecursive order, each
                // set's cards in pos order. Each nested call escapes and trims the query again
                // itself.
                if (!alphabetical) {
                    Iterator it = setsRecursive.iterator();
                    while (it.hasNext()) {
                        Deck deck = (Deck) it.next();
                        arrayList.addAll(searchFlashcards(0, deck.cardCount, query, false));
                    }
                    return arrayList;
                }
                Iterator it = setsRecursive.iterator();
                // Builds a comma list of set uids; for example, sets 3, 8 and 11 give "3,8,11". A
                // folder subtree without sets leaves the list empty.
                String setUids = "";
                int i11 = 0;
                while (it.hasNext()) {
                    int i12 = i11 + 1;
                    Deck deck = (Deck) it.next();
                    if (i11 == 0) {
                        setUids = String.valueOf(deck.cardCount);
                    } else {
                        setUids = setUids + "," + deck.cardCount;
                    }
                    i11 = i12;
                }
                SQLiteDatabase sQLiteDatabase = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase);
                // The alphabetical folder search runs as one query over all collected sets, so the
                // alphabetical order spans every set rather than restarting per set.
                cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_set, question, question_raw, answer, answer_type, pos, already_answered, mark FROM questions WHERE id_set IN (" + setUids + ") AND (question_raw LIKE '%" + string + "%' COLLATE NOCASE OR answer LIKE '%" + string + "%' COLLATE NOCASE) AND transfer = 0 ORDER BY question_raw COLLATE NOCASE ASC;", null);
            }
        } else {
            SQLiteDatabase sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
            // Within one set the id_set key is the same for every row, so the order is by pos or
            // alphabetical.
            cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, id_set, question, question_raw, answer, answer_type, pos, already_answered, mark FROM questions WHERE id_set = " + setUid + " AND (question_raw LIKE '%" + string + "%' COLLATE NOCASE OR answer LIKE '%" + string + "%' COLLATE NOCASE) AND transfer = 0 ORDER BY id_set, " + (!alphabetical ? "pos" : alphabeticalOrder) + ";", null);
        }
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                do {
                    // Media lookups use the setUid argument. It is 0 in the all-sets case and in
                    // the alphabetical folder case, so there queryMedia drops its set filter.
                    ArrayList questionMedia = getQuestionMedia(setUid, cursorRawQuery.getInt(1));
                    ArrayList answerMedia = getAnswerMedia(setUid, cursorRawQuery.getInt(1));
                    if (!DialogFactory.isMultipleChoice(cursorRawQuery.getInt(6))) {
                        // lastPos is overwritten for every hit. After a search it holds the pos of
                        // the last result, and the next sequential queryFlashcard starts from
                        // there.
                        this.lastPos = cursorRawQuery.getInt(7);
                        int i11 = cursorRawQuery.getInt(0);
                        int i12 = cursorRawQuery.getInt(1);
                        int i13 = cursorRawQuery.getInt(2);
                        String string2 = cursorRawQuery.getString(3);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                        String string3 = cursorRawQuery.getString(4);
                        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                        String string4 = cursorRawQuery.getString(5);
                        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                        int i14 = cursorRawQuery.getInt(6);
                        int i15 = this.lastPos;
                        arrayList.add(new QuestionSet(i11, i12, i13, string2, string3, string4, i14, i15, cursorRawQuery.getInt(8), questionMedia, answerMedia, cursorRawQuery.getInt(9)));
                    } else {
                        int i16 = cursorRawQuery.getInt(0);
                        int i17 = cursorRawQuery.getInt(1);
                        int i18 = cursorRawQuery.getInt(2);
                        String string5 = cursorRawQuery.getString(3);
                        String string6 = cursorRawQuery.getString(4);
                        int i19 = cursorRawQuery.getInt(6);
                        this.lastPos = cursorRawQuery.getInt(7);
                        int i20 = cursorRawQuery.getInt(8);
                        int i21 = cursorRawQuery.getInt(9);
                        ArrayList arrayList2 = new java.util.ArrayList();
                        SQLiteDatabase sQLiteDatabase = this.database;
                        Intrinsics.checkNotNull(sQLiteDatabase);
                        // Search results list multiple-choice answers in pos order; unlike
                        // queryFlashcard there is no shuffle option here.
                        Cursor cursorRawQuery2 = sQLiteDatabase.rawQuery("SELECT uid, uid_flashcard, answer, is_correct, pos FROM mc_answers WHERE uid_flashcard = " + i17 + " AND transfer = 0 ORDER BY pos ASC;", null);
                        if (cursorRawQuery2 != null) {
                            if (cursorRawQuery2.moveToFirst()) {
                                do {
                                    ArrayList mcAnswerMedia = getMcAnswerMedia(i17, cursorRawQuery2.getInt(0));
                                    int i22 = cursorRawQuery2.getInt(0);
                                    int i23 = cursorRawQuery2.getInt(1);
                                    String string7 = cursorRawQuery2.getString(2);
                                    Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
                                    arrayList2.add(new Answer(i22, i23, string7, cursorRawQuery2.getInt(3) == 1, cursorRawQuery2.getInt(4), mcAnswerMedia));
                                } while (cursorRawQuery2.moveToNext());
                            }
                            cursorRawQuery2.close();
                        }
                        Intrinsics.checkNotNull(string5);
                        Intrinsics.checkNotNull(string6);
                        int i24 = this.lastPos;
                        arrayList.add(new QuestionSet(i16, i17, i18, string5, string6, arrayList2, i19, i24, i20, questionMedia, answerMedia, i21));
                    }
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
        }
        // Empty when nothing matches or the cursor is null; never null itself.
        return arrayList;
    }

    /**
     * Marks one live card as answered. Lookups that exclude answered cards, such as
     * queryFlashcard, getQuestions with unansweredOnly and countOpenQuestions, then skip it.
     */
    public final void markAnswered(int uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE questions SET already_answered = 1 WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Rebuilds answered flags from a session. It returns how many cards the second update marked;
     * for example, a session with answer_state 1 records for live cards 5 and 9 gives 2.
     */
    public final int updateAnsweredState(java.util.ArrayList setIds, int sessionId) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Intrinsics.checkNotNull(setIds);
        // Step one resets every live card in the listed sets to unanswered. The uids are joined
        // with commas into IN (…).
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE questions SET already_answered = 0 WHERE id_set IN (" + TextUtils.join(",", setIds) + ") AND transfer = 0");
        sQLiteStatementCompileStatement.execute();
        sQLiteStatementCompileStatement.close();
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        // Step two marks as answered each live card that has a record with answer_state 1 in this
        // session. It is scoped by the session only, not by setIds.
        SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase2.compileStatement("UPDATE questions SET already_answered = 1 WHERE EXISTS (SELECT uid_flashcard FROM progress_flashcards WHERE id_session = " + sessionId + " AND answer_state = 1 AND questions.uid = uid_flashcard) AND transfer = 0");
        int iExecuteUpdateDelete = sQLiteStatementCompileStatement2.executeUpdateDelete();
        sQLiteStatementCompileStatement2.close();
        return iExecuteUpdateDelete;
    }

    /**
     * Returns the latest session of the container; a finished one (no open flashcards) is replaced by a new session.
     */
    public final int getOrCreateProgressSession(int containerUid, int containerType) {
        // Finds the session to continue for a folder or set container, or creates one.
        int i10;
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Sessions are ordered newest first by _id, and only the newest one is examined.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, open_flashcards FROM progress_sessions WHERE container_type = " + containerType + " AND uid_container = " + containerUid + " ORDER BY _id DESC", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                i10 = cursorRawQuery.getInt(0);
                // open_flashcards 0 counts as finished: that session and its progress_flashcards
                // rows are deleted, and the new session's id is returned instead. A session that
                // was just created has open_flashcards 0 by default, so it is replaced on the next
                // call unless updateProgressSession has stored a non-zero count.
                if (cursorRawQuery.getInt(1) == 0) {
                    SQLiteDatabase sQLiteDatabase2 = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase2);
                    SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase2.compileStatement("DELETE FROM progress_sessions WHERE _id = ?");
                    sQLiteStatementCompileStatement.bindString(1, String.valueOf(cursorRawQuery.getInt(0)));
                    sQLiteStatementCompileStatement.executeUpdateDelete();
                    sQLiteStatementCompileStatement.close();
                    SQLiteDatabase sQLiteDatabase3 = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase3);
                    SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase3.compileStatement("DELETE FROM progress_flashcards WHERE id_session = ?");
                    sQLiteStatementCompileStatement2.bindString(1, String.valueOf(cursorRawQuery.getInt(0)));
                    sQLiteStatementCompileStatement2.executeUpdateDelete();
                    sQLiteStatementCompileStatement2.close();
                    i10 = insertProgressSession(containerUid, containerType);
                }
            } else {
                i10 = 0;
            }
            cursorRawQuery.close();
        } else {
            i10 = 0;
        }
        // 0 means no session exists yet, and a new one is inserted. A real session id is never 0
        // because AUTOINCREMENT starts at 1.
        return i10 == 0 ? insertProgressSession(containerUid, containerType) : i10;
    }

    /**
     * Records one answered card in a session, together with its container and answer state.
     */
    public final void insertProgressFlashcard(int sessionId, int flashcardUid, int containerUid, int containerType, int answerState) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // date_time comes from SQLite's datetime('now','localtime') at insert time. An answerState
        // of 1 is what updateAnsweredState later turns into already_answered = 1.
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("INSERT INTO progress_flashcards (id_session, uid_flashcard, uid_container, container_type, answer_state, date_time) VALUES (?, ?, ?, ?, ?, datetime('now','localtime'))");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(sessionId));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(flashcardUid));
        sQLiteStatementCompileStatement.bindString(3, String.valueOf(containerUid));
        sQLiteStatementCompileStatement.bindString(4, String.valueOf(containerType));
        sQLiteStatementCompileStatement.bindString(5, String.valueOf(answerState));
        sQLiteStatementCompileStatement.execute();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Creates a session row whose counters take the column defaults (all 0) and returns its _id.
     */
    public final int insertProgressSession(int containerUid, int containerType) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("INSERT INTO progress_sessions (container_type, uid_container, date_time) VALUES (?, ?, datetime('now','localtime'))");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(containerType));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(containerUid));
        sQLiteStatementCompileStatement.execute();
        sQLiteStatementCompileStatement.close();
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        // MAX(_id) is read right after the insert to obtain the new id. It names the inserted row
        // as long as no other insert into progress_sessions happens in between.
        Cursor cursorRawQuery = sQLiteDatabase2.rawQuery("SELECT MAX(_id) FROM progress_sessions", null);
        cursorRawQuery.moveToFirst();
        int i10 = cursorRawQuery.getInt(0);
        cursorRawQuery.close();
        return i10;
    }

    /**
     * Loads a session's counters into a new ProgressSession.
     */
    public final ProgressSession getProgressSession(int idSession) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT total_flashcards, open_flashcards, correct_answers, wrong_answers, last_flashcard, elapsed_time FROM progress_sessions WHERE _id = " + idSession, null);
        // An unknown id returns this object with whatever defaults its constructor sets, never
        // null. elapsed_time is read as a long.
        ProgressSession progressSession = new ProgressSession();
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                progressSession.totalFlashcards = cursorRawQuery.getInt(0);
                progressSession.openFlashcards = cursorRawQuery.getInt(1);
                progressSession.correctAnswers = cursorRawQuery.getInt(2);
                progressSession.wrongAnswers = cursorRawQuery.getInt(3);
                progressSession.lastFlashcard = cursorRawQuery.getInt(4);
                progressSession.elapsedTime = cursorRawQuery.getLong(5);
            }
            cursorRawQuery.close();
        }
        return progressSession;
    }

    /**
     * Overwrites every counter of a session at once.
     */
    public final void updateProgressSession(int sessionId, int totalFlashcards, int openFlashcards, int correctAnswers, int wrongAnswers, int lastFlashcard, long elapsedTime) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // The open_flashcards value written here is what getOrCreateProgressSession later checks
        // for 0. elapsedTime is bound as decimal text.
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE progress_sessions SET total_flashcards = ?, open_flashcards = ?, correct_answers = ?, wrong_answers = ?, last_flashcard = ?, elapsed_time = ? WHERE _id = ?");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(totalFlashcards));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(openFlashcards));
        sQLiteStatementCompileStatement.bindString(3, String.valueOf(correctAnswers));
        sQLiteStatementCompileStatement.bindString(4, String.valueOf(wrongAnswers));
        sQLiteStatementCompileStatement.bindString(5, String.valueOf(lastFlashcard));
        sQLiteStatementCompileStatement.bindString(6, String.valueOf(elapsedTime));
        sQLiteStatementCompileStatement.bindString(7, String.valueOf(sessionId));
        sQLiteStatementCompileStatement.execute();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Removes all sessions and answer records of one container. Callers pass type 1 for folders
     * and 2 for sets, as deleteFolder and deleteSet do.
     */
    public final void deleteProgress(int uid, int containerType) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("DELETE FROM progress_sessions WHERE container_type = ? AND uid_container = ?");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(containerType));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        // Records are matched by their own container columns, so records stored under another
        // container are kept.
        SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase2.compileStatement("DELETE FROM progress_flashcards WHERE container_type = ? AND uid_container = ?");
        sQLiteStatementCompileStatement2.bindString(1, String.valueOf(containerType));
        sQLiteStatementCompileStatement2.bindString(2, String.valueOf(uid));
        sQLiteStatementCompileStatement2.executeUpdateDelete();
        sQLiteStatementCompileStatement2.close();
    }

    /**
     * DatabaseUtils.longForQuery returns the COUNT as a long, which is narrowed to int.
     */
    public final int countProgressFlashcards(int sessionId, int answerState) {
        return (int) android.database.DatabaseUtils.longForQuery(this.database, "SELECT COUNT(*) FROM progress_flashcards WHERE id_session = ? AND answer_state = ?", new String[]{String.valueOf(sessionId), String.valueOf(answerState)});
    }

    /**
     * Clears a session's answer records but keeps the session row and its counters.
     */
    public final void deleteProgressFlashcards(int sessionId) {
        this.database.execSQL("DELETE FROM progress_flashcards WHERE id_session = ?", new Object[]{sessionId});
    }

    /**
     * Changes only elapsed_time and leaves the other counters as updateProgressSession last wrote
     * them.
     */
    public final void updateElapsedTimeOfSession(int sessionId, long elapsedTime) {
        this.database.execSQL("UPDATE progress_sessions SET elapsed_time = ? WHERE _id = ?", new Object[]{elapsedTime, sessionId});
    }

    /**
     * Resets every live card of one set; the single-set form of updateAnsweredState's first step.
     */
    public final void markUnanswered(int setUid) {
        this.database.execSQL("UPDATE questions SET already_answered = 0 WHERE id_set = ? AND transfer = 0", new Object[]{setUid});
    }

    /**
     * Copies the set setUid with its cards into the folder folderUid, as copyFolder does for each
     * of its sets, and returns the new set's uid.
     */
    public final int copyDeck(int setUid, int folderUid) {
        // getSetByUid returns null for an unknown uid. deck.name is read while the argument array
        // is built, so the NullPointerException comes before any insert.
        Deck deck = getSetByUid(setUid);
        int newSetUid = nextSetUid();
        // The copy keeps the name and binds deck.id into question_count, as copyFolder does for
        // its sets; transfer takes its column default.
        this.database.execSQL("INSERT INTO sets (uid, name, id_folder, question_count) VALUES (?, ?, ?, ?)", new Object[]{newSetUid, deck.name, folderUid, deck.id});
        // The source cards are loaded in pos order and copied by insertFlashcardBatch with
        // positions renumbered from 0, together with answers and media. An empty set produces only
        // the set row.
        java.util.ArrayList questions = getQuestions(setUid, null, false);
        if (!questions.isEmpty()) {
            insertFlashcardBatch(questions, newSetUid);
        }
        return newSetUid;
    }

    /**
     * Moves one card to another set. The card keeps its uid, and its answers stay attached because
     * they reference that uid.
     */
    public final void moveQuestion(int uid, int setUid) {
        // The cards behind it in the stack it leaves close up, so that stack keeps no gap.
        this.database.execSQL("UPDATE questions SET pos = pos - 1 WHERE id_set = (SELECT id_set FROM questions WHERE uid = ? AND transfer = 0) AND pos > (SELECT pos FROM questions WHERE uid = ? AND transfer = 0) AND transfer = 0", new Object[]{uid, uid});
        // This must run after the renumbering, because the subqueries above read the card's
        // current id_set and pos; once id_set changes, they would point at the target set. The
        // card keeps its old pos in the new set.
        this.database.execSQL("UPDATE questions SET id_set = ? WHERE uid = ? AND transfer = 0", new Object[]{setUid, uid});
    }

    // --- Media attachments ---

    /**
     * Inserts a temporary media row and copies the content behind uri into the temporary media folder.
     */
    public final int saveMediaFromUri(Context flashcardEditorActivity, PlayableMedia playableMedia, Uri uri) {
        // Temporary folder path: filesDir/flashcard_images/images_temp.
        File file = new File(flashcardEditorActivity.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_temp");
        // If the folder is missing and cannot be created, 0 is returned and no row is written.
        if (!file.exists() && !file.mkdirs()) {
            return 0;
        }
        ContentValues contentValues = new ContentValues();
        // PlayableMedia fields go to columns as follows: width to id_set, height to uid_flashcard,
        // kind to uid_mc_answer, duration to mode, position to pos, volume to media_type.
        // insertMedia and insertTempMedia use the same mapping.
        contentValues.put("id_set", Integer.valueOf(playableMedia.width));
        contentValues.put("uid_flashcard", Integer.valueOf(playableMedia.height));
        contentValues.put("uid_mc_answer", Integer.valueOf(playableMedia.kind));
        contentValues.put("filename", playableMedia.filename);
        contentValues.put("mode", Integer.valueOf(playableMedia.duration));
        contentValues.put("pos", Integer.valueOf(playableMedia.position));
        contentValues.put("media_type", Integer.valueOf(playableMedia.volume));
        // is_temp 1 keeps the row out of the normal is_temp = 0 media queries until
        // replaceFlashcardMedia or clearTempMedia deals with it.
        contentValues.put("is_temp", Integer.valueOf(1));
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // insert returns the new rowid, or -1 on error as Android defines it. That value, cast to
        // int, becomes the result.
        long jInsert = sQLiteDatabase.insert("media", null, contentValues);
        // The row is inserted before the copy. A failed copy is reported to Crashlytics, but the
        // row stays and its id is still returned.
        if (uri.getPath() != null) {
            // try-with-resources closes both streams. The target file is named after
            // playableMedia.filename inside images_temp, so an existing file with that name is
            // overwritten.
            try (InputStream inputStreamOpenInputStream = flashcardEditorActivity.getContentResolver().openInputStream(uri);
                 FileOutputStream fileOutputStream = new FileOutputStream(new File(file, playableMedia.filename))) {
                // Copies in 1024-byte chunks until read returns -1, writing only the bytes each
                // read actually delivered.
                byte[] bArr = new byte[1024];
                while (true) {
                    Intrinsics.checkNotNull(inputStreamOpenInputStream);
                    int i10 = inputStreamOpenInputStream.read(bArr);
                    if (i10 == -1) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, i10);
                }
            } catch (IOException e10) {
                FirebaseCrashlytics.getInstance().recordException(e10);
            }
        }
        // Returns the inserted row's _id, which callers can use with updateMediaPos or
        // deleteMedia.
        return (int) jInsert;
    }

    /**
     * Moves the temporary media of a flashcard to its own folder and table rows after an edit is saved.
     */
    public final void replaceFlashcardMedia(int setUid, int flashcardId, boolean isNewCard) {
        // The temp rows must be read first because they are deleted below. A new card's temp rows
        // carry uid_flashcard 0, so 0 is queried. Mode 0 takes every mode.
        ArrayList arrayListQueryMedia = queryMedia(setUid, isNewCard ? 0 : flashcardId, 0, 0, true);
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Removes the card's current permanent rows; the snapshot is re-inserted in their place
        // further down. For a new card this targets uid_flashcard 0.
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("DELETE FROM media WHERE id_set = ? AND uid_flashcard = ? AND is_temp = 0 AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(setUid));
        sQLiteStatementCompileStatement.bindString(2, isNewCard ? "0" : String.valueOf(flashcardId));
        sQLiteStatementCompileStatement.execute();
        sQLiteStatementCompileStatement.close();
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        // Drops every temp media row, for any card, not only this card's.
        sQLiteDatabase2.delete("media", "is_temp = 1 AND transfer = 0", null);
        File file = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_temp");
        // When images_temp is absent, the method ends here: this card's permanent rows are gone
        // and none are re-inserted.
        if (file.exists()) {
            // The target folder is images_<setUid>_<flashcardId>, for example images_3_42 for card
            // 42 in set 3. An existing folder is deleted first, so files from earlier edits do not
            // remain.
            File file2 = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_" + setUid + "_" + flashcardId);
            if (file2.exists()) {
                try {
                    FileUtils.deleteDirectory(file2);
                } catch (IOException e10) {
                    FirebaseCrashlytics.getInstance().recordException(e10);
                }
            }
            // The folder is recreated empty before the copy.
            file2.mkdirs();
            try {
                // The whole temp folder is copied and then deleted, so every file in it moves into
                // this card's folder. A copy failure is reported and the rows are still inserted.
                FileUtils.copyDirectory(file, file2);
                FileUtils.deleteDirectory(file);
            } catch (IOException e11) {
                FirebaseCrashlytics.getInstance().recordException(e11);
            }
            SQLiteDatabase sQLiteDatabase3 = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase3);
            SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase3.compileStatement("INSERT INTO media (id_set, uid_flashcard, uid_mc_answer, filename, mode, pos, media_type, is_temp) VALUES (?, ?, ?, ?, ?, ?, ?, 0)");
            // Each snapshot row is re-inserted as permanent under the real flashcardId, keeping
            // its answer uid, filename, mode, pos and type; the file sits in the new folder under
            // that same name.
            Iterator it = arrayListQueryMedia.iterator();
            while (it.hasNext()) {
                PlayableMedia playableMedia = (PlayableMedia) it.next();
                sQLiteStatementCompileStatement2.bindString(1, String.valueOf(setUid));
                sQLiteStatementCompileStatement2.bindString(2, String.valueOf(flashcardId));
                sQLiteStatementCompileStatement2.bindString(3, String.valueOf(playableMedia.kind));
                sQLiteStatementCompileStatement2.bindString(4, playableMedia.filename);
                sQLiteStatementCompileStatement2.bindString(5, String.valueOf(playableMedia.duration));
                sQLiteStatementCompileStatement2.bindString(6, String.valueOf(playableMedia.position));
                sQLiteStatementCompileStatement2.bindString(7, String.valueOf(playableMedia.volume));
                sQLiteStatementCompileStatement2.execute();
                sQLiteStatementCompileStatement2.clearBindings();
            }
            sQLiteStatementCompileStatement2.close();
        }
    }

    /**
     * Moves (copyToFolder) or copies the media of flashcardUid to newFlashcardUid in the set idSetNew;
     * answerIdMap maps old multiple-choice answer uids to the new ones.
     */
    public final void moveFlashcardMedia(int flashcardUid, int newFlashcardUid, int idSetNew, SparseIntArray answerIdMap, boolean copyToFolder) {
        // Used by insertFlashcardBatch with copyToFolder false; the true branch updates rows in
        // place.
        int i10;
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // The source set comes from the card's own row; i10 stays -1 when the card has no live
        // row.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT id_set FROM questions WHERE uid = " + flashcardUid + " AND transfer = 0", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                i10 = cursorRawQuery.getInt(0);
            } else {
                i10 = -1;
            }
            cursorRawQuery.close();
        } else {
            i10 = -1;
        }
        // copyToFolder true copies the files into images_<idSetNew>_<newFlashcardUid>. It then
        // points the existing permanent rows at idSetNew while keeping uid_flashcard unchanged.
        // newFlashcardUid appears only in the folder name, and the source folder is left in place.
        if (copyToFolder) {
            File file = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_" + i10 + "_" + flashcardUid);
            if (file.exists()) {
                // The target folder is created if needed; copyDirectory then adds the source files
                // to it.
                File file2 = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_" + idSetNew + "_" + newFlashcardUid);
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                try {
                    FileUtils.copyDirectory(file, file2);
                } catch (IOException e10) {
                    FirebaseCrashlytics.getInstance().recordException(e10);
                }
                SQLiteDatabase sQLiteDatabase2 = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase2);
                // Only rows still tied to the old set and the old card uid are moved, and temp
                // rows are left alone.
                SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase2.compileStatement("UPDATE media SET id_set = ? WHERE uid_flashcard = ? AND id_set = ? AND is_temp = 0 AND transfer = 0");
                sQLiteStatementCompileStatement.bindString(1, String.valueOf(idSetNew));
                sQLiteStatementCompileStatement.bindString(2, String.valueOf(flashcardUid));
                sQLiteStatementCompileStatement.bindString(3, String.valueOf(i10));
                sQLiteStatementCompileStatement.execute();
                sQLiteStatementCompileStatement.close();
                return;
            }
            // Without a source folder, nothing is copied and no row changes.
            return;
        }
        // Copy branch: each permanent media row of the old card becomes a new row for
        // newFlashcardUid in idSetNew, with a copied file under a fresh name.
        SQLiteDatabase sQLiteDatabase3 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase3);
        Cursor cursorRawQuery2 = sQLiteDatabase3.rawQuery("SELECT uid_mc_answer,filename,mode,pos,media_type FROM media WHERE uid_flashcard = " + flashcardUid + " AND id_set = " + i10 + " AND is_temp = 0 AND transfer = 0", null);
        if (cursorRawQuery2 != null) {
            if (cursorRawQuery2.moveToFirst()) {
                // Target folder for the copies: images_<idSetNew>_<newFlashcardUid>.
                File file3 = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_" + idSetNew + "_" + newFlashcardUid);
                int i11 = 0;
                do {
                    int i12 = cursorRawQuery2.getInt(0);
                    String string = cursorRawQuery2.getString(1);
                    int i13 = cursorRawQuery2.getInt(2);
                    int i14 = cursorRawQuery2.getInt(3);
                    int i15 = cursorRawQuery2.getInt(4);
                    // Checked once, on the first row. If the source folder is missing, the old
                    // card's media rows are deleted and the method returns without copying;
                    // otherwise the target folder is created.
                    if (i11 == 0) {
                        if (!new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_" + i10 + "_" + flashcardUid).exists()) {
                            SQLiteDatabase sQLiteDatabase4 = this.database;
                            Intrinsics.checkNotNull(sQLiteDatabase4);
                            // This delete has no is_temp filter, so it also removes temp rows of
                            // the old card in the old set.
                            SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase4.compileStatement("DELETE FROM media WHERE id_set = ? AND uid_flashcard = ? AND transfer = 0");
                            sQLiteStatementCompileStatement2.bindString(1, String.valueOf(i10));
                            sQLiteStatementCompileStatement2.bindString(2, String.valueOf(flashcardUid));
                            sQLiteStatementCompileStatement2.execute();
                            sQLiteStatementCompileStatement2.close();
                            cursorRawQuery2.close();
                            return;
                        }
                        if (!file3.exists()) {
                            file3.mkdirs();
                        }
                    }
                    // The counter is raised for every row, including rows whose file is missing
                    // and are skipped below, so the names stay unique.
                    i11++;
                    File file4 = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_" + i10 + "_" + flashcardUid + File.separator + string);
                    // Rows whose file is missing are skipped: no copy and no new row.
                    if (file4.exists()) {
                        Intrinsics.checkNotNull(string);
                        // The extension is everything after the last dot, so photo.v2.jpg gives
                        // jpg. A name without a dot keeps the whole name, because lastIndexOf
                        // returns -1 and substring(0) follows.
                        String extension = string.substring(string.lastIndexOf(".") + 1);
                        Intrinsics.checkNotNullExpressionValue(extension, "this as java.lang.String).substring(startIndex)");
                        // The copy gets a new name from the current time in milliseconds, the row
                        // counter and the old extension, so copies made within one millisecond
                        // still get distinct names.
                        String strConcat = System.currentTimeMillis() + "_" + i11 + "." + extension;
                        try {
                            // The copy goes into the target folder under the new name, for example
                            // <millis>_2.png. A failure is reported, and the row below is inserted
                            // regardless.
                            FileUtils.copyFile(file4, new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_" + idSetNew + "_" + newFlashcardUid + File.separator + strConcat));
                        } catch (IOException e11) {
                            FirebaseCrashlytics.getInstance().recordException(e11);
                        }
                        SQLiteDatabase sQLiteDatabase5 = this.database;
                        Intrinsics.checkNotNull(sQLiteDatabase5);
                        SQLiteStatement sQLiteStatementCompileStatement3 = sQLiteDatabase5.compileStatement("INSERT INTO media (id_set, uid_flashcard, uid_mc_answer, filename, mode, pos, media_type, is_temp) VALUES (?, ?, ?, ?, ?, ?, ?, 0)");
                        sQLiteStatementCompileStatement3.bindString(1, String.valueOf(idSetNew));
                        sQLiteStatementCompileStatement3.bindString(2, String.valueOf(newFlashcardUid));
                        // The new answer uid is looked up by the old row's uid_mc_answer.
                        // SparseIntArray.get returns 0 for a key that is not in the map.
                        sQLiteStatementCompileStatement3.bindString(3, String.valueOf(answerIdMap.get(i12)));
                        sQLiteStatementCompileStatement3.bindString(4, strConcat);
                        sQLiteStatementCompileStatement3.bindString(5, String.valueOf(i13));
                        sQLiteStatementCompileStatement3.bindString(6, String.valueOf(i14));
                        sQLiteStatementCompileStatement3.bindString(7, String.valueOf(i15));
                        sQLiteStatementCompileStatement3.execute();
                        sQLiteStatementCompileStatement3.close();
                    }
                } while (cursorRawQuery2.moveToNext());
            }
            cursorRawQuery2.close();
        }
    }

    /**
     * Mode 1 permanent rows of one card, in pos order. setUid 0 drops the set filter.
     */
    public final ArrayList getQuestionMedia(int setUid, int flashcardUid) {
        return queryMedia(setUid, flashcardUid, 0, 1, false);
    }

    /**
     * Mode 2 permanent rows of one card, in pos order. setUid 0 drops the set filter.
     */
    public final ArrayList getAnswerMedia(int setUid, int flashcardUid) {
        return queryMedia(setUid, flashcardUid, 0, 2, false);
    }

    /**
     * Mode 3 permanent rows of one answer. setUid 0 means the set filter is left out, so matching
     * goes by card and answer uid only.
     */
    public final ArrayList getMcAnswerMedia(int flashcardUid, int mcAnswerUid) {
        return queryMedia(0, flashcardUid, mcAnswerUid, 3, false);
    }

    /**
     * Same as getMcAnswerMedia, but reads the is_temp 1 rows created while editing.
     */
    public final ArrayList getTempMcAnswerMedia(int flashcardUid, int mcAnswerUid) {
        return queryMedia(0, flashcardUid, mcAnswerUid, 3, true);
    }

    /**
     * Addresses the row by _id, the first value queryMedia passes to PlayableMedia. Other rows
     * keep their pos.
     */
    public final void updateMediaPos(int id, int pos) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE media SET pos = ? WHERE _id = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(pos));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(id));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Deletes one media row by _id, after deleting its file.
     */
    public final void deleteMedia(int uid) {
        // The file is looked for only in images_temp, while the row with _id uid is deleted
        // whatever its is_temp value.
        File file = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_temp");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // If no row has this _id, no file is touched and nothing is deleted.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT filename FROM media WHERE _id = " + uid, null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                new File(file, cursorRawQuery.getString(0)).delete();
                SQLiteDatabase sQLiteDatabase2 = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase2);
                SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase2.compileStatement("DELETE FROM media WHERE _id = ?");
                sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
                sQLiteStatementCompileStatement.execute();
                sQLiteStatementCompileStatement.close();
            }
            cursorRawQuery.close();
        }
    }

    /**
     * Writes a permanent row (is_temp 0, transfer 0) with the same field mapping as
     * saveMediaFromUri. No file is copied.
     */
    public final void insertMedia(PlayableMedia playableMediaRecord) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("INSERT INTO media (id_set, uid_flashcard, uid_mc_answer, filename, mode, pos, media_type, is_temp, transfer) VALUES (?, ?, ?, ?, ?, ?, ?, 0, 0)");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(playableMediaRecord.width));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(playableMediaRecord.height));
        sQLiteStatementCompileStatement.bindString(3, String.valueOf(playableMediaRecord.kind));
        sQLiteStatementCompileStatement.bindString(4, playableMediaRecord.filename);
        sQLiteStatementCompileStatement.bindString(5, String.valueOf(playableMediaRecord.duration));
        sQLiteStatementCompileStatement.bindString(6, String.valueOf(playableMediaRecord.position));
        sQLiteStatementCompileStatement.bindString(7, String.valueOf(playableMediaRecord.volume));
        sQLiteStatementCompileStatement.execute();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Removes the temp media of one multiple-choice answer, mode 3 only. The file name is looked
     * up in images_temp.
     */
    public final void deleteTempMedia(int setUid, int flashcardUid, int mcAnswerUid) {
        File file = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_temp");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
        }
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Set, card and answer uid must all match, and only is_temp 1 rows are considered.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT filename FROM media WHERE id_set = " + setUid + " AND uid_flashcard = " + flashcardUid + " AND uid_mc_answer = " + mcAnswerUid + " AND mode = 3 AND is_temp = 1 AND transfer = 0", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                new File(file, cursorRawQuery.getString(0)).delete();
                SQLiteDatabase sQLiteDatabase2 = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase2);
                SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase2.compileStatement("DELETE FROM media WHERE id_set = ? AND uid_flashcard = ? AND uid_mc_answer = ? AND mode = ? AND is_temp = 1 AND transfer = 0");
                sQLiteStatementCompileStatement.bindString(1, String.valueOf(setUid));
                sQLiteStatementCompileStatement.bindString(2, String.valueOf(flashcardUid));
                sQLiteStatementCompileStatement.bindString(3, String.valueOf(mcAnswerUid));
                sQLiteStatementCompileStatement.bindString(4, "3");
                sQLiteStatementCompileStatement.execute();
                sQLiteStatementCompileStatement.close();
            }
            cursorRawQuery.close();
        }
    }

    /**
     * Resets the editing area: empties images_temp and deletes every temp media row.
     */
    public final void clearTempMedia() {
        File file = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_temp");
        if (file.exists()) {
            try {
                // FileUtils.cleanDirectory deletes the contents but keeps the folder. A failure is
                // reported, and the rows are still deleted below.
                FileUtils.cleanDirectory(file);
            } catch (IOException e10) {
                FirebaseCrashlytics.getInstance().recordException(e10);
            }
        }
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        sQLiteDatabase.delete("media", "is_temp = 1 AND transfer = 0", null);
    }

    /**
     * Media rows of a flashcard; mode 1 = question, 2 = answer, 3 = multiple-choice answer, 0 = all.
     */
    public final ArrayList queryMedia(int setUid, int flashcardUid, int mcAnswerUid, int mode, boolean temp) {
        // Returns rows of one card, optionally narrowed by set, answer and mode, in pos order.
        java.util.ArrayList arrayList = new java.util.ArrayList();
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Example: setUid 3, flashcardUid 42, mcAnswerUid 7, mode 3 and temp false give "id_set =
        // 3 AND uid_flashcard = 42 AND uid_mc_answer = 7 AND mode =3 AND is_temp = 0 AND transfer
        // = 0". setUid 0 leaves out the set condition and mode 0 the mode condition.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, filename, mode, uid_mc_answer, pos, media_type FROM media WHERE " + (setUid != 0 ? ("id_set = " + setUid + " AND ") : "") + "uid_flashcard = " + flashcardUid + (mode == 3 ? (" AND uid_mc_answer = " + mcAnswerUid) : "") + (mode != 0 ? (" AND mode =" + mode) : "") + " AND is_temp = " + (temp ? "1" : "0") + " AND transfer = 0 ORDER BY pos ASC", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                do {
                    int i10 = cursorRawQuery.getInt(0);
                    int i11 = cursorRawQuery.getInt(3);
                    int i12 = cursorRawQuery.getInt(2);
                    int i13 = cursorRawQuery.getInt(4);
                    int i14 = cursorRawQuery.getInt(5);
                    String string = cursorRawQuery.getString(1);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    // PlayableMedia receives the row's _id and then the caller's setUid and
                    // flashcardUid, not the row's own values, so a query with setUid 0 yields
                    // objects whose set is 0. The row's uid_mc_answer, mode, pos, media_type and
                    // filename follow.
                    arrayList.add(new PlayableMedia(i10, setUid, flashcardUid, i11, i12, i13, i14, string));
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
        }
        return arrayList;
    }

    /**
     * Only temp rows of one card and mode (and, for mode 3, one answer) are considered; all four
     * values go into the SQL as literals.
     */
    public final int nextMediaPos(int setUid, int flashcardUid, int mcAnswerUid, int mode) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT pos FROM media WHERE id_set = " + setUid + " AND uid_flashcard = " + flashcardUid + (mode == 3 ? (" AND uid_mc_answer = " + mcAnswerUid) : "") + " AND mode = " + mode + " AND is_temp = 1 AND transfer = 0 ORDER BY pos DESC LIMIT 1", null);
        // Highest temp pos plus one, or 0 when there is none; for example, positions 0, 1 and 4
        // give 5.
        int i10 = cursorRawQuery.moveToFirst() ? cursorRawQuery.getInt(0) + 1 : 0;
        cursorRawQuery.close();
        return i10;
    }

    /**
     * Writes the row part of saveMediaFromUri without copying a file.
     */
    public final int insertTempMedia(PlayableMedia playableMediaRecord) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_set", Integer.valueOf(playableMediaRecord.width));
        contentValues.put("uid_flashcard", Integer.valueOf(playableMediaRecord.height));
        contentValues.put("uid_mc_answer", Integer.valueOf(playableMediaRecord.kind));
        contentValues.put("filename", playableMediaRecord.filename);
        contentValues.put("mode", Integer.valueOf(playableMediaRecord.duration));
        contentValues.put("pos", Integer.valueOf(playableMediaRecord.position));
        contentValues.put("media_type", Integer.valueOf(playableMediaRecord.volume));
        contentValues.put("is_temp", Integer.valueOf(1));
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Returns the new rowid cast to int, or -1 if the insert failed.
        return (int) sQLiteDatabase.insert("media", null, contentValues);
    }

    /**
     * Pairs with restoreSynchronous around bulk reads and writes.
     */
    public final void disableSynchronous() {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // synchronous=OFF lets SQLite skip waiting for writes to reach storage. Work runs faster,
        // but recent commits may be lost if the device loses power before they are written.
        sQLiteDatabase.execSQL("PRAGMA synchronous=OFF");
    }

    /**
     * Pairs with commitTransaction. Android nests transactions, so an inner pair joins an outer
     * one, which commits only when the outermost ends.
     */
    public final void beginTransaction() {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        sQLiteDatabase.beginTransaction();
    }

    /**
     * Marks the current transaction successful and ends it. There is no rollback path, so whatever
     * ran since beginTransaction is kept.
     */
    public final void commitTransaction() {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        sQLiteDatabase.setTransactionSuccessful();
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        sQLiteDatabase2.endTransaction();
    }

    /**
     * Sets synchronous back to NORMAL after disableSynchronous.
     */
    public final void restoreSynchronous() {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        sQLiteDatabase.execSQL("PRAGMA synchronous=NORMAL");
    }

    /**
     * Wipes all library and progress data and recreates empty tables; backups is neither dropped
     * nor recreated, so backup records survive.
     */
    public final void recreateDatabase() {
        disableSynchronous();
        beginTransaction();
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Dropping a table in SQLite also drops its indexes. The explicit index drops below cover
        // index names that may exist independently.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS media");
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        sQLiteDatabase2.execSQL("DROP TABLE IF EXISTS stats");
        SQLiteDatabase sQLiteDatabase3 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase3);
        sQLiteDatabase3.execSQL("DROP TABLE IF EXISTS questions");
        SQLiteDatabase sQLiteDatabase4 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase4);
        sQLiteDatabase4.execSQL("DROP TABLE IF EXISTS sets");
        SQLiteDatabase sQLiteDatabase5 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase5);
        sQLiteDatabase5.execSQL("DROP TABLE IF EXISTS folders");
        SQLiteDatabase sQLiteDatabase6 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase6);
        sQLiteDatabase6.execSQL("DROP TABLE IF EXISTS mc_answers");
        SQLiteDatabase sQLiteDatabase7 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase7);
        sQLiteDatabase7.execSQL("DROP TABLE IF EXISTS mc_answers_temp");
        SQLiteDatabase sQLiteDatabase8 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase8);
        sQLiteDatabase8.execSQL("DROP TABLE IF EXISTS progress_sessions");
        SQLiteDatabase sQLiteDatabase9 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase9);
        sQLiteDatabase9.execSQL("DROP TABLE IF EXISTS progress_flashcards");
        SQLiteDatabase sQLiteDatabase10 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase10);
        sQLiteDatabase10.execSQL("DROP INDEX IF EXISTS index_folders_name");
        SQLiteDatabase sQLiteDatabase11 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase11);
        sQLiteDatabase11.execSQL("DROP INDEX IF EXISTS index_stacks_name");
        SQLiteDatabase sQLiteDatabase12 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase12);
        sQLiteDatabase12.execSQL("DROP INDEX IF EXISTS index_flashcards_pos");
        SQLiteDatabase sQLiteDatabase13 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase13);
        sQLiteDatabase13.execSQL("DROP INDEX IF EXISTS index_flashcards_uid_stack");
        SQLiteDatabase sQLiteDatabase14 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase14);
        // These CREATE statements match onCreate's for the same tables. No indexes are created
        // here; createIndexes does that.
        sQLiteDatabase14.execSQL("CREATE TABLE progress_flashcards(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid_flashcard NUMERIC,uid_container NUMERIC DEFAULT 0,container_type NUMERIC DEFAULT 0,id_session NUMERIC,answer_state NUMERIC DEFAULT 0, date_time NUMERIC,transfer NUMERIC DEFAULT 0)");
        SQLiteDatabase sQLiteDatabase15 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase15);
        sQLiteDatabase15.execSQL("CREATE TABLE progress_sessions(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid_container NUMERIC DEFAULT 0,container_type NUMERIC DEFAULT 0,total_flashcards NUMERIC DEFAULT 0,open_flashcards NUMERIC DEFAULT 0,correct_answers NUMERIC DEFAULT 0,wrong_answers NUMERIC DEFAULT 0,elapsed_time NUMERIC DEFAULT 0,last_flashcard NUMERIC DEFAULT 0,date_time NUMERIC,transfer NUMERIC DEFAULT 0)");
        SQLiteDatabase sQLiteDatabase16 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase16);
        sQLiteDatabase16.execSQL("CREATE TABLE media(_id INTEGER PRIMARY KEY AUTOINCREMENT,id_set NUMERIC,uid_flashcard NUMERIC,uid_mc_answer NUMERIC,filename TEXT,mode NUMERIC, pos NUMERIC DEFAULT 0, media_type NUMERIC DEFAULT 0, is_temp NUMERIC,transfer NUMERIC DEFAULT 0)");
        SQLiteDatabase sQLiteDatabase17 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase17);
        sQLiteDatabase17.execSQL("CREATE TABLE questions(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,id_set NUMERIC,question TEXT,question_raw TEXT COLLATE NOCASE,answer TEXT,answer_type NUMERIC,pos NUMERIC,already_answered NUMERIC,media_question TEXT DEFAULT '',media_answer TEXT DEFAULT '',mark NUMERIC DEFAULT 0,transfer NUMERIC DEFAULT 0)");
        SQLiteDatabase sQLiteDatabase18 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase18);
        sQLiteDatabase18.execSQL("CREATE TABLE sets(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,id_folder NUMERIC DEFAULT 0,name TEXT,question_count NUMERIC,mark NUMERIC DEFAULT 0,transfer NUMERIC DEFAULT 0)");
        SQLiteDatabase sQLiteDatabase19 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase19);
        sQLiteDatabase19.execSQL("CREATE TABLE folders(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,id_folder NUMERIC,name TEXT,stack_count NUMERIC,flashcard_count NUMERIC,mark NUMERIC DEFAULT 0,transfer NUMERIC DEFAULT 0)");
        SQLiteDatabase sQLiteDatabase20 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase20);
        sQLiteDatabase20.execSQL("CREATE TABLE mc_answers(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,uid_flashcard NUMERIC,answer TEXT,is_correct NUMERIC, pos NUMERIC,media TEXT DEFAULT '',transfer NUMERIC DEFAULT 0)");
        SQLiteDatabase sQLiteDatabase21 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase21);
        sQLiteDatabase21.execSQL("CREATE TABLE mc_answers_temp(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,uid_flashcard NUMERIC,answer TEXT,is_correct NUMERIC, pos NUMERIC,media TEXT DEFAULT '')");
        // Commits before switching synchronous back and before touching preferences.
        commitTransaction();
        restoreSynchronous();
        // Clears the per-deck and per-folder settings: their uid suffixes refer to rows that no
        // longer exist, and new uids start at 1 again.
        clearDeckSettings();
    }

    /**
     * Drops and recreates the five indexes, so it can run repeatedly without "already exists"
     * errors. The tables must already exist.
     */
    public final void createIndexes() {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        sQLiteDatabase.execSQL("DROP INDEX IF EXISTS index_folders_name");
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        sQLiteDatabase2.execSQL("DROP INDEX IF EXISTS index_stacks_name");
        SQLiteDatabase sQLiteDatabase3 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase3);
        sQLiteDatabase3.execSQL("DROP INDEX IF EXISTS index_flashcards_question_raw");
        SQLiteDatabase sQLiteDatabase4 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase4);
        sQLiteDatabase4.execSQL("DROP INDEX IF EXISTS index_flashcards_pos");
        SQLiteDatabase sQLiteDatabase5 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase5);
        sQLiteDatabase5.execSQL("DROP INDEX IF EXISTS index_flashcards_uid_stack");
        SQLiteDatabase sQLiteDatabase6 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase6);
        sQLiteDatabase6.execSQL("CREATE INDEX index_folders_name ON folders(name ASC);");
        SQLiteDatabase sQLiteDatabase7 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase7);
        sQLiteDatabase7.execSQL("CREATE INDEX index_stacks_name ON sets(name ASC);");
        SQLiteDatabase sQLiteDatabase8 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase8);
        // The NOCASE index on question_raw matches the case-insensitive alphabetical ordering used
        // in searchFlashcards.
        sQLiteDatabase8.execSQL("CREATE INDEX index_flashcards_question_raw ON questions(question_raw COLLATE NOCASE ASC);");
        SQLiteDatabase sQLiteDatabase9 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase9);
        sQLiteDatabase9.execSQL("CREATE INDEX index_flashcards_pos ON questions(pos ASC);");
        SQLiteDatabase sQLiteDatabase10 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase10);
        sQLiteDatabase10.execSQL("CREATE INDEX index_flashcards_uid_stack ON questions(id_set);");
    }

    /**
     * Appends a card to the end of idSet and returns its new uid.
     */
    public final int addQuestion(int type, int idSet, String question, String answer, String questionRaw) {
        Intrinsics.checkNotNullParameter(question, "question");
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT pos FROM questions WHERE id_set = " + idSet + " AND transfer = 0 ORDER BY pos DESC LIMIT 1", null);
        // The new pos is the current highest live pos plus one, or 0 for an empty set; for
        // example, positions 0 to 6 give 7.
        int i10 = cursorRawQuery.moveToFirst() ? cursorRawQuery.getInt(0) + 1 : 0;
        cursorRawQuery.close();
        // insertQuestion takes questionRaw before answer, which is the reverse of this method's
        // parameter order.
        return insertQuestion(0, question, questionRaw, answer, type, idSet, i10);
    }

    /**
     * Inserts at a position the caller chooses; existing cards are not shifted. uid 0 lets
     * insertQuestion allocate one.
     */
    public final int insertQuestionAtPos(String question, String questionRaw, String answer, int answerType, int idSet, int pos) {
        Intrinsics.checkNotNullParameter(question, "question");
        return insertQuestion(0, question, questionRaw, answer, answerType, idSet, pos);
    }

    /**
     * Inserts one card row and returns its uid. The answered flag starts at 0.
     */
    public final int insertQuestion(int uid, String question, String questionRaw, String answer, int answerType, int idSet, int pos) {
        Intrinsics.checkNotNullParameter(question, "question");
        if (uid == 0) {
            SQLiteDatabase sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
            Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT uid FROM questions WHERE transfer = 0 ORDER BY uid DESC LIMIT 1", null);
            // Allocation is global: the highest live uid over all sets plus one, or 1 when there
            // are no cards.
            uid = cursorRawQuery.moveToFirst() ? cursorRawQuery.getInt(0) + 1 : 1;
            cursorRawQuery.close();
        }
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase2.compileStatement("INSERT INTO questions (uid, id_set, question, question_raw, answer, answer_type, pos, already_answered, transfer) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0)");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(idSet));
        sQLiteStatementCompileStatement.bindString(3, question.toString());
        // bindString throws IllegalArgumentException for null, so questionRaw must be non-null
        // here.
        sQLiteStatementCompileStatement.bindString(4, questionRaw);
        String str;
        // A null answer, as passed for multiple-choice cards, is stored as empty text.
        if (answer == null || (str = answer.toString()) == null) {
            str = "";
        }
        sQLiteStatementCompileStatement.bindString(5, str);
        sQLiteStatementCompileStatement.bindString(6, String.valueOf(answerType));
        sQLiteStatementCompileStatement.bindString(7, String.valueOf(pos));
        sQLiteStatementCompileStatement.bindString(8, "0");
        sQLiteStatementCompileStatement.executeInsert();
        sQLiteStatementCompileStatement.close();
        return uid;
    }

    // --- Multiple-choice answers ---

    public final int insertMcAnswer(String questionUid, String answerText, String correctFlag, String position) {
        Intrinsics.checkNotNullParameter(questionUid, "uid_flashcard");
        Intrinsics.checkNotNullParameter(answerText, "answer");
        Intrinsics.checkNotNullParameter(position, "position");
        // Inserts into mc_answers (useTemp false) and returns the allocated uid.
        return insertMcAnswerRow(questionUid, answerText, correctFlag, position, false);
    }

    /**
     * Inserts with a uid the caller supplies, unlike insertMcAnswerRow, which allocates one. All
     * values arrive as text and are stored with transfer 0.
     */
    public final void insertMcAnswerRaw(String uid, String uidCard, String answer, String correct, String pos) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("INSERT INTO mc_answers (uid, uid_flashcard, answer, is_correct, pos, transfer) VALUES (?, ?, ?, ?, ?, 0)");
        sQLiteStatementCompileStatement.bindString(1, uid);
        sQLiteStatementCompileStatement.bindString(2, uidCard);
        sQLiteStatementCompileStatement.bindString(3, answer);
        sQLiteStatementCompileStatement.bindString(4, correct);
        sQLiteStatementCompileStatement.bindString(5, pos);
        sQLiteStatementCompileStatement.executeInsert();
        sQLiteStatementCompileStatement.close();
    }

    public final int insertMcAnswerRow(String questionUid, String answerText, String correctFlag, String position, boolean useTemp) {
        // a temporary answer needs a uid that is free in both answer tables
        int iMax = useTemp
                ? Math.max(nextMcAnswerUid(false), nextMcAnswerUid(true))
                : nextMcAnswerUid(false);
        SQLiteStatement sQLiteStatementCompileStatement;
        // Temp answers go to mc_answers_temp, which has no transfer column; permanent answers get
        // transfer 0. Temp example: highest uid 8 in mc_answers and 11 in mc_answers_temp gives
        // max(9, 12) = 12.
        if (useTemp) {
            SQLiteDatabase sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
            sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("INSERT INTO mc_answers_temp (uid, uid_flashcard, answer, is_correct, pos) VALUES (?, ?, ?, ?, ?)");
            Intrinsics.checkNotNullExpressionValue(sQLiteStatementCompileStatement, "compileStatement(...)");
            sQLiteStatementCompileStatement.bindString(1, String.valueOf(iMax));
            sQLiteStatementCompileStatement.bindString(2, questionUid);
            sQLiteStatementCompileStatement.bindString(3, answerText);
            sQLiteStatementCompileStatement.bindString(4, correctFlag);
            sQLiteStatementCompileStatement.bindString(5, position);
        } else {
            SQLiteDatabase sQLiteDatabase2 = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase2);
            sQLiteStatementCompileStatement = sQLiteDatabase2.compileStatement("INSERT INTO mc_answers (uid, uid_flashcard, answer, is_correct, pos, transfer) VALUES (?, ?, ?, ?, ?, 0)");
            Intrinsics.checkNotNullExpressionValue(sQLiteStatementCompileStatement, "compileStatement(...)");
            sQLiteStatementCompileStatement.bindString(1, String.valueOf(iMax));
            sQLiteStatementCompileStatement.bindString(2, questionUid);
            sQLiteStatementCompileStatement.bindString(3, answerText);
            sQLiteStatementCompileStatement.bindString(4, correctFlag);
            sQLiteStatementCompileStatement.bindString(5, position);
        }
        sQLiteStatementCompileStatement.executeInsert();
        sQLiteStatementCompileStatement.close();
        // Returns the uid that was written, so callers can attach media or map old answers to new
        // ones.
        return iMax;
    }

    /**
     * Edits a temp answer by uid. mc_answers and media are not touched.
     */
    public final void updateTempAnswer(String uid, String answer, String correct, String pos) {
        Intrinsics.checkNotNullParameter(answer, "answer");
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE mc_answers_temp SET answer = ?, is_correct = ?, pos = ? WHERE uid = ?");
        sQLiteStatementCompileStatement.bindString(1, answer.toString());
        sQLiteStatementCompileStatement.bindString(2, correct);
        sQLiteStatementCompileStatement.bindString(3, pos);
        sQLiteStatementCompileStatement.bindString(4, uid);
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Changes only the pos of one temp answer; the other answers keep theirs.
     */
    public final void updateTempAnswerPos(int uid, int pos) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE mc_answers_temp SET pos = ? WHERE uid = ?");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(pos));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Highest uid plus one, or 1 for an empty table. In mc_answers only transfer = 0 rows count,
     * while mc_answers_temp has no such column.
     */
    public final int nextMcAnswerUid(boolean useTemp) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT uid FROM " + (useTemp ? "mc_answers_temp" : "mc_answers WHERE transfer = 0") + " ORDER BY uid DESC LIMIT 1", null);
        int i10 = cursorRawQuery.moveToFirst() ? 1 + cursorRawQuery.getInt(0) : 1;
        cursorRawQuery.close();
        return i10;
    }

    /**
     * Loads a card's answers in pos order from the permanent or the temp table, each with its mode
     * 3 media.
     */
    public final java.util.ArrayList getMcAnswersOfFlashcard(int uidCard, boolean tempTable) {
        // The reads run in a transaction that nests inside any outer one. It is committed on both
        // the null-cursor path and the normal path.
        beginTransaction();
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // tempTable switches the table and drops the transfer filter, since mc_answers_temp lacks
        // that column.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, answer, is_correct, pos FROM " + (tempTable ? "mc_answers_temp" : "mc_answers") + " WHERE uid_flashcard = " + uidCard + (tempTable ? "" : " AND transfer = 0") + " ORDER BY pos ASC;", null);
        java.util.ArrayList arrayList = null;
        if (cursorRawQuery != null) {
            java.util.ArrayList arrayList2 = new java.util.ArrayList();
            if (cursorRawQuery.moveToFirst()) {
                do {
                    // Media is read from temp or permanent rows to match the table being read,
                    // keyed by card uid and answer uid.
                    ArrayList mcAnswerMedia = tempTable
                            ? getTempMcAnswerMedia(uidCard, cursorRawQuery.getInt(1))
                            : getMcAnswerMedia(uidCard, cursorRawQuery.getInt(1));
                    int i10 = cursorRawQuery.getInt(0);
                    int i11 = cursorRawQuery.getInt(1);
                    String string = cursorRawQuery.getString(2);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    // This Answer constructor also receives uidCard, unlike the one used in
                    // queryFlashcard and getQuestions.
                    arrayList2.add(new Answer(i10, i11, uidCard, string, cursorRawQuery.getInt(3) == 1, cursorRawQuery.getInt(4), mcAnswerMedia));
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
            commitTransaction();
            arrayList = arrayList2;
        } else {
            commitTransaction();
        }
        // An empty list for a card without answers; null only when rawQuery returned a null
        // cursor.
        return arrayList;
    }

    /**
     * Reads the permanent answers of a card.
     */
    public final java.util.ArrayList getMcAnswers(int uidCard) {
        return getMcAnswersOfFlashcard(uidCard, false);
    }

    // --- Questions ---

    public final java.util.ArrayList<QuestionSet> getQuestions(int setUid, String orderBy, boolean unansweredOnly) {
        // A null orderBy means position order. Any other text is placed after ORDER BY unchanged,
        // so it must be a valid SQL ordering on these columns.
        if (orderBy == null) {
            orderBy = "pos ASC";
        }
        // synchronous is switched off for the read and restored on both return paths.
        disableSynchronous();
        beginTransaction();
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // unansweredOnly adds the already_answered = 0 filter. id_set is not selected, so the
        // column indexes below differ from queryFlashcard's, and the setUid argument fills that
        // field.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, uid, question, question_raw, answer, answer_type, pos, already_answered, mark FROM questions WHERE id_set = " + setUid + (unansweredOnly ? " AND already_answered = 0" : "") + " AND transfer = 0 ORDER BY " + orderBy + ";", null);
        if (cursorRawQuery != null) {
            java.util.ArrayList arrayList = new java.util.ArrayList();
            if (cursorRawQuery.moveToFirst()) {
                do {
                    // Column 5 is answer_type here. Plain cards keep their answer text;
                    // multiple-choice cards get an Answer list instead.
                    if (!DialogFactory.isMultipleChoice(cursorRawQuery.getInt(5))) {
                        ArrayList questionMedia = getQuestionMedia(setUid, cursorRawQuery.getInt(1));
                        ArrayList answerMedia = getAnswerMedia(setUid, cursorRawQuery.getInt(1));
                        int i10 = cursorRawQuery.getInt(0);
                        int i11 = cursorRawQuery.getInt(1);
                        String string = cursorRawQuery.getString(2);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        String string2 = cursorRawQuery.getString(3);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                        String string3 = cursorRawQuery.getString(4);
                        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                        int i12 = cursorRawQuery.getInt(5);
                        int i13 = cursorRawQuery.getInt(6);
                        int i14 = cursorRawQuery.getInt(7);
                        int i15 = cursorRawQuery.getInt(8);
                        arrayList.add(new QuestionSet(i10, i11, setUid, string, string2, string3, i12, i13, i14, questionMedia, answerMedia, i15));
                    } else {
                        ArrayList arrayList2 = new java.util.ArrayList();
                        SQLiteDatabase sQLiteDatabase2 = this.database;
                        Intrinsics.checkNotNull(sQLiteDatabase2);
                        // Answers come from mc_answers in pos order, each with its own media keyed
                        // by card and answer uid.
                        Cursor cursorRawQuery2 = sQLiteDatabase2.rawQuery("SELECT uid, uid_flashcard, answer, is_correct, pos FROM mc_answers WHERE uid_flashcard = " + cursorRawQuery.getInt(1) + " AND transfer = 0 ORDER BY pos ASC;", null);
                        if (cursorRawQuery2 != null) {
                            if (cursorRawQuery2.moveToFirst()) {
                                do {
                                    ArrayList mcAnswerMedia = getMcAnswerMedia(cursorRawQuery2.getInt(1), cursorRawQuery2.getInt(0));
                                    int i16 = cursorRawQuery2.getInt(0);
                                    int i17 = cursorRawQuery2.getInt(1);
                                    String string4 = cursorRawQuery2.getString(2);
                                    Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                                    arrayList2.add(new Answer(i16, i17, string4, cursorRawQuery2.getInt(3) == 1, cursorRawQuery2.getInt(4), mcAnswerMedia));
                                } while (cursorRawQuery2.moveToNext());
                            }
                            cursorRawQuery2.close();
                        }
                        ArrayList questionMedia2 = getQuestionMedia(setUid, cursorRawQuery.getInt(1));
                        ArrayList answerMedia2 = getAnswerMedia(setUid, cursorRawQuery.getInt(1));
                        int i18 = cursorRawQuery.getInt(0);
                        int i19 = cursorRawQuery.getInt(1);
                        String string5 = cursorRawQuery.getString(2);
                        Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                        String string6 = cursorRawQuery.getString(3);
                        Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                        int i20 = cursorRawQuery.getInt(5);
                        int i21 = cursorRawQuery.getInt(6);
                        int i22 = cursorRawQuery.getInt(7);
                        int i23 = cursorRawQuery.getInt(8);
                        arrayList.add(new QuestionSet(i18, i19, setUid, string5, string6, arrayList2, i20, i21, i22, questionMedia2, answerMedia2, i23));
                    }
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
            commitTransaction();
            restoreSynchronous();
            return arrayList;
        }
        commitTransaction();
        restoreSynchronous();
        // null only when rawQuery returned a null cursor; copyFolder and insertFlashcardBatch
        // callers check for it.
        return null;
    }

    /**
     * Rewrites the texts and answer_type of one live card; pos, set, mark and answered state stay
     * as they are.
     */
    public final void updateQuestion(int uid, int answerType, String question, String answer, String questionRaw) {
        Intrinsics.checkNotNullParameter(question, "question");
        Intrinsics.checkNotNullParameter(questionRaw, "question_raw");
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE questions SET question = ?, question_raw = ?, answer = ?,answer_type = ? WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, question.toString());
        sQLiteStatementCompileStatement.bindString(2, questionRaw);
        // answer.toString() is called on the argument, so answer must not be null here, unlike in
        // insertQuestion.
        sQLiteStatementCompileStatement.bindString(3, answer.toString());
        sQLiteStatementCompileStatement.bindString(4, String.valueOf(answerType));
        sQLiteStatementCompileStatement.bindString(5, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Sets or clears a card's mark flag.
     */
    public final void setQuestionMark(int uid, boolean marked) {
        SQLiteDatabase sQLiteDatabase;
        if (marked) {
            sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
        } else {
            sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
        }
        // Only the SQL text differs between the two cases, writing 1 or 0 to mark.
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement(marked
                ? "UPDATE questions SET mark = 1 WHERE uid = ? AND transfer = 0"
                : "UPDATE questions SET mark = 0 WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Sets one card's pos without shifting any other card; reordering callers must update each
     * affected card.
     */
    public final void updateQuestionPos(int uid, int pos) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE questions SET pos = ? WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(pos));
        sQLiteStatementCompileStatement.bindString(2, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    public final int getMaxQuestionPos(int setUid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("SELECT MAX(pos) FROM questions WHERE id_set = ? AND transfer = 0");
        try {
            sQLiteStatementCompileStatement.bindString(1, String.valueOf(setUid));
            // MAX over no rows is NULL, which simpleQueryForLong reads as 0. An empty set
            // therefore returns 0, the same as a set whose only card is at pos 0. The finally
            // block closes the statement on both paths.
            return (int) sQLiteStatementCompileStatement.simpleQueryForLong();
        } finally {
            sQLiteStatementCompileStatement.close();
        }
    }

    /**
     * Counts the live cards of one set that are not yet answered.
     */
    public final int countOpenQuestions(int setUid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("SELECT COUNT(*) FROM questions WHERE already_answered = 0 AND id_set = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(setUid));
        int count;
        try {
            // COUNT(*) without GROUP BY returns one row. The catch logs a missing row and turns it
            // into 0.
            count = (int) sQLiteStatementCompileStatement.simpleQueryForLong();
        } catch (SQLiteDoneException e10) {
            FirebaseCrashlytics.getInstance().recordException(e10);
            count = 0;
        }
        return count;
    }

    public final int countQuestions() {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Counts every live card across all sets.
        return (int) sQLiteDatabase.compileStatement("SELECT COUNT(*) FROM questions WHERE transfer = 0").simpleQueryForLong();
    }

    /**
     * Counts live cards in one set. The statement is closed in finally, even when the query
     * throws.
     */
    public final int countQuestionsInSet(int idStack) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("SELECT COUNT(*) FROM questions WHERE id_set = ? AND transfer = 0");
        try {
            sQLiteStatementCompileStatement.bindString(1, String.valueOf(idStack));
            return (int) sQLiteStatementCompileStatement.simpleQueryForLong();
        } finally {
            sQLiteStatementCompileStatement.close();
        }
    }

    /**
     * Refreshes the question count of a set and the flashcard counts of all folders above it.
     */
    public final void updateSetCount(int uid) {
        // Stores the set's fresh card count, then recomputes flashcard_count for the set's folder
        // and each ancestor, using countFlashcardsRecursive, until a parent id of 0 is reached.
        int iCountQuestionsInSet = countQuestionsInSet(uid);
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // The count and the uid are concatenated into the SQL as integer literals.
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE sets SET question_count = " + iCountQuestionsInSet + " WHERE uid = " + uid + " AND transfer = 0");
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        // Finds the folder that holds the set; i10 stays 0 when the set has no live row.
        Cursor cursorRawQuery = sQLiteDatabase2.rawQuery("SELECT id_folder FROM sets WHERE uid = " + uid + " AND transfer = 0", null);
        int i10 = 0;
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                i10 = cursorRawQuery.getInt(0);
            }
            cursorRawQuery.close();
        }
        // A set whose id_folder is 0 changes no folder count.
        if (i10 != 0) {
            int iCountFlashcardsRecursive = countFlashcardsRecursive(i10);
            SQLiteDatabase sQLiteDatabase3 = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase3);
            SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase3.compileStatement("UPDATE folders SET flashcard_count = " + iCountFlashcardsRecursive + " WHERE uid = " + i10 + " AND transfer = 0");
            sQLiteStatementCompileStatement2.executeUpdateDelete();
            sQLiteStatementCompileStatement2.close();
            // Example: a set in folder 5, whose parent is 2, whose parent is 0. Folder 5 is
            // updated above; the loop then updates 2, reads 2's parent 0 and stops.
            do {
                Folder folder = getFolder(i10);
                // Every id_folder along the chain must name a live folder; otherwise getFolder
                // returns null and this check throws.
                Intrinsics.checkNotNull(folder);
                i10 = folder.parentId;
                if (i10 != 0) {
                    int iCountFlashcardsRecursive2 = countFlashcardsRecursive(i10);
                    SQLiteDatabase sQLiteDatabase4 = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase4);
                    SQLiteStatement sQLiteStatementCompileStatement3 = sQLiteDatabase4.compileStatement("UPDATE folders SET flashcard_count = " + iCountFlashcardsRecursive2 + " WHERE uid = " + i10 + " AND transfer = 0");
                    sQLiteStatementCompileStatement3.executeUpdateDelete();
                    sQLiteStatementCompileStatement3.close();
                }
            } while (i10 != 0);
        }
    }

    /**
     * Sets the flashcard count of a folder and refreshes the counts of all folders above it.
     */
    public final void updateFolderCount(int uid, int count) {
        // Stores the given count on the folder itself without recomputing it, then recomputes its
        // parent and every ancestor the same way updateSetCount does.
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE folders SET flashcard_count = " + count + " WHERE uid = " + uid + " AND transfer = 0");
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
        SQLiteDatabase sQLiteDatabase2 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase2);
        // Reads the folder's parent; a top-level folder (id_folder 0) stops here.
        Cursor cursorRawQuery = sQLiteDatabase2.rawQuery("SELECT id_folder FROM folders WHERE uid = " + uid + " AND transfer = 0", null);
        int i10 = 0;
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                i10 = cursorRawQuery.getInt(0);
            }
            cursorRawQuery.close();
        }
        // Each ancestor's count is recomputed from its whole subtree, so the value stored for uid
        // only matters for uid itself.
        if (i10 != 0) {
            int iCountFlashcardsRecursive = countFlashcardsRecursive(i10);
            SQLiteDatabase sQLiteDatabase3 = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase3);
            SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase3.compileStatement("UPDATE folders SET flashcard_count = " + iCountFlashcardsRecursive + " WHERE uid = " + i10 + " AND transfer = 0");
            sQLiteStatementCompileStatement2.executeUpdateDelete();
            sQLiteStatementCompileStatement2.close();
            do {
                Folder folder = getFolder(i10);
                Intrinsics.checkNotNull(folder);
                i10 = folder.parentId;
                if (i10 != 0) {
                    int iCountFlashcardsRecursive2 = countFlashcardsRecursive(i10);
                    SQLiteDatabase sQLiteDatabase4 = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase4);
                    SQLiteStatement sQLiteStatementCompileStatement3 = sQLiteDatabase4.compileStatement("UPDATE folders SET flashcard_count = " + iCountFlashcardsRecursive2 + " WHERE uid = " + i10 + " AND transfer = 0");
                    sQLiteStatementCompileStatement3.executeUpdateDelete();
                    sQLiteStatementCompileStatement3.close();
                }
            } while (i10 != 0);
        }
    }

    /**
     * Sets or clears the mark flag of one live folder; only the SQL text differs between the two
     * cases.
     */
    public final void setFolderMark(int uid, boolean marked) {
        SQLiteDatabase sQLiteDatabase;
        if (marked) {
            sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
        } else {
            sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
        }
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement(marked
                ? "UPDATE folders SET mark = 1 WHERE uid = ? AND transfer = 0"
                : "UPDATE folders SET mark = 0 WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Sets or clears the mark flag of one live set; only the SQL text differs between the two
     * cases.
     */
    public final void setSetMark(int uid, boolean marked) {
        SQLiteDatabase sQLiteDatabase;
        if (marked) {
            sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
        } else {
            sQLiteDatabase = this.database;
            Intrinsics.checkNotNull(sQLiteDatabase);
        }
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement(marked
                ? "UPDATE sets SET mark = 1 WHERE uid = ? AND transfer = 0"
                : "UPDATE sets SET mark = 0 WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement.bindString(1, String.valueOf(uid));
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Deletes a set together with its cards, answers, media rows, media folders, settings and
     * progress.
     */
    public final void deleteSet(int idSet) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Card uids are collected first because the card rows are deleted before the per-card
        // cleanup that needs them. A set without cards skips straight to settings, progress and
        // the set row.
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT uid FROM questions WHERE id_set = " + idSet + " AND transfer = 0", null);
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                ArrayList arrayList = new java.util.ArrayList();
                do {
                    arrayList.add(Integer.valueOf(cursorRawQuery.getInt(0)));
                } while (cursorRawQuery.moveToNext());
                SQLiteDatabase sQLiteDatabase2 = this.database;
                Intrinsics.checkNotNull(sQLiteDatabase2);
                SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase2.compileStatement("DELETE FROM questions WHERE id_set = ? AND transfer = 0");
                sQLiteStatementCompileStatement.bindString(1, String.valueOf(idSet));
                sQLiteStatementCompileStatement.executeUpdateDelete();
                sQLiteStatementCompileStatement.close();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    int iIntValue = ((Number) it.next()).intValue();
                    SQLiteDatabase sQLiteDatabase3 = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase3);
                    // Progress records stay but lose their link to the card: uid_flashcard becomes
                    // 0.
                    SQLiteStatement sQLiteStatementCompileStatement2 = sQLiteDatabase3.compileStatement("UPDATE progress_flashcards SET uid_flashcard = 0 WHERE uid_flashcard = ?");
                    sQLiteStatementCompileStatement2.bindString(1, String.valueOf(iIntValue));
                    sQLiteStatementCompileStatement2.executeUpdateDelete();
                    sQLiteStatementCompileStatement2.close();
                    SQLiteDatabase sQLiteDatabase4 = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase4);
                    // Open sessions whose last card was this one get last_flashcard 0; sessions
                    // with open_flashcards 0 keep the value.
                    SQLiteStatement sQLiteStatementCompileStatement3 = sQLiteDatabase4.compileStatement("UPDATE progress_sessions SET last_flashcard = 0 WHERE last_flashcard = ? AND open_flashcards > 0");
                    sQLiteStatementCompileStatement3.bindString(1, String.valueOf(iIntValue));
                    sQLiteStatementCompileStatement3.executeUpdateDelete();
                    sQLiteStatementCompileStatement3.close();
                    SQLiteDatabase sQLiteDatabase5 = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase5);
                    // Permanent answers of the card are removed.
                    SQLiteStatement sQLiteStatementCompileStatement4 = sQLiteDatabase5.compileStatement("DELETE FROM mc_answers WHERE uid_flashcard = ? AND transfer = 0");
                    sQLiteStatementCompileStatement4.bindString(1, String.valueOf(iIntValue));
                    sQLiteStatementCompileStatement4.executeUpdateDelete();
                    sQLiteStatementCompileStatement4.close();
                    SQLiteDatabase sQLiteDatabase6 = this.database;
                    Intrinsics.checkNotNull(sQLiteDatabase6);
                    // Only permanent media rows of this card in this set are removed; temp rows
                    // remain for clearTempMedia.
                    SQLiteStatement sQLiteStatementCompileStatement5 = sQLiteDatabase6.compileStatement("DELETE FROM media WHERE id_set = ? AND uid_flashcard = ? AND is_temp = 0 AND transfer = 0");
                    sQLiteStatementCompileStatement5.bindString(1, String.valueOf(idSet));
                    sQLiteStatementCompileStatement5.bindString(2, String.valueOf(iIntValue));
                    sQLiteStatementCompileStatement5.executeUpdateDelete();
                    sQLiteStatementCompileStatement5.close();
                    // Each card's files live in images_<set>_<card>; a deletion failure is
                    // reported, and the loop continues.
                    File file = new File(this.context.getFilesDir().toString() + File.separator + "flashcard_images" + File.separator + "images_" + idSet + "_" + iIntValue);
                    if (file.exists()) {
                        try {
                            FileUtils.deleteDirectory(file);
                        } catch (IOException e10) {
                            FirebaseCrashlytics.getInstance().recordException(e10);
                        }
                    }
                }
            }
            cursorRawQuery.close();
        }
        // Per-deck settings use keys that end in the set uid; every known deck key is removed and
        // written back with apply.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        editorEdit.remove("settings_deck_flip_question_answer_" + idSet);
        editorEdit.remove("settings_deck_case_insensitive_" + idSet);
        editorEdit.remove("settings_deck_allow_similar_" + idSet);
        editorEdit.remove("settings_deck_language_question_" + idSet);
        editorEdit.remove("settings_deck_language_answer_" + idSet);
        editorEdit.remove("settings_deck_language_question_name_" + idSet);
        editorEdit.remove("settings_deck_language_answer_name_" + idSet);
        editorEdit.remove("settings_deck_language_question_german_" + idSet);
        editorEdit.remove("settings_deck_language_question_english_" + idSet);
        editorEdit.remove("settings_deck_language_question_french_" + idSet);
        editorEdit.remove("settings_deck_language_question_spanish_" + idSet);
        editorEdit.remove("settings_deck_language_question_italian_" + idSet);
        editorEdit.remove("settings_deck_language_answer_german_" + idSet);
        editorEdit.remove("settings_deck_language_answer_english_" + idSet);
        editorEdit.remove("settings_deck_language_answer_french_" + idSet);
        editorEdit.remove("settings_deck_language_answer_spanish_" + idSet);
        editorEdit.remove("settings_deck_language_answer_italian_" + idSet);
        editorEdit.remove("settings_deck_answer_time_limited_" + idSet);
        editorEdit.remove("settings_deck_answer_time_" + idSet);
        editorEdit.apply();
        // The set's own progress as a container of type 2 is removed. The set row goes last, after
        // everything that refers to it.
        deleteProgress(idSet, 2);
        SQLiteDatabase sQLiteDatabase7 = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase7);
        SQLiteStatement sQLiteStatementCompileStatement6 = sQLiteDatabase7.compileStatement("DELETE FROM sets WHERE uid = ? AND transfer = 0");
        sQLiteStatementCompileStatement6.bindString(1, String.valueOf(idSet));
        sQLiteStatementCompileStatement6.executeUpdateDelete();
        sQLiteStatementCompileStatement6.close();
    }

    /**
     * Removes all per-deck and per-folder settings from the preferences.
     */
    public final void clearDeckSettings() {
        // Removes settings of every deck and folder uid at once, using key prefixes instead of a
        // single uid.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        Map<String, ?> all = sharedPreferences.getAll();
        Intrinsics.checkNotNull(all);
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Intrinsics.checkNotNull(key);
            // Prefix matching means a shorter prefix such as settings_deck_language_question_ also
            // covers its longer variants, so the longer checks add no further matches.
            if (key.startsWith("settings_deck_flip_question_answer_") || key.startsWith("settings_deck_case_insensitive_") || key.startsWith("settings_deck_allow_similar_") || key.startsWith("settings_deck_language_question_") || key.startsWith("settings_deck_language_answer_") || key.startsWith("settings_deck_language_question_name_") || key.startsWith("settings_deck_language_answer_name_") || key.startsWith("settings_deck_language_question_german_") || key.startsWith("settings_deck_language_question_english_") || key.startsWith("settings_deck_language_question_french_") || key.startsWith("settings_deck_language_question_spanish_") || key.startsWith("settings_deck_language_question_italian_") || key.startsWith("settings_deck_language_answer_german_") || key.startsWith("settings_deck_language_answer_english_") || key.startsWith("settings_deck_language_answer_french_") || key.startsWith("settings_deck_language_answer_spanish_") || key.startsWith("settings_deck_language_answer_italian_") || key.startsWith("settings_deck_answer_time_limited_") || key.startsWith("settings_deck_answer_time_") || key.startsWith("settings_folder_flip_question_answer_") || key.startsWith("settings_folder_case_insensitive_") || key.startsWith("settings_folder_allow_similar_") || key.startsWith("settings_folder_answer_time_limited_") || key.startsWith("settings_folder_answer_time_")) {
                editorEdit.remove(key);
            }
        }
        // All removals are collected in one editor and applied once after the loop.
        editorEdit.apply();
    }

    // --- Backups ---

    public final java.util.ArrayList<BackupFile> getAllBackups() {
        // Lists every backup record in storage order; no transfer filter applies to this table.
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id, name, uid, disk_space, datetime, is_local, is_cloud, folders, stacks, flashcards FROM backups", null);
        java.util.ArrayList arrayList = new java.util.ArrayList();
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                do {
                    int i10 = cursorRawQuery.getInt(0);
                    String string = cursorRawQuery.getString(1);
                    String string2 = cursorRawQuery.getString(2);
                    int i11 = cursorRawQuery.getInt(3);
                    long j10 = cursorRawQuery.getLong(4);
                    int i12 = cursorRawQuery.getInt(5);
                    int i13 = cursorRawQuery.getInt(6);
                    int i14 = cursorRawQuery.getInt(7);
                    int i15 = cursorRawQuery.getInt(8);
                    int i16 = cursorRawQuery.getInt(9);
                    Intrinsics.checkNotNull(string2);
                    // The argument order differs from the column order: _id, uid, disk_space,
                    // datetime, name, folders, stacks, flashcards, is_local, is_cloud. datetime is
                    // read as a long, and a NULL uid makes the check above throw.
                    arrayList.add(new BackupFile(i10, string2, i11, j10, string, i14, i15, i16, i12, i13));
                } while (cursorRawQuery.moveToNext());
            }
            cursorRawQuery.close();
        }
        return arrayList;
    }

    /**
     * Finds a backup record by its text uid, with the uid passed as a query argument.
     */
    public final BackupFile getBackup(String dbUid) {
        Intrinsics.checkNotNullParameter(dbUid, "db_uid");
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorQuery = sQLiteDatabase.query("backups", new String[]{"_id", "name", "uid", "disk_space", "datetime", "is_local", "is_cloud", "folders", "stacks", "flashcards"}, "uid = ?", new String[]{dbUid}, null, null, null, null);
        BackupFile backupFile = null;
        if (cursorQuery != null) {
            if (cursorQuery.moveToFirst()) {
                // If several rows share the uid, each pass overwrites the result and the last row
                // wins; no match returns null.
                do {
                    int i10 = cursorQuery.getInt(0);
                    String string = cursorQuery.getString(1);
                    String string2 = cursorQuery.getString(2);
                    int i11 = cursorQuery.getInt(3);
                    long j10 = cursorQuery.getLong(4);
                    int i12 = cursorQuery.getInt(5);
                    int i13 = cursorQuery.getInt(6);
                    int i14 = cursorQuery.getInt(7);
                    int i15 = cursorQuery.getInt(8);
                    int i16 = cursorQuery.getInt(9);
                    Intrinsics.checkNotNull(string2);
                    backupFile = new BackupFile(i10, string2, i11, j10, string, i14, i15, i16, i12, i13);
                } while (cursorQuery.moveToNext());
            }
            cursorQuery.close();
        }
        return backupFile;
    }

    /**
     * Stores the flag as "1" or "0" in is_cloud for every row with that uid.
     */
    public final void setBackupCloud(String uid, boolean cloud) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("UPDATE backups SET is_cloud = ? WHERE uid = ?");
        sQLiteStatementCompileStatement.bindString(1, cloud ? "1" : "0");
        sQLiteStatementCompileStatement.bindString(2, uid);
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.clearBindings();
        sQLiteStatementCompileStatement.close();
    }

    /**
     * Removes only the record rows with that uid; no files are touched.
     */
    public final void deleteBackup(String uid) {
        SQLiteDatabase sQLiteDatabase = this.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        SQLiteStatement sQLiteStatementCompileStatement = sQLiteDatabase.compileStatement("DELETE FROM backups WHERE uid = ?");
        sQLiteStatementCompileStatement.bindString(1, uid);
        sQLiteStatementCompileStatement.executeUpdateDelete();
        sQLiteStatementCompileStatement.clearBindings();
        sQLiteStatementCompileStatement.close();
    }

    // --- SQLiteOpenHelper lifecycle ---

    @Override
    public final synchronized void close() {
        // When database is null, neither the handle nor SQLiteOpenHelper is closed. Otherwise the
        // handle is closed first and then the helper.
        SQLiteClosable sQLiteClosable = this.database;
        if (sQLiteClosable != null) {
            Intrinsics.checkNotNull(sQLiteClosable);
            sQLiteClosable.close();
            super.close();
        }
    }

    /**
     * SQLiteOpenHelper calls onCreate when the file has no schema version yet.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Drops any leftover tables and indexes and builds the full schema in one transaction, so
        // either the whole schema is created or none of it.
        db.beginTransaction();
        db.execSQL("DROP TABLE IF EXISTS media");
        db.execSQL("DROP TABLE IF EXISTS questions");
        db.execSQL("DROP TABLE IF EXISTS sets");
        db.execSQL("DROP TABLE IF EXISTS folders");
        db.execSQL("DROP TABLE IF EXISTS mc_answers");
        db.execSQL("DROP TABLE IF EXISTS mc_answers_temp");
        db.execSQL("DROP TABLE IF EXISTS progress_sessions");
        db.execSQL("DROP TABLE IF EXISTS progress_flashcards");
        db.execSQL("DROP TABLE IF EXISTS backups");
        db.execSQL("DROP INDEX IF EXISTS index_folders_name");
        db.execSQL("DROP INDEX IF EXISTS index_stacks_name");
        db.execSQL("DROP INDEX IF EXISTS index_flashcards_question_raw");
        db.execSQL("DROP INDEX IF EXISTS index_flashcards_pos");
        db.execSQL("DROP INDEX IF EXISTS index_flashcards_uid_stack");
        db.execSQL("DROP INDEX IF EXISTS index_idset");
        // These CREATE statements match recreateDatabase's, plus the backups table.
        db.execSQL("CREATE TABLE progress_flashcards(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid_flashcard NUMERIC,uid_container NUMERIC DEFAULT 0,container_type NUMERIC DEFAULT 0,id_session NUMERIC,answer_state NUMERIC DEFAULT 0, date_time NUMERIC,transfer NUMERIC DEFAULT 0)");
        db.execSQL("CREATE TABLE progress_sessions(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid_container NUMERIC DEFAULT 0,container_type NUMERIC DEFAULT 0,total_flashcards NUMERIC DEFAULT 0,open_flashcards NUMERIC DEFAULT 0,correct_answers NUMERIC DEFAULT 0,wrong_answers NUMERIC DEFAULT 0,elapsed_time NUMERIC DEFAULT 0,last_flashcard NUMERIC DEFAULT 0,date_time NUMERIC,transfer NUMERIC DEFAULT 0)");
        db.execSQL("CREATE TABLE media(_id INTEGER PRIMARY KEY AUTOINCREMENT,id_set NUMERIC,uid_flashcard NUMERIC,uid_mc_answer NUMERIC,filename TEXT,mode NUMERIC, pos NUMERIC DEFAULT 0,media_type NUMERIC DEFAULT 0,is_temp NUMERIC,transfer NUMERIC DEFAULT 0)");
        db.execSQL("CREATE TABLE questions(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,id_set NUMERIC,question TEXT,question_raw TEXT COLLATE NOCASE,answer TEXT,answer_type NUMERIC,pos NUMERIC,already_answered NUMERIC,media_question TEXT DEFAULT '',media_answer TEXT DEFAULT '',mark NUMERIC DEFAULT 0,transfer NUMERIC DEFAULT 0)");
        db.execSQL("CREATE TABLE sets(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,id_folder NUMERIC DEFAULT 0,name TEXT,question_count NUMERIC,mark NUMERIC DEFAULT 0,transfer NUMERIC DEFAULT 0)");
        db.execSQL("CREATE TABLE folders(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,id_folder NUMERIC,name TEXT,stack_count NUMERIC,flashcard_count NUMERIC,mark NUMERIC DEFAULT 0,transfer NUMERIC DEFAULT 0)");
        db.execSQL("CREATE TABLE mc_answers(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,uid_flashcard NUMERIC,answer TEXT,is_correct NUMERIC, pos NUMERIC,media TEXT DEFAULT '',transfer NUMERIC DEFAULT 0)");
        db.execSQL("CREATE TABLE mc_answers_temp(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,uid_flashcard NUMERIC,answer TEXT,is_correct NUMERIC, pos NUMERIC,media TEXT DEFAULT '')");
        // backups is created here and in onUpgrade, but never in recreateDatabase.
        db.execSQL("CREATE TABLE backups(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid TEXT,disk_space NUMERIC DEFAULT 0,name TEXT,flashcards NUMERIC,stacks NUMERIC,folders NUMERIC,is_local NUMERIC DEFAULT 0,is_cloud NUMERIC DEFAULT 0,datetime NUMERIC)");
        db.execSQL("CREATE INDEX index_folders_name ON folders(name ASC);");
        db.execSQL("CREATE INDEX index_stacks_name ON sets(name ASC);");
        db.execSQL("CREATE INDEX index_flashcards_question_raw ON questions(question_raw COLLATE NOCASE ASC);");
        db.execSQL("CREATE INDEX index_flashcards_pos ON questions(pos ASC);");
        db.execSQL("CREATE INDEX index_flashcards_uid_stack ON questions(id_set);");
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs after the schema exists: new uids start at 1, so stale keys ending in old uids
        // would otherwise apply to new sets and folders.
        clearDeckSettings();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Only upgrades run steps; a newVersion that is not higher changes nothing.
        if (newVersion > oldVersion) {
            // Steps are cumulative, each running when the old version is below its threshold. A
            // file at 1010 runs only the 1011, 1012, 1014, 1015 and 1016 steps, in that order.
            if (oldVersion < 997) {
                // The first two steps catch SQLiteException, for example from a column that
                // already exists, and report it. A failure skips the rest of that step but not the
                // later ones.
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS media(_id INTEGER PRIMARY KEY AUTOINCREMENT,id_set NUMERIC,uid_flashcard NUMERIC,uid_mc_answer NUMERIC,filename TEXT,mode NUMERIC, is_temp NUMERIC)");
                    db.execSQL("ALTER TABLE questions ADD COLUMN media_question TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE questions ADD COLUMN media_answer TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE mc_answers ADD COLUMN media TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE mc_answers_temp ADD COLUMN media TEXT DEFAULT ''");
                } catch (SQLiteException e10) {
                    FirebaseCrashlytics.getInstance().recordException(e10);
                }
            }
            if (oldVersion < 1008) {
                // Sets a flag in default preferences; other code reads it by this exact name, so
                // the key must stay as it is.
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("UPDATE_V_2_4_5", true).apply();
                try {
                    db.execSQL("CREATE TABLE IF NOT EXISTS folders(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid NUMERIC,id_folder NUMERIC,name TEXT,stack_count NUMERIC,flashcard_count NUMERIC,mark NUMERIC DEFAULT 0)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS progress_flashcards(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid_flashcard NUMERIC,uid_container NUMERIC DEFAULT 0,container_type NUMERIC DEFAULT 0,id_session NUMERIC,answer_state NUMERIC DEFAULT 0, date_time NUMERIC)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS progress_sessions(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid_container NUMERIC DEFAULT 0,container_type NUMERIC DEFAULT 0,total_flashcards NUMERIC DEFAULT 0,open_flashcards NUMERIC DEFAULT 0,correct_answers NUMERIC DEFAULT 0,wrong_answers NUMERIC DEFAULT 0,elapsed_time NUMERIC DEFAULT 0,last_flashcard NUMERIC DEFAULT 0,date_time NUMERIC)");
                    db.execSQL("ALTER TABLE sets ADD COLUMN id_folder NUMERIC DEFAULT 0");
                    db.execSQL("ALTER TABLE sets ADD COLUMN mark NUMERIC DEFAULT 0");
                    db.execSQL("ALTER TABLE questions ADD COLUMN mark NUMERIC DEFAULT 0");
                    db.execSQL("DROP TABLE IF EXISTS stats");
                } catch (SQLiteException e11) {
                    FirebaseCrashlytics.getInstance().recordException(e11);
                }
            }
            // The later steps have no try block, so a failing statement here propagates out of
            // onUpgrade.
            if (oldVersion < 1009) {
                db.execSQL("ALTER TABLE progress_flashcards ADD COLUMN transfer NUMERIC DEFAULT 0");
                db.execSQL("ALTER TABLE progress_sessions ADD COLUMN transfer NUMERIC DEFAULT 0");
                db.execSQL("ALTER TABLE media ADD COLUMN transfer NUMERIC DEFAULT 0");
                db.execSQL("ALTER TABLE questions ADD COLUMN transfer NUMERIC DEFAULT 0");
                db.execSQL("ALTER TABLE sets ADD COLUMN transfer NUMERIC DEFAULT 0");
                db.execSQL("ALTER TABLE folders ADD COLUMN transfer NUMERIC DEFAULT 0");
                db.execSQL("ALTER TABLE mc_answers ADD COLUMN transfer NUMERIC DEFAULT 0");
            }
            // The NOCASE collation on the added question_raw column matches how onCreate declares
            // it.
            if (oldVersion < 1010) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("UPDATE_V_2_4_9", true).apply();
                // Existing rows get NULL in question_raw.
                db.execSQL("ALTER TABLE questions ADD COLUMN question_raw TEXT COLLATE NOCASE");
            }
            if (oldVersion < 1011) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("UPDATE_V_2_7", true).apply();
                // Plain CREATE TABLE without IF NOT EXISTS; this step runs only for versions below
                // 1011.
                db.execSQL("CREATE TABLE backups(_id INTEGER PRIMARY KEY AUTOINCREMENT,uid TEXT,disk_space NUMERIC DEFAULT 0,name TEXT,flashcards NUMERIC,stacks NUMERIC,folders NUMERIC,is_local  NUMERIC DEFAULT 0,is_cloud  NUMERIC DEFAULT 0,datetime NUMERIC)");
            }
            if (oldVersion < 1012) {
                // Existing media rows get pos 0 and media_type 0 from the column defaults.
                db.execSQL("ALTER TABLE media ADD COLUMN pos NUMERIC DEFAULT 0");
                db.execSQL("ALTER TABLE media ADD COLUMN media_type NUMERIC DEFAULT 0");
            }
            if (oldVersion < 1014) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("UPDATE_V_3_1", true).apply();
            }
            if (oldVersion < 1015) {
                // Seeds three preferences in one edit for files upgraded from below 1015.
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("settings_show_duration_of_audio_files", true).putBoolean("settings_editor_use_last_mode", false).putInt("settings_editor_last_mode", 1).apply();
            }
            if (oldVersion < 1016) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("UPDATE_V_3_3", true).apply();
            }
        }
    }
}
