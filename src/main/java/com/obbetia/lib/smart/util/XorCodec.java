/*
 * Returns a new array holding each input byte XORed with the key byte at the same index, and
 * leaves the input unchanged. A 6-byte input uses the six-byte key. Any other input uses the
 * twelve-byte key, so it must be no longer than 12 bytes or the key index goes out of range.
 */
package com.obbetia.lib.smart.util;

public class XorCodec {

    public static byte[] xorWithKey(byte[] original) {
        byte[] keyBytes = new byte[] {0,0,0,0,0,0};
        byte[] doubleKeyBytes = new byte[] {0,0,0,0,0,0,0,0,0,0,0,0};
        byte[] retData;
        if (original.length == 6) {
            retData = new byte[6];
            for (int i = 0;i < retData.length;i++) {
                retData[i] = (byte) (keyBytes[i] ^ original[i]);
            }
        } else {
            retData = new byte[original.length];
            for (int i = 0;i < retData.length;i++) {
                retData[i] = (byte) (doubleKeyBytes[i] ^ original[i]);
            }
        }
        return retData;
    }

}
