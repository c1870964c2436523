package app.handlers;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.api.ApiService;
import com.lorvinor.lernkartenapp.models.BackupFile;

import app.dialogs.DialogFactory;
import app.editor.adapter.BackupListAdapter;
import app.network.AccountSession;
import app.network.Resource;
import app.ui.NoticeDialogFragment;

/**
 * Handles the result of a removal request for one backup file. It updates the list on success and
 * shows an error dialog otherwise.
 */
public final class BackupRemoveResultHandler extends v8.h_2 implements u8.l {
    public final BackupActivity activity;
    public final BackupFile backupFile;
    public final AccountSession callback;

    public BackupRemoveResultHandler(BackupActivity backupActivity, BackupFile backupFile, AccountSession accountSession) {
        super(1);
        this.activity = backupActivity;
        this.backupFile = backupFile;
        this.callback = accountSession;
    }

    @Override // u8.l
    public final Object k(Object obj) {
        Resource event = (Resource) obj;
        int ordinal = event.status.ordinal();
        BackupActivity backupActivity = this.activity;
        // Branches on the status ordinal: 0 reads data, 1 reads the message, and any other ordinal
        // does nothing. Reordering the status values changes which branch runs.
        if (ordinal != 0) {
            if (ordinal == 1) {
                String str = event.message;
                // A null message shows no dialog at all.
                if (str != null) {
                    switch (str) {
                        // The session is logged out before the dialog is shown. This is the only
                        // case without an error code.
                        case "unauthenticated": {
                            this.callback.logout();
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.newInstance(R.string.backup_dialog_unauthenticated_header, R.string.backup_dialog_unauthenticated_body).W(backupActivity.z(), "DialogErrorRemove");
                            break;
                        }
                        // Each known message maps to a code that replaces {ERROR_CODE}: not_found
                        // 5001, missing_parameter 5002, cannot_delete_from_database 5003,
                        // cannot_delete_from_filesystem 5004, anything else 5005. All dialogs
                        // share the tag DialogErrorRemove.
                        case "cannot_delete_from_filesystem": {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            k7.p_2.r(string, "getString(...)");
                            String text = c9.m_2.m0(string, "{ERROR_CODE}", "5004");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.newInstanceWithText(R.string.backup_dialog_remove_error_header, text).W(backupActivity.z(), "DialogErrorRemove");
                            break;
                        }
                        case "missing_parameter": {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            k7.p_2.r(string, "getString(...)");
                            String text = c9.m_2.m0(string, "{ERROR_CODE}", "5002");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.newInstanceWithText(R.string.backup_dialog_remove_error_header, text).W(backupActivity.z(), "DialogErrorRemove");
                            break;
                        }
                        case "cannot_delete_from_database": {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            k7.p_2.r(string, "getString(...)");
                            String text = c9.m_2.m0(string, "{ERROR_CODE}", "5003");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.newInstanceWithText(R.string.backup_dialog_remove_error_header, text).W(backupActivity.z(), "DialogErrorRemove");
                            break;
                        }
                        case "not_found": {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            k7.p_2.r(string, "getString(...)");
                            String text = c9.m_2.m0(string, "{ERROR_CODE}", "5001");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.newInstanceWithText(R.string.backup_dialog_remove_error_header, text).W(backupActivity.z(), "DialogErrorRemove");
                            break;
                        }
                        default: {
                            String string = backupActivity.getString(R.string.backup_dialog_remove_error_body);
                            k7.p_2.r(string, "getString(...)");
                            String text = c9.m_2.m0(string, "{ERROR_CODE}", "5005");
                            int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                            DialogFactory.newInstanceWithText(R.string.backup_dialog_remove_error_header, text).W(backupActivity.z(), "DialogErrorRemove");
                            break;
                        }
                    }
                }
            }
        } else {
            ApiService.Result result = (ApiService.Result) event.data;
            // A null result changes nothing. Otherwise the result must match "success" before the
            // list is touched; any other value shows nothing.
            if (result != null && k7.p_2.f(result.getResult(), "success")) {
                BackupListAdapter backupListAdapter = backupActivity.presenter;
                if (backupListAdapter == null) {
                    k7.p_2.o0("adapter");
                    throw null;
                }
                int position = backupListAdapter.removeBackupFile(this.backupFile);
                // -1 means the file was already gone from the list.
                if (position != -1) {
                    i1.k0_2 listAdapter = backupActivity.presenter;
                    if (listAdapter == null) {
                        k7.p_2.o0("adapter");
                        throw null;
                    }
                    listAdapter.j(position);
                }
                CoordinatorLayout coordinatorLayout = backupActivity.coordinatorLayout;
                k7.p_2.p(coordinatorLayout);
                o5.n.f(coordinatorLayout, backupActivity.getString(R.string.backup_removed), -1).g();
            }
        }
        return h8.k_2.a;
    }
}
