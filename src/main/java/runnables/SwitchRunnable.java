package runnables;

import app.ui.ProgressDialogFragment;

/**
 * A value handed to the UI thread, chosen by kind: 2 shows a progress (0 to 100) in a
 * ProgressDialogFragment.
 */
public final class SwitchRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public SwitchRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ProgressDialogFragment dialog = (ProgressDialogFragment) target;
        dialog.progress = value;
        if (dialog.progressBar != null) {
            dialog.progressBar.setProgress(value);
        }
        if (dialog.messageView != null) {
            dialog.messageView.setText(value + " %");
        }
    }
}
