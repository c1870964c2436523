/*
 * Reads every stored backup on the caller's dispatcher, then switches to Main to build the list UI
 * with backupListSetup.
 */
package app.handlers

import com.lorvinor.lernkartenapp.MainApplication
import com.lorvinor.lernkartenapp.activities.BackupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/***************************************************************************************************
 * Load the list of backups
 **************************************************************************************************/
suspend fun backupListLoader(activity: BackupActivity)
{
    //  backups
    val backups =
        MainApplication
            .instance
            .getAllBackups() as ArrayList<com.lorvinor.lernkartenapp.models.BackupFile>

    //  change to main dispatcher
    //  display backup list
    withContext(Dispatchers.Main) {
        // Main is needed here because backupListSetup sets views and observes LiveData.
        backupListSetup(activity, backups)
    }
}
