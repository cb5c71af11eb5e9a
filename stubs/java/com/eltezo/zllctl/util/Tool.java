// Stand-in for the ZigBee gateway SDK (not served): int <-> 4 bytes, big-endian, each the
// inverse of the other.
package com.eltezo.zllctl.util;

public class Tool {
    public static byte[] IntToBytes(int value) {
        return new byte[]{
                (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value
        };
    }

    /**
     * Reads the first 4 bytes; a shorter array counts as left-padded with zeros.
     */
    public static int BytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
