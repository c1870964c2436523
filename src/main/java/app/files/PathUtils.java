package app.files;

/**
 * Joins path parts as given; callers pass the separators themselves.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concat(String... parts) {
        return join(parts);
    }
}
