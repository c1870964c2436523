/*
 * Checks that a stored account session holds both a username and a token before a backup is
 * removed from the cloud, and otherwise tells the user they are not signed in. The coroutine body
 * runs once and does not suspend. With full credentials it starts a LiveData that runs
 * BackupFetcher on the IO dispatcher, and each emitted result goes to BackupRemoveResultHandler
 * through a FunctionObserver bound to the activity's lifecycle. Without them it clears any partial
 * session and shows a notice dialog.
 */
package app.handlers;

import androidx.lifecycle.CoroutineLiveData;
import androidx.lifecycle.LiveData;

import com.lorvinor.lernkartenapp.api.AccountSession;
import dialogs.DialogFactory;
import app.ui.NoticeDialogFragment;
import kotlin.ResultKt;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.models.BackupFile;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import androidx.lifecycle.LiveDataScope;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

public final class BackupAuthCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BackupFile file;
    public final BackupActivity activity;

    public BackupAuthCoroutine(BackupActivity backupActivity, BackupFile backupFile, Continuation continuation) {
        super(2, continuation);
        this.file = backupFile;
        this.activity = backupActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance bound to the given continuation and runs its body at once; every
        // branch of that body returns Unit.
        BackupAuthCoroutine coroutine = (BackupAuthCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new BackupAuthCoroutine(this.activity, this.file, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        BackupActivity backupActivity = this.activity;
        int defaultTask = BackupActivity.DEFAULT_TASK;
        backupActivity.getClass();
        AccountSession load = AccountSession.load(backupActivity.getApplicationContext());
        // All four parts must hold: a session exists, and both username and token are non-null and
        // non-empty. For example, a session with a non-empty username but an empty token fails
        // here and falls through to the clearing branch.
        if ((load != null ? load.getCredentials().username : null) != null && load.getCredentials().username.length() != 0 && load.getCredentials().token != null && load.getCredentials().token.length() != 0) {
            CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
            // The block starts only when the LiveData gains an active observer. The 5000 ms
            // timeout lets the block keep running for that long after the last observer goes away,
            // such as across a quick configuration change.
            LiveData liveData = new CoroutineLiveData(ioDispatcher, 5000L, (scope, continuation) -> BackupFetcher.INSTANCE.fetch((LiveDataScope) scope, load, this.file, (Continuation) continuation));
            // With the activity as lifecycle owner, results arrive only while the activity is at
            // least started, and the observer is dropped when the activity is destroyed.
            liveData.observe(backupActivity, new FunctionObserver(0, new BackupRemoveResultHandler(this.activity, this.file, load)));
            return Unit.INSTANCE;
        }
        // A session that exists but lacks credentials is cleared, so the next check starts from an
        // empty session.
        if (load != null) {
            load.clear();
        }
        int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
        // The tag lets the fragment manager identify this dialog instance.
        DialogFactory.createWithResources(R.string.backup_dialog_unauthenticated_header, R.string.backup_dialog_unauthenticated_body).show(backupActivity.getSupportFragmentManager(), "DialogRemoveUnauthenticated");
        return Unit.INSTANCE;
    }
}
