/*
 * Static helpers that register and unregister back handlers on an activity's
 * OnBackInvokedDispatcher, an API that exists from API level 33. Dispatchers and callbacks are
 * typed as Object and cast inside, so passing any other type fails with ClassCastException.
 */
package backnav;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackCompat {
    public static OnBackInvokedDispatcher getBackDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedCallback registerBackCallback(Object dispatcher, BackCallbackHandler callback) {
        Objects.requireNonNull(callback);
        // The adapter is returned so the caller can pass that same object to
        // unregisterBackCallback later. PRIORITY_OVERLAY places it ahead of default-priority
        // callbacks.
        BackCallbackAdapter adapter = new BackCallbackAdapter(callback);
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, adapter);
        return adapter;
    }

    public static void unregisterBackCallback(Object dispatcher, Object callback) {
        OnBackInvokedCallback apiCallback = (OnBackInvokedCallback) callback;
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback(apiCallback);
    }
}
