package app.worker

import androidx.work.CoroutineWorker

/**
 * Always throws IllegalStateException; set is never reached.
 */
suspend fun runWorker(
    workSpec: JobListenableFuture,
    coroutineWorker: CoroutineWorker
) {
    // Foreground info is not implemented, so the future is never completed
    workSpec.underlying.set(throw IllegalStateException("Not implemented"))
}
