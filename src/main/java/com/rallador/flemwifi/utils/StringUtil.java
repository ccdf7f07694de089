/*
 * Checks and formats text from users and from the server. Usernames and MAC addresses are matched
 * against precompiled patterns, emails against the platform address pattern, and compareVersion
 * orders dotted version strings numerically.
 */
package com.rallador.flemwifi.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Text checks shared by the screens. Every method accepts null.
 */
public class StringUtil {

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.\\-]{2,32}");
    private static final Pattern MAC = Pattern.compile("[0-9A-Fa-f]{12}");

    /**
     * Compares dotted version numbers part by part, so "1.10" is above "1.9": below 0 when v1 is
     * the older, 0 when equal, above 0 when newer.
     */
    public static int compareVersion(String v1, String v2) {
        // Each part must be a whole number: parseInt throws NumberFormatException for anything
        // else, such as "1.2b".
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "1.2" equals "1.2.0". For "1.10" against "1.9": the
            // first parts are equal, then 10 > 9 gives 1.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * True for null or text that is blank after trimming.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for empty text and for JSON with no content: "null", "{}" or "[]" (whitespace ignored).
     * It does not check that other text is valid JSON.
     */
    public static boolean isEmptyJson(String json) {
        if (isEmpty(json)) {
            return true;
        }
        // All whitespace is removed first, so "{ }" and "[\n]" also count as empty.
        String s = json.replaceAll("\\s", "");
        return "null".equals(s) || "{}".equals(s) || "[]".equals(s);
    }

    /**
     * 2 to 32 letters, digits, '_', '.' or '-'.
     */
    public static boolean isValidUsername(String username) {
        // matches() needs the whole text to fit the pattern, so a valid name with a space added
        // fails.
        return username != null && USERNAME.matcher(username).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only the length is checked (6 to 20), so passwords already held by the server still pass.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    /**
     * "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Text that is not 12 hex digits comes back
     * unchanged, and null gives "".
     */
    public static String formatMac(String mac) {
        if (mac == null) {
            return "";
        }
        // Lower-case hex passes too and keeps its case in the output.
        if (!MAC.matcher(mac).matches()) {
            return mac;
        }
        StringBuilder builder = new StringBuilder();
        // i takes the values 0, 2 and so on up to 10, giving six pairs with a colon before every
        // pair but the first.
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(mac.substring(i, i + 2));
        }
        return builder.toString();
    }
}
