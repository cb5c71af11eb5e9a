/*
 * Converts between hex text and bytes for frame building: it decodes hex, computes a one-byte
 * additive checksum, byte-swaps small ints and encodes int arrays as hex.
 */
package com.obbetia.zhikong.util;

import java.util.Locale;

public class HexUtil {
  private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

  public static byte[] hexToBytes(String hex) {
    int len = hex.length();
    byte[] bytes = new byte[len / 2];
    // Each pass reads two characters, and the i++ in the body moves from the high nibble to the
    // low one.
    for (int i = 0; i < len; i++) {
      // 2个字节表示一个十六进制数（如：'A8'），转换成1个字节（如：10101000）
      bytes[i / 2] = (byte) ((Byte.decode("0x" + hex.charAt(i++))) << 4 |
          Byte.decode("0x" + hex.charAt(i)));
    }
    return bytes;
  }

  public static String bytesToChecksum(byte[] bytes) {
    int sum = 0;
    for (int i = 0; i < bytes.length; i++) {
      sum += (bytes[i] & 0xFF);
    }
    // ORing with 0x100 keeps three digits so that substring(1) leaves exactly two; for example, a
    // sum of 0x28C gives 18c, then 8c.
    return Integer.toHexString((sum & 0xFF) | 0x100).substring(1);
  }

  public static String intToLeHex(int value) {
    String hex = Integer.toHexString(value);
    // Values up to 0xFFFF have their two bytes swapped and are padded, so 0x123 becomes 2301;
    // longer hex is returned unchanged.
    if (hex.length() == 1) {
      hex = "0" + hex + "00";
    } else if (hex.length() == 2) {
      hex = hex + "00";
    } else if (hex.length() == 3) {
      hex = hex.substring(1, 3) + "0" + hex.substring(0, 1);
    } else if (hex.length() == 4) {
      hex = hex.substring(2, 4) + hex.substring(0, 2);
    }
    return hex;
  }

  public static String intsToHex(int[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      sb.append(HEX_CHARS[(bytes[i] & 0xFF) >> 4]);
      sb.append(HEX_CHARS[bytes[i] & 0x0F]);
    }
    return sb.toString().trim().toUpperCase(Locale.US);
  }
}
