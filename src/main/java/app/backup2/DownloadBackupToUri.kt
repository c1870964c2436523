/*
 * Downloads the server-side backup for the worker's uid and repackages it into one zip archive
 * written to a content URI, returning a 30xx status code. It loads the stored account session and
 * requests the backup through ApiService. It then extracts the streamed response into a temp
 * folder, unzips the XML zip, renames the images zip to media.zip, writes meta.xml and zips the
 * temp folder into the URI's stream. Download progress moves worker.progress in five-point steps.
 * Missing login, network, HTTP and file failures each return a distinct code, most of them after a
 * Crashlytics log or exception record.
 */
package app.backup2

import com.lorvinor.lernkartenapp.api.AccountSession
import com.lorvinor.lernkartenapp.api.ApiClient
import android.net.Uri
import android.util.Xml
import androidx.preference.PreferenceManager
import androidx.work.workDataOf
import com.lorvinor.lernkartenapp.api.ApiService
import com.lorvinor.lernkartenapp.backup_manager.BackupWorkerSaveAsync
import com.lorvinor.lernkartenapp.models.BackupFile
import app.files.FileCopier
import org.json.JSONObject
import org.xmlpull.v1.XmlSerializer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.util.DrawableUtil
import app.zip.ZipUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.StringWriter

/**
 * Unlike CreateBackupToUri, this class takes no listener and returns its code to the caller.
 */
