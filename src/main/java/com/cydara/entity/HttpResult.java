/*
 * Base reply with an error code and reason, set only by the two-argument constructor; the
 * no-argument constructor leaves both null.
 */
package com.cydara.entity;

/**
 * 摄像机云的应答: error_code 为 "0" 时成功, 否则 error 为原因
 */
public class HttpResult {

    private String error_code;
    private String error;

    public HttpResult() {
    }

    public HttpResult(String error_code, String error) {
        this.error_code = error_code;
        this.error = error;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError() {
        return error;
    }
}
