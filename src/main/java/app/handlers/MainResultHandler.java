/*
 * Routes callbacks back into MainActivity: activity results, Play Billing product, purchase and
 * query responses, and drawer item selection. One instance is made per result source, and caseId
 * picks the branch that onActivityResult runs; the billing and navigation methods ignore caseId.
 * Each branch reads and writes the activity's public fields directly and calls its refresh,
 * toolbar, billing and paste helpers. Fields such as app, fab, adapterSearch and
 * mRecyclerViewSearch make a branch throw UninitializedPropertyAccessException when they are still
 * null.
 */
package app.handlers;

import android.content.Intent;
import android.os.BaseBundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatDelegate;
import android.util.Log;
import android.view.MenuItem;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.FlashcardAdapter;
import app.flashcard.Folder;
import database.QuizDatabase;
import app.ui.NoticeDialogFragment;


import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.MainActivity;

import androidx.preference.PreferenceManager;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class MainResultHandler implements ActivityResultCallback<ActivityResult>, NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener {
    // Selects which activity result this callback handles.
    public final int caseId;
    public final MainActivity activity;
    /**
     * Values 1 to 4 each select their own branch of onActivityResult. Any other caseId, 0
     * included, runs the default import-result branch.
     */
    public MainResultHandler(MainActivity mainActivity, int caseId) {
        this.caseId = caseId;
        this.activity = mainActivity;
    }

    /**
     * On a non-OK code only the debug message is logged. Each entry with id upgrade_pro stores its
     * one-time-offer formatted price in app.pendingKey, or an empty string when there is no such
     * offer, and stores itself in selectedProductDetails. If several entries match, the last one
     * wins, and an empty list changes nothing.
     */
    public final void onProductDetailsResponse(BillingResult billingResult, List productList) {
        MainActivity mainActivity = this.activity;
        Date date = MainActivity.rateInstallDate;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        if (billingResult.getResponseCode() != 0) {
            Log.d("MainResultHandler", "BILLING: " + billingResult.getDebugMessage());
        } else if (!productList.isEmpty()) {
            Iterator it = productList.iterator();
            while (it.hasNext()) {
                ProductDetails product = (ProductDetails) it.next();
                if (Intrinsics.areEqual(product.getProductId(), "upgrade_pro")) {
                    MainApplication mainApplication = mainActivity.app;
                    // app is checked only once a matching product is found, so a missing app
                    // throws only in that case.
                    if (mainApplication == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("app");
                        throw null;
                    }
                    ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
                    mainApplication.pendingKey = offer != null && offer.getFormattedPrice() != null ? offer.getFormattedPrice() : "";
                    mainActivity.selectedProductDetails = product;
                }
            }
        }
    }
    /**
     * Code -1 (SERVICE_DISCONNECTED) reconnects. Code 0 (OK) passes a non-null list to
     * handlePurchase with the flag true, and a null list is ignored. Code 7 (ITEM_ALREADY_OWNED)
     * logs and then calls querySubscriptionPurchases. Any other code is only logged.
     */
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        MainActivity mainActivity = this.activity;
        Date date = MainActivity.rateInstallDate;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int responseCode = billingResult.getResponseCode();
        if (responseCode == -1) {
            mainActivity.startBillingConnection();
        } else if (responseCode == 0) {
            if (list != null) {
                mainActivity.handlePurchase(billingResult, list, true);
            }
        } else if (responseCode != 7) {
            Log.d("MainResultHandler", "BILLING: " + billingResult.getDebugMessage());
        } else {
            Log.d("MainResultHandler", "BILLING: " + billingResult.getDebugMessage());
            mainActivity.querySubscriptionPurchases();
        }
    }
    /**
     * Forwards the result with the flag false and without checking the response code, so non-OK
     * results reach handlePurchase too.
     */
    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
        MainActivity mainActivity = this.activity;
        Date date = MainActivity.rateInstallDate;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(purchaseList, "purchaseList");
        mainActivity.handlePurchase(billingResult, purchaseList, false);
    }
    @Override
    public final void onActivityResult(ActivityResult obj) {
        int caseId = this.caseId;
        boolean showRateDialog = true;
        MainActivity mainActivity = this.activity;
        // Result codes below compare against Android's RESULT_OK, which is -1.
        switch(caseId) {
            case 1: {
                ActivityResult result = (ActivityResult)obj;
                Date date = MainActivity.rateInstallDate;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The theme changes only on RESULT_OK. themeMode stays -1 when there is no intent
                // and becomes 999 when the extra is missing; neither matches, so the night mode is
                // left as it is. Mode 1 maps to MODE_NIGHT_NO, 2 to MODE_NIGHT_YES, and 0 to
                // MODE_NIGHT_FOLLOW_SYSTEM (-1).
                if (result.getResultCode() == -1) {
                    int themeMode = -1;
                    Intent intent = result.getData();
                    if (intent != null) {
                        themeMode = intent.getIntExtra("change_theme", 999);
                    }
                    if (themeMode == 1) {
                        AppCompatDelegate.setDefaultNightMode(1);
                    } else if (themeMode == 2) {
                        AppCompatDelegate.setDefaultNightMode(2);
                    } else if (themeMode == 0) {
                        AppCompatDelegate.setDefaultNightMode(-1);
                    }
                }
                // Runs for every result code, so a cancelled return still reloads the alpha-order
                // preference (default false) into the activity and the search adapter.
                mainActivity.editorOrderAlpha = PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("settings_editor_order_alpha", false);
                FlashcardAdapter adapter = mainActivity.adapterSearch;
                if (adapter != null) {
                    adapter.selectionMode = mainActivity.editorOrderAlpha;
                    RecyclerView recyclerView = mainActivity.mRecyclerViewSearch;
                    if (recyclerView != null) {
                        // Setting the same adapter again makes RecyclerView drop its current rows
                        // and bind them anew, so the changed selectionMode takes effect.
                        recyclerView.setAdapter(adapter);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mRecyclerViewSearch");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("adapterSearch");
                    throw null;
                }
            }
            case 2: {
                ActivityResult result = (ActivityResult)obj;
                Date date = MainActivity.rateInstallDate;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Only a successful restore reloads the list and shows a short snackbar (-1 is
                // LENGTH_SHORT). coordinatorLayout must be non-null here, or checkNotNull throws.
                if (result.getResultCode() == -1) {
                    mainActivity.refreshFolderStackList();
                    CoordinatorLayout coordinatorLayout = mainActivity.coordinatorLayout;
                    Intrinsics.checkNotNull(coordinatorLayout);
                    Snackbar.make(coordinatorLayout, mainActivity.getString(R.string.backup_restored), -1).show();
                    return;
                }
                return;
            }
            case 3: {
                ActivityResult result = (ActivityResult)obj;
                Date date = MainActivity.rateInstallDate;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                int resultCode = result.getResultCode();
                // Both paste modes are read again from their private (mode 0) preference files on
                // every return, whatever the result code, and read as 0 when the key is unset.
                mainActivity.pasteModeFlashcards = mainActivity.getSharedPreferences("cut_copy_paste_flashcards", 0).getInt("mode", 0);
                int foldersStacksMode = mainActivity.getSharedPreferences("cut_copy_paste_folders_stacks", 0).getInt("mode", 0);
                mainActivity.pasteModeFoldersStacks = foldersStacksMode;
                // The clipboard is kept only when the flashcard mode is 0 and the folders/stacks
                // mode is not. For example, modes (0, 2) keep it, while (0, 0) or (1, 2) clear it
                // and refresh the notice.
                if (mainActivity.pasteModeFlashcards != 0 || foldersStacksMode == 0) {
                    mainActivity.clearPasteClipboard(false);
                    mainActivity.updatePasteNotice();
                }
                // With extras, the screen moves into the new folder. With no intent at all, the
                // current folder's toolbar is redrawn. An intent without extras skips both, and
                // the list is refreshed in every OK case.
                if (resultCode == -1) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        BaseBundle extras = intent.getExtras();
                        if (extras != null) {
                            QuizDatabase instance = MainApplication.instance;
                            QuizDatabase databaseProvider = MainApplication.instance;
                            // A missing NEW_FOLDER_UID key reads as 0. When getFolder returns
                            // null, the navigation state is left unchanged.
                            Folder folder = databaseProvider.getFolder(extras.getInt("NEW_FOLDER_UID"));
                            if (folder != null) {
                                // For example, moving from folder 3 into new folder 7 sets
                                // currentFolderUid to 7 and currentParentFolderUid to 3.
                                int previousFolderUid = mainActivity.currentFolderUid;
                                mainActivity.currentFolderUid = folder.uid;
                                mainActivity.currentParentFolderUid = previousFolderUid;
                                mainActivity.setupToolbar(folder.name, mainActivity.getString(R.string.listview_flashcard_count_none_postfix));
                                // The FAB is shown only when the folder already holds flashcards.
                                if (folder.flashcardCount > 0) {
                                    FloatingActionButton floatingActionButton = mainActivity.fab;
                                    if (floatingActionButton == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("fab");
                                        throw null;
                                    }
                                    floatingActionButton.show();
                                } else {
                                    FloatingActionButton floatingActionButton2 = mainActivity.fab;
                                    if (floatingActionButton2 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("fab");
                                        throw null;
                                    }
                                    floatingActionButton2.hide();
                                }
                            }
                        }
                    } else if (mainActivity.currentFolderUid != 0) {
                        // Reached on RESULT_OK without an intent; uid 0 skips this reload.
                        QuizDatabase instance = MainApplication.instance;
                        Folder folder = MainApplication.instance.getFolder(mainActivity.currentFolderUid);
                        if (folder != null) {
                            String name = folder.name;
                            int count = folder.flashcardCount;
                            String subtitle;
                            // The subtitle depends on the count: 3 gives "3 " plus the plural
                            // postfix, 1 gives the singular postfix, and 0 or less gives the none
                            // postfix.
                            if (count > 1) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(count);
                                sb.append(' ');
                                sb.append(mainActivity.getString(R.string.listview_flashcard_count_postfix));
                                subtitle = sb.toString();
                            } else if (count == 1) {
                                subtitle = mainActivity.getString(R.string.listview_flashcard_count_one_postfix);
                                Intrinsics.checkNotNullExpressionValue(subtitle, "getString(...)");
                            } else {
                                subtitle = mainActivity.getString(R.string.listview_flashcard_count_none_postfix);
                                Intrinsics.checkNotNullExpressionValue(subtitle, "getString(...)");
                            }
                            mainActivity.setupToolbar(name, subtitle);
                            if (count > 0) {
                                FloatingActionButton floatingActionButton3 = mainActivity.fab;
                                if (floatingActionButton3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("fab");
                                    throw null;
                                }
                                floatingActionButton3.show();
                            } else {
                                FloatingActionButton floatingActionButton4 = mainActivity.fab;
                                if (floatingActionButton4 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("fab");
                                    throw null;
                                }
                                floatingActionButton4.hide();
                            }
                        }
                    }
                    mainActivity.refreshFolderStackList();
                } else if (resultCode == 2006 || resultCode == 2007) {
                    mainActivity.refreshFolderStackList();
                    mainActivity.startBillingFlow();
                }
                // Runs on every path, including when the clipboard branch above has already called
                // it.
                mainActivity.updatePasteNotice();
                return;
            }
            case 4: {
                ActivityResult result = (ActivityResult)obj;
                Date date = MainActivity.rateInstallDate;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The list is refreshed for every result code, before the rate check.
                mainActivity.refreshFolderStackList();
                if (result.getResultCode() == -1) {
                    MainApplication mainApplication = mainActivity.app;
                    if (mainApplication == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("app");
                        throw null;
                    }
                    // The rate prompt is considered only on RESULT_OK and only while
                    // app.isFlagSet() is false.
                    if (!mainApplication.isFlagSet()) {
                        // No prompt after opting out, or within a week of install or of the last postponement
                        // while the app was launched fewer than 10 times.
                        if (!MainActivity.rateOptOut) {
                            if (MainActivity.rateLaunchTimes < 10) {
                                // For example, with 5 launches, installed 10 days ago and
                                // postponed 2 days ago, the second date check holds and no dialog
                                // is shown. With 12 launches both date checks are skipped.
                                long week = TimeUnit.DAYS.toMillis(7L);
                                if (new Date().getTime() - MainActivity.rateInstallDate.getTime() < week
                                        || new Date().getTime() - MainActivity.rateAskLaterDate.getTime() < week) {
                                    showRateDialog = false;
                                }
                            }
                        } else {
                            showRateDialog = false;
                        }
                        // The dialog opens only if no fragment is already attached under either
                        // tag. It is tagged DialogLikeApp, so this same check finds it on later
                        // returns and no second copy is stacked.
                        if (showRateDialog && mainActivity.getSupportFragmentManager().findFragmentByTag("DialogRateApp") == null && mainActivity.getSupportFragmentManager().findFragmentByTag("DialogLikeApp") == null) {
                            NoticeDialogFragment.createUpgradeDialog(R.string.rate_pre_title, R.string.yes, R.string.no, "").show(mainActivity.getSupportFragmentManager(), "DialogLikeApp");
                        }
                    }
                }
                return;
            }
            default: {
                ActivityResult result = (ActivityResult)obj;
                Date date = MainActivity.rateInstallDate;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                int resultCode = result.getResultCode();
                // On RESULT_OK a short snackbar confirms the import. It names the folder when the
                // extras hold a "folder" string, giving the folder text, a space and the name. A
                // missing intent, extras or entry falls back to the plain text, and the list is
                // refreshed.
                if (resultCode == -1) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        BaseBundle extras = intent.getExtras();
                        if (extras != null) {
                            String folderName = extras.getString("folder", null);
                            if (folderName != null) {
                                CoordinatorLayout coordinatorLayout = mainActivity.coordinatorLayout;
                                Intrinsics.checkNotNull(coordinatorLayout);
                                Snackbar.make(coordinatorLayout, mainActivity.getString(R.string.transfer_import_complete_folder) + " " + folderName, -1).show();
                            } else {
                                CoordinatorLayout coordinatorLayout2 = mainActivity.coordinatorLayout;
                                Intrinsics.checkNotNull(coordinatorLayout2);
                                Snackbar.make(coordinatorLayout2, mainActivity.getString(R.string.transfer_import_complete), -1).show();
                            }
                        } else {
                            CoordinatorLayout coordinatorLayout3 = mainActivity.coordinatorLayout;
                            Intrinsics.checkNotNull(coordinatorLayout3);
                            Snackbar.make(coordinatorLayout3, mainActivity.getString(R.string.transfer_import_complete), -1).show();
                        }
                    } else {
                        CoordinatorLayout coordinatorLayout4 = mainActivity.coordinatorLayout;
                        Intrinsics.checkNotNull(coordinatorLayout4);
                        Snackbar.make(coordinatorLayout4, mainActivity.getString(R.string.transfer_import_complete), -1).show();
                    }
                    mainActivity.refreshFolderStackList();
                } else if (resultCode == 6007) {
                    mainActivity.startBillingFlow();
                }
                return;
            }
        }
    }

    /** The drawer's items: the choice is run once the drawer has closed (MainDrawerListener). */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Returning true tells NavigationView to show the item as selected. drawerLayout must be
        // non-null, or checkNotNull throws.
        activity.currentDrawerSelection = item.getItemId();
        Intrinsics.checkNotNull(activity.drawerLayout);
        activity.drawerLayout.closeDrawers();
        return true;
    }
}
