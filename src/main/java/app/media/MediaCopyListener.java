package app.media;

import androidx.work.Data;

import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerCreateAsync;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Progress of the media step of a backup (the first third): called once per zipped file, it
 * publishes the progress after a rise of at least 5 points.
 */
public final class MediaCopyListener implements Function1<Object, Object> {
    public final Ref.IntRef counter;
    public final BackupWorkerCreateAsync worker;
    public final Ref.IntRef total;
    public final int kind;

    public MediaCopyListener(Ref.IntRef counter, BackupWorkerCreateAsync worker, Ref.IntRef total, int kind) {
        this.counter = counter;
        this.worker = worker;
        this.total = total;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object file) {
        int progress = BackupWorkerCreateAsync.calculateIndex(worker, ++counter.element * 100 / total.element, 1);
        if (progress >= BackupWorkerCreateAsync.getProgress(worker) + 5) {
            worker.setProgressAsync(new Data.Builder().putInt("progress", progress).build());
            BackupWorkerCreateAsync.updateProgressNotification(worker, progress);
            BackupWorkerCreateAsync.setProgress(worker, progress);
        }
        return file;
    }
}
