/*
 * Runs the UI side of the pro unlock when invoked, as PurchaseHandler does through
 * MainActivity.runOnUiScope. It retitles the toolbar, hides the progress bar, hides the drawer's
 * unlock entry and, when showDialog is set, shows an info dialog. A NullPointerException raised
 * during these steps is logged and recorded with Crashlytics and does not propagate.
 */
package app.handlers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.MainActivity;

import kotlin.jvm.internal.Lambda;


import app.ui.NoticeDialogFragment;

public final class UnlockProLambda extends Lambda<Unit> implements Function0<Unit> {
    public final MainActivity activity;
    public final boolean showDialog;

    public UnlockProLambda(MainActivity mainActivity, boolean showDialog) {
        super(0);
        this.activity = mainActivity;
        this.showDialog = showDialog;
    }

    @Override
    public Unit invoke() {
        MainActivity mainActivity = activity;
        try {
            Toolbar toolbar = mainActivity.toolbar;
            // A missing toolbar is skipped, but a missing progress bar or navigation view throws
            // UninitializedPropertyAccessException, which the NullPointerException catch below
            // does not handle.
            if (toolbar != null) {
                toolbar.setTitle(mainActivity.getString(R.string.app_name_pro));
            }
            View searchProgressBar = mainActivity.progressBar;
            if (searchProgressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            searchProgressBar.setVisibility(8);
            NavigationView navigationView = mainActivity.mNavigationView;
            if (navigationView != null) {
                Menu menu = navigationView.getMenu();
                Intrinsics.checkNotNullExpressionValue(menu, "getMenu(...)");
                // findItem returns null if the menu lacks drawer_unlock, and the resulting
                // NullPointerException is caught below.
                MenuItem findItem = menu.findItem(R.id.drawer_unlock);
                findItem.setVisible(false);
                NoticeDialogFragment dialog_iabPurchaseDone;
                // When showDialog is false, the unlock is silent: the title, progress bar and menu
                // changes have already been made.
                if(showDialog) dialog_iabPurchaseDone = NoticeDialogFragment.newInfoDialog(R.string.unlocked_pro_version_header, R.string.unlocked_pro_version_body);
                else return Unit.INSTANCE;
                dialog_iabPurchaseDone.show(mainActivity.getSupportFragmentManager(), "DialogIABPurchaseDone");
                return Unit.INSTANCE;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mNavigationView");
            throw null;
        } catch (NullPointerException e) {
            // The log line and the exception are both sent to Crashlytics.
            FirebaseCrashlytics.getInstance().log("isNotAcknowledged. runOnUiThread Exception.");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return Unit.INSTANCE;
    }
}
