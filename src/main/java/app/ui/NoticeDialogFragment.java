/*
 * A DialogFragment that shows an AlertDialog built from Bundle arguments and reports clicks,
 * cancellation and dismissal to its host through NoticeDialogListener. The static factories pack a
 * title, a message and button string resources into arguments. onCreate unpacks them into fields,
 * with -1 meaning unset, and onCreateDialog builds the dialog from those fields. onAttach takes
 * the host context as the listener and onDetach clears it, so callbacks reach only the host
 * currently attached.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import kotlin.jvm.internal.Intrinsics;

public final class NoticeDialogFragment extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;
    /**
     * The resource ids start at -1, which onCreateDialog reads as absent, and onCreate overwrites
     * them when arguments are present.
     */
    public int negativeButtonResId = -1;
    public int neutralButtonResId = -1;
    public NoticeDialogListener listener = null;
    /**
     * The message text is the fallback, used only while messageResId is -1.
     */
    public String message = null;
    public int messageResId = -1;
    public int title = -1;
    public int positiveButtonResId = -1;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(this.title);
        // Code 0 makes NoticeDialogClickListener call onDialogPositiveClick; codes 1 and 2 below
        // map to the negative and neutral callbacks.
        NoticeDialogClickListener noticeDialogClickListener = new NoticeDialogClickListener(this, 0);
        builder.setPositiveButton(this.positiveButtonResId, noticeDialogClickListener);
        int messageResId = this.messageResId;
        // A message resource takes precedence over the text. For example, newInfoDialog sets the
        // resource, so its empty text is never read, while newMessageDialog passes -1, so its text
        // is used.
        if (messageResId != -1) {
            builder.setMessage(messageResId);
        } else {
            String message = this.message;
            // Without arguments, both messageResId and message stay unset, so this check throws.
            Intrinsics.checkNotNull(message);
            // An empty text leaves the dialog without a message.
            if (message.length() > 0) {
                builder.setMessage(this.message);
            }
        }
        if (this.negativeButtonResId != -1) {
            NoticeDialogClickListener noticeDialogClickListener2 = new NoticeDialogClickListener(this, 1);
            builder.setNegativeButton(this.negativeButtonResId, noticeDialogClickListener2);
        }
        if (this.neutralButtonResId != -1) {
            NoticeDialogClickListener noticeDialogClickListener3 = new NoticeDialogClickListener(this, 2);
            builder.setNeutralButton(this.neutralButtonResId, noticeDialogClickListener3);
        }
        Dialog dialog = builder.create();
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // Reports cancellation only; dismissal reaches the listener separately through onDismiss.
        NoticeDialogListener noticeDialogListener = this.listener;
        if (noticeDialogListener != null) {
            noticeDialogListener.onDialogCancelled(this);
        }
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // super runs first, so the fragment finishes its own dismissal handling before the
        // listener hears of it.
        super.onDismiss(dialog);
        NoticeDialogListener noticeDialogListener = this.listener;
        if (noticeDialogListener != null) {
            noticeDialogListener.onDialogDismissed(this);
        }
    }

    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        try {
            // The host context must implement NoticeDialogListener; otherwise the cast fails and
            // is rethrown with the context named in the message.
            this.listener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement NoticeDialogListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBundle bundle = getArguments();
        // Without arguments, every field keeps its default.
        if (bundle != null) {
            this.title = bundle.getInt("title", -1);
            // Missing keys fall back to -1, or to an empty string for the text, and onCreateDialog
            // treats both as absent.
            this.message = bundle.getString("messageStr", "");
            this.messageResId = bundle.getInt("messageInt", -1);
            this.positiveButtonResId = bundle.getInt("positiveButton", -1);
            this.negativeButtonResId = bundle.getInt("negativeButton", -1);
            this.neutralButtonResId = bundle.getInt("neutralButton", -1);
        }
    }

    /**
     * neutralButton is never put, so onCreate leaves it at -1 and dialogs from these factories
     * never get a neutral button.
     */
    private static NoticeDialogFragment create(int title, int messageRes, String message, int positive, int negative) {
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("messageInt", messageRes);
        bundle.putString("messageStr", message);
        bundle.putInt("positiveButton", positive);
        bundle.putInt("negativeButton", negative);
        NoticeDialogFragment fragment = new NoticeDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** A notice with a title, a message and an OK button. */
    public static NoticeDialogFragment newInfoDialog(int title, int message) {
        return create(title, message, "", android.R.string.ok, -1);
    }

    /** A notice whose message is a text, with an OK button. */
    public static NoticeDialogFragment newMessageDialog(int title, String message) {
        // Passing -1 as the resource forces the text path; an empty text then gives a dialog with
        // no message.
        return create(title, -1, message, android.R.string.ok, -1);
    }

    /** A question with its message and a positive and a negative button. */
    public static NoticeDialogFragment newConfirmDialog(int title, int message, int positive, int negative) {
        return create(title, message, "", positive, negative);
    }

    /** A question whose message is a text (such as the upgrade offer with its price). */
    public static NoticeDialogFragment createUpgradeDialog(int title, int positive, int negative, String message) {
        return create(title, -1, message, positive, negative);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // With the listener cleared, later clicks, cancels or dismissals no longer reach the host
        // that has gone.
        this.listener = null;
    }
}
