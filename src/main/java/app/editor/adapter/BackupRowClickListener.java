package app.editor.adapter;

import android.view.View;

import com.lorvinor.lernkartenapp.R;

/** The save and remove buttons of a backup row; the button's tag is the backup's uid. */
public final class BackupRowClickListener implements View.OnClickListener {
    public final BackupListAdapter adapter;

    public BackupRowClickListener(BackupListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String uid = (String) view.getTag();
        if (view.getId() == R.id.image_button_backup_save) {
            adapter.listener.onSave(uid);
        } else {
            adapter.listener.onRemove(uid);
        }
    }
}
