/*
 * Brings the media table and the flashcard image files back in line, in two passes over the
 * database in MainApplication.instance. The first pass reads each media row with is_temp = 0 and
 * transfer = 0 and gathers the ids of rows whose image folder is missing, whose folder is empty
 * (the folder is deleted too), or whose file is missing, then deletes those rows in one statement.
 * The second pass walks the folders under flashcard_images and deletes each image that has no
 * matching media row, then deletes any folder left empty. The database must be open, or
 * checkNotNull throws.
 */
package app.handlers;

import kotlin.text.Regex;
import org.apache.commons.io.FileUtils;

import android.util.Log;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import database.QuizDatabase;
import com.lorvinor.lernkartenapp.MainApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public final class MediaCleanupJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public MediaCleanupJob(Continuation continuation) {
        super(2, continuation);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        MediaCleanupJob mediaCleanupJob = new MediaCleanupJob(continuation);
        Unit unit = Unit.INSTANCE;
        mediaCleanupJob.invokeSuspend(unit);
        return unit;
    }

    @Override // SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new MediaCleanupJob(continuation);
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        QuizDatabase databaseHelper = MainApplication.instance;
        SQLiteDatabase sQLiteDatabase = databaseHelper.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT _id,filename, id_set, uid_flashcard FROM media WHERE is_temp = 0 AND transfer = 0", null);
        ArrayList arrayList = new ArrayList();
        Context context = databaseHelper.context;
        if (cursorRawQuery != null) {
            if (cursorRawQuery.moveToFirst()) {
                do {
                    int mediaId = cursorRawQuery.getInt(0);
                    String string = cursorRawQuery.getString(1);
                    int setId = cursorRawQuery.getInt(2);
                    int flashcardUid = cursorRawQuery.getInt(3);
                    String separator = File.separator;
                    // For setId 12 and flashcardUid 7 this is
                    // <filesDir>/flashcard_images/images_12_7.
                    File file = new File(context.getFilesDir().toString() + separator + "flashcard_images" + separator + "images_" + setId + "_" + flashcardUid);
                    if (file.exists()) {
                        File[] fileArrListFiles = file.listFiles();
                        // If listFiles returns null, the folder is treated as non-empty and the
                        // check falls to the single file in the else branch.
                        if (fileArrListFiles != null && fileArrListFiles.length == 0) {
                            try {
                                // gives the catch below a declared IOException
                                if (false) {
                                    throw (IOException) null;
                                }
                                FileUtils.deleteDirectory(file);
                            } catch (IOException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            // The id is gathered even when deleting the folder fails; the
                            // IOException is only recorded in Crashlytics.
                            arrayList.add(Integer.valueOf(mediaId));
                        } else if (!new File(context.getFilesDir().toString() + separator + "flashcard_images" + separator + "images_" + setId + "_" + flashcardUid + separator + string).exists()) {
                            arrayList.add(Integer.valueOf(mediaId));
                        }
                    } else {
                        arrayList.add(Integer.valueOf(mediaId));
                    }
                } while (cursorRawQuery.moveToNext());
                if (!arrayList.isEmpty()) {
                    SQLiteDatabase database = databaseHelper.database;
                    Intrinsics.checkNotNull(database);
                    // The ids are integers joined by commas, so ids 3 and 8 give "_id IN (3,8) AND
                    // transfer = 0".
                    database.delete("media", "_id IN (" + TextUtils.join(",", arrayList) + ") AND transfer = 0", null);
                    Log.d("MediaCleanupJob", "some flashcard images exist in the database, but not in the filesystem. removing media with the following ids: " + TextUtils.join(",", arrayList));
                }
            }
            // Closed whether or not any rows were read; with no rows, nothing is deleted in the
            // first pass.
            cursorRawQuery.close();
        }
        File imagesDirectory = new File(context.getFilesDir().toString() + File.separator + "flashcard_images");
        if (imagesDirectory.exists()) {
            File[] fileArrListFiles2 = imagesDirectory.listFiles();
            if (fileArrListFiles2 != null && fileArrListFiles2.length != 0) {
                for (File directory : fileArrListFiles2) {
                    if (directory.isDirectory()) {
                        String name = directory.getName();
                        Intrinsics.checkNotNull(name);
                        // "images_12_7" splits into ["images", "12", "7"]; names with any other
                        // number of parts are skipped, and the first part is never checked.
                        String[] parts = (String[]) ((Collection) new Regex("_").split(name, 0)).toArray(new String[0]);
                        if (parts.length == 3) {
                            String setIdPart = parts[1];
                            String flashcardUidPart = parts[2];
                            File[] fileArrListFiles3 = directory.listFiles();
                            if (fileArrListFiles3 != null && fileArrListFiles3.length != 0) {
                                for (File imageFile : fileArrListFiles3) {
                                    SQLiteDatabase database = databaseHelper.database;
                                    Intrinsics.checkNotNull(database);
                                    // A file counts as known only if a non-temporary, non-transfer
                                    // row matches its name, set id and flashcard uid taken from
                                    // the folder name.
                                    Cursor mediaCursor = database.rawQuery("SELECT _id FROM media WHERE is_temp = 0 AND filename = ? AND id_set = ? AND uid_flashcard = ? AND transfer = 0",
                                            new String[]{imageFile.getName(), setIdPart, flashcardUidPart});
                                    if (mediaCursor != null) {
                                        if (!mediaCursor.moveToFirst()) {
                                            Log.d("MediaCleanupJob", "the following flashcard image exists in the filesystem, but not in the database. removing " + imageFile.getName());
                                            imageFile.delete();
                                        }
                                        mediaCursor.close();
                                    }
                                }
                            }
                            // Listed again after the deletions above, so a folder emptied in this
                            // pass is removed in this pass too.
                            File[] fileArrListFiles4 = directory.listFiles();
                            if (fileArrListFiles4 != null && fileArrListFiles4.length == 0) {
                                Log.d("MediaCleanupJob", "the following flashcards image directory is empty. removing " + directory.getName());
                                try {
                                    // gives the catch below a declared IOException
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    FileUtils.deleteDirectory(directory);
                                } catch (IOException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
