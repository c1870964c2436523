/*
 * Keeps two menu icons in step with the main screen's navigation drawer and runs the item the user
 * picked once the drawer has closed. A MaterialMenuDrawable animates between burger and arrow as
 * the drawer slides. A DrawerArrowDrawable and the action bar's accessibility description switch
 * only at the fully open and fully closed ends. The drawer's open state lives in
 * activity.pendingNavigation, which onDrawerOpened sets, onDrawerClosed clears, and onDrawerSlide
 * and onDrawerStateChanged read. The chosen item comes from activity.currentDrawerSelection, which
 * onDrawerClosed dispatches on and then resets to -1.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import app.ui.NoticeDialogFragment;

import com.balysv.materialmenu.MaterialMenuDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.activities.MainActivity;
import com.lorvinor.lernkartenapp.activities.SettingsActivity;
import com.lorvinor.lernkartenapp.activities.TransferDownloadActivity;
import com.lorvinor.lernkartenapp.activities.TransferUploadActivity;
import com.lorvinor.lernkartenapp.activities.StudyooActivity;


import kotlin.jvm.internal.Intrinsics;

public final class MainDrawerListener implements DrawerLayout.DrawerListener {
    public final MaterialMenuDrawable burgerDrawable;
    public final MainActivity activity;
    /**
     * Supplies the themed context for arrowDrawable and sets the action bar description; it is
     * chosen once in the constructor.
     */
    public final ActionBarDrawerToggle.Delegate drawerNavigator;
    public final DrawerArrowDrawable arrowDrawable;
    public final DrawerLayout drawerLayout;

    /**
     * Used as the action bar description: the close text is set while the drawer is open, and the
     * open text once it has closed.
     */
    public final int openDrawerStringRes = R.string.actionbar_open_drawer;
    public final int closeDrawerStringRes = R.string.actionbar_close_drawer;

    public MainDrawerListener(MainActivity activity, MaterialMenuDrawable burgerDrawable, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.burgerDrawable = burgerDrawable;

        // Select the navigator backend (toolbar, activity delegate, or activity)
        if (toolbar != null) {
            // Use the Toolbar as the drawer anchor
            drawerNavigator = new ToolbarDelegate(toolbar);
            // A tap on the toolbar's navigation icon opens the drawer.
            toolbar.setNavigationOnClickListener(v -> {
                drawerLayout.open();
            });
        } else if (activity instanceof ActionBarDrawerToggle.DelegateProvider) {
            // Use the drawer toggle delegate of the activity
            drawerNavigator = activity.getDrawerToggleDelegate();
        } else {
            // Fallback: use activity-provided navigation
            drawerNavigator = activity.getDrawerToggleDelegate();
        }

        // Install arrow drawable and initialize appearance
        this.drawerLayout = drawerLayout;
        // The arrow drawable takes its theme from the navigator's context, so drawerNavigator must
        // already be chosen at this point.
        this.arrowDrawable = new DrawerArrowDrawable(drawerNavigator.getActionBarThemedContext());
        this.drawerNavigator.getThemeUpIndicator();
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        // 0 is DrawerLayout.STATE_IDLE. Once the drawer settles, the icon snaps to the arrow when
        // open or to the burger when closed, so no partly transformed frame remains.
        if (newState == 0) {
            // Switch icon depending on whether the drawer is open
            if (activity.pendingNavigation) {
                burgerDrawable.setIconState(MaterialMenuDrawable.IconState.ARROW);
            } else {
                burgerDrawable.setIconState(MaterialMenuDrawable.IconState.BURGER);
            }
        }
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        // Set arrow to full progress and update accessibility description
        setDrawerArrowProgress(1.0f);
        drawerNavigator.setActionBarDescription(closeDrawerStringRes);
        // Asks the activity to rebuild its options menu for the new drawer state.
        activity.invalidateOptionsMenu();
        // From here on, slide offsets are mirrored in onDrawerSlide and an idle drawer shows the
        // arrow.
        activity.pendingNavigation = true;
    }


    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        // While the drawer is open, the icon animates back from the other end
        if (activity.pendingNavigation) {
            // The drawer reports offsets from 0 to 1. On opening these are used as they are; while
            // open they become 2 to 1, so a closing drawer drives the icon along the second half
            // of the BURGER_ARROW animation instead of reversing. For example, an offset of 0.3
            // while open becomes 1.7.
            slideOffset = 2 - slideOffset;
        }
        MaterialMenuDrawable drawable = burgerDrawable;
        // The drawable's range is 0 to 2. Anything outside it throws IllegalArgumentException
        // before the icon changes.
        if (slideOffset < 0.0f || slideOffset > 2.0f) {
            throw new IllegalArgumentException(String.format("Value must be between %s and %s", Float.valueOf(0.0f),
                    Float.valueOf(2.0f)));
        }
        drawable.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, slideOffset);
    }

    @Override
    public final void onDrawerClosed(View view) {
        // Reset icon & description once drawer is fully closed
        setDrawerArrowProgress(0.0f);
        drawerNavigator.setActionBarDescription(openDrawerStringRes);
        activity.invalidateOptionsMenu();
        // Cleared before the dispatch, so the idle state after closing shows the burger icon.
        activity.pendingNavigation = false;
        // Handle the drawer click action
        int selection = activity.currentDrawerSelection;
        // -1 means no item was picked, so a plain close runs nothing. After any dispatch the
        // selection returns to -1, so the next close without a new pick does nothing either.
        if (selection != -1) {
            if (selection == R.id.drawer_unlock) {
                // Upgrade app
                String dialogMessage = activity.getString(R.string.upgrade_ad_text);
                MainApplication application = activity.app;
                if (application == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("app");
                    throw null;
                }
                // When pendingKey holds a price, the priced text is used with its "(price)"
                // placeholder replaced, for example by "2,99 €". Without it, the plain upgrade
                // text stays.
                String price = application.pendingKey;
                if (price != null) {
                    dialogMessage = activity.getString(R.string.upgrade_ad_price_text).replace("(price)", price);
                }
                NoticeDialogFragment.createUpgradeDialog(
                    R.string.upgrade_ad_title,
                    R.string.upgrade_get_pro,
                    R.string.upgrade_cancel,
                    dialogMessage
                ).show(activity.getSupportFragmentManager(), "DialogUpgradeFromMain");
            } else if (selection == R.id.drawer_share_receive) {
                // Share menu
                if (MainActivity.isNetworkAvailable(activity)) {
                    // An unassigned launcher field throws UninitializedPropertyAccessException, so
                    // the activity's result launchers must be set before a selected item can run.
                    ActivityResultLauncher<Intent> transferLauncher = activity.resultTransferActivity;
                    if (transferLauncher == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("resultTransferActivity");
                        throw null;
                    }
                    transferLauncher.launch(
                        new Intent(activity, TransferDownloadActivity.class),
                        ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.animation_enter, R.anim.animation_leave)
                    );
                } else {
                    // Both transfer items show this same no-network dialog with the same tag.
                    NoticeDialogFragment.newInfoDialog(
                        R.string.transfer_flashcard_export,
                        R.string.transfer_error_no_internet_3
                    ).show(activity.getSupportFragmentManager(), "DialogCabTransferNoInternet");
                }
            } else if (selection == R.id.drawer_share_send) {
                // Send menu
                if (MainActivity.isNetworkAvailable(activity)) {
                    // Unlike the receive item, sending starts its activity directly with the
                    // application context, with no custom animation and no result callback.
                    activity.startActivity(new Intent(
                        activity.getApplicationContext(),
                        TransferUploadActivity.class
                    ));
                } else {
                    NoticeDialogFragment.newInfoDialog(
                        R.string.transfer_flashcard_export,
                        R.string.transfer_error_no_internet_3
                    ).show(activity.getSupportFragmentManager(), "DialogCabTransferNoInternet");
                }
            } else if (selection == R.id.drawer_settings) {
                // Settings menu
                ActivityResultLauncher<Intent> settingsLauncher = activity.resultSettingsActivity;
                if (settingsLauncher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("resultSettingsActivity");
                    throw null;
                }
                settingsLauncher.launch(
                        new Intent(activity, SettingsActivity.class),
                        ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.animation_enter, R.anim.animation_leave)
                );
            } else if (selection == R.id.drawer_account) {
                // Account: sign-in (or sign-up), or the signed-in account's page
                activity.startActivity(new Intent(activity, StudyooActivity.class));
            } else if (selection == R.id.drawer_signup) {
                // Sign-up form
                activity.startActivity(new Intent(activity, StudyooActivity.class).putExtra("ACTION", 301));
            } else if (selection == R.id.drawer_backup) {
                // Open storage activity
                ActivityResultLauncher<Intent> backupLauncher = activity.resultBackupActivity;
                // Backup follows the same launcher pattern as settings and transfer receive, each
                // with the enter and leave animations.
                if (backupLauncher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("resultBackupActivity");
                    throw null;
                }
                backupLauncher.launch(
                    new Intent(activity, BackupActivity.class),
                    ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.animation_enter, R.anim.animation_leave)
                );
            }
            // Reset
            activity.currentDrawerSelection = -1;
        }
    }

    /** Update arrow drawable’s “closed vs. open” appearance. */
    public final void setDrawerArrowProgress(float progress) {
        // Mirroring changes only at exactly 0 or 1. Values in between keep the last mirror setting
        // and only move the progress.
        if (progress == 1f) {
            arrowDrawable.setVerticalMirror(true);
        } else if (progress == 0f) {
            arrowDrawable.setVerticalMirror(false);
        }
        arrowDrawable.setProgress(progress);
    }
}
