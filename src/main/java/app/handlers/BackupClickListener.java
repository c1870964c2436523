/*
 * Click handler for the backup screen, where the action code chosen at construction decides what a
 * click does. Action 0 opens the system picker to create a zip file, 1 shows a restore
 * confirmation dialog, 2 cancels queued backup work and resets the UI, and any other value expands
 * or collapses the notice text. All state it reads, such as the launcher, notice views and
 * fragment manager, lives on the BackupActivity it is given.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;

import dialogs.DialogFactory;



public final class BackupClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 creates a backup, 1 asks about restoring, 2 cancels, and
     * any other value toggles the notice.
     */
    public final int action;
    public final BackupActivity activity;

    public BackupClickListener(BackupActivity backupActivity, int i) {
        this.action = i;
        this.activity = backupActivity;
    }

    @Override
    public void onClick(View view) {
        int i = this.action;
        BackupActivity activity = this.activity;
        switch (i) {
            case 0:
                int sparseArray = BackupActivity.DEFAULT_TASK;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Asks the document picker to create a new zip file titled with
                // createBackupFileName; the chosen location is returned through the activity's
                // launcher.
                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("application/zip");
                intent.putExtra("android.intent.extra.TITLE", BackupActivity.createBackupFileName());
                androidx.activity.result.ActivityResultLauncher<Intent> launcher = activity.resultDefaultLauncher;
                // The launcher must be set on the activity before the first click, otherwise
                // Kotlin's uninitialized-property exception is thrown.
                if (launcher != null) {
                    launcher.launch(intent);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("resultCreateBackup");
                    throw null;
                }
            case 1:
                int sparseArray2 = BackupActivity.DEFAULT_TASK;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // No restore starts here; only the confirmation dialog is shown, under the tag
                // DialogRestoreWarning.
                app.ui.NoticeDialogFragment.newConfirmDialog(R.string.backup_dialog_restore_warning_header, R.string.backup_dialog_restore_warning_body, R.string.yes, R.string.no).show(activity.getSupportFragmentManager(), "DialogRestoreWarning");
                break;
            case 2:
                int sparseArray3 = BackupActivity.DEFAULT_TASK;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                androidx.work.WorkManager workManager = androidx.work.WorkManager.getInstance(activity);
                // Cancels any work queued under this unique name before the backup UI is reset.
                workManager.cancelUniqueWork("work_backup_create_restore_save");
                activity.resetBackupUi();
                break;
            default:
                int sparseArray4 = BackupActivity.DEFAULT_TASK;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View view2 = activity.backupNoticeBody;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("backupNoticeBody");
                    throw null;
                } else if (view2.getVisibility() == 8) {
                    TextView textView2 = activity.backupNoticeHeader;
                    if (textView2 != null) {
                        textView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron_up, 0);
                        View view3 = activity.backupNoticeBody;
                        if (view3 != null) {
                            view3.setVisibility(0);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("backupNoticeBody");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("backupNoticeHeader");
                        throw null;
                    }
                } else {
                    TextView textView3 = activity.backupNoticeHeader;
                    if (textView3 != null) {
                        textView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron_down, 0);
                        View view4 = activity.backupNoticeBody;
                        if (view4 != null) {
                            view4.setVisibility(8);
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("backupNoticeBody");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("backupNoticeHeader");
                        throw null;
                    }
                }
        }
    }
}
