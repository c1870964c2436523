package app.handlers;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.activities.MainActivity;
import com.lorvinor.lernkartenapp.activities.SettingsActivity;
import com.lorvinor.lernkartenapp.activities.TransferDownloadActivity;
import com.lorvinor.lernkartenapp.activities.TransferUploadActivity;

import app.dialogs.DialogFactory;
import app.ui2.SharedHelpers;

import kotlin.jvm.internal.Intrinsics;

/**
 * Drawer listener for the main screen. It keeps the burger/arrow icon, its accessibility text and
 * activity.pendingNavigation in step with the drawer. It also runs the drawer item picked while
 * the drawer was open, but only once the drawer has fully closed.
 */
public final class MainDrawerListener implements t0.c_2 {
    public final e3.c_2 burgerDrawable;
    public final MainActivity activity;
    public final d.d_2 drawerNavigator;
    public final e.d_2 arrowDrawable;
    public final DrawerLayout drawerLayout;

    public final int openDrawerStringRes = R.string.actionbar_open_drawer;
    public final int closeDrawerStringRes = R.string.actionbar_close_drawer;

    public MainDrawerListener(MainActivity activity, e3.c_2 burgerDrawable, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.burgerDrawable = burgerDrawable;

        // Select the navigator backend (toolbar, activity delegate, or activity)
        if (toolbar != null) {
            // Use the Toolbar as the drawer anchor
            drawerNavigator = new i2.x_2(toolbar);
            // With a toolbar, tapping the navigation icon only opens the drawer. Closing is left
            // to the drawer itself.
            toolbar.setNavigationOnClickListener(v -> {
                drawerLayout.open();
            });
        } else if (activity instanceof d.e_2) {
            // Use the drawer toggle delegate of the activity
            d.i0_2 delegate = (d.i0_2) activity.B();
            drawerNavigator = new d.w_2(delegate, 3);
        } else {
            // Fallback: use activity-provided navigation
            drawerNavigator = new i2.c_2(activity);
        }

        // Install arrow drawable and initialize appearance
        this.drawerLayout = drawerLayout;
        // Reads drawerNavigator, so every branch above must assign it before this line.
        this.arrowDrawable = new e.d_2(drawerNavigator.e());
        this.drawerNavigator.f();
    }

    @Override
    public final void a(int newState) {
        // State 0 is DrawerLayout's idle state. The icon is only swapped once the drawer has
        // settled, and the choice comes from pendingNavigation.
        if (newState == 0) {
            // Switch icon depending on whether the drawer is open
            if (activity.pendingNavigation) {
                burgerDrawable.e(e3.a_2.ARROW);
            } else {
                burgerDrawable.e(e3.a_2.BURGER);
            }
        }
    }

    @Override
    public final void b(View drawerView) {
        // Set arrow to full progress and update accessibility description
        setDrawerArrowProgress(1.0f);
        drawerNavigator.a(closeDrawerStringRes);
        activity.invalidateOptionsMenu();
        // Set last, so that the next slide callback mirrors its offset into the closing range.
        activity.pendingNavigation = true;
    }


    @Override
    public final void c(View drawerView, float slideOffset) {
        // While the drawer is open, the icon animates back from the other end
        if (activity.pendingNavigation) {
            // Offsets run 0..1. While the drawer is open they are mirrored into 1..2, so closing
            // continues the animation instead of reversing it. For example, 0.25 while closing
            // becomes 1.75.
            slideOffset = 2 - slideOffset;
        }
        e3.c_2 drawable = burgerDrawable;
        // Anything outside 0..2 throws. Offsets of 0..1 always pass, mirrored or not.
        if (slideOffset < 0.0f || slideOffset > 2.0f) {
            throw new IllegalArgumentException(String.format("Value must be between %s and %s", Float.valueOf(0.0f),
                    Float.valueOf(2.0f)));
        }
        drawable.S = 1;
        // Exactly 2.0 is grouped with values below 1, so the end of the closing path picks the
        // same pair as the start of the opening path.
        boolean firstHalf = slideOffset < 1.0f || slideOffset == 2.0f;
        drawable.K = firstHalf ? androidx.activity.h_2.d(1) : androidx.activity.h_2.e(1);
        drawable.L = firstHalf ? androidx.activity.h_2.e(1) : androidx.activity.h_2.d(1);
        drawable.I = Float.valueOf(slideOffset);
        drawable.invalidateSelf();
    }

