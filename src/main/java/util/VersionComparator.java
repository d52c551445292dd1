package util;

/**
 * Compares dotted version texts ("2.12.17") part by part as numbers.
 */
public final class VersionComparator {
    private VersionComparator() {
    }

    /**
     * Compares the first parts numbers of a and b. A missing or non-numeric part counts as 0, so
     * "4.0" equals "4" and "" is below "0.1".
     */
    public static Comparison compare(String a, String b, int parts) {
        String[] as = a == null ? new String[0] : a.trim().split("\\.");
        String[] bs = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < parts; i++) {
            int x = partAt(as, i);
            int y = partAt(bs, i);
            if (x != y) {
                return x < y ? Comparison.Less : Comparison.Greater;
            }
        }
        return Comparison.Equal;
    }

    private static int partAt(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
