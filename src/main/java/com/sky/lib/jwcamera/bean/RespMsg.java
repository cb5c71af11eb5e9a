package com.sky.lib.jwcamera.bean;

public class RespMsg {

    /**
     * data goes in raw, so it must already be JSON text; "[1]" yields ..."data":[1]}.
     */
    public static String buildRespMsgWithData(String data) {
        return "{" +
                "\"code\": " + 1 + "," +
                "\"msg\": \"" + "success" + "\"," +
                "\"data\":" + data +
                "}";
    }

    /**
     * msg goes in unquoted and unescaped, so the result is valid JSON only if msg already is.
     */
    public static String buildRespMsg(int code, String msg) {
        return "{" +
                "\"code\": " + code + "," +
                "\"msg\": " + msg +
                "}";
    }

    public static String buildSuccessRespMsg() {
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
