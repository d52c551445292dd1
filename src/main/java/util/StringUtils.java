package util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * Text helpers. Values of the server protocol are single lines, so line breaks in them travel as
 * markers: encodeNewlines writes "\n" as the two characters '\' 'n', and replaceMarkers turns
 * either marker ("\n" or "#\#") back into line breaks.
 */
public final class StringUtils {
    static final String NEWLINE_MARKER = "\\n";
    static final String COMMENT_NEWLINE_MARKER = "#\\#";

    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isBlankSequence(CharSequence s) {
        return s == null || isBlank(s.toString());
    }

    public static String encodeNewlines(String s) {
        return encodeNewlinesWith(s, NEWLINE_MARKER);
    }

    public static String encodeNewlinesWith(String s, String marker) {
        return s == null ? "" : s.replace("\n", marker);
    }

    public static String replaceMarkers(String s) {
        return s == null ? null : s.replace(COMMENT_NEWLINE_MARKER, "\n").replace(NEWLINE_MARKER, "\n");
    }

    /**
     * Cuts s to at most length characters.
     */
    public static String truncateTo(String s, int length) {
        return s == null || s.length() <= length ? s : s.substring(0, length);
    }

    /**
     * The value with its decimals cut (not rounded) to digits places, e.g. 12.349 and 2 give
     * "12.34".
     */
    public static String truncateDecimal(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.DOWN).toPlainString();
    }

    /**
     * The value rounded to digits places, with separator as the decimal point.
     */
    public static String formatNumber(double value, char separator, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value).replace('.', separator);
    }

    /**
     * The protocol's date-time form, dd.MM.yyyy HH:mm.
     */
    public static String formatDateTime(Calendar c) {
        return String.format("%td.%<tm.%<tY %<tH:%<tM", c);
    }

    public static String padTwoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    public static String padLong(long value) {
        return String.format(Locale.US, "%02d", value);
    }

    public static String join(Vector<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(items.elementAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Appends text unless it is blank, preceded by separator when something was appended before
     * (appended). Returns whether anything has been appended so far.
     */
    public static boolean appendIf(StringBuilder sb, String text, String separator, boolean appended) {
        if (isBlank(text)) {
            return appended;
        }
        if (appended) {
            sb.append(separator);
        }
        sb.append(text);
        return true;
    }

    /**
     * The parts of s between separators, trimmed; with skipEmpty blank parts are left out.
     */
    public static Vector<String> split(String s, String separator, boolean skipEmpty) {
        Vector<String> parts = new Vector<>();
        if (s == null) {
            return parts;
        }
        int start = 0;
        while (true) {
            int end = s.indexOf(separator, start);
            String part = (end < 0 ? s.substring(start) : s.substring(start, end)).trim();
            if (!skipEmpty || part.length() > 0) {
                parts.add(part);
            }
            if (end < 0) {
                return parts;
            }
            start = end + separator.length();
        }
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
