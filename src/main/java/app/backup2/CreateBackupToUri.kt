/*
 * Packs locally held backup data into one zip archive written to a content URI, reporting progress
 * through the worker as it goes. execute derives every path from the app's files directory and the
 * worker's uid. buildBackup stages flashcards.xml, meta.xml and an optional media.zip in a temp
 * folder, then zips that folder into the URI's output stream. The resulting status code is handed
 * to SaveResultCoroutine on the main dispatcher. Every failure step logs to Crashlytics and
 * returns its own 30xx code, and 3000 means success.
 */
package app.backup2

import android.net.Uri
import android.util.Xml
import androidx.work.workDataOf
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync
import com.lorvinor.lernkartenapp.models.BackupFile
import app.files.FileCopier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.BackupResultListener
import org.xmlpull.v1.XmlSerializer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.zip.ZipUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.StringWriter

/**
 * Holds the worker whose progress field and notification are shared with every progress step, plus
 * the target URI and the listener that receives the result.
 */
class CreateBackupToUri(
    private val worker: BackupWorkerSaveAsync,
    private val uri: Uri,
    private val backupFile: BackupFile,
    private val callback: BackupResultListener
) {

    /**
     * The file work runs on whatever dispatcher calls execute, and only the delivery of the result
     * code moves to Main.
     */
    suspend fun execute() {
        val s = File.separator
        val backupsFolder =
            File(worker.applicationContext.filesDir.absolutePath + s + "backups")
        val tempFolderSaveRestoreBackup =
            File(backupsFolder.absolutePath + s + "create_restore_backup")

        // The source files sit directly in backups and are named by the worker's uid. The staged
        // files below sit in the temp folder, whose whole contents become the archive.
        val fileZipXML = File(backupsFolder.absolutePath + s + worker.uid + "_xml.zip")
        val fileZipImages = File(backupsFolder.absolutePath + s + worker.uid + "_images.zip")
        val fileXML = File(backupsFolder.absolutePath + s + worker.uid + ".xml")
        // These names are fixed, so every archive has the same inner layout whatever the uid.
        val fileXMLMediaDir = File(tempFolderSaveRestoreBackup.absolutePath + s + "media.zip")
        val fileXMLFlashCardDB =
            File(tempFolderSaveRestoreBackup.absolutePath + s + "flashcards.xml")
        val fileXMLMetaDB = File(tempFolderSaveRestoreBackup.absolutePath + s + "meta.xml")

        val resultCode = buildBackup(tempFolderSaveRestoreBackup, fileZipXML, fileZipImages, fileXML, fileXMLMediaDir, fileXMLFlashCardDB, fileXMLMetaDB)
        withContext(Dispatchers.Main) {
            SaveResultCoroutine(worker, resultCode, callback, null).invokeSuspend(Unit)
        }
    }

    private fun buildBackup(
        tempFolderSaveRestoreBackup: File,
        fileZipXML: File,
        fileZipImages: File,
        fileXML: File,
        fileXMLMediaDir: File,
        fileXMLFlashCardDB: File,
        fileXMLMetaDB: File,

    ): Int {
        //create temp folder
        val tempDirExists = FileCopier.createDirectory(tempFolderSaveRestoreBackup)
        // Nothing can be staged without the temp folder, so the method stops before touching any
        // source file.
        if (!tempDirExists) {
            FirebaseCrashlytics.getInstance()
                .log("backup_save_error_cannot_create_temp_folder")
            return 3022
        }

        //unzip zipped xml
        val sizeXML: Int
        // A zipped XML is preferred. The plain uid.xml is used only when no zip exists, and 3007
        // means neither was found.
        if (fileZipXML.exists()) {
            try {
                // Unzip progress is published only when it is at least five points above the last
                // published value. For example, a last value of 10 means updates start at 15,
                // which keeps notification updates sparse.
                ZipUtils.unzipWithProgress(fileZipXML, tempFolderSaveRestoreBackup) { progress ->
                    if (progress >= worker.progress + 5) {
                        worker.setProgressAsync(workDataOf("progress" to progress))
                        worker.updateProgressNotification(progress)
                        worker.progress = progress
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                return 3008
            }

            //check unziped
            if (fileXMLFlashCardDB.exists()) {
                // This size is the base of disk_space in meta.xml.
                sizeXML = fileXMLFlashCardDB.length().toInt()
            } else {
                FirebaseCrashlytics.getInstance().log("backup_save_error_unpack_data_file_failed")
                return 3008
            }

        } else {
            if (fileXML.exists()) {
                try {
                    // A start of 0 maps copy progress to 0..33, because copyFile adds start to a
                    // third of the percentage.
                    copyFile(fileXML, fileXMLFlashCardDB, 0)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return 3010
                }
                if (fileXMLFlashCardDB.exists()) {
                    sizeXML = fileXMLFlashCardDB.length().toInt()
                } else {
                    FirebaseCrashlytics.getInstance()
                        .log("backup_save_error_copy_data_file_failed")
                    return 3010
                }
            } else {
                FirebaseCrashlytics.getInstance()
                    .log("backup_save_error_data_file_not_found")
                return 3007
            }
        }


        //create meta file

            //create the meta file; its media parts only when there are images
            run {

                // disk_space begins with the XML size, and the images zip length is added next.
                // File.length returns 0 for a missing file, so no images adds nothing. For
                // example, a 200000-byte XML and a 1500000-byte zip give 1700000.
                var diskSpace = sizeXML

                var mediaCount = 0

                //add image sizes all together
                diskSpace += fileZipImages.length().toInt()


                try {
                    // The callback runs once per entry, so mediaCount ends as the entry count of
                    // the images zip, or 0 without it.
                    if (fileZipImages.exists()) ZipUtils.countEntries(fileZipImages) { mediaCount++ }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return 3018
                }

                try {
                    // Only the three exception types that XmlSerializer and file writing raise are
                    // mapped, to 3014, 3015 and 3016. Any other exception leaves buildBackup
                    // uncaught.
                    writeMeta(fileXMLMetaDB, backupFile, mediaCount, diskSpace.toLong())
                } catch (e: IllegalArgumentException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return 3014
                } catch (e: IllegalStateException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return 3015
                } catch (e: IOException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return 3016
                }
                // This check confirms the write actually produced the file before it is packed.
                if (!fileXMLMetaDB.exists()) {
                    FirebaseCrashlytics.getInstance().log("backup_save_error_meta_file_not_created")
                    return 3009
                }

                //copy media zip file
                try {
                    // A start of 33 maps this copy to 33..66, since 100/3+33 gives 66. The zip
                    // phase then continues from 66.
                    if (fileZipImages.exists()) copyFile(fileZipImages, fileXMLMediaDir, 33)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return 3011
                }
            }

        //copy xml to the uri
        var os: OutputStream?
        try {
            // Only FileNotFoundException is caught here, and it gives 3019.
            os = worker.applicationContext.contentResolver.openOutputStream(uri)
        } catch (e: FileNotFoundException) {
            //file not found
            FirebaseCrashlytics.getInstance().recordException(e)
            return 3019
        }

        // max is the number of staged files counted for progress: the two XML files plus media.zip
        // when it was copied.
        val max = if (fileXMLMediaDir.exists()) 3 else 2
        var zippedFiles = 0
        try {
            // Each callback counts one zipped file. With max 3, progress goes 77, 88 and 100 in
            // integer math, and with max 2 it goes 83 and 100.
            ZipUtils.zipFolder(tempFolderSaveRestoreBackup, os) {
                zippedFiles++
                val progress = 66 + 34 * zippedFiles / max
                if (progress >= worker.progress + 5) {
                    worker.setProgressAsync(workDataOf("progress" to progress))
                    worker.updateProgressNotification(progress)
                    worker.progress = progress
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return 3020
        } finally {
            // The stream is closed on both success and failure, after zipping ends.
            if (os != null) {
                os.close()
            }
        }

        return 3000
    }

    /**
     * Copies in 512-byte chunks. The input stream is named destination. Each chunk's percentage is
     * divided by 3 and offset by start, so with start 33 and half the file read, the value is
     * 50/3+33 = 49. An empty file returns -1 on the first read, so the division by length never
     * runs.
     */
    @Throws(Exception::class)
    private fun copyFile(srcFile: File, tartFile: File, start: Int) {
        FileInputStream(srcFile).use { destination ->
        FileOutputStream(tartFile).use { output ->


        //write the output file
        val length = srcFile.length()
        val buffer = ByteArray(512)
        var total: Long = 0
        var read: Int
        var dummy = 0
        var progress: Int
        while (destination.read(buffer).also { read = it } != -1) {
            total += read.toLong()
            progress = (100 * total / length).toInt()
            dummy =
                progress / 3 + start
            if (dummy >= worker.progress+5) {
                reportProgress(dummy)
            }
            output.write(buffer, 0, read)
        }
        }
        }
    }

    /**
     * Publishes a value in the same three steps as the inline lambdas. Setting worker.progress
     * last makes it the baseline for the next five-point check.
     */
    private fun reportProgress(dummy: Int) {
        worker.setProgressAsync(workDataOf("progress" to dummy))
        worker.updateProgressNotification((dummy))
        worker.progress = dummy
    }

    /**
     * Builds the whole XML in a StringWriter, then writes its bytes in one call. The root
     * flashcardapp holds six child tags, and date_created is in epoch seconds. Kotlin's
     * toByteArray encodes as UTF-8, which matches the declared encoding.
     */
    private fun writeMeta(
        metaFileS: File,
        backupFile: BackupFile,
        mediaCount: Int,
        diskSpace: Long
    ) {
        FileOutputStream(metaFileS).use { metaFile ->
        val serializer = Xml.newSerializer()
        val writer = StringWriter()
        serializer.setOutput(writer)
        serializer.startDocument("UTF-8", true)
        serializer.startTag(null, "flashcardapp")
        writeTag(serializer, "flashcard_count", backupFile.flashcardCount.toString())
        writeTag(serializer, "stack_count", backupFile.stackCount.toString())
        writeTag(serializer, "folder_count", backupFile.folderCount.toString())
        writeTag(serializer, "media_count", mediaCount.toString())
        writeTag(serializer, "disk_space", diskSpace.toString())

        val timestampInSeconds = System.currentTimeMillis() / 1000

        writeTag(serializer, "date_created", timestampInSeconds.toString())
        serializer.endTag(null, "flashcardapp")
        serializer.endDocument()
        serializer.flush()
        val dataWrite = writer.toString()
        metaFile.write(dataWrite.toByteArray())
        }

    }

    /**
     * Writes one element holding only text, with no namespace.
     */
    @Throws(IOException::class)
    private fun writeTag(serializer: XmlSerializer, tag: String, value: String) {
        serializer.startTag(null, tag)
        serializer.text(value)
        serializer.endTag(null, tag)
    }
}
