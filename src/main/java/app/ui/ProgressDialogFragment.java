/*
 * A non-cancelable dialog that shows a horizontal progress bar above a message line. The title and
 * starting progress come from the arguments on first creation and from the saved state after
 * recreation. onSaveInstanceState writes the same two keys that onCreate reads. onCreateDialog
 * builds the views in code and keeps the bar and the message view in public fields.
 */
package app.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressDialogFragment extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;
    public int progress;
    public ProgressBar progressBar;
    public int title;
    public TextView messageView;

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These use the same keys as the arguments, so onCreate reads either source the same way.
        bundle.putInt("progress", this.progress);
        bundle.putInt("title", this.title);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // A new bar is made on each call, so after recreation only the new reference in this field
        // is live.
        this.progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setProgress(this.progress);
        ProgressBar progressBar = this.progressBar;
        Intrinsics.checkNotNull(progressBar);
        // In determinate mode, setProgress values are shown against the bar's maximum, which is
        // 100 unless changed.
        progressBar.setIndeterminate(false);
        this.messageView = new TextView(getActivity(), null, android.R.attr.textViewStyle);
        // Converts 16 dp to pixels with the system display density; a density of 2.0 gives 32 px,
        // and the cast drops any fraction.
        int margin = (int) (Resources.getSystem().getDisplayMetrics().density * 16);
        // Full width and wrapped height, with 16 dp side margins; the same params object is shared
        // by both children.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(margin, 0, margin, 0);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        // 1 is vertical, so the bar sits above the message.
        linearLayout.setOrientation(1);
        linearLayout.addView(this.progressBar, layoutParams);
        linearLayout.addView(this.messageView, layoutParams);
        builder.setTitle(this.title);
        builder.setView(linearLayout);
        // Marked non-cancelable, so the back key and outside touches do not close it; only a
        // dismiss call from code does.
        setCancelable(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        Dialog created = builder.create();
        created.setCanceledOnTouchOutside(false);
        return created;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // bundle is null on first creation, so the arguments are read instead; with no arguments,
        // title and progress both stay 0.
        if (bundle == null) {
            BaseBundle arguments = getArguments();
            if (arguments != null) {
                this.title = arguments.getInt("title");
                this.progress = arguments.getInt("progress");
                return;
            }
            return;
        }
        this.progress = bundle.getInt("progress");
        this.title = bundle.getInt("title");
    }
}
