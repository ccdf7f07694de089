/*
 * Static string helpers with no shared state: emptiness checks for text and JSON, a garbled-text
 * check, MD5 hashing, MAC format validation and URL file-name extraction.
 */
package com.rallador.rec.netlib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small string helpers of the library.
 */
public class CommonUtils {
    /** null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Blank text or a JSON value without content ("{}", "[]", "null"); the JSON is not validated. */
    public static boolean isEmptyJson(String json) {
        if (isEmpty(json)) {
            return true;
        }
        // Removing all whitespace first means " { } " and "\n[ ]" also count as empty.
        String s = json.replaceAll("\\s", "");
        return s.length() == 0 || "{}".equals(s) || "[]".equals(s) || "null".equals(s);
    }

    /** True if the text holds the replacement character or control characters other than tab and line breaks. */
    public static boolean isMessyCode(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\uFFFD' || (Character.isISOControl(c) && c != '\t' && c != '\r' && c != '\n')) {
                return true;
            }
        }
        return false;
    }

    /** Lower-case hex MD5 of the UTF-8 text; null is hashed as "". */
    public static String encodeMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF turns a negative byte into 0..255 so that %02x prints exactly two
                // digits; for example, -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 12 hex digits, or 17 characters with ':' between the pairs. */
    public static boolean isValidMac(String mac) {
        // Other separators such as '-' are rejected; "AABBCCDDEEFF" and "aa:bb:cc:dd:ee:ff" both
        // pass.
        return mac != null && mac.matches("[0-9A-Fa-f]{12}|([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    }

    /** The last path segment of the URL. */
    public static String getFilename(String url) {
        // With no '/', lastIndexOf returns -1 and the whole string comes back; a trailing '/'
        // gives an empty result, and a null url throws NullPointerException.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
