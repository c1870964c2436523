package backnav;

/**
 * Receives a back invocation that BackCallbackAdapter forwards from the platform.
 */
public interface BackCallbackHandler {
    void onBack();
}
