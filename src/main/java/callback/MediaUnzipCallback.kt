package callback

import androidx.work.workDataOf
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerRestoreAsync
import counter.MediaCounter
import java.io.File

/**
 * Progress of the restore's media step (33..66): called once per unzipped file, it publishes after
 * a rise of at least 5 points.
 */
class MediaUnzipCallback(
    private val counter: MediaCounter,
    private val total: Int,
    private val worker: BackupWorkerRestoreAsync
) : (File) -> Any? {
    override fun invoke(file: File): Any? {
        counter.count++
        if (total > 0) {
            val progress = 33 + counter.count * 100 / total / 3
            if (progress >= worker.progress + 5) {
                worker.setProgressAsync(workDataOf("progress" to progress))
                worker.updateProgressNotification(progress)
                worker.progress = progress
            }
        }
        return file
    }
}
