package analytics;

import android.os.Bundle;

/**
 * The parameters of one Firebase Analytics event, collected in a plain Bundle.
 */
public final class BundleBuilder {
    public final Bundle bundle = new Bundle();

    public BundleBuilder(int kind) {
    }
}
