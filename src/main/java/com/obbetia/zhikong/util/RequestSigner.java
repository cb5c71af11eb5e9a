/*
 * Wraps request content in a JSON object that holds a millisecond timestamp, an MD5 signature over
 * key, time and salt, and the content itself. It then encrypts the JSON text with AesCipher and
 * removes line separators from the result.
 */
package com.obbetia.zhikong.util;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestSigner {

	/**
	 * 请求加密
	 */
	public static String encryptRequest(String reqParas) {
		AesCipher aesCipher = AesCipher.getInstance();
		/**
		 * 每次请求添加时间戳参数time，sign参数 等
		 */
		Map<String, Object> apiSignMap = buildSignedParams("YOUR_APP_KEY","YOUR_SALT");
		if (reqParas == null) {
			// A null body is sent as the literal string "null", so the content key is always
			// present.
			apiSignMap.put("content", "null");
		} else {
			apiSignMap.put("content", reqParas);
		}
		String data1 = null;
		try {
			//创建一个JsonObject(内元素(键值对)无序)
			JSONObject signJson = new JSONObject(apiSignMap);
			data1 = signJson.toString();
		} catch (Exception e) {
			Log.e("HttpCrypto", "==============>JacksonUtil工具类出错"
					+ e.getMessage());
			// Returns null if the map cannot be turned into JSON.
			return null;
		}

		String data2 = data1;
		try {
			data2 = aesCipher.encrypt(data1);
		} catch (Exception e) {
			Log.e("HttpCrypto", "==============>采用AES算法加密出错" + e.getMessage());
		}
		// Removes every platform line separator, so the returned text is a single line.
		String encryptData = data2.replaceAll(lineSeparator(), "");
		return encryptData;
	}

    /**
     * appKey+timestamp+clientSessionKey 利用MD5加密生成sign值
     */
    private static String buildSign(long timestamp, String appKey,
                                    String clientSessionKey) {
        // The input is labels and values joined together; for example, appKey k, time 1000 and
        // salt s give appKeyktime1000salts.
        String sign = Md5Util.md5("appKey" + appKey + "time" + timestamp + "salt"
                + clientSessionKey);
        return sign;
    }

    private static Map<String, Object> buildSignedParams(String appKey,
														 String clientSessionKey) {
        Date currentDateTime = new Date();
        // 获取Unix timestamp,单位是毫秒
        long timestamp = currentDateTime.getTime();
        String signKey = buildSign(timestamp, appKey, clientSessionKey);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", timestamp + "");
        map.put("sign", signKey);
        return map;
    }

	private static String lineSeparator() {
		return System.getProperty("line.separator");
	}
}
