package app.transfer;

import androidx.lifecycle.i0_2;

import com.lorvinor.lernkartenapp.transfer.TransferWorkerUploadAsync;

import h8.f_2;

import progress.ProgressCallback;

/**
 * Forwards upload progress to the worker in steps of at least 5 points.
 */
public final class TransferUploadProgressListener implements ProgressCallback {
    public final TransferWorkerUploadAsync worker;

    public TransferUploadProgressListener(TransferWorkerUploadAsync transferWorker) {
        this.worker = transferWorker;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onProgress(Double value) {
        // Fractional progress is truncated, so 37.9 becomes 37. A report happens only when
        // progress is at least 5 above lastProgress.
        int progress = (int) value.doubleValue();
        TransferWorkerUploadAsync transferWorker = this.worker;
        if (progress >= transferWorker.lastProgress + 5) {
            f_2[] pairs = new f_2[1];
            Integer boxedProgress = progress;
            pairs[0] = new f_2("progress", boxedProgress);
            i0_2 dataBuilder = new i0_2(2);
            f_2 pair = pairs[0];
            dataBuilder.c(pair.t, (String) pair.s);
            transferWorker.g(dataBuilder.b());
            transferWorker.updateProgress(progress);
            transferWorker.lastProgress = progress;
        }
    }
}
