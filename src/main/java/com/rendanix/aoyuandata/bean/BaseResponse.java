package com.rendanix.aoyuandata.bean;

/**
 * The server's answer envelope: code 0 means success, otherwise msg tells why.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
