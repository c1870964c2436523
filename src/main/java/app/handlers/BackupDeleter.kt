/*
 * Deletes the backup whose uid is the activity's currentUid. It first refuses to touch a cloud
 * backup while offline, showing an info dialog. Otherwise it deletes the backup's local files and
 * either clears the is_local flag or deletes the row. Control then passes to a coroutine on the
 * main dispatcher, chosen by the backup's flags.
 */
package app.handlers

import com.lorvinor.lernkartenapp.MainApplication

import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.BackupActivity
import app.ui.NoticeDialogFragment
import android.util.Log
import app.files.PathUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal object BackupDeleter {
    suspend fun delete(activity: BackupActivity, isConnectedToInternet: Boolean) {
        val database = MainApplication.instance

        // If no row matches the uid, the method returns without doing anything; currentUid must be
        // non-null, or the !! throws.
        val backup = database.getBackup(activity.currentUid!!) ?: return

        // This check runs before any file is touched, so an offline attempt leaves both the local
        // files and the database row unchanged.
        if (backup.isCloud && !isConnectedToInternet) {
            NoticeDialogFragment.newInfoDialog(
                R.string.backup_dialog_no_internet_header,
                R.string.backup_dialog_no_internet_remove_body
            ).show(activity.supportFragmentManager, "DialogErrorRemove")
            return
        }

        if (backup.isLocal) {
            val separatorLocal = File.separator
            val backupFolderLocal = File(PathUtils.join(activity.filesDir.absolutePath, separatorLocal, "backups"))

            // Each backup has four files named after its uid; uid "abc" gives abc.xml,
            // abc_xml.zip, abc.meta and abc_images.zip in filesDir/backups.
            val xmlFileLocal = File(backupFolderLocal.absolutePath + separatorLocal + backup.uid + ".xml")
            val xmlZipFileLocal = File(backupFolderLocal.absolutePath + separatorLocal + backup.uid + "_xml.zip")
            val metaFileLocal = File(backupFolderLocal.absolutePath + separatorLocal + backup.uid + ".meta")
            val imagesZipFileLocal = File(backupFolderLocal.absolutePath + separatorLocal + backup.uid + "_images.zip")

            // Missing files are skipped. The boolean returned by delete() is ignored, so the log
            // line is written even when deletion fails.
            if (xmlZipFileLocal.exists()) {
                xmlZipFileLocal.delete()
                Log.d("BackupDeleter", "${xmlZipFileLocal.absolutePath} removed.")
            }
            if (imagesZipFileLocal.exists()) {
                imagesZipFileLocal.delete()
                Log.d("BackupDeleter", "${imagesZipFileLocal.absolutePath} removed.")
            }
            if (xmlFileLocal.exists()) {
                xmlFileLocal.delete()
                Log.d("BackupDeleter", "${xmlFileLocal.absolutePath} removed.")
            }
            if (metaFileLocal.exists()) {
                metaFileLocal.delete()
                Log.d("BackupDeleter", "${metaFileLocal.absolutePath} removed.")
            }

            if (backup.isCloud) {
                // keep the entry, only mark the backup as no longer stored locally
                val statement = MainApplication.instance.database!!
                    .compileStatement("UPDATE backups SET is_local = ? WHERE uid = ?")
                // The flag is bound as the text "0", not as an integer.
                statement.bindString(1, "0")
                statement.bindString(2, backup.uid)
                statement.executeUpdateDelete()
                statement.clearBindings()
                statement.close()
            } else {
                // Only a backup that is local and not cloud loses its row here, after its files
                // are gone.
                MainApplication.instance.deleteBackup(backup.uid)
            }
        }

        // Cloud backups continue in BackupAuthCoroutine, local-only ones in RemoveBackupCoroutine, both
        // on the main dispatcher.
        if (backup.isCloud) {
            withContext(Dispatchers.Main) { BackupAuthCoroutine(activity, backup, null).invokeSuspend(Unit) }
        } else if (backup.isLocal) {
            withContext(Dispatchers.Main) { RemoveBackupCoroutine(activity, backup, null).invokeSuspend(Unit) }
        }

        // backup is neither stored locally nor in the cloud anymore
        if (!backup.isLocal && !backup.isCloud) {
            MainApplication.instance.deleteBackup(backup.uid)

            withContext(Dispatchers.Main) { RemoveBackupCoroutine(activity, backup, null).invokeSuspend(Unit) }
        }
    }
}
