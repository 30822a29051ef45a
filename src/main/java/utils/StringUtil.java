package utils;

/**
 * Each check accepts only text that Float.valueOf (isDouble, isInteger) or Integer.valueOf
 * (isNumeric) parses.
 */
public class StringUtil {

    public static boolean isDouble(String str) {
        return str != null && str.matches("[-+]?\\d+\\.\\d+");
    }

    public static boolean isInteger(String str) {
        return str != null && str.matches("[-+]?\\d+");
    }

    public static boolean isNumeric(String str) {
        // At most nine digits, so 999999999 still fits in an int; no sign is allowed.
        return str != null && str.matches("\\d{1,9}");
    }
}
