package app.handlers;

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

/**
 * Brings flashcard media rows and image files into line. It first drops rows without files, then
 * files without rows, then empty image directories.
 */
public final class MediaCleanupJob extends n8.f_2 implements u8.p_2 {
    public MediaCleanupJob(l8.d_2 continuation) {
        super(2, continuation);
    }

    @Override // u8.p_2
    public final Object j(Object obj, Object obj2) {
        e9.v_2 coroutineScope = (e9.v_2) obj;
        l8.d_2 continuation = (l8.d_2) obj2;
        MediaCleanupJob mediaCleanupJob = new MediaCleanupJob(continuation);
        h8.k_2 unit = h8.k_2.a;
        mediaCleanupJob.q(unit);
        return unit;
    }

    @Override // n8.f_2
    public final l8.d_2 o(Object obj, l8.d_2 continuation) {
        return new MediaCleanupJob(continuation);
    }

    @Override // n8.f_2
    public final Object q(Object obj) {
        m8.a_2 coroutineSingletons = m8.a_2.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        QuizDatabase flashcardDatabaseHelper = MainApplication.instance;
        QuizDatabase databaseHelper = MainApplication.instance;
        SQLiteDatabase sQLiteDatabase = databaseHelper.database;
        Intrinsics.checkNotNull(sQLiteDatabase);
        // Only non-temporary rows with transfer = 0 are checked or deleted in this pass.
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
                    // Each flashcard's images live in
                    // filesDir/flashcard_images/images_<set>_<uid>. For example, set 12 and uid 7
                    // give images_12_7.
                    File file = new File(context.getFilesDir().toString() + separator + "flashcard_images" + separator + "images_" + setId + "_" + flashcardUid);
                    if (file.exists()) {
                        File[] fileArrListFiles = file.listFiles();
                        // An empty directory is removed and its row dropped. A null listing falls
                        // through to the single-file check below.
                        if (fileArrListFiles != null && fileArrListFiles.length == 0) {
                            try {
                                // gives the catch below a declared IOException
                                if (false) {
                                    throw (IOException) null;
                                }
                                ia.a_2.c(file);
                            } catch (IOException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            arrayList.add(Integer.valueOf(mediaId));
                        } else if (!new File(context.getFilesDir().toString() + separator + "flashcard_images" + separator + "images_" + setId + "_" + flashcardUid + separator + string).exists()) {
                            arrayList.add(Integer.valueOf(mediaId));
                        }
                    } else {
                        // With no directory, the row's file cannot exist either.
                        arrayList.add(Integer.valueOf(mediaId));
                    }
                } while (cursorRawQuery.moveToNext());
                // Deletion runs only when the cursor had at least one row. It repeats transfer =
                // 0, so only rows of the checked kind are removed.
                if (!arrayList.isEmpty()) {
                    SQLiteDatabase database = databaseHelper.database;
                    Intrinsics.checkNotNull(database);
                    database.delete("media", androidx.activity.h_2.s("_id IN (", TextUtils.join(",", arrayList), ") AND transfer = 0"), null);
                    e9.w_2.k("some flashcard images exist in the database, but not in the filesystem. removing media with the following ids: " + TextUtils.join(",", arrayList));
                }
            }
            cursorRawQuery.close();
        }
        // Second pass: every file under each images_<set>_<uid> directory needs a matching row
        // from the same filter, or it is deleted.
        File imagesDirectory = new File(i2.w_2.e(context.getFilesDir().toString(), File.separator, "flashcard_images"));
        if (imagesDirectory.exists()) {
            File[] fileArrListFiles2 = imagesDirectory.listFiles();
            if (fileArrListFiles2 != null && fileArrListFiles2.length != 0) {
                for (File directory : fileArrListFiles2) {
                    if (directory.isDirectory()) {
                        String name = directory.getName();
                        Intrinsics.checkNotNull(name);
                        String[] parts = (String[]) ((Collection) new c9.h_2("_").a(name)).toArray(new String[0]);
                        // Only names giving exactly three parts are checked. Parts 1 and 2 are
                        // taken as set id and flashcard uid; part 0 is not compared.
                        if (parts.length == 3) {
                            String setIdPart = parts[1];
                            String flashcardUidPart = parts[2];
                            File[] fileArrListFiles3 = directory.listFiles();
                            if (fileArrListFiles3 != null && fileArrListFiles3.length != 0) {
                                for (File imageFile : fileArrListFiles3) {
                                    SQLiteDatabase database = databaseHelper.database;
                                    Intrinsics.checkNotNull(database);
                                    // One query per file. Any file without a matching
                                    // non-temporary row is deleted, including a file whose only
                                    // row is temporary.
                                    Cursor mediaCursor = database.rawQuery("SELECT _id FROM media WHERE is_temp = 0 AND filename = ? AND id_set = ? AND uid_flashcard = ? AND transfer = 0",
                                            new String[]{imageFile.getName(), setIdPart, flashcardUidPart});
                                    if (mediaCursor != null) {
                                        if (!mediaCursor.moveToFirst()) {
                                            e9.w_2.k("the following flashcard image exists in the filesystem, but not in the database. removing " + imageFile.getName());
                                            imageFile.delete();
                                        }
                                        mediaCursor.close();
                                    }
                                }
                            }
                            // The directory is listed again after the deletions above, so one
                            // emptied by this loop is removed in the same run.
                            File[] fileArrListFiles4 = directory.listFiles();
                            if (fileArrListFiles4 != null && fileArrListFiles4.length == 0) {
                                e9.w_2.k("the following flashcards image directory is empty. removing " + directory.getName());
                                try {
                                    // gives the catch below a declared IOException
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    ia.a_2.c(directory);
                                } catch (IOException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }
                    }
                }
            }
        }
        return h8.k_2.a;
    }
}
