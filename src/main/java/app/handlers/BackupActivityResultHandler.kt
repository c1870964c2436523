/*
 * Turns the result of a launched activity into a backup job. When the result is RESULT_OK and
 * carries a URI, it shows the activity's progress view, logs a "start" analytics event, and
 * enqueues a one-time WorkManager job that creates, restores or saves a backup at that URI. All
 * three operations are enqueued under the same unique work name with REPLACE, so starting one
 * replaces any pending or running job of the others. Only save also passes the current uid and may
 * require a network.
 */
package app.handlers

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.BackupActivity
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerCreateAsync
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerRestoreAsync
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync

/**
 * kind is fixed at construction, so each instance handles exactly one operation; any value other
 * than 0 or 1, such as 2 or -1, is treated as save.
 */
class BackupActivityResultHandler(
    val activity: BackupActivity,
    val kind: Int
) : ActivityResultCallback<ActivityResult>
{
    /***********************************************************************************************
     * dispatch the result by kind: 0 = create, 1 = restore, otherwise save
     **********************************************************************************************/
    override fun onActivityResult(result: ActivityResult)
    {
        when (kind)
        {
            0    -> onBackupCreateResult(result)
            1    -> onBackupRestoreResult(result)
            else -> onBackupSaveResult(result)
        }
    }


    /***********************************************************************************************
     * save
     **********************************************************************************************/
    fun onBackupSaveResult(result: ActivityResult)
    {
        // The activity supplies the progress view, application, current uid and cloud flag for the
        // job.
        val t = activity

        //  no success
        if (result.resultCode != Activity.RESULT_OK)
            // A cancelled or failed result returns before any UI change, so the progress view
            // stays hidden.
            return

        //  no data
        val data = result.data
        // Both the intent and its URI are required, because data.data.toString() on a null URI
        // would send the text "null" to the worker.
        if (data == null || data.data == null)
            return

        // The progress view is shown before the job is queued; nothing in this class hides it
        // again.
        t.showProgress()
        t.progressBar.setText(t.getString(R.string.backup_save_notification_title))

        (t.application as MainApplication).firebaseAnalytics.logEvent(
            "backup_save",
            Bundle().apply { putString("result", "start") }
        )

        //  worker input
        val workInput = Data.Builder()
            .putString("uri", data.data.toString())
            .putString("uid", t.currentUid)
            .build()

        //  worker
        val work = OneTimeWorkRequestBuilder<BackupWorkerSaveAsync>()
            .addTag("worker_save")
            .setInputData(workInput)
        // For a cloud backup, WorkManager holds the job until a connected network exists;
        // otherwise no constraint is set and it may run offline.
        if (t.currentIsCloud)
            work.setConstraints(
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            )

        //  enqueue
        WorkManager.getInstance(t).enqueueUniqueWork(
            "work_backup_create_restore_save",
            ExistingWorkPolicy.REPLACE,
            work.build()
        )
    }

    /***********************************************************************************************
     * create
     **********************************************************************************************/
    fun onBackupCreateResult(result: ActivityResult)
    {
        // Unlike save, the worker input holds only the URI, with no uid and no network constraint.
        val t = activity

        //  no success
        if (result.resultCode != Activity.RESULT_OK)
            return

        //  no data
        val data = result.data
        // Same guard as save: without a URI no job is queued and no progress is shown.
        if (data == null || data.data == null)
            return

        t.showProgress()
        t.progressBar.setText(t.getString(R.string.backup_create_notification_title))

        (t.application as MainApplication).firebaseAnalytics.logEvent(
            "backup_create",
            Bundle().apply { putString("result", "start") }
        )

        //  worker input
        val workInput = Data.Builder()
            .putString("uri", data.data.toString())
            .build()

        //  worker
        val work = OneTimeWorkRequestBuilder<BackupWorkerCreateAsync>()
            .addTag("worker_create")
            .setInputData(workInput)
            .build()

        //  enqueue
        WorkManager.getInstance(t).enqueueUniqueWork(
            "work_backup_create_restore_save",
            ExistingWorkPolicy.REPLACE,
            work
        )
    }

    /***********************************************************************************************
     * restore
     **********************************************************************************************/
    fun onBackupRestoreResult(result: ActivityResult)
    {
        // Same flow as create; it differs only in the worker class, tag, title string and
        // analytics event name.
        val t = activity

        //  no success
        if (result.resultCode != Activity.RESULT_OK)
            return

        //  no data
        val data = result.data
        if (data == null || data.data == null)
            return

        t.showProgress()
        // The job is queued under the shared unique name with REPLACE, so a restore started during
        // a create or save replaces that job.
        t.progressBar.setText(t.getString(R.string.backup_restore_notification_title))

        (t.application as MainApplication).firebaseAnalytics.logEvent(
            "backup_restore",
            Bundle().apply { putString("result", "start") }
        )

        //  worker input
        val workInput = Data.Builder()
            .putString("uri", data.data.toString())
            .build()

        //  worker
        val work = OneTimeWorkRequestBuilder<BackupWorkerRestoreAsync>()
            .addTag("worker_restore")
            .setInputData(workInput)
            .build()

        //  enqueue
        WorkManager.getInstance(t).enqueueUniqueWork(
            "work_backup_create_restore_save",
            ExistingWorkPolicy.REPLACE,
            work
        )
    }
}
