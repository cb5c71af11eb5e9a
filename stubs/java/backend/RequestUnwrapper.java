// Stand-in for the app's REST backend (part of BackendServer): undoes the request wrapping of
// the app's util.RequestSigner + network.support.TokenInterceptor. POST/PUT bodies come as
// {"param": Base64(AES/ECB({"time", "sign", "content": original body}))}, DELETE urls carry
// ?sign= with the same encryption of the url text from its first "v1". It also reads the
// community pages' login token (util.CipherUtil).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbetia.zhikong.util.AesCipher;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class RequestUnwrapper {

    // The same literals RequestSigner passes to its sign.
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SALT = "YOUR_SALT";
    // The key text the community pages' login token is made with (CommunityFragment, CommunityActivity).
    private static final String COMMUNITY_KEY = "mobileAutoLogin";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The original body text of a POST/PUT body {"param": ...}. */
    static String unwrapBody(String wrapped) throws Router.Fail {
        String param;
        try {
            param = JsonParser.parseString(wrapped).getAsJsonObject().get("param").getAsString();
        } catch (RuntimeException e) {
            throw new Router.Fail("请求参数错误");
        }
        return open(param);
    }

    /**
     * Checks the sign of a DELETE url. urlText is the raw path and query the app signed (the
     * sign parameter left out).
     */
    static void checkUrlSign(String sign, String urlText) throws Router.Fail {
        if (sign == null) {
            throw new Router.Fail("签名错误");
        }
        if (!open(sign).equals(fromFirstV1(urlText))) {
            throw new Router.Fail("签名错误");
        }
    }

    /** Decrypts one RequestSigner text, checks its sign and returns its content. */
    private static String open(String encrypted) throws Router.Fail {
        JsonObject signed;
        try {
            // Key: the same as AesCipher.AES_KEY (a compile-time constant; AesCipher is not loaded).
            byte[] plain = aesOpen(AesCipher.AES_KEY.getBytes(UTF_8), Base64.getDecoder().decode(encrypted));
            signed = JsonParser.parseString(new String(plain, UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Router.Fail("请求参数错误");
        }
        String time = text(signed.get("time"));
        String sign = text(signed.get("sign"));
        if (time == null || !md5("appKey" + APP_KEY + "time" + time + "salt" + SALT).equals(sign)) {
            throw new Router.Fail("签名错误");
        }
        String content = text(signed.get("content"));
        return content == null ? "null" : content;
    }

    /**
     * The phone in a community login token of util.CipherUtil (AES of {"phone", "time"} with the
     * MD5 of the key text, URL-safe Base64); null if it is not one.
     */
    static String communityPhone(String token) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(COMMUNITY_KEY.getBytes(UTF_8));
            byte[] plain = aesOpen(key, Base64.getUrlDecoder().decode(token));
            return JsonParser.parseString(new String(plain, UTF_8)).getAsJsonObject().get("phone").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] aesOpen(byte[] key, byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(encrypted);
    }

    /** As TokenInterceptor.stripVersionMarkers: "v1" plus every part after the first "v1". */
    private static String fromFirstV1(String url) {
        String vers = "v1";
        String[] sections = url.split(vers);
        for (int i = 1; i < sections.length; i++) {
            vers = vers + sections[i];
        }
        return vers;
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** Upper-case hex MD5, as util.Md5Util. */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
