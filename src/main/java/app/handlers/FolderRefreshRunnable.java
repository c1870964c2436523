/*
 * Runnable that, when run, focuses the given folder fragment's input and shows the keyboard. It is
 * posted with an index, but every index runs the same call, so the result does not depend on which
 * value was passed.
 */
package app.handlers;

import kotlin.jvm.internal.Intrinsics;

import com.lorvinor.lernkartenapp.activities.StackFolderNewRenameActivity;


public final class FolderRefreshRunnable implements Runnable {
    public final StackFolderNewRenameActivity.FolderFragment folderFragment;
    public final int index;

    public FolderRefreshRunnable(StackFolderNewRenameActivity.FolderFragment folderFragment, int index) {
        this.index = index;
        this.folderFragment = folderFragment;
    }

    @Override
    public void run() {
        int index = this.index;
        StackFolderNewRenameActivity.FolderFragment folderFragment = this.folderFragment;
        // Case 0 and the default branch run identical code, so for example index 0 and index 1
        // both end in focusAndShowKeyboard.
        switch (index) {
            case 0: {
                int sparseArray = StackFolderNewRenameActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(folderFragment, "$folderFragment");
                folderFragment.focusAndShowKeyboard();
                break;
            }
            default: {
                int sparseArray2 = StackFolderNewRenameActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(folderFragment, "$folderFragment");
                folderFragment.focusAndShowKeyboard();
                break;
            }
        }
    }
}
