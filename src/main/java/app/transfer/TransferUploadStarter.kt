/*
 * Exports the selected data, uploads the resulting zip archives and item counts as one multipart
 * request, and reports the outcome to the BackupResultListener as a WorkManager Success or Failure
 * carrying a "result" code. Everything after the export runs on the IO dispatcher. Every exit path
 * sets the "workerTransferUploadComplete" preference to true before calling the listener. On
 * success, the returned transfer code and an expiry three days ahead are saved in the default
 * shared preferences. Write progress of both archives goes to updateProgress.
 */
package app.transfer

import android.os.Bundle
import androidx.work.ListenableWorker.Result.Failure
import androidx.work.ListenableWorker.Result.Success
import androidx.work.workDataOf
import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.api.ApiService
import com.lorvinor.lernkartenapp.transfer.TransferWorkerUploadAsync
import events.ProgressSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listener.BackupResultListener
import com.lorvinor.lernkartenapp.api.ApiClient
import com.lorvinor.lernkartenapp.api.ErrorResponse
import network.ProgressRequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import androidx.preference.PreferenceManager.getDefaultSharedPreferences as getSharedPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit2.Converter
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

suspend fun TransferWorkerUploadAsync.transferUploadStart(
    dataToUpload: Int,
    flashcardIds: IntArray?,
    folderIds: IntArray?,
    callback: BackupResultListener,
    lastUploadCode: String?
) {
    // The export runs before the switch to Dispatchers.IO, on the caller's dispatcher, and its
    // resultCode decides whether anything is uploaded.
    val exportResult = exportData(dataToUpload, flashcardIds, folderIds)

    withContext(Dispatchers.IO) {
        // Error in data export
        if (exportResult.resultCode != 5000) {
            getSharedPreferences(context).edit().putBoolean("workerTransferUploadComplete", true).apply()
            // The export's own code is forwarded unchanged, so the listener sees exactly the
            // non-5000 value exportData produced.
            callback.onResult(Failure(workDataOf("result" to exportResult.resultCode)))
            return@withContext exportResult.resultCode
        }

        val files: MutableList<MultipartBody.Part>? = ArrayList()
        // The archives are looked up under fixed names in filesDir, and a missing file is left out
        // of the request, so the part list may hold zero, one or two parts.
        val dataFile =
            File("${context.filesDir.absolutePath}${File.separator}transfer_data_xml.zip")
        val imageFile = File(
            "${context.filesDir.absolutePath}${File.separator}transfer_images.zip"
        )

        if (dataFile.exists()) {
            // Each archive gets its own ProgressSubject, fed by the ProgressRequestBody callback,
            // but both forward into the same updateProgress with no marker for which file is being
            // written.
            val progressSubject = ProgressSubject()
            val requestBody = ProgressRequestBody(
                dataFile.asRequestBody("application/zip".toMediaType())
            ) { progress -> progressSubject.onNext(progress) }
            // Subscribing here is early enough because OkHttp writes the request body only when
            // uploadTransfer sends the call.
            progressSubject.subscribe { progress -> updateProgress(progress) }
            files?.add(
                MultipartBody.Part.createFormData("transfer_data", "transfer_data_xml.zip", requestBody)
            )
        }
        if (imageFile.exists()) {
            val progressSubject = ProgressSubject()
            val requestBody = ProgressRequestBody(
                imageFile.asRequestBody("application/zip".toMediaType())
            ) { progress -> progressSubject.onNext(progress) }
            progressSubject.subscribe { progress -> updateProgress(progress) }
            files?.add(
                MultipartBody.Part.createFormData("transfer_images", "transfer_images.zip", requestBody)
            )
        }

        val params = HashMap<String, RequestBody>()
        // A null lastUploadCode is sent as an empty text part, not omitted, so the "last_code" key
        // is always present.
        params["last_code"] = textToRequestBody(lastUploadCode ?: "")
        params["folder_count"] = textToRequestBody(exportResult.folderCount().toString())
        params["stack_count"] = textToRequestBody(exportResult.stackCount().toString())
        params["flashcard_count"] = textToRequestBody(exportResult.flashcardCount().toString())

        var response: Response<ApiService.ServiceResponse<ApiService.Result>>
        // Any exception from the call is recorded and mapped to 5019 instead of propagating, so
        // the worker learns of it only through the callback.
        response = try {
           ApiClient.getApiService().uploadTransfer(
                files = files ?: emptyList(),
                metadata = params
            )
        } catch (e: Exception) {
            e.message
            FirebaseCrashlytics.getInstance().recordException(e)
            getSharedPreferences(context).edit().putBoolean("workerTransferUploadComplete", true).apply()
            callback.onResult(Failure(workDataOf("result" to 5019)))
            return@withContext 5019
        }

        // Request succeeded
        if (response.isSuccessful) {
            // The completion flag is set before the body check, so it is also set when the body
            // turns out to be null.
            getSharedPreferences(context).edit()
                .putBoolean("workerTransferUploadComplete", true)
                .apply()

            val body = response.body()
            if (body == null) {
                FirebaseCrashlytics.getInstance().log("transfer_upload_error_body_null")
                callback.onResult(Failure(workDataOf("result" to 5001)))
                return@withContext Failure(workDataOf("result" to 5001))
            }

            // This value is both stored as the upload code and returned to the listener as "code".
            val transferCode = body.data.result

            // Get the locale of the system and set the date format accordingly
            val locale = context.resources.configuration.locales[0]

            // US devices get month-first order with the 12-hour hh field and an AM/PM marker; all
            // others get day-first order with the 24-hour HH field. Locale.US keeps the digits ASCII for every region.
            val dateFormatter = if (locale != null && locale.country == "US")
                SimpleDateFormat("MM/dd/yyyy, hh:mm a", Locale.US)
            else
                SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US)

            // Calendar.add rolls over month and year boundaries. An upload at 14:05 local time
            // expires three days later at 14:05, shown as "…, 02:05 PM" on US devices and "…,
            // 14:05" elsewhere.
            val tempDate = Calendar.getInstance()
            tempDate.add(Calendar.DATE, 3)

            val expireDate = dateFormatter.format(tempDate.time)

            // The formatted string is for display, while the millisecond value stores the same
            // instant in a form that does not depend on the locale.
            getSharedPreferences(context).edit()
                .putString("transfer_upload_code", transferCode)
                .putString("transfer_upload_expire_date", expireDate)
                .putLong("transfer_upload_expire_date_num", tempDate.timeInMillis)
                .apply()

            (context as MainApplication).firebaseAnalytics.logEvent(
                "transfer_upload",
                Bundle().apply { putString("result", "done") }
            )
            callback.onResult(
                Success(
                    workDataOf(
                        "result" to 5000,
                        "code" to body.data.result
                    )
                )
            )
            return@withContext 5000
        } else {
            // Error in upload request
            getSharedPreferences(context).edit()
                .putBoolean("workerTransferUploadComplete", true)
                .apply()

            // An unsuccessful response without an error body is reported as 5020.
            val errorBody = response.errorBody()
            if (errorBody == null) {
                callback.onResult(Failure(workDataOf("result" to 5020)))
                return@withContext 5020
            }

            // Get error response json body
            val errorConverter: Converter<ResponseBody, ErrorResponse> =
                ApiClient
                    .retrofit
                    .responseBodyConverter(ErrorResponse::class.java, arrayOfNulls(0))

            // A parse that completes reports 5021, and an IOException while reading the error body
            // reports 5022 after being recorded. Other exceptions are not caught here.
            return@withContext try {
                val error: ErrorResponse? = errorConverter.convert(errorBody)
                callback.onResult(Failure(workDataOf("result" to 5021)))
                5021
            } catch (e: IOException) {
                e.message
                FirebaseCrashlytics.getInstance().recordException(e)
                callback.onResult(Failure(workDataOf("result" to 5022)))
                5022
            }
        }
    }
}
