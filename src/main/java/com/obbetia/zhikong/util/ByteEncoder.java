/*
 * Base64 without line breaks for family QR code text; decode turns the bytes back into UTF-8 text.
 */
package com.obbetia.zhikong.util;

import android.util.Base64;

/**
 * 家庭二维码内容的编码: encode 与 decode 互逆
 */
public class ByteEncoder {

    public String encode(byte[] data) throws Exception {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String decode(String text) throws Exception {
        // The round trip only holds when encode was given UTF-8 bytes.
        return new String(Base64.decode(text, Base64.NO_WRAP), "UTF8");
    }
}
