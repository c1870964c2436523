/*
 * Handles the account screen's remove button and the transfer screens' start buttons, choosing the
 * branch by kind and casting target to that branch's fragment or activity. The two transfer
 * branches double as stop buttons: while the activity reports isRunning, a tap cancels and does
 * nothing else. Otherwise they pack their input into WorkManager Data and enqueue a one-time
 * worker as unique work with the REPLACE policy. A second start therefore replaces any pending or
 * running work of the same name. Each branch then switches its screen to the running state.
 */
package app.handlers;

import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.TransferDownloadActivity;
import com.lorvinor.lernkartenapp.activities.TransferUploadActivity;
import com.lorvinor.lernkartenapp.transfer.TransferWorkerDownloadAsync;
import com.lorvinor.lernkartenapp.transfer.TransferWorkerUploadAsync;

import app.ui.NoticeDialogFragment;

/**
 * The account and transfer screens' buttons, chosen by kind: 10 asks before the account is closed
 * (the activity goes on with "DialogReallyRemove"), 11 starts or cancels the download of a transfer
 * code, 12 starts or cancels the upload of the screen's selection.
 */
public final class AccountClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * A Fragment for kind 10, a TransferDownloadActivity for 11 and a TransferUploadActivity for
     * 12; a tap with any other kind does nothing.
     */
    public final Object target;

    public AccountClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 10: {
                androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) target;
                // Nothing is removed in this listener: it only shows the yes/no dialog through the
                // fragment's parent fragment manager.
                NoticeDialogFragment.newConfirmDialog(R.string.studyoo_dialog_really_remove_header,
                        R.string.studyoo_dialog_really_remove_body, R.string.yes, R.string.no)
                        .show(fragment.getParentFragmentManager(), "DialogReallyRemove");
                break;
            }
            case 11: {
                TransferDownloadActivity activity = (TransferDownloadActivity) target;
                if (activity.isRunning) {
                    activity.cancelDownload();
                    return;
                }
                String code = activity.editTextCode.getText().toString().trim();
                // After trimming, the code must be exactly five digits: " 01234 " passes, while
                // "1234" or "12a45" sets the field's error and enqueues nothing.
                if (!code.matches("[0-9]{5}")) {
                    activity.editTextCode.setError(activity.getString(R.string.transfer_code_invalid));
                    return;
                }
                // The mode radio keeps its choice in the preference (listeners.CompoundButtonListener).
                activity.transferModeReplace = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("transfer_mode_replace", false);
                // The replace choice is stored on the activity and also sent to the worker under
                // "replace", next to the code under "code".
                Data input = new Data.Builder().putString("code", code)
                        .putBoolean("replace", activity.transferModeReplace).build();
                WorkManager.getInstance(activity).enqueueUniqueWork("work_transfer_download", ExistingWorkPolicy.REPLACE,
                        new OneTimeWorkRequest.Builder(TransferWorkerDownloadAsync.class).setInputData(input)
                                .addTag("worker_transfer_download").build());
                activity.showRunningState();
                break;
            }
            case 12: {
                TransferUploadActivity activity = (TransferUploadActivity) target;
                if (activity.isRunning) {
                    activity.cancelUpload();
                    return;
                }
                // The last code still shown is sent along, so the server drops that transfer.
                String lastCode = PreferenceManager.getDefaultSharedPreferences(activity).getString("transfer_upload_code", null);
                // Folders and stacks go as int arrays built by TransferUploadActivity.toIntArray;
                // lastCode is null when the preference was never written.
                Data input = new Data.Builder()
                        .putIntArray("folders", TransferUploadActivity.toIntArray(activity.folders))
                        .putIntArray("stacks", TransferUploadActivity.toIntArray(activity.stacks))
                        .putInt("root_folder", activity.rootFolder)
                        .putString("last_code", lastCode).build();
                WorkManager.getInstance(activity).enqueueUniqueWork("work_transfer_upload", ExistingWorkPolicy.REPLACE,
                        new OneTimeWorkRequest.Builder(TransferWorkerUploadAsync.class).setInputData(input)
                                .addTag("worker_transfer_upload").build());
                activity.showRunningState();
                break;
            }
        }
    }
}
