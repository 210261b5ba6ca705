package com.x.xjr.constants;

/**
 * Reply of the server: code 0 is success, msg tells why otherwise, data is the payload.
 */
public class CommonResultBean<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
