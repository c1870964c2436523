/*
 * Screen for uploading the selected folders and stacks, with the work running in WorkManager under
 * the unique name "work_transfer_upload". onCreate restores isRunning and currentProgress, reads
 * the FOLDERS, STACKS and ROOT_FOLDER intent extras, and binds the views. It then shows the stored
 * upload code through updateUploadCode, wires the upload button to a listener class and observes
 * the unique work through a CallbackHandler. updateUploadCode keeps the code and its expiry in the
 * default shared preferences and drops them once they have expired. showRunningState and
 * cancelUpload switch between the running and idle UI, and onResume redraws the progress.
 */
package com.lorvinor.lernkartenapp.activities;

import androidx.work.WorkManager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class TransferUploadActivity extends BaseToolbarActivity implements NoticeDialogListener {

    public static final int INITIAL_VALUE = 0;

    /**
     * Integer ids taken from the FOLDERS extra. Bundle.getIntegerArrayList returns null when the
     * key is absent, so this can be null after onCreate.
     */
    public ArrayList folders;
    /**
     * Integer ids from the STACKS extra, with the same null case as folders.
     */
    public ArrayList stacks;
    public CoordinatorLayout coordinatorLayout;

    public MaterialButton buttonUpload;
    public TextView textViewUploadCode;
    public TextView textViewUploadValidUntil;

    /**
     * Assigned in onCreate; the null checks below throw if it is still unset.
     */
    public TextProgressBar progressBar;
    /**
     * Set by showRunningState, cleared by cancelUpload, and saved across recreation so onResume
     * can show the bar again.
     */
    public boolean isRunning;
    /**
     * The last known percentage, drawn by onResume and kept in the saved state.
     */
    public int currentProgress;
    /**
     * Taken from ROOT_FOLDER; Bundle.getInt gives 0 when the key is missing.
     */
    public int rootFolder;
    public int reserved;

    public TransferUploadActivity() {
    }

    /**
     * The size is read once and the iterator is advanced that many times. Example: a list [3, 7]
     * gives {3, 7}, and an empty list gives an empty array. A null element fails on the intValue
     * call, and a null list fails on size().
     */
    public static int[] toIntArray(ArrayList list) {
        int size = list.size();
        int[] values = new int[size];
        Iterator iterator = list.iterator();
        for (int i = 0; i < size; i++) {
            values[i] = ((Number) iterator.next()).intValue();
        }
        return values;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 15));

        setContentView(R.layout.activity_transfer_upload);

        setupToolbar(getString(R.string.actionbar_transfer_upload), null);

        // Only the running flag and progress are restored; the id lists come from the intent
        // again, which the activity keeps across recreation.
        if (savedInstanceState != null) {
            isRunning = savedInstanceState.getBoolean("isRunning", false);
            currentProgress = savedInstanceState.getInt("currentProgress", 0);
        }

        View progressBarView = this.findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(progressBarView, "findViewById(...)");
        progressBar = (TextProgressBar) progressBarView;
        // The restored value is set while the bar is hidden; onResume shows it again if isRunning
        // is true.
        progressBar.setProgress(currentProgress);
        progressBar.setVisibility(8);

        // Empty lists are kept only when the intent has no extras at all.
        folders = new ArrayList();
        stacks = new ArrayList();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            folders = extras.getIntegerArrayList("FOLDERS");
            stacks = extras.getIntegerArrayList("STACKS");
            rootFolder = extras.getInt("ROOT_FOLDER");
        }

        coordinatorLayout = findViewById(R.id.coordinator_layout_transfer);
        View buttonViewUpload = this.findViewById(R.id.button_upload);
        Intrinsics.checkNotNullExpressionValue(buttonViewUpload, "findViewById(...)");
        buttonUpload = (MaterialButton) buttonViewUpload;
        View textViewUploadCodeView = this.findViewById(R.id.text_view_upload_code);
        Intrinsics.checkNotNullExpressionValue(textViewUploadCodeView, "findViewById(...)");
        textViewUploadCode = (TextView) textViewUploadCodeView;
        View textViewUploadValidUntilView = this.findViewById(R.id.text_view_upload_valid_until);
        Intrinsics.checkNotNullExpressionValue(textViewUploadValidUntilView, "findViewById(...)");
        textViewUploadValidUntil = (TextView) textViewUploadValidUntilView;

        // Must run after both text views are bound, or it throws an uninitialized-property
        // exception.
        updateUploadCode();

        MaterialButton materialButton = buttonUpload;
        if (materialButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonUpload");
            throw null;
        }

        materialButton.setOnClickListener(new app.handlers.AccountClickListener(12, this));

        // Observing the status
        LiveData liveData = WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData("work_transfer_upload");
        CallbackHandler callbackHandler = new CallbackHandler(6, this);
        liveData.observe(this, new FunctionObserver(2, callbackHandler));
    }

    public final void updateUploadCode() {
        // With nothing stored, the code falls back to "00000", the date string to null and the
        // expiry time to 0.
        String savedUploadCode = PreferenceManager.getDefaultSharedPreferences(this).getString("transfer_upload_code", "00000");
        String savedUploadDateString = PreferenceManager.getDefaultSharedPreferences(this).getString("transfer_upload_expire_date", null);
        long savedUploadDateMillis = PreferenceManager.getDefaultSharedPreferences(this).getLong("transfer_upload_expire_date_num", 0L);
        Calendar calendar = Calendar.getInstance();
        long currentTimeMillis = calendar.getTimeInMillis();
        String uploadCode;

        // An expiry time of 0, meaning nothing stored, counts as expired. So does any stored time
        // at or before now: all three keys are removed and "00000" is shown. Example: an expiry
        // one minute in the future keeps the saved code and its date line.
        if (currentTimeMillis >= savedUploadDateMillis) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .remove("transfer_upload_code")
                    .remove("transfer_upload_expire_date")
                    .remove("transfer_upload_expire_date_num")
                    .apply();
            uploadCode = "00000";
            // Dropping the date string makes the branch below hide the expiry line after expiry,
            // even though a date had been read.
            savedUploadDateString = null;
        } else {
            uploadCode = savedUploadCode;
        }

        // If the code is still valid but no date string was stored, the expiry line is hidden and
        // only the code is shown.
        if (savedUploadDateString != null) {
            TextView expireText = this.textViewUploadValidUntil;
            if (expireText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewUploadValidUntil");
                throw null;
            }
            // The text is built as the first expiry phrase, the code, the second phrase and the
            // date, separated by spaces and ending with a period.
            String format = String.format("%s %s %s %s.", Arrays.copyOf(new Object[]{this.getString(R.string.transfer_expire_1), uploadCode, this.getString(R.string.transfer_expire_2), savedUploadDateString}, 4));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            expireText.setText(format);
            TextView expireText2 = this.textViewUploadValidUntil;
            if (expireText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewUploadValidUntil");
                throw null;
            }
            expireText2.setVisibility(View.VISIBLE);
        } else {
            TextView expireText = this.textViewUploadValidUntil;
            if (expireText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textViewUploadValidUntil");
                throw null;
            }
            expireText.setVisibility(View.GONE);
        }

        TextView uploadCodeText = this.textViewUploadCode;
        if (uploadCodeText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewUploadCode");
            throw null;
        }

        // The code view always gets a value: the saved code or "00000".
        uploadCodeText.setText(uploadCode);
    }

    /**
     * Each uninitialized view makes it throw before isRunning changes, so the flag is set only
     * after the UI shows the running state.
     */
    public final void showRunningState() {
        TextProgressBar bar = this.progressBar;
        if (bar != null) {
            bar.setVisibility(0);
            MaterialButton button = this.buttonUpload;
            if (button != null) {
                button.setText(R.string.transfer_cancel);
                this.isRunning = true;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("buttonUpload");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The upload completion flag in preferences is reset to false on every resume, before the
        // UI is redrawn.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("workerTransferUploadComplete", false).apply();
        boolean running = this.isRunning;
        TextProgressBar bar;
        if (running) {
            bar = this.progressBar;
            if (bar != null) {
                bar.setVisibility(0);
                bar = this.progressBar;
                if (bar != null) {
                    // Example: with currentProgress 75, the bar reads the upload notification
                    // title followed by " 75 %".
                    bar.setText(this.getString(R.string.transfer_upload_notification_title) + " " + this.currentProgress + " %");
                    bar = this.progressBar;
                    if (bar != null) {
                        bar.setProgress(this.currentProgress);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
        } else {
            bar = this.progressBar;
            if (bar != null) {
                // When idle, the bar is hidden (GONE) whatever its stored progress.
                bar.setVisibility(8);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "savedInstanceState");
        // The keys match the ones read in onCreate.
        bundle.putBoolean("isRunning", this.isRunning);
        bundle.putInt("currentProgress", this.currentProgress);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Cancels the work by the name observed in onCreate, then prunes finished work. The UI
     * always returns to idle afterwards.
     */
    public final void cancelUpload() {
        // Cancels the same unique work that onCreate observes; pruneWork then removes finished
        // work records.
        WorkManager.getInstance(this).cancelUniqueWork("work_transfer_upload");
        WorkManager.getInstance(this).pruneWork();
        TextProgressBar bar = this.progressBar;
        if (bar != null) {
            bar.setVisibility(8);
            MaterialButton button = this.buttonUpload;
            if (button != null) {
                button.setText(R.string.transfer_upload);
                this.isRunning = false;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("buttonUpload");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
    }

    @Override
    public final void onDialogDismissed(NoticeDialogFragment dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
    }

    @Override
    public final void onDialogPositiveClick(NoticeDialogFragment dialogFragment) {
    }

    @Override
    public final void onDialogNegativeClick(NoticeDialogFragment dialogFragment) {
    }

    @Override
    public final void onDialogNeutralClick(NoticeDialogFragment dialog) {
    }

    @Override
    public final void onDialogCancelled(NoticeDialogFragment dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
    }
}
