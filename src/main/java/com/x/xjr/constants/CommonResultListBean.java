package com.x.xjr.constants;

import java.util.List;

/**
 * Reply of the server whose data is a list.
 */
public class CommonResultListBean<T> {
    private String code;
    private String msg;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }
}
