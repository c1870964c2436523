/*
 * A one-shot suspend lambda. invoke builds a fresh copy through create and runs invokeSuspend at
 * once with Unit, which never suspends, so the work is done before invoke returns. The work takes
 * the first element of the values array and, if it is not null, posts it in a SwitchRunnable to
 * the UI thread of the progress dialog's activity.
 */
package app.ui;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

import android.app.Activity;

import com.lorvinor.lernkartenapp.activities.MainActivity;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import runnables.SwitchRunnable;
import tasks.FolderReloadTask;

/**
 * Passes a progress value from a FolderReloadTask to MainActivity's progress dialog.
 */
public final class ProgressUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FolderReloadTask task;
    /**
     * Must be created as an Integer[] with at least one element. The copy below keeps the runtime
     * array type, so the cast fails for a plain Object[], and an empty array fails on index 0.
     */
    public final Object[] values;

    public ProgressUpdateCoroutine(FolderReloadTask task, Object[] values, Continuation continuation) {
        super(2, continuation);
        this.task = task;
        this.values = values;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The arguments are a CoroutineScope and a Continuation; the scope itself is not used.
        ProgressUpdateCoroutine coroutine = (ProgressUpdateCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ProgressUpdateCoroutine(this.task, this.values, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the result passed in carries a failure.
        ResultKt.throwOnFailure(obj);
        Object[] values = this.values;
        Object[] copyOf = Arrays.copyOf(values, values.length);
        FolderReloadTask task = this.task;
        task.getClass();
        Integer[] integers = (Integer[]) copyOf;
        Intrinsics.checkNotNullParameter(integers, "values");
        Intrinsics.checkNotNullParameter(Arrays.copyOf(integers, integers.length), "values");
        Integer progress = integers[0];
        // A null first value is skipped without touching the dialog.
        if (progress != null) {
            ProgressDialogFragment progressDialog = ((MainActivity) task.activity).mProgressDialog;
            // MainActivity must have created mProgressDialog before any progress is reported, or
            // this throws.
            if (progressDialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mProgressDialog");
                throw null;
            }
            int intValue = progress;
            Activity activity = progressDialog.getActivity();
            // If the dialog is not attached to an activity, the update is dropped. Otherwise it is
            // posted to that activity's UI thread, since views may only be touched there.
            if (activity != null) {
                activity.runOnUiThread(new SwitchRunnable(intValue, 2, progressDialog));
            }
        }
        return Unit.INSTANCE;
    }
}
