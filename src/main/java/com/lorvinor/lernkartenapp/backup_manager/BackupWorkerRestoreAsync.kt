/*
 * Restores a backup as a foreground WorkManager job with a progress notification under id 2000.
 * startWork first posts the foreground notification. It then launches restoreBackup on the IO
 * dispatcher with this worker, the "uri" input and the future's completer, so the restore code can
 * set the result and update progress through this worker's public members. A thrown error fails
 * the future. onStopped sets the shared "workerBackupComplete" flag, cancels the coroutine and
 * removes every notification.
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
import app.backup2.restoreBackup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BackupWorkerRestoreAsync(
    context: Context,
    workerParameters: WorkerParameters
) : ListenableWorker(context, workerParameters) {

    private val notificationManager  = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private var workJob: Job? = null
    @JvmField
    var progress = 0

    override fun onStopped() {

        saveCompletionFlag()

        workJob?.cancel()

        notificationManager.cancelAll()

    }


    /**
     * getFuture runs this block at once; the returned future completes only when the completer,
     * passed as it, is set.
     */
    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { workJob = Job();
        // Must come before the launch, because createForegroundInfo initializes the builder that
        // updateProgressNotification uses.
        setForegroundAsync(createForegroundInfo())
        workJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // A missing uri becomes an empty string rather than null.
                restoreBackup(this@BackupWorkerRestoreAsync, inputData.getString("uri") ?: "", it)
            } catch (e: Throwable) {
                it.setException(e)
            }
        }

    }

    /**
     * The key is the same one that the create and save workers write.
     */
    fun saveCompletionFlag() = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean("workerBackupComplete", true).apply()

    fun createForegroundInfo(): ForegroundInfo {

        val workHelper = WorkManager.getInstance(applicationContext)
        val intent = workHelper.createCancelPendingIntent(id)

        val channel = NotificationChannel(
            applicationContext.getString(R.string.backup_restore_notification_channel_id),
            applicationContext.getString(R.string.backup_restore_notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )

        channel.description =
            applicationContext.getString(R.string.backup_restore_notification_channel_description)

        notificationManager.createNotificationChannel(channel)

        notificationBuilder =
            NotificationCompat.Builder(
                applicationContext,
                applicationContext.getString(R.string.backup_restore_notification_channel_id)
            )

        notificationBuilder.setContentTitle(applicationContext.getString(R.string.backup_restore_notification_title))
        notificationBuilder.setTicker(applicationContext.getString(R.string.backup_restore_notification_title))
        notificationBuilder.setContentText("0 %")
        notificationBuilder.setProgress(100, 0, false)
        notificationBuilder.setSmallIcon(R.drawable.information_outline)
        // Ongoing keeps the user from swiping the notification away while the restore runs.
        notificationBuilder.setOngoing(true)

        notificationBuilder.setOnlyAlertOnce(true)

        notificationBuilder.addAction(
            0,
            applicationContext.getString(R.string.cancel),
            intent
        )

        val notification = notificationBuilder.build()

        // Id 2000 differs from the ids of the create and save workers, so the three notifications
        // do not replace each other.
        return ForegroundInfo(2000, notification, 0)
    }

    fun updateProgressNotification(progress: Int) {

        // Skips updates after a stop, since onStopped has cleared the notifications and a notify
        // would post this one again.
        if(isStopped){
            return
        }

        notificationBuilder.setProgress(100, progress, false)
        notificationBuilder.setContentText("$progress %")

        notificationManager.notify(2000, notificationBuilder.build())

    }

}
