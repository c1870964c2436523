package com.lorvinor.lernkartenapp.transfer

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.lorvinor.lernkartenapp.R
import kotlinx.coroutines.Job
import androidx.preference.PreferenceManager
import androidx.work.workDataOf
import app.transfer.runTransferDownload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.BackupResultListener

class TransferWorkerDownloadAsync(context: Context, parameters: WorkerParameters) :
    ListenableWorker(context, parameters) {

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private var job: Job? = null
    @JvmField
    var lastProgress = 0

    /** The root folder a merge created, returned to the main screen. */
    @JvmField
    var folderName: String? = null

    /**
     * onStopped() records the download as complete before it cancels the job and clears
     * notifications. A stop from the system or from the cancel action therefore still sets the
     * flag. cancelAll() removes every notification this app has posted, not only id 6000.
     */
    override fun onStopped() {
        markDownloadComplete()
        job?.cancel()
        notificationManager.cancelAll()
    }

    /**
     * Starts the download work.
     * @return A [ListenableFuture] that represents the returned result
     */
    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture {
            setForegroundAsync(createForegroundInfo())
            val completer = BackupResultListener(it)
            // The screen's input: the transfer code and whether to replace all flashcards.
            job = CoroutineScope(Dispatchers.IO).launch {
                runTransferDownload(
                    this@TransferWorkerDownloadAsync,
                    completer,
                    inputData.getString("code") ?: "",
                    inputData.getBoolean("replace", false)
                )
            }
            "transfer download"
        }
    }

    /**
     * Build a foreground information object for the ui
     * @return Foreground information holding the progress notification
     */
    fun createForegroundInfo(): ForegroundInfo {

        // Cancel button intent
        val intent =
            WorkManager.getInstance(applicationContext)
                .createCancelPendingIntent(id)

        val channelId = applicationContext.getString(R.string.transfer_download_notification_channel_id)

        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(
            channelId,
            applicationContext.getString(R.string.transfer_download_notification_channel_name),
            importance,
        )

        channel.description = applicationContext.getString(R.string.transfer_download_notification_channel_description)

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        notificationManager.createNotificationChannel(channel)

        // The builder is kept so updateProgress() can change it. setOnlyAlertOnce means repeated
        // progress updates do not alert again.
        notificationBuilder =
            NotificationCompat.Builder(
                applicationContext, applicationContext.getString(R.string.transfer_download_notification_channel_id),
            )
                .setContentTitle(applicationContext.getString(R.string.transfer_download_notification_title))
                .setTicker(applicationContext.getString(R.string.transfer_download_notification_title))
                .setContentText("0 %")
                .setSmallIcon(R.drawable.information_outline)
                .setOngoing(true)
                .setProgress(100, 0, false)
                .setOnlyAlertOnce(true)
                .addAction(
                    android.R.drawable.ic_delete,
                    applicationContext.getString(R.string.cancel),
                    intent,
                )

        // Returns a new ForegroundInfo object
        return ForegroundInfo(6000, notificationBuilder.build(), 0)
    }

    /** Sets the completion flag the screen reads before acting on a finished state. */
    fun cleanUp() = markDownloadComplete()

    /**
     * Stores in the preferences that the download worker has finished
     */
    fun markDownloadComplete() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // This file only ever sets the flag to true. The upload worker uses its own key.
        preferences.edit().putBoolean("workerTransferDownloadComplete", true).apply()
    }

    /**
     * createForegroundInfo() must run first, because notificationBuilder is lateinit and would
     * throw UninitializedPropertyAccessException here. The isStopped check keeps a late update
     * from re-posting a notification that onStopped() already cleared.
     */
    private fun updateProgress(progress: Int) {
        if (isStopped) {
            return
        }
        notificationBuilder.setProgress(100, progress, false)
        notificationBuilder.setContentText("$progress %")
        val notification = notificationBuilder.build()
        // This id must equal the one passed to ForegroundInfo (6000), so each update replaces the
        // foreground notification instead of adding a second one.
        val id: Int = 6000
        notificationManager.notify(id, notification)
    }

    companion object {
        @JvmStatic
        fun updateProgress(worker: TransferWorkerDownloadAsync, progress: Int) = worker.updateProgress(progress)

        /**
         * Maps the bytes read of the download (of contentLength) onto 0..50 and publishes it in
         * steps of at least 5 points.
         */
        @JvmStatic
        fun downloadProgress(worker: TransferWorkerDownloadAsync, contentLength: Long): (Any?) -> Any? = { read ->
            val progress = if (contentLength > 0) ((read as Number).toLong() * 100 / contentLength / 2).toInt() else 0
            if (progress >= worker.lastProgress + 5) {
                worker.setProgressAsync(workDataOf("progress" to progress))
                worker.updateProgress(progress)
                worker.lastProgress = progress
            }
            Unit
        }
    }
}
