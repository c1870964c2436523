/*
 * Progress callback shared by two workers, chosen by variant: 0 treats the worker as
 * BackupWorkerSaveAsync, any other value as TransferWorkerDownloadAsync. Both turn a byte count
 * into a percentage of $contentLength and halve it, so it fills the first half of the progress
 * scale. The value is published only after it has grown by at least five points since the last
 * report. Publishing sets WorkManager progress data, refreshes the worker's notification and
 * updates the worker's stored baseline.
 */
package app.backup2;

import androidx.lifecycle.WorkDataBuilder;

import app.worker.ProgressWorker;

import base.Pair;
import base.Unit;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync;
import com.lorvinor.lernkartenapp.transfer.TransferWorkerDownloadAsync;

import functions.Function1;

import internal.Lambda;

public final class SaveProgressCallback extends Lambda implements Function1 {
    public final int variant;
    public final long $contentLength;
    public final ProgressWorker this$0;

    public SaveProgressCallback(long j, ProgressWorker progressWorker, int i) {
        super(1);
        this.variant = i;
        this.$contentLength = j;
        this.this$0 = progressWorker;
    }

    @Override // functions.Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0:
                // Both branches unbox the Number to long and delegate to the typed overload, which
                // does the per-variant work.
                invoke(((Number) obj).longValue());
                return unit;
            default:
                invoke(((Number) obj).longValue());
                return unit;
        }
    }

    public final void invoke(long j) {
        int i = this.variant;
        ProgressWorker progressWorker = this.this$0;
        long j2 = this.$contentLength;
        switch (i) {
            case 0:
                // Example: 600 of 1000 bytes gives 60 percent, then 30 after halving. A
                // $contentLength of zero throws ArithmeticException.
                int i2 = (int) ((100 * j) / j2);
                // The cast throws ClassCastException if variant 0 is paired with a worker that is
                // not a BackupWorkerSaveAsync.
                BackupWorkerSaveAsync backupWorkerSaveAsync = (BackupWorkerSaveAsync) progressWorker;
                int i3 = i2 / 2;
                if (i3 >= backupWorkerSaveAsync.progress + 5) {
                    WorkDataBuilder builder = new WorkDataBuilder(2);
                    Pair[] pairArr = {new Pair("progress", Integer.valueOf(i3))};
                    Pair pair = pairArr[0];
                    // This builder takes the value first and the key second, the reverse of the
                    // argument order of Data.Builder.put.
                    builder.put(pair.second, (String) pair.first);
                    backupWorkerSaveAsync.setProgressAsync(builder.build());
                    backupWorkerSaveAsync.updateProgressNotification(i3);
                    backupWorkerSaveAsync.progress = i3;
                    return;
                }
                return;
            default:
                int i4 = (int) ((100 * j) / j2);
                TransferWorkerDownloadAsync transferWorkerDownloadAsync = (TransferWorkerDownloadAsync) progressWorker;
                int i5 = i4 / 2;
                if (i5 >= transferWorkerDownloadAsync.lastProgress + 5) {
                    WorkDataBuilder builder2 = new WorkDataBuilder(2);
                    Pair[] pairArr2 = {new Pair("progress", Integer.valueOf(i5))};
                    Pair pair2 = pairArr2[0];
                    builder2.put(pair2.second, (String) pair2.first);
                    transferWorkerDownloadAsync.setProgressAsync(builder2.build());
                    // Unlike variant 0, the notification goes through a static helper and the
                    // baseline is kept in lastProgress.
                    TransferWorkerDownloadAsync.updateProgress(transferWorkerDownloadAsync, i5);
                    transferWorkerDownloadAsync.lastProgress = i5;
                    return;
                }
                return;
        }
    }
}
