/*
 * Receives either a parsed JSON result or a failure message, each with the request URL.
 */
package com.x.xjr.interfaces;

import com.alibaba.fastjson.JSONObject;

public interface HttpRequestInterface {

    void onHttpSuccess(JSONObject obj, String url);

    void onHttpFailed(String msg, String url);
}
