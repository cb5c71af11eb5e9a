/*
 * Builds 5555, then the body (0B, six zero bytes, 8300, the type and the little-endian code), then
 * the body's checksum, and Base64-encodes the bytes.
 */
package com.obbetia.zhikong.utils;

import com.obbetia.zhikong.util.HexUtil;

import org.apache.commons.codec.binary.Base64;

/**
 * 红外宝学习指令: 与 ProtocolCodec 的控制指令同样的帧, 命令为 8300, 学到的按键存在 code 上
 */
public class HexFormatter {

    public static String format(String type, int code) {
        String body = "0B" + "000000000000" + "8300" + type + HexUtil.intToLeHex(code);
        return Base64.encodeBase64String(HexUtil.hexToBytes("5555" + body + HexUtil.bytesToChecksum(HexUtil.hexToBytes(body))));
    }
}
