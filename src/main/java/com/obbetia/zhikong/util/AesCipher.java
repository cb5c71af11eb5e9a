package com.obbetia.zhikong.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the request body (RequestSigner). The key is a placeholder, like RequestSigner's
 * appKey and salt: the real one is not in the sources.
 */
public class AesCipher {

    public static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static AesCipher instance;

    public static synchronized AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
    }
}
