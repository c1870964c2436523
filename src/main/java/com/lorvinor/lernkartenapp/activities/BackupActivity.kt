/*
 * A screen for creating, restoring, saving and deleting backups, whose button clicks, activity
 * results and list-row actions go to helper objects that receive this activity plus a numeric
 * mode. The activity holds the state those helpers share: the selected row's uid, whether that
 * backup is a cloud one, and the running task with its progress. All four are written to the
 * instance-state bundle and read back in onCreate. Backup work runs as WorkManager unique work,
 * whose status LiveData is observed for the activity's lifetime and which resetBackupUi cancels.
 * Confirmation dialogs report back through onDialogPositiveClick, keyed by fragment tag.
 */
package com.lorvinor.lernkartenapp.activities

import com.lorvinor.lernkartenapp.MainApplication

import androidx.work.WorkManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.handlers.BackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.adapter.BackupAdapterListener
import app.editor.adapter.BackupListAdapter
import app.handlers.BackupActivityResultHandler
import app.handlers.BackupClickListener
import app.handlers.BackupDeleter
import app.handlers.backupListLoader
import app.handlers.BaseToolbarActivity
import app.handlers.FunctionObserver
import app.tasks.CallbackHandler
import app.ui.NoticeDialogFragment
import app.ui.NoticeDialogListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.TextProgressBar
import dialogs.DialogFactory
import kotlinx.coroutines.launch
import androidx.preference.PreferenceManager
import java.io.File
import java.util.Calendar

class BackupActivity : BaseToolbarActivity(), NoticeDialogListener, BackupAdapterListener {
    @JvmField var coordinatorLayout: CoordinatorLayout? = null
    lateinit var progressBar: TextProgressBar
    lateinit var mRecyclerView: RecyclerView
    private lateinit var buttonBackupRestore: Button
    private lateinit var buttonBackupCreate: Button
    private lateinit var buttonBackupCancel: Button

    // Backup notice
    lateinit var backupNotice: LinearLayout
    lateinit var backupNoticeHeader: TextView
    lateinit var backupNoticeBody: TextView

    lateinit var resultDefaultLauncher: ActivityResultLauncher<Intent>
    private lateinit var resultRestoreBackup: ActivityResultLauncher<Intent>
    private lateinit var resultSaveBackup: ActivityResultLauncher<Intent>

    /**
     * Backing field for the adapter property below, which reads and writes only this field.
     */
    @JvmField var presenter: BackupListAdapter? = null
    var progressValue = 0

    /**
     * Percentage shown on the bar, rendered in onResume as the task title followed by the number
     * and " %".
     */
    var currentProgress = 0
    /**
     * DEFAULT_TASK (100) means no task is shown. onResume maps 102 to the restore title, 103 to
     * the save title, and any other non-default value to the create title.
     */
    var currentTask = DEFAULT_TASK
    /**
     * Uid of the row whose save or remove dialog was opened last. It must be set before
     * "DialogSave" is confirmed, because that branch dereferences it with !!.
     */
    var currentUid: String? = null
    /**
     * Copied from the chosen backup only after the network check passes, just before the save
     * picker opens.
     */
    var currentIsCloud = false
    /**
     * Another name for currentProgress; the annotation gives its Java setter the name
     * setShownProgress.
     */
    @set:JvmName("setShownProgress")
    var progress: Int
        get() = currentProgress
        set(value) { currentProgress = value }
    var adapter: BackupListAdapter?
        get() = presenter
        set(value) { presenter = value }

