/*
 * Reads single bits of, and builds from binary text, the weekday repeat byte of timers.
 */
package com.rallador.flemwifi.utils;

/**
 * Bit helpers for the weekday repeat byte of timers.
 */
public class ByteUtil {

    /**
     * Bit index of b, where 0 is the least significant bit.
     */
    public static boolean getBit(byte b, int index) {
        return ((b >> index) & 1) == 1;
    }

    /**
     * Parses up to 8 binary digits, for example "01000001" gives 0x41.
     */
    public static byte parseBinaryString(String bits) {
        // Text that is not binary throws NumberFormatException; with more than 8 digits the cast
        // keeps only the low 8 bits.
        return (byte) Integer.parseInt(bits, 2);
    }
}
