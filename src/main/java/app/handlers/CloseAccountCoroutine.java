/*
 * Applies the server's answer to an account-closing request on the activity. A successful reply
 * that carries data logs the user out and drops the stored username. It then detaches every cloud
 * backup from the account: backups that also exist locally lose their cloud flag, cloud-only ones
 * are deleted from the backups table, and a confirmation dialog follows. Every other outcome shows
 * the same error dialog with a different code put in place of {ERROR_CODE}. The exception is a
 * failed reply with no error body, which shows nothing.
 */
package app.handlers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lorvinor.lernkartenapp.api.AccountSession;
import com.lorvinor.lernkartenapp.api.ApiClient;
import com.lorvinor.lernkartenapp.api.ErrorResponse;
import dialogs.DialogFactory;
import database.QuizDatabase;
import app.ui.NoticeDialogFragment;
import kotlin.jvm.internal.Intrinsics;
import com.lorvinor.lernkartenapp.MainApplication;
import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.StudyooActivity;
import com.lorvinor.lernkartenapp.api.ApiService;
import com.lorvinor.lernkartenapp.models.BackupFile;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import android.util.Log;
import kotlin.jvm.functions.Function2;
import retrofit2.Response;
import retrofit2.Converter;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import androidx.preference.PreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import okhttp3.ResponseBody;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.util.StringUtils;
import kotlin.Unit;

import java.io.IOException;
import java.lang.annotation.Annotation;

public final class CloseAccountCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final StudyooActivity activity;
    public final Response response;
    public final AccountSession session;

    public CloseAccountCoroutine(StudyooActivity studyooActivity, Response apiResponse, AccountSession accountSession, Continuation continuation) {
        super(2, continuation);
        this.activity = studyooActivity;
        this.response = apiResponse;
        this.session = accountSession;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CloseAccountCoroutine coroutine = (CloseAccountCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Response apiResponse = this.response;
        AccountSession accountSession = this.session;
        return new CloseAccountCoroutine(this.activity, apiResponse, accountSession, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        StudyooActivity studyooActivity = this.activity;
        // Cleared before any branch, so the activity accepts a new delete attempt whatever the
        // outcome. This includes the silent case of a failed reply without an error body.
        studyooActivity.deleteInProgress = false;
        Response apiResponse = this.response;
        // Retrofit counts any HTTP status from 200 to 299 as successful; a 404, for example, goes
        // to the error-body branch below.
        if (apiResponse.isSuccessful()) {
            ApiService.ServiceResponse serviceResponse = (ApiService.ServiceResponse) apiResponse.body();
            // A 2xx reply with a missing body or null data is still treated as a failure, and is
            // reported with code 7009.
            if ((serviceResponse != null ? (ApiService.Result) serviceResponse.getData() : null) != null) {
                this.session.clear();
                // apply() writes the preference change asynchronously, so it does not block this
                // thread.
                PreferenceManager.getDefaultSharedPreferences(studyooActivity.getApplicationContext()).edit().remove("studyoo_username").apply();
                QuizDatabase flashcardDatabaseHelper = MainApplication.instance;
                // Only cloud backups are touched; purely local ones stay as they are. A backup
                // that is both local and cloud keeps its row and only loses its cloud flag, while
                // a cloud-only backup has its row removed.
                for (BackupFile backupFile : flashcardDatabaseHelper.getAllBackups()) {
                    if (backupFile.isCloud()) {
                        if (backupFile.isLocal()) {
                            flashcardDatabaseHelper.setBackupCloud(backupFile.getUid(), false);
                        } else {
                            int id = backupFile.getId();
                            SQLiteDatabase sQLiteDatabase = flashcardDatabaseHelper.database;
                            // Throws if the helper's database has not been opened.
                            Intrinsics.checkNotNull(sQLiteDatabase);
                            SQLiteStatement compileStatement = sQLiteDatabase.compileStatement("DELETE FROM backups WHERE _id = ?");
                            // The row id is bound as text. The single placeholder is index 1,
                            // since SQLite parameter indices start at 1.
                            compileStatement.bindString(1, String.valueOf(id));
                            compileStatement.executeUpdateDelete();
                            compileStatement.clearBindings();
                            // Closing releases the compiled statement; a new one is compiled for
                            // each removed backup.
                            compileStatement.close();
                        }
                    }
                }
                int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                DialogFactory.createWithResources(R.string.studyoo_dialog_account_closed_header, R.string.studyoo_dialog_account_closed_body).show(studyooActivity.getSupportFragmentManager(), "DialogSuccessRemove");
            } else {
                String string = studyooActivity.getString(R.string.studyoo_dialog_close_account_error_body);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                String replace = StringUtils.replace(string, "{ERROR_CODE}", "7009");
                int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                DialogFactory.createWithMessage(R.string.studyoo_dialog_close_account_error_header, replace).show(studyooActivity.getSupportFragmentManager(), "DialogErrorCloseAccount");
            }
        } else {
            ResponseBody errorBody = apiResponse.errorBody();
            // With no error body, the method returns without showing any dialog.
            if (errorBody != null) {
                Log.d("CloseAccount", errorBody.toString());
                // Converts the error body to ErrorResponse. The parsed value is not used; only
                // whether parsing throws decides between code 7008 and code 7002.
                Converter converter = ApiClient.retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
                try {
                    converter.convert(errorBody);
                    String string3 = studyooActivity.getString(R.string.studyoo_dialog_close_account_error_body);
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    String replace3 = StringUtils.replace(string3, "{ERROR_CODE}", "7008");
                    int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                    DialogFactory.createWithMessage(R.string.studyoo_dialog_close_account_error_header, replace3).show(studyooActivity.getSupportFragmentManager(), "DialogErrorCloseAccount");
                } catch (IOException e) {
                    // A body that cannot be read or converted is reported to Crashlytics before
                    // the user sees code 7002.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    String string2 = studyooActivity.getString(R.string.studyoo_dialog_close_account_error_body);
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    String replace2 = StringUtils.replace(string2, "{ERROR_CODE}", "7002");
                    int defaultValue = NoticeDialogFragment.DEFAULT_VALUE;
                    DialogFactory.createWithMessage(R.string.studyoo_dialog_close_account_error_header, replace2).show(studyooActivity.getSupportFragmentManager(), "DialogErrorCloseAccount");
                }
            }
        }
        return Unit.INSTANCE;
    }
}
