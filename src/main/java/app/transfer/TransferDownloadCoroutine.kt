package app.transfer

import androidx.lifecycle.i0_2
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.api.ApiService
import com.lorvinor.lernkartenapp.transfer.TransferWorkerDownloadAsync
import database.QuizDatabase
import http.ApiResponse
import io.FileUtils
import io.PathUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import results.BackupResultListener
import app.worker.Failure
import java.io.File
import kotlin.math.max

internal suspend fun CoroutineScope.runTransferDownload(
    t: TransferWorkerDownloadAsync,
    r: BackupResultListener,
    token: String,
    syncMigrations: Boolean
) {
    val app: MainApplication = t.s as MainApplication
    val transferDir = File(PathUtils.join(t.s.filesDir.absolutePath, File.separator, "transfer_download"))
    // With no transfer folder there is nothing to import. Clean-up runs and failure 6008 is
    // reported before any network call.
    if (!FileUtils.exists(transferDir)) {
        t.cleanUp()
        val builder = i0_2(2)
        builder.c(6008, "result")
        r.onResult(Failure(builder.b()))
        return
    }

    val db: QuizDatabase = MainApplication.instance
    val logger = "transfer"

    val currentQuestionCount: Int = MainApplication.instance.countQuestions()
    // Without unlimited questions the quota is 50 minus the stored count, not below zero. For
    // example, 42 stored gives 8 and 60 stored gives 0. -1 is sent as "unlimited".
    val maxQuestions: Int =
        if (app.hasUnlimitedQuestions()) -1
        else max(50 - currentQuestionCount, 0)

    val maxQuestionsStr: String = if (maxQuestions > -1) maxQuestions.toString() else "unlimited"

    val response: ApiResponse
    try {
        response = (ApiClient.create() as ApiService).downloadTransfer(token, maxQuestionsStr)
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        t.cleanUp()
        val builder = i0_2(2)
        builder.c(6009, "result")
        r.onResult(Failure(builder.b()))
        return
    }

    // Processing runs on the IO dispatcher, and the listener is then called on the main thread.
    val result: Int = withContext(Dispatchers.IO) {
        processDownload(response, t, syncMigrations, logger)
    }

    withContext(Dispatchers.Main) {
        finishDownload(t, result, syncMigrations, r, logger)
    }
}
