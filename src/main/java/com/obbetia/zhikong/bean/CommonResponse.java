/*
 * Generic reply envelope: code and msg as strings, and a payload typed by T; toString prints all
 * three.
 */
package com.obbetia.zhikong.bean;

/**
 * 接口统一返回: code为"1"表示成功, msg为提示, data为数据
 */
public class CommonResponse<T> {

    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // data is printed through its own toString, or as "null" when absent.
        return "CommonResponse{code='" + code + "', msg='" + msg + "', data=" + data + "}";
    }
}
