/*
 * Launches the caller's Intent as given and returns the result code and data wrapped in an
 * ActivityResult, without checking either.
 */
package app.contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import androidx.activity.result.contract.ActivityResultContract;
import kotlin.jvm.internal.Intrinsics;

public final class IntentResultContract extends ActivityResultContract {

    @Override
    public final Intent createIntent(Context context, Object input) {
        // The cast comes before the null checks, so a non-Intent input fails with
        // ClassCastException and a null one fails the check.
        Intent input2 = (Intent) input;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input2, "input");
        return input2;
    }

    @Override
    public final Object parseResult(int i, Intent intent) {
        return new ActivityResult(i, intent);
    }
}
