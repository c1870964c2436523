package listener

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker

/** Completes a worker's future with the result its task reports. */
class BackupResultListener(private val completer: CallbackToFutureAdapter.Completer<ListenableWorker.Result>) {
    fun onResult(result: ListenableWorker.Result) {
        completer.set(result)
    }
}
