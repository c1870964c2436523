package app.editor.adapter;

/** The backup list's row buttons: save the backup with this uid to a file, or remove it. */
public interface BackupAdapterListener {
    void onSave(String uid);

    void onRemove(String uid);
}
