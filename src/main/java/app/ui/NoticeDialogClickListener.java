/*
 * Routes a button click in NoticeDialogFragment's dialog to the matching NoticeDialogListener
 * method. The button code is fixed when NoticeDialogFragment builds the dialog: 0 stands for
 * positive, 1 for negative and 2 for neutral. Any code other than 0 or 1 is treated as neutral.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class NoticeDialogClickListener implements DialogInterface.OnClickListener {
    public final int button;
    public final NoticeDialogFragment fragment;

    public NoticeDialogClickListener(NoticeDialogFragment noticeDialogFragment, int button) {
        this.button = button;
        this.fragment = noticeDialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is not consulted; the button is known from the code given at
        // construction.
        int button = this.button;
        NoticeDialogFragment noticeDialogFragment = this.fragment;
        switch (button) {
            case 0:
                int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(noticeDialogFragment, "this$0");
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                // The listener is read from the fragment at click time rather than kept here, so
                // once the fragment has cleared it in onDetach, clicks reach no one.
                NoticeDialogListener noticeDialogListener = noticeDialogFragment.listener;
                if (noticeDialogListener != null) {
                    noticeDialogListener.onDialogPositiveClick(noticeDialogFragment);
                    return;
                }
                return;
            case 1:
                int defaultValue2 = NoticeDialogFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(noticeDialogFragment, "this$0");
                NoticeDialogListener noticeDialogListener2 = noticeDialogFragment.listener;
                if (noticeDialogListener2 != null) {
                    noticeDialogListener2.onDialogNegativeClick(noticeDialogFragment);
                    return;
                }
                return;
            default:
                int defaultValue3 = NoticeDialogFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(noticeDialogFragment, "this$0");
                NoticeDialogListener noticeDialogListener3 = noticeDialogFragment.listener;
                if (noticeDialogListener3 != null) {
                    noticeDialogListener3.onDialogNeutralClick(noticeDialogFragment);
                    return;
                }
                return;
        }
    }
}