    @Override
    public final void d(View view) {
        // Reset icon & description once drawer is fully closed
        setDrawerArrowProgress(0.0f);
        drawerNavigator.a(openDrawerStringRes);
        activity.invalidateOptionsMenu();
        // Cleared before the selection is handled, so later slides are no longer mirrored.
        activity.pendingNavigation = false;
        // Handle the drawer click action
        int selection = activity.currentDrawerSelection;
        // -1 means nothing was picked. Whatever the item, the selection is reset to -1 at the end,
        // so each pick runs only once.
        if (selection != -1) {
            if (selection == R.id.drawer_unlock) {
                // Upgrade app
                String dialogMessage = activity.getString(R.string.upgrade_ad_text);
                MainApplication application = activity.app;
                if (application == null) {
                    // Lateinit check: throws if the field was never initialised. The following
                    // "throw null" is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("app");
                    throw null;
                }
                // Without a price the plain upgrade text is shown. With one, "(price)" in the
                // price text is replaced by it.
                String price = application.pendingKey;
                if (price != null) {
                    dialogMessage = activity.getString(R.string.upgrade_ad_price_text).replace("(price)", price);
                }
                DialogFactory.newConfirmDialog(
                    R.string.upgrade_ad_title,
                    R.string.upgrade_get_pro,
                    R.string.upgrade_cancel,
                    dialogMessage
                ).W(activity.z(), "DialogUpgradeFromMain");
            } else if (selection == R.id.drawer_share_receive) {
                // Share menu
                if (MainActivity.isNetworkAvailable(activity)) {
                    ActivityResultLauncher<Intent> transferLauncher = activity.resultTransferActivity;
                    if (transferLauncher == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("resultTransferActivity");
                        throw null;
                    }
                    transferLauncher.launch(
                        new Intent(activity, TransferDownloadActivity.class),
                        SharedHelpers.createPageTransition(activity)
                    );
                } else {
                    DialogFactory.newInfoDialog(
                        R.string.transfer_flashcard_export,
                        R.string.transfer_error_no_internet_3
                    ).W(activity.z(), "DialogCabTransferNoInternet");
                }
            } else if (selection == R.id.drawer_share_send) {
                // Send menu
                if (MainActivity.isNetworkAvailable(activity)) {
                    // Upload is started directly rather than through a result launcher, so no
                    // result comes back here.
                    activity.startActivity(new Intent(
                        activity.getApplicationContext(),
                        TransferUploadActivity.class
                    ));
                } else {
                    DialogFactory.newInfoDialog(
                        R.string.transfer_flashcard_export,
                        R.string.transfer_error_no_internet_3
                    ).W(activity.z(), "DialogCabTransferNoInternet");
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
                        SharedHelpers.createPageTransition(activity)
                );
            } else if (selection == R.id.drawer_backup) {
                // Open storage activity
                ActivityResultLauncher<Intent> backupLauncher = activity.resultBackupActivity;
                if (backupLauncher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("resultBackupActivity");
                    throw null;
                }
                backupLauncher.launch(
                    new Intent(activity, BackupActivity.class),
                    SharedHelpers.createPageTransition(activity)
                );
            }
            // Reset
            activity.currentDrawerSelection = -1;
        }
    }

    /** Update arrow drawable’s “closed vs. open” appearance. */
    public final void setDrawerArrowProgress(float progress) {
        // Only the exact end values 0 and 1 switch the flag; values in between only update
        // progress. Each write is guarded, so the drawable is redrawn only when something changed.
        if (progress == 1f) {
            if (!arrowDrawable.i) {
                arrowDrawable.i = true;
                arrowDrawable.invalidateSelf();
            }
        } else if (progress == 0f) {
            if (arrowDrawable.i) {
                arrowDrawable.i = false;
                arrowDrawable.invalidateSelf();
            }
        }
        if (arrowDrawable.j != progress) {
            arrowDrawable.j = progress;
            arrowDrawable.invalidateSelf();
        }
    }
}
