package app.worker

import androidx.work.ForegroundInfo
import androidx.work.impl.utils.futures.SettableFuture

/** A worker's foreground-info future, as runWorker reads it: the settable future underneath. */
class JobListenableFuture(val underlying: SettableFuture<ForegroundInfo>)
