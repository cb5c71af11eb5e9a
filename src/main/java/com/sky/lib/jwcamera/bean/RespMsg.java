/*
 * Builds the library's JSON reply strings by joining text together, so every reply has a top-level
 * code and msg. Code 1 means success and -1 means failure.
 */
package com.sky.lib.jwcamera.bean;

import org.json.JSONObject;

public class RespMsg {

    /**
     * data is spliced in raw and must already be valid JSON text, e.g. "[1,2]". A null data
     * becomes "data":null.
     */
    public static String buildRespMsgWithData(String data) {
        return "{" +
                "\"code\": " + 1 + "," +
                "\"msg\": \"" + "success" + "\"," +
                "\"data\":" + data +
                "}";
    }

    /**
     * msg goes in as a quoted and escaped JSON string.
     */
    public static String buildRespMsg(int code, String msg) {
        return "{" +
                "\"code\": " + code + "," +
                "\"msg\": " + JSONObject.quote(msg) +
                "}";
    }

    public static String buildSuccessRespMsg() {
        // Gives the same text as buildRespMsgWithData without a data key.
        return "{" +
                "\"code\": " + 1 + "," +
                "\"msg\": \"" + "success" +
                "\"}";
    }

    public static String buildFailRespMsg() {
        return "{" +
                "\"code\": " + -1 + "," +
                "\"msg\": \"" + "fail" +
                "\"}";
    }
}