    companion object {
        const val DEFAULT_POSITION = 0
        const val DEFAULT_TASK = 100

        /**
         * Builds the name backup_YYMMDDhhmmss-style from local time, as backup_ plus year, month
         * and day, an underscore, then hour, minute and second, and .zip. Month gets one added
         * because Calendar.MONTH counts from zero. The year is taken mod 100 and is not
         * zero-padded, unlike the other fields.
         */
        @JvmStatic
        fun createBackupFileName(): String {
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR] % 100
            val month = String.format("%02d", calendar[Calendar.MONTH] + 1)
            val day = String.format("%02d", calendar[Calendar.DAY_OF_MONTH])

            return "backup_" + year + month + day + "_" + String.format("%02d", calendar[Calendar.HOUR_OF_DAY]) +
                String.format("%02d", calendar[Calendar.MINUTE]) + String.format("%02d", calendar[Calendar.SECOND]) + ".zip"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this, 2))

        // Result launchers must be registered before the activity reaches STARTED, which is why
        // all three are registered here ahead of any UI setup. The three share one handler class
        // and are told apart by the modes 0, 1 and 2.
        resultDefaultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), BackupActivityResultHandler(this, 0)
        )

        resultRestoreBackup = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), BackupActivityResultHandler(this, 1)
        )

        resultSaveBackup = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), BackupActivityResultHandler(this, 2)
        )

        setContentView(R.layout.activity_backup)

        coordinatorLayout = findViewById(R.id.coordinator_layout_backup)

        // Restored before the bar is looked up, so the bar starts at the saved value.
        if (savedInstanceState != null) {
            currentProgress = savedInstanceState.getInt("currentProgress", DEFAULT_POSITION)
            currentTask = savedInstanceState.getInt("currentTask", DEFAULT_TASK)
        }

        progressBar = findViewById(R.id.progressBarBackup)
        progressBar.progress = currentProgress
        // Hidden at first; onResume shows the bar again whenever currentTask holds a task.
        progressBar.visibility = View.GONE

        buttonBackupCreate = findViewById(R.id.button_backup_create)
        buttonBackupRestore = findViewById(R.id.button_backup_restore)
        buttonBackupCancel = findViewById(R.id.button_backup_cancel)

        // One listener class for all four clickable views; modes 0 to 3 belong to create, restore,
        // cancel and the notice.
        buttonBackupCreate.setOnClickListener(BackupClickListener(this, 0))
        buttonBackupRestore.setOnClickListener(BackupClickListener(this, 1))
        buttonBackupCancel.setOnClickListener(BackupClickListener(this, 2))

        backupNotice = findViewById(R.id.backup_notice)
        val container = findViewById<LinearLayout>(R.id.parent)
        backupNoticeHeader = findViewById(R.id.backup_notice_header)
        backupNoticeBody = findViewById(R.id.backup_notice_body)
        backupNotice.setOnClickListener(BackupClickListener(this, 3))

        mRecyclerView = findViewById(R.id.recycler_view_backups)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        if (savedInstanceState != null) {
            currentUid = savedInstanceState.getString("currentUid", null)
            currentIsCloud = savedInstanceState.getBoolean("currentIsCloud", false)
        }

        // The backups folder in internal storage is created if missing, before the list loader is
        // launched; the result of mkdir() is not checked.
        val backupFolder = File(filesDir.toString() + File.separator + "backups")

        if (!(backupFolder.exists() && backupFolder.isDirectory)) {
            backupFolder.mkdir()
        }

        // Uses a new scope that is not bound to this activity's lifecycle, so the load is not
        // cancelled when the activity is destroyed.
        CoroutineScope(Dispatchers.IO).launch { backupListLoader(this@BackupActivity) }

        setupToolbar(getString(R.string.backup_header), null)

        // The name must match the one cancelled in resetBackupUi. observe(this, …) delivers
        // updates only while the activity is at least STARTED and detaches on destroy.
        val operationStatus =
            WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData("work_backup_create_restore_save")
        val cb = CallbackHandler(4, this)
        val gb = FunctionObserver(0, cb)
        operationStatus.observe(this, gb)
    }

    override fun onDialogPositiveClick(dialog: NoticeDialogFragment) {
        // A dialog without a tag is ignored, and so is any tag not listed below, such as
        // "DialogErrorSave".
        when (dialog.tag ?: return) {
            "DialogSave" -> {
                val database = MainApplication.instance
                // Throws if no row was chosen since recreation; returns quietly if the uid no
                // longer maps to a backup.
                val file = database.getBackup(currentUid!!) ?: return

                if (file.isCloud) {
                    val connectivityManager =
                        getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    // Internet is assumed when the active network has a cellular, Wi-Fi or
                    // Ethernet transport. With no active network the capabilities are null, and
                    // the check yields false.
                    val hasInternet = connectivityManager.getNetworkCapabilities(connectivityManager
                        .activeNetwork)?.run {
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    } ?: false

                    // For a cloud backup with no such transport, an info dialog is shown and the
                    // save picker never opens.
                    if (!hasInternet) {
                        NoticeDialogFragment.newInfoDialog(
                            R.string.backup_dialog_no_internet_header,
                            R.string.backup_dialog_no_internet_save_body
                        ).show(supportFragmentManager, "DialogErrorSave")
                        return
                    }
                }

                currentIsCloud = file.isCloud
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "application/zip"
                // Suggests a fresh timestamped name; the user can still change it in the system
                // picker.
                intent.putExtra(Intent.EXTRA_TITLE, createBackupFileName())
                resultSaveBackup.launch(
                    intent,
                    null
                )
            }
            "DialogRestoreWarning" -> {
                // The restore branch performs no network check and opens a picker limited to zip
                // content.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "application/zip"
                resultRestoreBackup.launch(
                    intent,
                    null
                )
            }
            "DialogRemove",
            "DialogRemoveAfterSave" -> {
                checkNetworkStatus()
            }
        }
    }

     /**
      * Uses the same transport test as the save branch, but the deletion runs either way, with the
      * result passed on to BackupDeleter on an IO coroutine.
      */
     fun checkNetworkStatus() {
         val connectivityManager =
             getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
         val hasInternet = connectivityManager.getNetworkCapabilities(connectivityManager
             .activeNetwork)?.run {
                 hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                 hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                 hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
         } ?: false

         CoroutineScope(Dispatchers.IO).launch { BackupDeleter.delete(this@BackupActivity, hasInternet) }
     }

    override fun onDialogNeutralClick(dialog: NoticeDialogFragment) { }

    override fun onDialogNegativeClick(dialog: NoticeDialogFragment?) { }

    override fun onDialogCancelled(dialog: NoticeDialogFragment?) { }

    override fun onDialogDismissed(dialog: NoticeDialogFragment) { }

    override fun onResume() {
        super.onResume()

        // Clears the "workerBackupComplete" flag every time the screen comes to the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("workerBackupComplete", false).apply()

        if (currentTask != DEFAULT_TASK) {
            progressBar.visibility = View.VISIBLE

            val taskName = when (currentTask) {
                102 -> R.string.backup_restore_notification_title
                103 -> R.string.backup_save_notification_title
                else -> R.string.backup_create_notification_title
            }

            // Example: with currentTask 102 and currentProgress 40, the bar reads the restore
            // title followed by " 40 %".
            progressBar.setText(getString(taskName) + " " + currentProgress + " %")
            progressBar.progress = currentProgress
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /** A row's save button: confirm, then the picker (onDialogPositiveClick "DialogSave"). */
    override fun onSave(uid: String) {
        currentUid = uid
        NoticeDialogFragment.newConfirmDialog(R.string.backup_dialog_save_header, R.string.backup_dialog_save_body,
            R.string.yes, R.string.no).show(supportFragmentManager, "DialogSave")
    }

    /** A row's remove button: confirm, then BackupDeleter (onDialogPositiveClick "DialogRemove"). */
    override fun onRemove(uid: String) {
        currentUid = uid
        NoticeDialogFragment.newConfirmDialog(R.string.backup_dialog_remove_header, R.string.backup_dialog_remove_body,
            R.string.yes, R.string.no).show(supportFragmentManager, "DialogRemove")
    }

    /**
     * Switches the buttons to the running state, where only cancel is visible; resetBackupUi
     * switches them back.
     */
    fun showProgress() {
        progressBar.visibility = View.VISIBLE
        buttonBackupCreate.visibility = View.GONE
        buttonBackupRestore.visibility = View.GONE
        buttonBackupCancel.visibility = View.VISIBLE
    }

    fun resetBackupUi() {
        val workManager = WorkManager.getInstance(this)
        // Cancels the unique work, then prunes finished work records from WorkManager's store.
        // Resetting currentTask makes the next onResume hide the bar.
        workManager.cancelUniqueWork("work_backup_create_restore_save")
        workManager.pruneWork()
        progressBar.visibility = View.GONE
        buttonBackupCancel.visibility = View.GONE
        buttonBackupCreate.visibility = View.VISIBLE
        buttonBackupRestore.visibility = View.VISIBLE
        currentTask = DEFAULT_TASK
    }

    /**
     * Stores the four fields read back in onCreate: progress and task right after setContentView,
     * and uid and cloud flag after the list is set up.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putString("currentUid", currentUid)
        savedInstanceState.putBoolean("currentIsCloud", currentIsCloud)
        savedInstanceState.putInt("currentProgress", currentProgress)
        savedInstanceState.putInt("currentTask", currentTask)
        super.onSaveInstanceState(savedInstanceState)
    }
}
