/*
 * Bridges the platform back callback to a BackCallbackHandler by forwarding each onBackInvoked
 * call to its onBack.
 */
package backnav;

import android.window.OnBackInvokedCallback;

public final class BackCallbackAdapter implements OnBackInvokedCallback {
    public final BackCallbackHandler callback;

    public BackCallbackAdapter(BackCallbackHandler callback) {
        this.callback = callback;
    }

    @Override
    public final void onBackInvoked() {
        callback.onBack();
    }
}
