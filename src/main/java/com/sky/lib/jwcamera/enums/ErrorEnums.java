/*
 * Four library errors, each pairing a code from 1001 to 1004 with its message; both are fixed at
 * construction and read through getters.
 */
package com.sky.lib.jwcamera.enums;

/**
 * 摄像机库的错误: 错误码与说明
 */
public enum ErrorEnums {
    INIT_ERROR(1001, "初始化失败"),
    REGISTER_PARAM_ERROR(1002, "参数错误"),
    LOGIN_ERROR_USER_NOT_EXIST(1003, "用户不存在"),
    LOGIN_ERROR_USER_PASSWORD_ERROR(1004, "密码错误");

    private final int code;
    private final String msg;

    ErrorEnums(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
