package tracking;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the one FirebaseAnalytics instance of the process, created lazily under lock.
 */
public final class AnalyticsHolder {
    public static volatile FirebaseAnalytics instance;
    public static final Object lock = new Object();

    private AnalyticsHolder() {
    }
}
