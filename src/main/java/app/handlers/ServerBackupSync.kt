package app.handlers

import android.content.ContentValues
import androidx.lifecycle.LiveDataScope
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.api.AccountSession
import com.lorvinor.lernkartenapp.api.ApiClient
import com.lorvinor.lernkartenapp.api.ErrorResponse as ErrorBody
import com.lorvinor.lernkartenapp.api.Resource
import com.lorvinor.lernkartenapp.api.Resource.Status as ResourceStatus
import com.lorvinor.lernkartenapp.models.BackupFile
import com.google.firebase.crashlytics.FirebaseCrashlytics
import android.util.Log
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException

/***************************************************************************************************
 * Sync the server backups with the local backup list
 *
 * server backups without a local entry are inserted locally, local
 * cloud backups that no longer exist on the server are removed.
 * If anything changed, the reloaded backup list is emitted,
 * otherwise an empty list
 **************************************************************************************************/
suspend fun LiveDataScope<Resource<ArrayList<BackupFile>>>.serverBackupSync(
    account: AccountSession,
    localBackups: ArrayList<BackupFile>
)
{
    //  loading
    emit(
        Resource(
            ResourceStatus.LOADING,
            null
        )
    )

    // A failure while building the service or sending the request is reported and returns after
    // LOADING, so observers never get SUCCESS for this call.
    val result = try {
        //  studyoo service
        val studyooService = ApiClient.getService(account)

        //  request
        studyooService.fetchBackups()
    } catch (ex: Exception) {
        Log.d("ServerBackupSync", "msg = ${ex.message}")

        //  error reporter
        FirebaseCrashlytics.getInstance().recordException(ex)
        emit(Resource(ResourceStatus.ERROR, null))
        return
    }

    //  success
    if (result.isSuccessful) {
        // This becomes the emitted list. It stays empty when the body is null or nothing changed,
        // so an empty SUCCESS means no change, not no backups.
        val emptyList = arrayListOf<BackupFile>()

        result.body()?.let { backupListResponse ->
            //  local backup list changed
            var cloudLocalAvail = false

            //  server backups
            val backups = backupListResponse
                .data
                .backups

            //  server backups as app objects
            val localCloudBackups = arrayListOf<BackupFile>()

            //  db
            val db = MainApplication.instance

            //  compare server backups with local backups
            for (backup in backups)
            {
                //  backup to app object
                val backupObj = BackupFile(
                    0,
                    backup.uid,
                    backup.diskSpace,
                    backup.createDate,
                    backup.backupName,
                    backup.folderCount,
                    backup.stackCount,
                    backup.flashcardCount,
                    0,
                    1
                )

                // The fallback is used only in log text; the insert below stores the nullable
                // name.
                val backupName = backupObj.backupName ?: ""

                Log.d("ServerBackupSync", "server backup ${backup.backupName} found (uid = ${backup.uid})")

                //  remember server backup
                localCloudBackups.add(backupObj)

                //  check if exist locally
                if (!localBackups.contains(backupObj))
                {
                    Log.d("ServerBackupSync", "server backup $backupName does not exist. create")

                    //  insert backup
                    val values = ContentValues()
                    values.put("name", backupObj.backupName)
                    values.put("uid", backupObj.uid)
                    values.put("disk_space", backupObj.diskSpace)
                    values.put("flashcards", backupObj.flashcardCount)
                    values.put("stacks", backupObj.stackCount)
                    values.put("folders", backupObj.folderCount)
                    values.put("is_local", backupObj.isLocal)
                    values.put("is_cloud", backupObj.isCloud)
                    values.put("datetime", backupObj.createDate)
                    // The new row id is stored on the object, and the object is appended to the
                    // caller's list, so the removal pass below also sees it.
                    backupObj.id = db.database!!.insert("backups", null, values).toInt()
                    localBackups.add(backupObj)

                    cloudLocalAvail = true
                }
                else
                {
                    //  get from local
                    Log.d("ServerBackupSync", "server backup $backupName does exist.")

                    // The matching row is fetched by uid to check its cloud flag.
                    val localBackup = db.getBackup(backupObj.uid)

                    //  ... but not a cloud backup?
                    if (localBackup != null && !localBackup.isCloud())
                    {
                        Log.d("ServerBackupSync", "server backup $backupName is not a cloud backup. set to cloud = true")

                        db.setBackupCloud(backupObj.uid, true)
                        cloudLocalAvail = true
                    }
                }
            }

            //  remove local cloud backups
            for (localBackup in localBackups)
            {
                // Inserted server backups are also in localCloudBackups, so this pass never
                // removes them. Only flagged rows missing on the server are touched.
                if (localBackup.isCloud() && !localCloudBackups.contains(localBackup))
                {
                    cloudLocalAvail = true

                    //  also stored locally: keep it, drop the cloud flag
                    if (localBackup.isLocal())
                    {
                        // The file still exists locally, so the row is kept and only its cloud
                        // flag is cleared.
                        Log.d("ServerBackupSync", "local cloud-backup ${localBackup.backupName}does exist in the cloud. remove locally")

                        db.setBackupCloud(localBackup.uid, false)
                    }
                    //  remove local cloud backup completely
                    else
                    {
                        Log.d("ServerBackupSync", "local cloud-backup ${localBackup.backupName}does not exist in the cloud. remove completely")

                        // The backup has no local copy, so its row is deleted.
                        db.deleteBackup(localBackup.uid)
                    }
                }
            }

            //  reload backups if anything changed
            if (cloudLocalAvail)
                // The list is reloaded from the database so it reflects flag changes and
                // deletions, not the in-memory localBackups.
                emptyList.addAll(db.getAllBackups())
        }

        emit(
            Resource(
                ResourceStatus.SUCCESS,
                emptyList
            )
        )

        return
    }
    else {
        // A non-successful response emits ERROR with the server's error code. A failed error-body conversion
        // prints the stack trace and emits ERROR without a code.
        result.errorBody()?.let { errorBody ->
            val converter: Converter<ResponseBody, ErrorBody> =
                ApiClient.retrofit.responseBodyConverter<ErrorBody>(
                    ErrorBody::class.java,
                    arrayOfNulls<Annotation>(0)
                )
            try {
                //  parse the error body
                emit(Resource(ResourceStatus.ERROR, null, converter.convert(errorBody)?.error))
            } catch (ex: IOException) {
                ex.printStackTrace()
                emit(Resource(ResourceStatus.ERROR, null))
            }
        }
    }
}