class DownloadBackupToUri(
    private val uri: Uri,
    private val worker: BackupWorkerSaveAsync,
    private val backupFile: BackupFile
) {

    /**
     * Makes blocking network and file calls without switching dispatchers. SaveBackupJob runs it
     * on Dispatchers.IO.
     */
    suspend fun execute(): Int {

        val s = File.separator
        val backupsFolder =
            File(worker.applicationContext.filesDir.absolutePath + s + "backups")
        val tempFolderSaveRestoreBackup =
            File(backupsFolder.absolutePath + s + "create_restore_backup")
        // The downloaded zips land inside the temp folder itself, unlike the local-backup flow,
        // which reads them from backups.
        val filenameZipXML =
            tempFolderSaveRestoreBackup.absolutePath + s + worker.uid + "_xml.zip"
        val fileZipImages =
            File(tempFolderSaveRestoreBackup.absolutePath + s + worker.uid + "_images.zip")
        val fileZipXML = File(filenameZipXML)
        val fileXMLMediaDir = File(tempFolderSaveRestoreBackup.absolutePath + s + "media.zip")
        val fileXMLFlashCardDB =
            File(tempFolderSaveRestoreBackup.absolutePath + s + "flashcards.xml")
        val fileXMLMetaDB = File(tempFolderSaveRestoreBackup.absolutePath + s + "meta.xml")

        val tempDirExists = FileCopier.createDirectory(tempFolderSaveRestoreBackup)
        if (!tempDirExists) {
            FirebaseCrashlytics.getInstance()
                .log("backup_save_error_cannot_create_temp_folder")
            return 3022
        }

        val sessionProvider = AccountSession.provider
        val sharedPreferences = worker.applicationContext.getSharedPreferences(AccountSession.PREFERENCES_FILE, 0)
        val session = sessionProvider.load(sharedPreferences)
        val tokens = session?.tokens()
        val accessToken = tokens?.accessToken
        val refreshToken = tokens?.refreshToken

        // A session missing either token counts as logged out. Any loaded session is cleared
        // before 3005 is returned.
        if (session == null || accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
            session?.clear()
            FirebaseCrashlytics.getInstance()
                .log("backup_save_error_login_needed")
            return 3005
        }

        val backupService: ApiService = ApiClient.create(session)

        // A request that fails on the network (no connection, a timeout) ends the save with 3024.
        val response = try {
            // A null uid throws here at the !!, and that exception is not caught.
            backupService.restoreBackup(worker.uid!!)
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return 3024
        }
        if (response.isSuccessful) {
            val body = response.body()
            if (body == null) {
                FirebaseCrashlytics.getInstance()
                    .log("backup_save_error_body_null")
                return 3006
            }

            // contentLength can be -1 when the length is unknown. The progressMax > 0 guard then
            // skips progress updates and avoids a division by zero.
            val progressMax = body.contentLength()
            try {
                // Each callback gives total bytes read. For example, 1000000 of 4000000 gives 25,
                // which is published only if at least five above the last value. Both a false
                // result and a SecurityException end with 3021.
                val resultOK =
                    DrawableUtil.extractSafely(body.source().inputStream(), tempFolderSaveRestoreBackup) { bytesRead ->
                        if (progressMax > 0) {
                            val progress = (100 * bytesRead / progressMax).toInt()
                            if (progress >= worker.progress + 5) {
                                worker.setProgressAsync(workDataOf("progress" to progress))
                                worker.updateProgressNotification(progress)
                                worker.progress = progress
                            }
                        }
                    }
                if (!resultOK){
                    return 3021
                }
            } catch (e: SecurityException) {
                FirebaseCrashlytics.getInstance().log("Zip Path Traversal Vulnerability")
                FirebaseCrashlytics.getInstance().recordException(e)
                return 3021
            }


            //unzip zipped xml
            if (fileZipXML.exists()) {
                try {
                    // Progress is not reported for this unzip.
                    ZipUtils.unzip(fileZipXML, tempFolderSaveRestoreBackup) { }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    return 3008
                }
                // Deleting the XML zip keeps it out of the archive built from this folder.
                fileZipXML.delete()
            } else {
                FirebaseCrashlytics.getInstance()
                    .log("backup_save_error_zipped_data_file_not_found")
                return 3013
            }

            //check unpacked files
            if (fileXMLFlashCardDB.exists()) {
                // The size is summed as a Long here, so it is not narrowed to Int.
                var fullSize = fileXMLFlashCardDB.length()

                var mediaCount = 0

                if (fileZipImages.exists()) {
                    fullSize += fileZipImages.length()
                    try {
                        ZipUtils.countEntries(fileZipImages) { mediaCount++ }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        return 3018
                    }
                    // Gives the images the fixed name media.zip. The later
                    // fileXMLMediaDir.exists() check depends on this rename.
                    fileZipImages.renameTo(fileXMLMediaDir)
                }

                try {
                    // Uses the same exception-to-code mapping as the local-backup flow: 3014, 3015
                    // and 3016.
                    writeMeta(fileXMLMetaDB, backupFile, mediaCount, fullSize)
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

                if (!fileXMLMetaDB.exists()) {
                    FirebaseCrashlytics.getInstance().log("backup_save_error_meta_file_not_created")
                    return 3009
                }

            } else {
                FirebaseCrashlytics.getInstance()
                    .log("backup_save_error_unzipped_data_file_not_found")
                return 3017
            }

            //copy xml to the uri
            val uriList = arrayOfNulls<File>(0)
            uriList.plus(fileXMLFlashCardDB)
            uriList.plus(fileXMLMetaDB)
            if (fileXMLMediaDir.exists()) {
                uriList.plus(fileXMLMediaDir)
            }

            var finalPicCount = 0
            var os: OutputStream?
            try {
                // openOutputStream failing with FileNotFoundException gives 3019. The stream is
                // closed in the finally block below.
                os = worker.applicationContext.contentResolver.openOutputStream(uri)
            } catch (e: FileNotFoundException) {
                //file not found
                FirebaseCrashlytics.getInstance().recordException(e)
                return 3019
            }

            try {
                // Any exception while zipping gives 3020.
                ZipUtils.zipFolder(tempFolderSaveRestoreBackup, os) { finalPicCount++ }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                return 3020
            } finally {
                if (os != null) {
                    os.close()
                }
            }
        } else {
            // An "unauthenticated" error field clears the session and gives 3001, and any other
            // field gives 3002. A null error body gives 3003. Non-JSON text or a missing error key
            // throws JSONException, caught as 3004.
            val errorBody = response.errorBody()
            try {
                if (errorBody != null) {
                    val error = JSONObject(errorBody.string()).getString("error")
                    if (error == "unauthenticated") {
                        session.clear()
                        FirebaseCrashlytics.getInstance()
                            .log("backup_save_error_access_token_invalid")
                        return 3001
                    }
                    FirebaseCrashlytics.getInstance().log("backup_save_error_other")
                    return 3002
                } else {
                    FirebaseCrashlytics.getInstance()
                        .log("backup_save_error_empty_response_body")
                    return 3003
                }
            } catch (e: Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
                return 3004
            }
        }
        return 3000
    }

    /**
     * Writes the same six-tag meta.xml format as the local-backup flow, built in memory and
     * written in one call.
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
        metaFile.close()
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
