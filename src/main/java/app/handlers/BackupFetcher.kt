package app.handlers

import com.lorvinor.lernkartenapp.MainApplication
import androidx.lifecycle.LiveDataScope
import com.lorvinor.lernkartenapp.api.AccountSession
import com.lorvinor.lernkartenapp.api.ApiClient
import com.lorvinor.lernkartenapp.api.ErrorResponse as ApiError
import com.lorvinor.lernkartenapp.api.Resource
import com.lorvinor.lernkartenapp.api.Resource.Status as Status
import com.lorvinor.lernkartenapp.api.ApiService
import com.lorvinor.lernkartenapp.models.BackupFile
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException

internal object BackupFetcher {

    suspend fun fetch(
        liveData: LiveDataScope<Resource<ApiService.Result>>,
        mAccountRepository: AccountSession,
        backup: BackupFile
    ) {
        // Observers see LOADING first; when the request throws, the error is reported and an
        // ERROR state is emitted.
        liveData.emit(Resource(Status.LOADING, null))
        val result = try {
            val apiService = ApiClient.createService(mAccountRepository)
            apiService.removeBackup(backup.uid)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            liveData.emit(Resource(Status.ERROR, null, null))
            return
        }

        // Sollte Erfolgt sein.
        if (result.isSuccessful) {
            // In DB entfernen.
            MainApplication.instance.deleteBackup(backup.uid)

            // Ggf. Body übernehmen.
            val data = Resource.success(result.body()?.data)
            liveData.emit(data)
        } else {
            val errorBody = result.errorBody()
            // A failed response without an error body emits nothing after LOADING.
            if (errorBody != null) {
                // The converter is built for the ApiError type with no annotations.
                val converter = ApiClient.retrofit
                    .responseBodyConverter<ApiError>(ApiError::class.java, arrayOfNulls<Annotation>(0))
                // If the error body cannot be parsed, the trace is printed and an ERROR state follows.
                try {
                    val error = converter.convert(errorBody)
                    liveData.emit(Resource(Status.ERROR, null, error?.error))
                } catch (e: IOException) {
                    e.printStackTrace()
                    liveData.emit(Resource(Status.ERROR, null, null))
                }
            }
        }
    }
}
