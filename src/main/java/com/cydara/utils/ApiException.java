/*
 * Carries a reply code as its message text, e.g. 998 becomes "998".
 */
package com.cydara.utils;

/**
 * 需要重发的应答: 消息为错误码
 */
public class ApiException extends RuntimeException {

    public ApiException(int code) {
        super(String.valueOf(code));
    }
}
