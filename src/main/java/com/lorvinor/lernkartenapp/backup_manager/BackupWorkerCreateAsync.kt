/*
 * Creates a backup as a foreground WorkManager job with a progress notification under id 1000.
 * startWork first posts the foreground notification. It then launches CreateBackupCoroutine on the
 * IO dispatcher with the "uri" input, this worker and the future's completer. The coroutine
 * reaches this worker's private state only through the companion accessors. A thrown error fails
 * the future. onStopped sets the shared "workerBackupComplete" flag, cancels the coroutine and
 * removes every notification of the app.
 */
package com.lorvinor.lernkartenapp.backup_manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.lorvinor.lernkartenapp.R
import kotlinx.coroutines.Job
import app.backup2.CreateBackupCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackupWorkerCreateAsync(
    context: Context,
    workerParameters: WorkerParameters
) : ListenableWorker(context, workerParameters) {

    private val notificationManager  = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Set only in createForegroundInfo; calling updateProgressNotification before that throws
     * because the lateinit is still unset.
     */
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private var workJob: Job? = null
    /**
     * Read and written by the coroutine body through the companion accessors; this class never
     * changes it itself.
     */
    private var progress = 0
    // Matches characters outside the ranges allowed in XML 1.0
    private val invalidCharPattern = "[^\t\r\n -\uD7FF\uE000-\uFFFD\uD800\uDC00-\uDBFF\uDFFF]"

    private fun updateProgressNotification(progress: Int){
        // After a stop, onStopped has already cancelled all notifications, and notifying again
        // would bring the progress notification back.
        if(isStopped){
            return
        }
        notificationBuilder.setProgress(100, progress, false)
        notificationBuilder.setContentText("$progress %")
        // Id 1000 matches the ForegroundInfo, so this updates the foreground notification in
        // place.
        notificationManager.notify(1000, notificationBuilder.build())
    }

    // Maps the progress of one step onto the overall progress, each step taking a third
    private fun calculateIndex(tablesCount: Int, cardId: Int) : Int {
        // Integer division truncates: tablesCount 50 with cardId 2 gives 16 + 33 = 49, and
        // tablesCount 100 with cardId 3 gives 33 + 66 = 99.
        var result = 0
        result += tablesCount / 3
        result += (cardId - 1)*33
        return result


    }


    override fun onStopped() {

        // A stop sets the same preference flag that the body can set through markBackupComplete.
        saveCompletionFlag()

        workJob?.cancel()

        notificationManager.cancelAll()

    }


    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { workJob = Job();
        // Must come before the launch, because createForegroundInfo initializes the builder that
        // the progress updates use.
        setForegroundAsync(createForegroundInfo())
        workJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // The "uri" input may be null and is passed on as it is; the completer goes along
                // so the body can set the future's result.
                CreateBackupCoroutine(inputData.getString("uri"), this@BackupWorkerCreateAsync, it, null).invokeSuspend(Unit)
            } catch (e: Throwable) {
                // Any throwable, including a cancellation raised inside the body, fails the future
                // instead of leaving it pending.
                it.setException(e)
            }
        }

    }


    fun createForegroundInfo(): ForegroundInfo {

        val workHelper = WorkManager.getInstance(applicationContext)
        val intent = workHelper.createCancelPendingIntent(id)

        val channel = NotificationChannel(
            applicationContext.getString(R.string.backup_create_notification_channel_id),
            applicationContext.getString(R.string.backup_create_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )

        channel.description =
            applicationContext.getString(R.string.backup_create_notification_channel_description)

        notificationManager.createNotificationChannel(channel)

        notificationBuilder =
            NotificationCompat.Builder(
                applicationContext,
                applicationContext.getString(R.string.backup_create_notification_channel_id)
            )

        notificationBuilder.setContentTitle(applicationContext.getString(R.string.backup_create_notification_title))
        notificationBuilder.setTicker(applicationContext.getString(R.string.backup_create_notification_title))
        notificationBuilder.setContentText("0 %")
        notificationBuilder.setSmallIcon(R.drawable.information_outline)

        notificationBuilder.setOngoing(true)
        notificationBuilder.setProgress(100, 0, false)
        // Keeps repeated progress updates from sounding or vibrating again.
        notificationBuilder.setOnlyAlertOnce(true)

        // The cancel action fires WorkManager's cancel intent for this work id, which leads to
        // onStopped.
        notificationBuilder.addAction(
            0,
            applicationContext.getString(R.string.cancel),
            intent
        )

        val notification = notificationBuilder.build()

        return ForegroundInfo(1000, notification, 0)

    }


    fun saveCompletionFlag() = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean("workerBackupComplete", true).apply()

    // Accessors for the Java coroutine body that drives this worker.
    companion object {
        @JvmStatic fun markBackupComplete(worker: BackupWorkerCreateAsync) = worker.saveCompletionFlag()
        @JvmStatic fun getInvalidCharPattern(worker: BackupWorkerCreateAsync) = worker.invalidCharPattern
        // percent and step are passed on as tablesCount and cardId.
        @JvmStatic fun calculateIndex(worker: BackupWorkerCreateAsync, percent: Int, step: Int) = worker.calculateIndex(percent, step)
        @JvmStatic fun getProgress(worker: BackupWorkerCreateAsync) = worker.progress
        @JvmStatic fun setProgress(worker: BackupWorkerCreateAsync, progress: Int) { worker.progress = progress }
        @JvmStatic fun updateProgressNotification(worker: BackupWorkerCreateAsync, progress: Int) = worker.updateProgressNotification(progress)
    }
}
