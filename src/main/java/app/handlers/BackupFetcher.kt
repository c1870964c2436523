package app.handlers

import androidx.activity.ErrorBodyHandler
import androidx.lifecycle.LiveDataScope
import com.lorvinor.lernkartenapp.api.AccountSession
import com.lorvinor.lernkartenapp.api.ApiClient
import com.lorvinor.lernkartenapp.api.ApiError
import com.lorvinor.lernkartenapp.api.Resource
import com.lorvinor.lernkartenapp.api.Status
import com.lorvinor.lernkartenapp.database.DatabaseProvider
import com.lorvinor.lernkartenapp.models.BackupFile
import com.lorvinor.lernkartenapp.utils.ErrorReporter
import java.io.IOException
import java.lang.annotation.Annotation

internal object BackupFetcher {

    suspend fun fetch(
        liveData: LiveDataScope<Resource>,
        mAccountRepository: AccountSession,
        backup: BackupFile
    ) {
        // Observers see LOADING first; when the request throws, the error is reported and nothing
        // else is emitted.
        liveData.emit(Resource(Status.LOADING, null))
        val result = try {
            val apiService = ApiClient.createService(mAccountRepository)
            apiService.removeBackup(backup.uid)
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
            return
        }

        // Sollte Erfolgt sein.
        if (result.isSuccessful) {
            // In DB entfernen.
            DatabaseProvider.getDatabase().deleteBackup(backup.uid)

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
                // If the error body cannot be parsed, the trace is printed and no state follows.
                try {
                    val error = converter.convert(errorBody)
                    // TODO: Error laden und ausgeben.
                    ErrorBodyHandler.handle(error)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
