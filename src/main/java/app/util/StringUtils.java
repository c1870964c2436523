package app.util;

/**
 * Small null-safe string helpers used by the card models and the markup handlers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Replaces every occurrence of target in s; a null s stays null. */
    public static String replace(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }

    public static boolean nullSafeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The characters of text that range covers. */
    public static CharSequence findRange(CharSequence text, app.ranges.MatchRange range) {
        return text.subSequence(range.start, range.end);
    }
}
