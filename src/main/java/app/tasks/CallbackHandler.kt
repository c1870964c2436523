/*
 * Runs one of several callbacks, chosen by an integer kind: completing cache loads and worker
 * futures, releasing a channel canceller, marking a connection, cancelling a crop screen,
 * formatting or mapping values, filtering rebuilt exceptions, and turning WorkManager status lists
 * into screen updates. invoke is the entry point. It sends kinds 0, 1 and any kind outside 2 to 10
 * to handleResult, sends kinds 4 to 6 to onWorkInfoChanged, and answers the rest inline. The
 * target is cast to a type fixed by the kind, so a mismatched pair fails with ClassCastException
 * when called. The work-status handlers share state with the activity they drive: its progress
 * fields and a per-feature completion flag in default shared preferences.
 */
package app.tasks

import android.app.Activity
import com.canhub.cropper.CropImageActivity
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.BackupActivity
import com.lorvinor.lernkartenapp.activities.TransferDownloadActivity
import com.lorvinor.lernkartenapp.activities.TransferUploadActivity
import android.content.Intent
import androidx.work.WorkInfo
import app.worker.WorkerFuture
import app.ui.NoticeDialogFragment
import app.util.StringUtils
import app.text.IndexMapper
import app.ranges.MatchRange
import androidx.preference.PreferenceManager
import app.channels.ChannelCanceller
import app.io.ConnectionState
import com.lorvinor.lernkartenapp.api.AccountSession
import com.google.android.material.snackbar.Snackbar
import java.util.concurrent.CancellationException

/**
 * kind and target are vals set at construction, so an instance always performs the same callback
 * on the same target.
 */
class CallbackHandler(val kind: Int, val target: Any?) : (Any?) -> Any? {
    /**
     * Completes a finished task for kinds 0, 1 and 11, where e is null on success; any other kind
     * throws NullPointerException, so only these kinds may be routed here.
     */
    fun handleResult(e: Throwable?) {
        when (kind) {
            0 -> {
                val entry = target as CacheEntry
                // On failure the entry's observable state becomes an ErrorResult; on success the
                // state is left untouched.
                if (e != null) {
                    entry.state.value = ErrorResult(e)
                }
                // The path is removed on both success and failure, so it never stays in
                // activePaths after completion; CacheEntry.lock serializes this with other threads
                // touching that collection.
                synchronized(CacheEntry.lock) {
                    CacheEntry.activePaths.remove(entry.file().absolutePath)
                }
            }
            1 -> {
                val wf = target as WorkerFuture
                if (e == null) {
                    // A normal completion is accepted only if the future is already done;
                    // otherwise require throws IllegalArgumentException.
                    require(wf.future.isDone)
                } else if (e is CancellationException) {
                    // Cancellation is forwarded with mayInterruptIfRunning set to true.
                    wf.future.cancel(true)
                } else {
                    // The wrapped cause is preferred when present, so a wrapper reports its
                    // underlying error; a throwable without a cause is set as is.
                    wf.future.setException(e.cause ?: e)
                }
            }
            // Kind 11 ignores e and only releases the canceller.
            11 -> (target as ChannelCanceller).release()
            else -> {
                throw NullPointerException()
            }
        }
    }

