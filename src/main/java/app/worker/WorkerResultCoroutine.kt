/*
 * Runs doWork and completes mFuture with its result or any thrown exception.
 */
package app.worker

import androidx.work.CoroutineWorker

suspend fun CoroutineWorker.runWorkerResult() {
    try {
        val result = doWork()
        mFuture.set(result)
    } catch (throwable: Throwable) {
        mFuture.setException(throwable)
    }
}
