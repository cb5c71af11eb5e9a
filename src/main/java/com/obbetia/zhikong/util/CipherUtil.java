package com.obbetia.zhikong.util;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.obbetia.zhikong.bean.UserBeanUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login token of the community web page: AES of a small JSON, with a key made from the given
 * key text (its MD5), written as URL-safe Base64.
 */
public class CipherUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns "" if encryption fails.
     */
    public static String encrypt(String key, String payload) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] data = cipher.doFinal(payload.getBytes(UTF_8));
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            LogUtil.logError("CipherUtil", "encrypt error: " + e.getMessage());
            return "";
        }
    }

    /**
     * {"phone": the stored user's phone, "time": now in milliseconds}
     */
    public static String buildPayload() {
        JSONObject json = new JSONObject();
        json.put("phone", UserBeanUtil.getUserPhone());
        json.put("time", System.currentTimeMillis());
        return json.toJSONString();
    }
}