    /**
     * Kind 5 drives TransferDownloadActivity, kind 4 drives BackupActivity, and every other kind
     * drives TransferUploadActivity. A null list does nothing, and the WorkInfo entries are
     * handled in list order, so several entries may update the same views.
     */
    fun onWorkInfoChanged(workInfoList: List<WorkInfo>?) {
        // work state codes: 1 and 2 in progress, 3 and 4 finished, 6 cancelled
        when (kind) {
            5 -> {
                if (workInfoList != null) {
                    for (workInfo in workInfoList) {
                        // An absent result key reads as 999, which falls into the generic error
                        // branch below.
                        val result = workInfo.outputData.getInt("result", 999)
                        // ordinal + 1 shifts WorkInfo.State so ENQUEUED is 1 and CANCELLED is 6;
                        // BLOCKED becomes 5, matches no branch and is ignored.
                        val state = workInfo.state.ordinal + 1
                        if (state == 1) {
                            val activity = target as TransferDownloadActivity
                            // Enqueued work already shows the running UI, with a 0 % label before
                            // any progress arrives.
                            activity.showRunningState()
                            activity.progressBar.setText(
                                activity.getString(R.string.transfer_download_notification_title) + " 0 %"
                            )
                        } else if (state == 2) {
                            val activity = target as TransferDownloadActivity
                            activity.showRunningState()
                            activity.currentProgress = workInfo.progress.getInt("progress", 0)
                            // The label and bar are redrawn only when the reported percent differs
                            // from the last one drawn, which pendingCount holds; reports of 40,
                            // 40, 55 redraw twice. A missing progress key reads as 0.
                            if (activity.currentProgress != activity.pendingCount) {
                                activity.progressBar.setText(
                                    "${activity.getString(R.string.transfer_download_notification_title)} ${activity.currentProgress} %"
                                )
                                activity.progressBar.setProgress(activity.currentProgress)
                                activity.pendingCount = activity.currentProgress
                            }
                        } else if (state == 6) {
                            val activity = target as TransferDownloadActivity
                            // A cancelled run clears the completion flag, so a later terminal
                            // status does not reach the result handling below.
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("workerTransferDownloadComplete", false).apply()
                            activity.cancelDownload()
                        } else if (state == 3 || state == 4) {
                            val activity = target as TransferDownloadActivity
                            // Terminal states act only while workerTransferDownloadComplete is
                            // true. The flag is cleared first, so a repeated delivery of the same
                            // finished WorkInfo finds it false and shows nothing twice.
                            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("workerTransferDownloadComplete", false)) {
                                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("workerTransferDownloadComplete", false).apply()
                                activity.cancelDownload()
                                // Result 6000 closes the screen with RESULT_OK, adding the folder
                                // extra only when the worker output carries one.
                                if (result == 6000) {
                                    val folder = workInfo.outputData.getString("folder")
                                    if (folder != null) {
                                        activity.setResult(Activity.RESULT_OK, Intent().putExtra("folder", folder))
                                    } else {
                                        activity.setResult(Activity.RESULT_OK)
                                    }
                                    activity.finish()
                                } else if (result == 6006) {
                                    var message = activity.getString(R.string.upgrade_fc_limit_reached_body)
                                    val mainApp = activity.application as MainApplication
                                    // When the application holds a pendingKey, the price variant
                                    // of the body is used with "(price)" replaced by that value;
                                    // otherwise the plain body is used.
                                    val price = mainApp.pendingKey
                                    if (price != null) {
                                        message = StringUtils.replace(
                                            activity.getString(R.string.upgrade_fc_limit_reached_price_body),
                                            "(price)",
                                            price
                                        )
                                    }
                                    NoticeDialogFragment.createUpgradeDialog(
                                        R.string.upgrade_title,
                                        R.string.upgrade_get_pro,
                                        R.string.upgrade_cancel,
                                        message
                                    ).show(activity.supportFragmentManager, "DialogUpgradeFromTransfer")
                                } else if (result == 6022) {
                                    // Result 6022 gets a fixed message that does not include the
                                    // code.
                                    NoticeDialogFragment.newInfoDialog(
                                        R.string.transfer_dialog_download_error_header,
                                        R.string.transfer_dialog_download_error_unknown_code_body
                                    ).show(activity.supportFragmentManager, "DialogErrorDownload")
                                } else {
                                    // Any other code, including the 999 default, replaces
                                    // {ERROR_CODE} in the error body; result 6010 shows the body
                                    // with 6010 in place of the token.
                                    val message = StringUtils.replace(
                                        activity.getString(R.string.transfer_dialog_download_error_body),
                                        "{ERROR_CODE}",
                                        result.toString()
                                    )
                                    NoticeDialogFragment.newMessageDialog(
                                        R.string.transfer_dialog_download_error_header,
                                        message
                                    ).show(activity.supportFragmentManager, "DialogErrorDownload")
                                }
                            }
                        }
                    }
                }
            }
            4 -> {
                if (workInfoList != null) {
                    for (workInfo in workInfoList) {
                        val tags = workInfo.tags
                        val output = workInfo.outputData
                        val state = workInfo.state.ordinal + 1
                        val progressData = workInfo.progress
                        if (state == 1) {
                            val activity = target as BackupActivity
                            activity.showProgress()
                            // The task code follows the tags, with worker_restore checked before
                            // worker_save: restore sets 102, save sets 103 and anything else sets
                            // 101. The matching title then heads the 0 % label.
                            val resId = if (tags.contains("worker_restore")) {
                                activity.currentTask = 102
                                R.string.backup_restore_notification_title
                            } else if (tags.contains("worker_save")) {
                                activity.currentTask = 103
                                R.string.backup_save_notification_title
                            } else {
                                activity.currentTask = 101
                                R.string.backup_create_notification_title
                            }
                            activity.progressBar.setText("${activity.getString(resId)} 0 %")
                        } else if (state == 2) {
                            val activity = target as BackupActivity
                            activity.showProgress()
                            activity.progress = progressData.getInt("progress", 0)
                            // As with downloads, progressValue holds the last drawn percent and
                            // suppresses redraws of an unchanged value. The tag check is repeated
                            // so that currentTask is set even when the enqueued status was never
                            // delivered.
                            if (activity.progress != activity.progressValue) {
                                val resId = if (tags.contains("worker_restore")) {
                                    activity.currentTask = 102
                                    R.string.backup_restore_notification_title
                                } else if (tags.contains("worker_save")) {
                                    activity.currentTask = 103
                                    R.string.backup_save_notification_title
                                } else {
                                    activity.currentTask = 101
                                    R.string.backup_create_notification_title
                                }
                                activity.progressBar.setText("${activity.getString(resId)} ${activity.progress} %")
                                activity.progressBar.setProgress(activity.progress)
                                activity.progressValue = activity.progress
                            }
                        } else if (state == 6) {
                            val activity = target as BackupActivity
                            // Cancellation clears workerBackupComplete and resets the backup UI
                            // without showing a dialog.
                            PreferenceManager.getDefaultSharedPreferences(activity)
                                .edit()
                                .putBoolean("workerBackupComplete", false)
                                .apply()
                            activity.resetBackupUi()
                        } else if (state == 3 || state == 4) {
                            val activity = target as BackupActivity
                            // The same once-only guard as for downloads, keyed on
                            // workerBackupComplete.
                            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("workerBackupComplete", false)) {
                                PreferenceManager.getDefaultSharedPreferences(activity)
                                    .edit()
                                    .putBoolean("workerBackupComplete", false)
                                    .apply()
                                activity.resetBackupUi()
                                // An absent result reads as 999 and reaches the error branch of
                                // whichever tag matches.
                                val result = output.getInt("result", 999)
                                // Tags are tested in the order restore, save, create; a finished
                                // entry carrying none of them only resets the UI.
                                if (tags.contains("worker_restore")) {
                                    if (result == 2000) {
                                        activity.setResult(Activity.RESULT_OK)
                                        activity.finish()
                                    } else {
                                        val message = StringUtils.replace(
                                            activity.getString(R.string.backup_dialog_restore_error_body),
                                            "{ERROR_CODE}",
                                            result.toString()
                                        )
                                        NoticeDialogFragment.newMessageDialog(
                                            R.string.backup_dialog_restore_error_header,
                                            message
                                        ).show(activity.supportFragmentManager, "DialogErrorRestore")
                                    }
                                } else if (tags.contains("worker_save")) {
                                    if (result == 3000) {
                                        // The uid from the output is stored on the activity before
                                        // the confirm dialog opens; a missing key leaves
                                        // currentUid null.
                                        activity.currentUid = output.getString("uid")
                                        NoticeDialogFragment.newConfirmDialog(
                                            R.string.backup_dialog_remove_after_save_header,
                                            R.string.backup_dialog_remove_after_save_body,
                                            R.string.yes,
                                            R.string.no
                                        ).show(activity.supportFragmentManager, "DialogRemoveAfterSave")
                                    } else if (result == 3005) {
                                        // Result 3005 clears the stored session, when load returns
                                        // one, before the info dialog is shown.
                                        AccountSession.load(activity.applicationContext)?.clear()
                                        NoticeDialogFragment.newInfoDialog(
                                            R.string.backup_dialog_unauthenticated_header,
                                            R.string.backup_dialog_unauthenticated_body
                                        ).show(activity.supportFragmentManager, "DialogErrorSave")
                                    } else {
                                        val message = StringUtils.replace(
                                            activity.getString(R.string.backup_dialog_save_error_body),
                                            "{ERROR_CODE}",
                                            result.toString()
                                        )
                                        NoticeDialogFragment.newMessageDialog(
                                            R.string.backup_dialog_save_error_header,
                                            message
                                        ).show(activity.supportFragmentManager, "DialogErrorSave")
                                    }
                                } else if (tags.contains("worker_create")) {
                                    if (result == 1000) {
                                        // Duration -1 is Snackbar.LENGTH_SHORT; coordinatorLayout
                                        // must be non-null here, or the !! throws.
                                        Snackbar.make(
                                            activity.coordinatorLayout!!,
                                            activity.getString(R.string.backup_created),
                                            -1
                                        ).show()
                                    } else if (result == 1002) {
                                        NoticeDialogFragment.newInfoDialog(
                                            R.string.backup_no_content_header,
                                            R.string.backup_no_content_body
                                        ).show(activity.supportFragmentManager, "DialogErrorCreate")
                                    } else {
                                        val message = StringUtils.replace(
                                            activity.getString(R.string.backup_dialog_create_error_body),
                                            "{ERROR_CODE}",
                                            result.toString()
                                        )
                                        NoticeDialogFragment.newMessageDialog(
                                            R.string.backup_dialog_create_error_header,
                                            message
                                        ).show(activity.supportFragmentManager, "DialogErrorCreate")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Reached through invoke by kind 6, and by any other kind that calls this method
                // directly. It mirrors the download branch, with reserved holding the last drawn
                // percent.
                if (workInfoList != null) {
                    for (workInfo in workInfoList) {
                        val result = workInfo.outputData.getInt("result", 999)
                        val state = workInfo.state.ordinal + 1
                        if (state == 1) {
                            val activity = target as TransferUploadActivity
                            activity.showRunningState()
                            activity.progressBar.setText(
                                activity.getString(R.string.transfer_upload_notification_title) + " 0 %"
                            )
                        } else if (state == 2) {
                            val activity = target as TransferUploadActivity
                            activity.showRunningState()
                            activity.currentProgress = workInfo.progress.getInt("progress", 0)
                            if (activity.currentProgress != activity.reserved) {
                                activity.progressBar.setText(
                                    "${activity.getString(R.string.transfer_upload_notification_title)} ${activity.currentProgress} %"
                                )
                                activity.progressBar.setProgress(activity.currentProgress)
                                activity.reserved = activity.currentProgress
                            }
                        } else if (state == 6) {
                            val activity = target as TransferUploadActivity
                            // Cancellation clears workerTransferUploadComplete, so no result
                            // dialog follows for this run.
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("workerTransferUploadComplete", false).apply()
                            activity.cancelUpload()
                        } else if (state == 3 || state == 4) {
                            val activity = target as TransferUploadActivity
                            // The flag guards against handling the same finished upload twice, as
                            // for downloads.
                            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("workerTransferUploadComplete", false)) {
                                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("workerTransferUploadComplete", false).apply()
                                activity.cancelUpload()
                                // Only result 5000 counts as success. The upload code is refreshed
                                // and a LENGTH_LONG (0) snackbar is shown; every other result, 999
                                // included, shows the error dialog with the code filled in.
                                if (result == 5000) {
                                    activity.updateUploadCode()
                                    Snackbar.make(
                                        activity.coordinatorLayout!!,
                                        activity.getString(R.string.transfer_complete),
                                        0
                                    ).show()
                                } else {
                                    val message = StringUtils.replace(
                                        activity.getString(R.string.transfer_dialog_upload_error_body),
                                        "{ERROR_CODE}",
                                        result.toString()
                                    )
                                    NoticeDialogFragment.newMessageDialog(
                                        R.string.transfer_dialog_upload_error_header,
                                        message
                                    ).show(activity.supportFragmentManager, "DialogErrorUpload")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Side-effect branches return Unit, while kinds 7 to 10 return a value. The unchecked casts
     * assume the caller pairs each kind with the matching argument type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? = when (kind) {
        0, 1 -> {
            // o is null for a successful completion and the failure otherwise.
            handleResult(o as Throwable?)
            Unit
        }
        2 -> {
            (target as ConnectionState).isConnected = true
            Unit
        }
        3 -> {
            // Kind 3 ignores its argument and closes the crop screen with RESULT_CANCELED.
            val currentActivity = target as CropImageActivity
            currentActivity.setResult(Activity.RESULT_CANCELED)
            currentActivity.finish()
            Unit
        }
        4, 5, 6 -> {
            onWorkInfoChanged(o as List<WorkInfo>?)
            Unit
        }
        // Returns the placeholder when the element is the target itself, so a collection listing
        // itself does not recurse; a null element prints "null" through Kotlin's nullable
        // toString.
        7 -> if (o === target) "(this Collection)" else o.toString()
        // Any Number is truncated to Int first, so 3L becomes 3 and 2.9 becomes 2, before it is
        // passed to IndexMapper.map.
        8 -> (target as IndexMapper).map((o as Number).toInt())
        // Returns whatever StringUtils.findRange gives for the target text and the range.
        9 -> StringUtils.findRange(target as CharSequence, o as MatchRange)
        10 -> {
            val t = o as Throwable
            try {
                // The target function rebuilds the throwable, and the copy is kept only if its
                // message equals the original's message or the original's toString. For
                // IOException("x"), a copy with message "x" or "java.io.IOException: x" is
                // accepted; any other message yields null.
                val e = (target as (Throwable) -> Any?)(t) as Throwable
                if (t.message == e.message || e.message == t.toString()) e else null
            } catch (e2: Throwable) {
                null
            }
        }
        else -> {
            // Kinds outside 0 to 10 go to handleResult, where only kind 11 is handled.
            handleResult(o as Throwable?)
            Unit
        }
    }
}
