package app.worker

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

/** A worker's result future, completed when its coroutine ends (CallbackHandler kind 1). */
class WorkerFuture {
    @JvmField val future: SettableFuture<ListenableWorker.Result> = SettableFuture.create()
}
