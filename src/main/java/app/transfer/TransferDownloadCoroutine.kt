/*
 * Downloads a transfer for a worker and reports the outcome to a BackupResultListener as a
 * WorkManager Result carrying a numeric "result" code. runTransferDownload prepares the
 * transfer_download folder and requests the transfer with a question allowance. It then hands the
 * response to processDownload on the IO dispatcher and calls finishDownload on the main
 * dispatcher. processDownload leaves the import's root folder name in t.folderName, which
 * finishDownload reads afterwards, so the two must run in that order. Every path, early failure or
 * not, calls t.cleanUp() before the listener hears the result; 6000 counts as success, and 6008
 * and 6009 are the early failures raised here.
 */
package app.transfer

import androidx.work.workDataOf
import androidx.work.ListenableWorker.Result.Success
import okhttp3.ResponseBody
import kotlin.jvm.internal.Ref
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.api.ApiService
import com.lorvinor.lernkartenapp.transfer.TransferWorkerDownloadAsync
import retrofit2.Response
import app.files.FileCopier
import app.files.PathUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.lorvinor.lernkartenapp.api.ApiClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import listener.BackupResultListener
import androidx.work.ListenableWorker.Result.Failure
import java.io.File
import kotlin.math.max

internal suspend fun CoroutineScope.runTransferDownload(
    t: TransferWorkerDownloadAsync,
    r: BackupResultListener,
    token: String,
    syncMigrations: Boolean
) {
    val app: MainApplication = t.applicationContext as MainApplication
    val transferDir = File(PathUtils.join(t.applicationContext.filesDir.absolutePath, File.separator, "transfer_download"))
    // The transfer folder is made (or emptied) first; when it cannot be, clean-up runs and failure
    // 6008 is reported before any network call.
    if (!FileCopier.cleanFolder(transferDir)) {
        t.cleanUp()
        r.onResult(Failure(workDataOf("result" to 6008)))
        return
    }

    val logger = "transfer"

    val currentQuestionCount: Int = MainApplication.instance.countQuestions()
    // Without unlimited access the allowance is 50 minus the stored questions, floored at zero: 42
    // stored gives 8 and 60 stored gives 0. Unlimited access gives -1, which is then sent as the
    // text "unlimited" instead of a number.
    val maxQuestions: Int =
        if (app.hasUnlimitedQuestions()) -1
        else max(50 - currentQuestionCount, 0)

    val maxQuestionsStr: String = if (maxQuestions > -1) maxQuestions.toString() else "unlimited"

    val response: Response<ResponseBody>
    try {
        // Any exception from building the client or making the call is recorded in Crashlytics and
        // reported as failure 6009. A response that arrives is passed on unchecked to the import
        // step.
        response = (ApiClient.create() as ApiService).downloadTransfer(token, maxQuestionsStr)
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        t.cleanUp()
        r.onResult(Failure(workDataOf("result" to 6009)))
        return
    }

    val result: Int = withContext(Dispatchers.IO) {
        // syncMigrations becomes the replace flag both for the import and for the final report.
        processDownload(response, t, syncMigrations, logger)
    }

    withContext(Dispatchers.Main) {
        finishDownload(t, result, syncMigrations, r, logger)
    }
}

/** Imports the downloaded transfer (TransferDownloadTask); the merge mode's root folder name goes to the worker. */
internal fun CoroutineScope.processDownload(response: Response<ResponseBody>, t: TransferWorkerDownloadAsync, replace: Boolean, tag: String): Int {
    val rootFolder = Ref.ObjectRef<String>()
    // The task writes the root folder name into the shared rootFolder holder and returns the
    // result code; the name can stay null, which finishDownload tolerates.
    val result = TransferDownloadTask(response, t, replace, rootFolder, null).invoke(this, null) as Int
    t.folderName = rootFolder.element
    return result
}

/** Completes the work with the import's code, and the new root folder's name on success in merge mode. */
internal fun finishDownload(t: TransferWorkerDownloadAsync, result: Int, replace: Boolean, r: BackupResultListener, tag: String) {
    t.cleanUp()
    // Any code other than 6000 is passed through unchanged as the failure code.
    if (result != 6000) {
        r.onResult(Failure(workDataOf("result" to result)))
    } else if (!replace && t.folderName != null) {
        r.onResult(Success(workDataOf("result" to result, "folder" to t.folderName)))
    } else {
        r.onResult(Success(workDataOf("result" to result)))
    }
}
