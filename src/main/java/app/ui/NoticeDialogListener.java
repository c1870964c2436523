/*
 * The callbacks a NoticeDialogFragment's host implements. Each one receives the fragment itself,
 * so a single host can tell several notice dialogs apart.
 */
package app.ui;

public interface NoticeDialogListener {
    void onDialogCancelled(NoticeDialogFragment noticeDialogFragment);

    void onDialogDismissed(NoticeDialogFragment noticeDialogFragment);

    void onDialogNegativeClick(NoticeDialogFragment noticeDialogFragment);

    void onDialogNeutralClick(NoticeDialogFragment noticeDialogFragment);

    void onDialogPositiveClick(NoticeDialogFragment noticeDialogFragment);
}
