/*
 * Closes the user's account on the server. It loads the session from the "prefs" preferences,
 * builds the API service and calls closeAccount. Any exception resets the activity's
 * deleteInProgress flag, is recorded in Crashlytics, and shows an error dialog with code 7001 on
 * Main. Otherwise the response is passed to CloseAccountCoroutine on Main, without isSuccessful
 * being checked here.
 */
package app.handlers

import android.content.Context
import android.content.SharedPreferences
import com.lorvinor.lernkartenapp.R
import com.lorvinor.lernkartenapp.activities.StudyooActivity
import com.lorvinor.lernkartenapp.api.AccountSession
import com.lorvinor.lernkartenapp.api.ApiClient
import dialogs.DialogFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class CloseAccountTask(private val activity: StudyooActivity)
{
    /***************************************************************************************************
     * Close user account
     **************************************************************************************************/
    suspend fun invoke(scope: CoroutineScope)
    {
        // The session is read from the "prefs" file, the same file that
        // backupListSetup uses.
        val preferences: SharedPreferences = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        // load may return null; account!! below then throws inside the try, so a missing session
        // also ends in the 7001 dialog.
        val account = AccountSession.load(preferences)
        // Declared without a value and assigned in the try; this compiles because the catch always
        // returns.
        val response: Response<*>

        try
        {
            //  studyoo service
            val studyooService = ApiClient.getService(account!!)

            //  request
            response = studyooService.closeAccount()
        }
        catch (e: Exception)
        {
            // The flag is reset before the dialog appears, on the dispatcher invoke was called
            // from.
            activity.deleteInProgress = false
            FirebaseCrashlytics.getInstance().recordException(e)

            // The {ERROR_CODE} placeholder becomes 7001; a string without that placeholder is
            // shown unchanged.
            val message = activity.getString(R.string.studyoo_dialog_close_account_error_body).replace(
                "{ERROR_CODE}",
                "7001"
            )

            // The dialog is shown through the fragment manager, which needs the main thread.
            withContext(Dispatchers.Main) {
                DialogFactory.errorDialog(
                    R.string.studyoo_dialog_close_account_error_header,
                    message
                ).show(activity.supportFragmentManager, "DialogErrorCloseAccount")
            }

            // Returning keeps CloseAccountCoroutine from running when no response exists.
            return
        }

        //  main scope: the coroutine shows its dialogs
        withContext(Dispatchers.Main) {

            //  run coroutine
            CloseAccountCoroutine(
                activity,
                response,
                account,
                null
            ).invokeSuspend(Unit)
        }
    }
}
