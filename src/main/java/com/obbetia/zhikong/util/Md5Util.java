/*
 * Hashes a string's bytes with MD5 and renders the digest as hex text.
 */
package com.obbetia.zhikong.util;

import java.security.MessageDigest;

public class Md5Util {
    /**
     * 计算字符串的 MD5 值，返回大写十六进制字符串
     */
    public static String md5(String strObj) {

        String resultString = null;
        byte[] md5Byte = strObj.getBytes();
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(md5Byte);
            byte[] mdByte = md.digest();
            // 把密文转换成十六进制的字符串形式
            int j = mdByte.length;
            char str[] = new char[j * 2];
            int k = 0;
            // An MD5 digest is always 16 bytes, so this fixed bound equals j; each byte yields its
            // high nibble and then its low nibble.
            for (int i = 0; i < 16; i++) {
                byte byte0 = mdByte[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if the MD5 digest cannot be obtained, because the exception is only
        // printed.
        return resultString;
    }

}
