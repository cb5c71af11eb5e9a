/*
 * toIndex undoes toKeyCode by swapping the two byte pairs back: code 258 gives "0201", which reads
 * back as 0x0102, that is 258.
 */
package com.obbetia.zhikong.utils;

import com.obbetia.zhikong.util.HexUtil;

/**
 * 学习码与红外宝上报的键值(两字节小端十六进制)互转
 */
public class IrCodeUtil {

    public static String toKeyCode(int code) {
        return HexUtil.intToLeHex(code).toUpperCase();
    }

    public static int toIndex(String keyCode) {
        return Integer.parseInt(keyCode.substring(2, 4) + keyCode.substring(0, 2), 16);
    }
}
