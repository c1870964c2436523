/*
 * Binds the backup list to the activity's RecyclerView with a touch helper and shows the notice
 * when backups exist. If a stored session has both tokens and the device is online, it starts a
 * LiveData that runs serverBackupSync on the IO dispatcher and stays active for 5000 ms after its
 * last observer leaves. The results go to BackupResultHandler with kind 3. A session missing a
 * token is cleared; a valid session while offline is kept.
 */
package app.handlers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import app.backup.BackupResultHandler
import com.lorvinor.lernkartenapp.activities.BackupActivity
import com.lorvinor.lernkartenapp.api.AccountSession
import com.lorvinor.lernkartenapp.api.Resource
import app.editor.adapter.BackupListAdapter
import touch.ItemTouchCallback as ListItemTouchCallback
import com.lorvinor.lernkartenapp.models.BackupFile
import kotlinx.coroutines.Dispatchers

/***************************************************************************************************
 * Display the list of backups
 **************************************************************************************************/
fun backupListSetup(activity: BackupActivity, backups: ArrayList<BackupFile>)
{
    //  create adapter and assign it
    val adapter = BackupListAdapter(
        activity,
        backups
    )

    // The adapter is stored on the activity first, because the touch callback below reads it back
    // from activity.adapter.
    activity.adapter = adapter
    activity.mRecyclerView.adapter = adapter

    //  touch-helper callback and attach to recycler view
    val touchHelper = ItemTouchHelper(ListItemTouchCallback(activity.adapter))
    touchHelper.attachToRecyclerView(activity.mRecyclerView)

    //  display the backup notice only if backups exist
    activity.backupNotice.visibility = if (backups.isEmpty()) View.GONE else View.VISIBLE

    //  account session
    val account = AccountSession.load(activity.applicationContext)

    // A null session or an empty or null access or refresh token skips the sync and falls through
    // to the clear at the end.
    if (account != null
        && !account.tokens.accessToken.isNullOrEmpty()
        && !account.tokens.refreshToken.isNullOrEmpty())
    {
        // Check if device is online
        val context = activity.applicationContext
        // A null context counts as offline.
        val isOnline = if (context != null) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, the capabilities are null and the device counts as offline.
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

            // Only cellular, Wi-Fi or Ethernet transport counts as online; a network with none of
            // these is treated as offline.
            capabilities != null && (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        } else {
            false
        }


        // When offline, the list shows only local backups, and the session is kept rather than
        // cleared.
        if (!isOnline)
            return

        //  live data results
        var results: LiveData<Resource<ArrayList<BackupFile>>> = liveData(Dispatchers.IO, 5000L) {

            //  fetch backups
            serverBackupSync(account, backups)
        }

        //  observe
        results.observe(
            activity,
            FunctionObserver(0, BackupResultHandler(activity, 3, account))
        )

        // Returning here keeps a valid session from reaching the clear below; the same list held
        // by the adapter is passed to serverBackupSync, which appends newly inserted server
        // backups to it.
        return
    }

    //  tokens missing: clear the session
    account?.clear()
}
