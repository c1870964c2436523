package app.contracts;

import android.content.Intent;

import k7.o_2;
import k7.p_2;

/**
 * Launches the given Intent unchanged. The result pairs the returned intent with its result code.
 */
public final class IntentResultContract extends o_2 {

    @Override
    public final Intent k(androidx.activity.o_2 context, Object input) {
        Intent input2 = (Intent) input;
        p_2.s(context, "context");
        p_2.s(input2, "input");
        return input2;
    }

    @Override
    public final Object z(Intent intent, int i) {
        return new androidx.activity.result.b_2(intent, i);
    }
}
