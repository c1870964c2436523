/*
 * Saves a backup as a foreground WorkManager job with a progress notification under id 3000.
 * Unlike the create and restore workers, startWork hands all resolution of the future to
 * SaveWorkerTask. That task receives this worker and reaches its state through the public fields
 * and methods. The companion's launch runs a body on the IO dispatcher and returns its Job.
 * onStopped sets the shared completion flag, cancels any Job stored in workJob and removes all
 * notifications.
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
import app.backup2.SaveWorkerTask
import com.google.common.util.concurrent.ListenableFuture
import com.lorvinor.lernkartenapp.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackupWorkerSaveAsync(
    context: Context,
    workerParameters: WorkerParameters
) : ListenableWorker(context, workerParameters) {

    private lateinit var notificationBuilder: NotificationCompat.Builder
    private val notificationManager  = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private var backupPath: String? = null
    // The uid of the backup being saved (the success result reports it back).
    @JvmField
    var uid: String? = null

    @JvmField
    var workJob: Job? = null

    @JvmField
    var progress = 0

    override fun onStopped() {

        saveCompletionFlag()

        workJob?.cancel()

        notificationManager.cancelAll()

    }

    /**
     * SaveWorkerTask acts as the resolver, so it gets the completer and decides when and how the
     * future completes.
     */
    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture(SaveWorkerTask(this))

    /**
     * Must run before updateProgressNotification, since this is the only place the lateinit
     * builder is set.
     */
    fun createForegroundInfo(): ForegroundInfo {

        val workHelper = WorkManager.getInstance(applicationContext)
        val intent = workHelper.createCancelPendingIntent(id)

        val channel = NotificationChannel(
            applicationContext.getString(R.string.backup_save_notification_channel_id),
            applicationContext.getString(R.string.backup_save_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )

        channel.description =
            applicationContext.getString(R.string.backup_save_notification_channel_description)

        notificationManager.createNotificationChannel(channel)

        notificationBuilder =
            NotificationCompat.Builder(
                applicationContext,
                applicationContext.getString(R.string.backup_save_notification_channel_id)
            )

        notificationBuilder.setContentTitle(applicationContext.getString(R.string.backup_save_notification_title))
        notificationBuilder.setTicker(applicationContext.getString(R.string.backup_save_notification_title))
        notificationBuilder.setContentText("0 %")
        notificationBuilder.setSmallIcon(R.drawable.information_outline)
        notificationBuilder.setOngoing(true)
        notificationBuilder.setProgress(100, 0, false)
        // Repeated progress notifications then update silently instead of alerting each time.
        notificationBuilder.setOnlyAlertOnce(true)

        notificationBuilder.addAction(
            0,
            applicationContext.getString(R.string.cancel),
            intent
        )

        val notification = notificationBuilder.build()

        return ForegroundInfo(3000, notification, 0)
    }


    fun saveCompletionFlag() = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean("workerBackupComplete", true).apply()

    fun updateProgressNotification(progress: Int) {

        // After a stop, onStopped has cleared the notifications; notifying again would bring this
        // one back.
        if(isStopped){
            return
        }

        notificationBuilder.setProgress(100, progress, false)
        notificationBuilder.setContentText("$progress %")
        // Same id 3000 as the foreground info, so the existing notification is replaced in place.
        notificationManager.notify(3000, notificationBuilder.build())

    }



    companion object {
        /** Runs a save task's body in the background; the job is kept so that onStopped can cancel it. */
        @JvmStatic
        fun launch(block: suspend () -> Unit): Job = CoroutineScope(Dispatchers.IO).launch { block() }
    }
}
