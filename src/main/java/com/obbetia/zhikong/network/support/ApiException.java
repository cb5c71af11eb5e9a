package com.obbetia.zhikong.network.support;

/**
 * Thrown by the `GsonResponseBodyConverter` when the response cannot be read
 * as a CommonResponse or the CommonResponse wrapper signals a non-success code.
 */
public class ApiException extends RuntimeException {

    /**
     * Holds -1 when the body could not be parsed, otherwise the server's code parsed as an int.
     */
    private int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
