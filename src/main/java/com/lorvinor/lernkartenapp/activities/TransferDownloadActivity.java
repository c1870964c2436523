/*
 * Screen for downloading a transfer by code, with the work itself running in WorkManager under the
 * unique name "work_transfer_download". onCreate restores the running flag, downloaded flag and
 * progress from saved state, binds the views, and sets the add/replace radio buttons from the
 * "transfer_mode_replace" preference. It then wires the download button and the replace radio
 * button to listener classes and observes the unique work's info list through a CallbackHandler.
 * showRunningState and cancelDownload switch the progress bar and button label between the running
 * and idle states and set isRunning. onResume redraws the progress from isRunning and
 * currentProgress.
 */
package com.lorvinor.lernkartenapp.activities;

import androidx.work.WorkManager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import app.handlers.BackPressedCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LiveData;

import app.handlers.BaseToolbarActivity;
import app.handlers.FunctionObserver;
import app.tasks.CallbackHandler;
import app.ui.NoticeDialogFragment;
import app.ui.NoticeDialogListener;

import com.google.android.material.button.MaterialButton;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.TextProgressBar;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

public final class TransferDownloadActivity extends BaseToolbarActivity implements NoticeDialogListener {

    public static final int INITIAL_VALUE = 0;

    public MaterialButton buttonDownload;
    public EditText editTextCode;

    /**
     * Assigned in onCreate; methods that use it throw if it is still unset.
     */
    public TextProgressBar progressBar;
    /**
     * True between showRunningState and cancelDownload; saved across recreation and used by
     * onResume to decide whether the bar is shown.
     */
    public boolean isRunning;
    /**
     * Only saved and restored here; nothing in this class reads it.
     */
    public boolean downloaded;
    /**
     * Read from preferences in onCreate; it decides which radio button starts checked.
     */
    public boolean transferModeReplace;
    /**
     * The last known percentage, shown by onResume and kept across recreation.
     */
    public int currentProgress;
    public int pendingCount;

    public TransferDownloadActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is tied to this activity's lifecycle, so it is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 14));

        setContentView(R.layout.activity_transfer_download);

        setupToolbar(getString(R.string.actionbar_transfer_download), null);

        // State is restored only on recreation; a first launch keeps false, false and 0.
        if (savedInstanceState != null) {
            isRunning = savedInstanceState.getBoolean("isRunning", false);
            downloaded = savedInstanceState.getBoolean("downloaded", false);
            currentProgress = savedInstanceState.getInt("currentProgress", 0);
        }

        View findViewById = findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        progressBar = (TextProgressBar) findViewById;
        // The bar gets the restored value but starts GONE; onResume, which runs after onCreate,
        // shows it again if isRunning was restored as true.
        progressBar.setProgress(currentProgress);
        progressBar.setVisibility(8);

        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator_layout_transfer);
        View findViewById2 = findViewById(R.id.button_download);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.buttonDownload = (MaterialButton) findViewById2;
        View findViewById3 = findViewById(R.id.edittext_code);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.editTextCode = (EditText) findViewById3;

        RadioButton radioButtonModeReplace = findViewById(R.id.radio_button_mode_replace);


        // With no stored preference, add mode is the default.
        transferModeReplace = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("transfer_mode_replace", false);

        RadioButton radioButtonModeAdd = findViewById(R.id.radio_button_mode_add);
        // The two buttons are set as opposites, so exactly one starts checked.
        radioButtonModeAdd.setChecked(!transferModeReplace);
        radioButtonModeReplace.setChecked(transferModeReplace);

        // Only the replace button gets a change listener here.
        radioButtonModeReplace.setOnCheckedChangeListener(new listeners.CompoundButtonListener(this, 2));

        MaterialButton materialButton = this.buttonDownload;
        if (materialButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonDownload");
            throw null;
        }

        materialButton.setOnClickListener(new app.handlers.AccountClickListener(11, this));

        // The same unique work name is cancelled in cancelDownload. Observing with this activity
        // as owner delivers updates only while it is at least started, and stops when it is
        // destroyed.
        LiveData liveData = WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData("work_transfer_download");
        CallbackHandler callbackHandler = new CallbackHandler(5, this);
        liveData.observe(this, new FunctionObserver(1, callbackHandler));
    }

    /**
     * Switches the UI to the running state without touching the percentage; the text and value are
     * drawn by onResume.
     */
    public final void showRunningState() {
        TextProgressBar textProgressBar = this.progressBar;
        if (textProgressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        textProgressBar.setVisibility(0);

        MaterialButton materialButton = this.buttonDownload;
        if (materialButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonDownload");
            throw null;
        }
        materialButton.setText(R.string.transfer_cancel);
        this.isRunning = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The completion flag in preferences is reset to false on every resume, before the UI is
        // redrawn.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("workerTransferDownloadComplete", false).apply();
        if (this.isRunning) {
            TextProgressBar textProgressBar = this.progressBar;
            if (textProgressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            textProgressBar.setVisibility(0);

            TextProgressBar textProgressBar2 = this.progressBar;
            if (textProgressBar2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            // Example: with currentProgress 42, the bar reads the notification title followed by "
            // 42 %".
            textProgressBar2.setText(getString(R.string.transfer_download_notification_title) + " " + this.currentProgress + " %");

            ProgressBar progressBar = this.progressBar;
            if (progressBar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            progressBar.setProgress(this.currentProgress);
        } else {
            TextProgressBar textProgressBar3 = this.progressBar;
            if (textProgressBar3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
            // When not running, the bar stays hidden (GONE), whatever progress value it holds.
            textProgressBar3.setVisibility(8);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read in onCreate, or the state is lost on rotation.
        Intrinsics.checkNotNullParameter(bundle, "savedInstanceState");
        bundle.putBoolean("isRunning", this.isRunning);
        bundle.putBoolean("downloaded", this.downloaded);
        bundle.putInt("currentProgress", this.currentProgress);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Cancels the work by the same name that onCreate observes, then prunes finished work.
     * The UI always returns to idle, whatever the state of the work.
     */
    public final void cancelDownload() {
        WorkManager.getInstance(this).cancelUniqueWork("work_transfer_download");
        // pruneWork deletes work records that have reached a finished state from WorkManager's
        // database.
        WorkManager.getInstance(this).pruneWork();
        TextProgressBar textProgressBar = this.progressBar;
        if (textProgressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        textProgressBar.setVisibility(8);
        MaterialButton materialButton = this.buttonDownload;
        if (materialButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonDownload");
            throw null;
        }
        materialButton.setText(R.string.transfer_download);
        this.isRunning = false;
    }

    @Override
    public final void onDialogDismissed(NoticeDialogFragment dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
    }

    @Override // app.ui.NoticeDialogListener
    public final void onDialogPositiveClick(NoticeDialogFragment dialogFragment) {
        // Only a dialog with the upgrade tag reacts to a positive click; any other tag, or none,
        // is ignored.
        if (dialogFragment.getTag() == null) {
            return;
        }
        if (Intrinsics.areEqual(dialogFragment.getTag(), "DialogUpgradeFromTransfer")) {
            // The caller receives 6007 as the result of this activity.
            setResult(6007);
            finish();
        }
    }

    @Override
    public final void onDialogNegativeClick(NoticeDialogFragment dialog) {
    }

    @Override
    public final void onDialogNeutralClick(NoticeDialogFragment dialog) {
    }

    @Override
    public final void onDialogCancelled(NoticeDialogFragment dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
    }
}
