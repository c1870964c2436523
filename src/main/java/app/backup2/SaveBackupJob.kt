/*
 * Runs the download and save on Dispatchers.IO, then delivers the returned status code to
 * SaveResultCoroutine and its listener on the main dispatcher.
 */
package app.backup2

import android.net.Uri
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync
import com.lorvinor.lernkartenapp.models.BackupFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.BackupResultListener

class SaveBackupJob(
    private val worker: BackupWorkerSaveAsync,
    private val uri: Uri,
    private val backupFile: BackupFile,
    private val callback: BackupResultListener
) {

    suspend fun execute() {
        // Waits for the whole download and save to finish before switching to Main.
        val resultCode = withContext(Dispatchers.IO) {
            DownloadBackupToUri(uri, worker, backupFile).execute()
        }
        withContext(Dispatchers.Main) {
            SaveResultCoroutine(worker, resultCode, callback, null).invokeSuspend(Unit)
        }
    }

}
