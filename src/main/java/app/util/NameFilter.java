package app.util;

/**
 * Decides which scanned device names are listed.
 */
public class NameFilter {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A device without a name is filtered out and not listed.
     */
    public static boolean isFiltered(String name) {
        return isEmpty(name);
    }
}
