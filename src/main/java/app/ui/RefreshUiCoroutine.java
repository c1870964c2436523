/*
 * invoke makes a fresh copy with create and runs invokeSuspend straight away. It never suspends,
 * so every view change happens synchronously on the calling thread, which must be the main thread
 * because views are touched. task.activity must be a MainActivity whose mProgressDialog, app, fab,
 * linearLayoutNotice, textViewStatusbar, buttonCloseHint and adapter are already set. Each is
 * checked in turn, and a missing one throws UninitializedPropertyAccessException part way through,
 * leaving the earlier steps applied and the later ones not.
 */
package app.ui;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import database.QuizDatabase;

import kotlin.ResultKt;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.MainActivity;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import app.editor.adapter.MixedListAdapter;
import app.flashcard.Folder;
import kotlin.jvm.internal.Intrinsics;
import tasks.FolderReloadTask;

/**
 * Applies a FolderReloadTask's results to MainActivity. It closes the progress dialog and updates
 * the toolbar, fab, hint views and folder list.
 */
public final class RefreshUiCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FolderReloadTask task;
    /**
     * Must be a Boolean, since invokeSuspend casts and unboxes it.
     */
    public final Object refresh;

    public RefreshUiCoroutine(FolderReloadTask task, Object refresh, Continuation continuation) {
        super(2, continuation);
        this.task = task;
        this.refresh = refresh;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RefreshUiCoroutine coroutine = (RefreshUiCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RefreshUiCoroutine(this.task, this.refresh, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        FolderReloadTask task = this.task;
        task.getClass();
        ((Boolean) this.refresh).booleanValue();
        // Every cast of task.activity in this method throws ClassCastException unless it is a
        // MainActivity.
        DialogFragment progressDialog = ((MainActivity) task.activity).mProgressDialog;
        if (progressDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressDialog");
            throw null;
        }
        int visible = 0;
        // Allows the dialog to be dismissed even after the activity has saved its state, where a
        // plain dismiss would throw.
        progressDialog.dismissAllowingStateLoss();
        MainApplication mainApplication = ((MainActivity) task.activity).app;
        if (mainApplication == null) {
            Intrinsics.throwUninitializedPropertyAccessException("app");
            throw null;
        }
        // Flashcard progress is updated from the task's question count only when the application's
        // flag is not set.
        if (!mainApplication.isFlagSet()) {
            ((MainActivity) task.activity).updateFlashcardProgress(task.questionCount);
        }
        MainActivity mainActivity = (MainActivity) task.activity;
        // Uid 0 selects the plain toolbar; any other uid looks up the folder so its name and card
        // count can be shown.
        if (mainActivity.currentFolderUid == 0) {
            mainActivity.setupToolbar();
        } else {
            QuizDatabase quizDatabase = MainApplication.instance;
            Folder folder = MainApplication.instance.getFolder(((MainActivity) task.activity).currentFolderUid);
            // If the lookup returns null, the toolbar is left unchanged.
            if (folder != null) {
                MainActivity mainActivity2 = (MainActivity) task.activity;
                String name = folder.name;
                int flashcardCount = task.flashcardCount;
                String countText;
                // For example, 5 gives "5 " followed by the count postfix, 1 gives the single-card
                // string alone, and 0 or a negative count gives the no-cards string.
                if (flashcardCount > 1) {
                    countText = flashcardCount + " " + mainActivity2.getString(R.string.listview_flashcard_count_postfix);
                } else if (flashcardCount == 1) {
                    countText = mainActivity2.getString(R.string.listview_flashcard_count_one_postfix);
                    Intrinsics.checkNotNullExpressionValue(countText, "getString(...)");
                } else {
                    countText = mainActivity2.getString(R.string.listview_flashcard_count_none_postfix);
                    Intrinsics.checkNotNullExpressionValue(countText, "getString(...)");
                }
                mainActivity2.setupToolbar(name, countText);
            }
        }
        // The fab is shown only when the current folder holds at least one flashcard, and hidden
        // for 0.
        if (task.flashcardCount > 0) {
            FloatingActionButton fab = ((MainActivity) task.activity).fab;
            if (fab == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fab");
                throw null;
            }
            fab.show();
        } else {
            FloatingActionButton fab2 = ((MainActivity) task.activity).fab;
            if (fab2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fab");
                throw null;
            }
            fab2.hide();
        }
        MainActivity mainActivity3 = (MainActivity) task.activity;
        View view = mainActivity3.linearLayoutNotice;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("linearLayoutNotice");
            throw null;
        }
        MixedListAdapter adapter = mainActivity3.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // 8 is GONE and 0 is VISIBLE. The notice shows only while the adapter is empty, and the
        // status bar and close-hint button below show only when it has items, so the notice never
        // appears together with the other two.
        view.setVisibility(adapter.getItemCount() > 0 ? 8 : 0);
        MainActivity mainActivity4 = (MainActivity) task.activity;
        View view2 = mainActivity4.textViewStatusbar;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textViewStatusbar");
            throw null;
        }
        MixedListAdapter adapter2 = mainActivity4.adapter;
        if (adapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        view2.setVisibility(adapter2.getItemCount() > 0 ? 0 : 8);
        MainActivity mainActivity5 = (MainActivity) task.activity;
        View view3 = mainActivity5.buttonCloseHint;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buttonCloseHint");
            throw null;
        }
        MixedListAdapter adapter3 = mainActivity5.adapter;
        if (adapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // visible holds 0, so this follows the status bar's rule: shown with items, gone without.
        view3.setVisibility(adapter3.getItemCount() <= 0 ? 8 : visible);
        // Any open action mode is finished, so no selection stays active over the reloaded list.
        ActionMode actionMode = ((MainActivity) task.activity).actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        ((MainActivity) task.activity).refreshFolderStackList();
        return Unit.INSTANCE;
    }
}
