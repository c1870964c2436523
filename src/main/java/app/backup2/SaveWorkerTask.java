package app.backup2;

import android.net.Uri;

import androidx.lifecycle.WorkDataBuilder;

import app.worker.Data;
import app.worker.Failure;

import base.Pair;
import base.Unit;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync;
import com.lorvinor.lernkartenapp.models.BackupFile;

import coroutines.CoroutineDispatchers;

import database.QuizDatabase;

import futures.BackupResultListener;
import futures.Task;

import mapping.Transformer;


import com.google.firebase.crashlytics.FirebaseCrashlytics;

import runtime.CoroutineLauncher;
import kotlin.jvm.internal.Intrinsics;

/**
 * Starts a backup save from the worker's input data. Parameter and lookup failures are reported
 * straight to the listener. transform marks a fixed stage at 33 percent.
 */
public final class SaveWorkerTask implements Task, Transformer {
    public final BackupWorkerSaveAsync worker;

    public SaveWorkerTask(BackupWorkerSaveAsync backupWorkerSaveAsync) {
        this.worker = backupWorkerSaveAsync;
    }

    @Override // mapping.Transformer
    public final String transform(String str) {
        BackupWorkerSaveAsync backupWorkerSaveAsync = this.worker;
        Intrinsics.checkNotNullParameter(backupWorkerSaveAsync, "this$0");
        WorkDataBuilder builder = new WorkDataBuilder(2);
        Pair[] pairArr = {new Pair("progress", 33)};
        Pair pair = pairArr[0];
        builder.put(pair.second, (String) pair.first);
        backupWorkerSaveAsync.setProgressAsync(builder.build());
        backupWorkerSaveAsync.updateProgressNotification(33);
        backupWorkerSaveAsync.progress = 33;
        return "flashcards.xml";
    }

    @Override // futures.Task
    public final Object execute(final BackupResultListener backupResultListener) {
        final BackupWorkerSaveAsync backupWorkerSaveAsync = this.worker;
        Intrinsics.checkNotNullParameter(backupWorkerSaveAsync, "this$0");
        try {
            // Moving to the foreground is attempted and any failure is swallowed, so the save
            // continues either way.
            backupWorkerSaveAsync.setForegroundAsync(backupWorkerSaveAsync.createForegroundInfo()).get();
        } catch (Throwable unused) {
        }
        Data data = backupWorkerSaveAsync.workerParams.mInputData;
        final String uid = data.getString("uid");
        final String uriString = data.getString("uri");
        // Both the uid and uri inputs are required. If either is missing, the work ends as Failure
        // with result 3012 and nothing is launched.
        if (uid == null || uriString == null) {
            FirebaseCrashlytics.getInstance().recordException("backup_save_error_parameter_missing");
            // The completion flag is saved before the listener hears the failure.
            backupWorkerSaveAsync.saveCompletionFlag();
            WorkDataBuilder builder = new WorkDataBuilder(2);
            Pair[] pairArr = {new Pair("result", 3012)};
            Pair pair = pairArr[0];
            builder.put(pair.second, (String) pair.first);
            backupResultListener.onResult(new Failure(builder.build()));
            return 3012;
        }
        // Stored on the worker, because the success result reads the uid back from there.
        backupWorkerSaveAsync.uid = uid;
        QuizDatabase databaseHelper = MainApplication.instance;
        QuizDatabase database = MainApplication.instance;
        String backupUid = backupWorkerSaveAsync.uid;
        if (backupUid == null) {
            Intrinsics.throwUninitializedPropertyAccessException("uid");
            throw null;
        }
        BackupFile backup = database.getBackup(backupUid);
        final Uri parse = Uri.parse(uriString);
        if (backup != null) {
            // Local backups and other backups run in different coroutines. Both use the background
            // dispatcher, and the job is kept on the worker.
            if (backup.isLocal()) {
                backupWorkerSaveAsync.workJob = CoroutineLauncher.launch(Intrinsics.createScope(CoroutineDispatchers.background), null, new SaveWorkerRunOnceCreateBackupToUriSaveWorkerSaveAsyncDoWork(backupWorkerSaveAsync, parse, backup, backupResultListener, null), 3);
            } else {
                backupWorkerSaveAsync.workJob = CoroutineLauncher.launch(Intrinsics.createScope(CoroutineDispatchers.background), null, new SaveWorkerRunOnce0SaveWorkerSaveAsyncDoWork(backupWorkerSaveAsync, parse, backup, backupResultListener, null), 3);
            }
            // The launched coroutine delivers the result later, so nothing is reported here.
            return Unit.INSTANCE;
        }
        // A uid with no stored backup ends as Failure with result 3023.
        FirebaseCrashlytics.getInstance().recordException("backup_save_error_cannot_load_backup");
        backupWorkerSaveAsync.saveCompletionFlag();
        WorkDataBuilder builder2 = new WorkDataBuilder(2);
        Pair[] pairArr2 = {new Pair("result", 3023)};
        Pair pair2 = pairArr2[0];
        builder2.put(pair2.second, (String) pair2.first);
        return backupResultListener.onResult(new Failure(builder2.build()));
    }
}
