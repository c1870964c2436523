/*
 * Handles the result of a backup removal request, delivered as a Resource. On success with the
 * result "success", the backup is removed from the activity's list, the list is told which row
 * went away, and a short snackbar confirms it. On an error status, the message text picks a
 * dialog: a missing login logs the session out and shows a login dialog, and every other message
 * shows the removal error body with a numeric code filled in. Every dialog uses the same fragment
 * tag, "DialogErrorRemove".
 */
package app.handlers;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.api.ApiService;
import com.lorvinor.lernkartenapp.models.BackupFile;

import dialogs.DialogFactory;
import app.editor.adapter.BackupListAdapter;
import com.lorvinor.lernkartenapp.api.AccountSession;
import com.lorvinor.lernkartenapp.api.Resource;
import app.ui.NoticeDialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.snackbar.Snackbar;
import kotlin.jvm.internal.Intrinsics;

public final class BackupRemoveResultHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final BackupActivity activity;
    public final BackupFile backupFile;
    /**
     * Used only to log out when the server answers "unauthenticated".
     */
    public final AccountSession callback;

    public BackupRemoveResultHandler(BackupActivity backupActivity, BackupFile backupFile, AccountSession accountSession) {
        super(1);
        this.activity = backupActivity;
        this.backupFile = backupFile;
        this.callback = accountSession;
    }

    @Override // u8.l
    public final Object invoke(Object obj) {
        Resource event = (Resource) obj;
        // Ordinal 0 takes the success path in the else branch and ordinal 1 takes the error path;
        // any other status does nothing and still returns Unit.
        int ordinal = event.status.ordinal();
        BackupActivity backupActivity = this.activity;
        if (ordinal != 0) {
            if (ordinal == 1) {
                String str = event.message;
                // With a null message on an error status, no dialog is shown at all.
                if (str != null) {
                    switch (str) {
                        case "unauthenticated": {
                            // The session is logged out before the dialog is shown, so it ends
                            // even if the dialog never appears.
                            this.callback.logout();
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.create(R.string.backup_dialog_unauthenticated_header, R.string.backup_dialog_unauthenticated_body).show(backupActivity.getSupportFragmentManager(), "DialogErrorRemove");
                            break;
                        }
                        case "cannot_delete_from_filesystem": {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            // Each "{ERROR_CODE}" in the body is replaced by the code for this
                            // case: not_found 5001, missing_parameter 5002,
                            // cannot_delete_from_database 5003, cannot_delete_from_filesystem
                            // 5004, and any other message 5005.
                            String text = string.replace("{ERROR_CODE}", "5004");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.createWithMessage(R.string.backup_dialog_remove_error_header, text).show(backupActivity.getSupportFragmentManager(), "DialogErrorRemove");
                            break;
                        }
                        case "missing_parameter": {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            String text = string.replace("{ERROR_CODE}", "5002");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.createWithMessage(R.string.backup_dialog_remove_error_header, text).show(backupActivity.getSupportFragmentManager(), "DialogErrorRemove");
                            break;
                        }
                        case "cannot_delete_from_database": {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            String text = string.replace("{ERROR_CODE}", "5003");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.createWithMessage(R.string.backup_dialog_remove_error_header, text).show(backupActivity.getSupportFragmentManager(), "DialogErrorRemove");
                            break;
                        }
                        case "not_found": {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            String text = string.replace("{ERROR_CODE}", "5001");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.createWithMessage(R.string.backup_dialog_remove_error_header, text).show(backupActivity.getSupportFragmentManager(), "DialogErrorRemove");
                            break;
                        }
                        default: {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                            String text = string.replace("{ERROR_CODE}", "5005");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.createWithMessage(R.string.backup_dialog_remove_error_header, text).show(backupActivity.getSupportFragmentManager(), "DialogErrorRemove");
                            break;
                        }
                    }
                }
            }
        } else {
            ApiService.Result result = (ApiService.Result) event.data;
            // Null data or any result other than "success" ends with no change and no message,
            // even though the status was the success one.
            if (result != null && Intrinsics.areEqual(result.getResult(), "success")) {
                BackupListAdapter backupListAdapter = backupActivity.presenter;
                if (backupListAdapter == null) {
                    // Throws if the activity's presenter has not been assigned yet; the exception
                    // names the property "adapter".
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                // -1 means the file was not in the list, so no row removal is signalled, but the
                // confirmation is still shown.
                int position = backupListAdapter.removeBackupFile(this.backupFile);
                if (position != -1) {
                    RecyclerView.Adapter listAdapter = backupActivity.presenter;
                    if (listAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    listAdapter.notifyItemRemoved(position);
                }
                CoordinatorLayout coordinatorLayout = backupActivity.coordinatorLayout;
                // Throws if the activity has no coordinator layout at this point.
                Intrinsics.checkNotNull(coordinatorLayout);
                // The duration -1 is Snackbar.LENGTH_SHORT.
                Snackbar.make(coordinatorLayout, backupActivity.getString(R.string.backup_removed), -1).show();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
