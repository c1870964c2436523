/*
 * Forwards upload progress to the worker, sending a new value only when it is at least 5 points
 * above the last one sent.
 */
package app.transfer;

import androidx.work.Data;

import com.lorvinor.lernkartenapp.transfer.TransferWorkerUploadAsync;

import progress.ProgressCallback;

public final class TransferUploadProgressListener implements ProgressCallback {
    public final TransferWorkerUploadAsync worker;

    public TransferUploadProgressListener(TransferWorkerUploadAsync transferWorker) {
        this.worker = transferWorker;
    }

    /**
     * Nothing happens on finish; the worker sees only the values that pass the step check.
     */
    @Override
    public final void onFinish() {
    }

    @Override
    public final void onProgress(Double value) {
        // The fraction is truncated, so 42.9 becomes 42; with lastProgress at 40, nothing is sent
        // until a value of 45 or more arrives.
        int progress = (int) value.doubleValue();
        TransferWorkerUploadAsync transferWorker = this.worker;
        if (progress >= transferWorker.lastProgress + 5) {
            transferWorker.setProgressAsync(new Data.Builder().putInt("progress", progress).build());
            transferWorker.updateProgress(progress);
            transferWorker.lastProgress = progress;
        }
    }
}
