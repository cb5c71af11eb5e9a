/*
 * Converts between byte arrays and uppercase hex text, and copies fixed-length slices out of byte
 * arrays. The gateway clients use it to encode a query frame and to decode fields of a reply.
 */
package com.obbetia.zhikong.gateway;

public class ByteUtils
{
    /**
     * Always returns a new array of length bytes. When pack is null or ends before start + length,
     * the copy is skipped and the result stays all zeros; for example, a 10-byte pack with start 8
     * and length 4 gives four zero bytes.
     */
    public static byte[] subBytes(byte[] pack, int start, int length)
    {
        byte[] buffer = new byte[length];

        if (pack != null && pack.length >= start + length)
        {
            System.arraycopy(pack, start, buffer, 0, length);
        }

        return buffer;
    }

    public static String bytesToHex(byte[] bytes)
    {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF turns negative bytes into 0..255, so (byte) -1 becomes FF and 10
            // becomes 0A. An empty array gives an empty string.
            String hex = Integer.toHexString(bytes[i] & 0xFF); // 将byte转换为进制并存入到整形里
            if (hex.length() == 1)
                hex = '0' + hex; // 如果转换后为单字符，则在前补0
            builder.append(hex.toUpperCase());
        }

        return builder.toString();
    }

    /**
     * Convert hex string to byte[]
     * 
     * @param hexString
     *            the hex string
     * @return byte[]
     */
    public static byte[] hexToBytes(String hexString)
    {
        if (hexString == null || hexString.equals(""))
        {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd-length string drops its last character because the division rounds down.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++)
        {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     * 
     * @param c
     *            char
     * @return byte
     */
    public static byte hexCharToByte(char c)
    {
        // Only the uppercase digits map to 0..15, which is why hexToBytes uppercases its input
        // first; any other character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
