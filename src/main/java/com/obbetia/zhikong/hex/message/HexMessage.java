/*
 * Shared base for hex-string request messages. Subclasses fill head with the device address and
 * the fixed FE/AE markers, and append their fields to payload. They then call buildFrame to
 * prepend a two-byte length and hexToBytes to get the bytes to send.
 */
package com.obbetia.zhikong.hex.message;

import java.nio.charset.StandardCharsets;

public class HexMessage {
    protected String deviceAddress;
    protected String lengthHex;
    protected String header = "FE";
    protected String tail = "AE";
    protected StringBuffer head = new StringBuffer();
    protected StringBuffer payload = new StringBuffer();

    protected void buildHead() {
        head.append(deviceAddress).append(header).append(tail);
    }

    protected byte[] hexToBytes(String hexString) {
        byte[] bytes = null;
        if (hexString == null || hexString.equals(""))
        { } else {

            // The lookup table holds uppercase digits, so lowercase input such as toHex output is
            // uppercased first. An odd trailing character is dropped by the halved length.
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                bytes[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
            }
        }
        return bytes;
    }

    protected byte hexCharToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    // 拼接请求内容，在头部加上两字节长度（低字节在前），返回完整的十六进制请求帧
    protected String buildFrame() {
        head.append(payload.toString());
        // Example: head plus payload of 20 hex characters gives (20 + 4) / 2 = 12, padded to
        // "000c". The two inserts then put "0c" before "00".
        lengthHex = Integer.toHexString((head.length() + 4)/2 );//长度包含自身的2个字节
        while (lengthHex.length() < 4) lengthHex = "0" + lengthHex;//不足4个字符补0
        String temps = lengthHex.substring(0,2);//头部添加长度2个字符
        head.insert(0,temps);
        temps = lengthHex.substring(2,4);//头部添加长度2个字符
        head.insert(0,temps);
        String hexString = head.toString();
        return hexString;
    }

    // 如果实际的长度字节数不够
    protected String padRight(String src, int len) {
        int count = len - src.length();//计算长度差
        if (count > 0) // 如果长度不足后面补0
        {
            for (int i = 0; i < count; i++)
                src += "0";
        }
        return src;
    }

    // 字符串的UTF-8字节转成十六进制
    protected String toHex(String src) {
        String s = "";
        byte[] bytes = src.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF keeps bytes above 127 positive, so é, UTF-8 C3 A9, gives "c3a9"
            // rather than a sign-extended value.
            String s4 = Integer.toHexString(bytes[i] & 0xFF);
            if (s4.length() < 2) s4 = "0" + s4;
            s += s4;
        }
        return s;
    }
}
