/*
 * Starts a backup save for a CallbackToFutureAdapter: attachCompleter wraps the completer in a
 * BackupResultListener and hands it to execute. execute promotes the worker to the foreground,
 * reads the uid and uri inputs and looks the backup up in the database. It then launches one of
 * two save jobs, depending on whether the backup is local. Each failure path saves the completion
 * flag and reports a failure result with its own code. transform serves as a Transformer hook that
 * publishes a fixed progress of 33.
 */
package app.backup2;

import android.net.Uri;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import kotlin.Pair;
import kotlin.Unit;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync;
import com.lorvinor.lernkartenapp.models.BackupFile;

import kotlinx.coroutines.Dispatchers;

import database.QuizDatabase;

import listener.BackupResultListener;

import mapping.Transformer;


import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

public final class SaveWorkerTask implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result>, Transformer {
    public final BackupWorkerSaveAsync worker;

    public SaveWorkerTask(BackupWorkerSaveAsync backupWorkerSaveAsync) {
        this.worker = backupWorkerSaveAsync;
    }

    @Override // mapping.Transformer
    public final String transform(String str) {
        BackupWorkerSaveAsync backupWorkerSaveAsync = this.worker;
        Intrinsics.checkNotNullParameter(backupWorkerSaveAsync, "this$0");
        Data.Builder builder = new Data.Builder();
        Pair[] pairArr = {new Pair("progress", 33)};
        Pair pair = pairArr[0];
        builder.put((String) pair.getFirst(), pair.getSecond());
        backupWorkerSaveAsync.setProgressAsync(builder.build());
        backupWorkerSaveAsync.updateProgressNotification(33);
        backupWorkerSaveAsync.progress = 33;
        return "flashcards.xml";
    }

    public final Object execute(final BackupResultListener backupResultListener) {
        final BackupWorkerSaveAsync backupWorkerSaveAsync = this.worker;
        Intrinsics.checkNotNullParameter(backupWorkerSaveAsync, "this$0");
        try {
            // Blocks until the foreground request finishes. Any throwable, including interruption
            // or a failed future, is swallowed so the save continues either way.
            backupWorkerSaveAsync.setForegroundAsync(backupWorkerSaveAsync.createForegroundInfo()).get();
        } catch (Throwable unused) {
        }
        Data data = backupWorkerSaveAsync.getInputData();
        final String uid = data.getString("uid");
        final String uriString = data.getString("uri");
        // Both input keys are required. If either is missing, the completion flag is saved,
        // failure code 3012 is reported, and that code is returned instead of Unit.
        if (uid == null || uriString == null) {
            FirebaseCrashlytics.getInstance().log("backup_save_error_parameter_missing");
            backupWorkerSaveAsync.saveCompletionFlag();
            Data.Builder builder = new Data.Builder();
            Pair[] pairArr = {new Pair("result", 3012)};
            Pair pair = pairArr[0];
            builder.put((String) pair.getFirst(), pair.getSecond());
            backupResultListener.onResult(ListenableWorker.Result.failure(builder.build()));
            return 3012;
        }
        // SaveResultCoroutine later reads this field for its success data, so it must be set
        // before a job is launched.
        backupWorkerSaveAsync.uid = uid;
        QuizDatabase database = MainApplication.instance;
        String backupUid = backupWorkerSaveAsync.uid;
        if (backupUid == null) {
            Intrinsics.throwUninitializedPropertyAccessException("uid");
            throw null;
        }
        BackupFile backup = database.getBackup(backupUid);
        final Uri parse = Uri.parse(uriString);
        // The launched job is kept in workJob and receives the listener; this path itself does not
        // call the listener.
        if (backup != null) {
            if (backup.isLocal()) {
                backupWorkerSaveAsync.workJob = BackupWorkerSaveAsync.launch(new CreateBackupToUri(backupWorkerSaveAsync, parse, backup, backupResultListener)::execute);
            } else {
                backupWorkerSaveAsync.workJob = BackupWorkerSaveAsync.launch(new SaveBackupJob(backupWorkerSaveAsync, parse, backup, backupResultListener)::execute);
            }
            return Unit.INSTANCE;
        }
        // A missing backup record yields failure code 3023, with the completion flag saved first
        // as on the other failure path.
        FirebaseCrashlytics.getInstance().log("backup_save_error_cannot_load_backup");
        backupWorkerSaveAsync.saveCompletionFlag();
        Data.Builder builder2 = new Data.Builder();
        Pair[] pairArr2 = {new Pair("result", 3023)};
        Pair pair2 = pairArr2[0];
        builder2.put((String) pair2.getFirst(), pair2.getSecond());
        backupResultListener.onResult(ListenableWorker.Result.failure(builder2.build()));
        return Unit.INSTANCE;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        // Under CallbackToFutureAdapter.Resolver the returned object serves only as the future's
        // debug label; here it is Unit or 3012.
        return execute(new BackupResultListener(completer));
    }
}
