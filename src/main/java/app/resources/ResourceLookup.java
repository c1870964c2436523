/*
 * Resolves resource identifiers from string names in a Context, with optional fallback.
 */
package app.resources;

import android.content.Context;

public interface ResourceLookup {
    int getIdentifier(Context context, String resourceIdentifier);

    int getIdentifierWithFallback(Context context, String resourceIdentifier, boolean allowFallback);
}
