/*
 * Generic callback for OkHttpUtils requests. Its constructor uses reflection to record the
 * subclass's type argument in mType, and OkHttpUtils uses that type to choose between passing the
 * raw body and parsing it with Gson. The hooks are empty by default. onError reacts to HTTP 401:
 * it drops the stored token and posts a login request, and a successful login writes the new token
 * back to shared preferences. Callers must create an anonymous or named subclass with a concrete
 * type argument, or the constructor throws.
 */
package com.x.xjr.network;

import com.google.gson.internal.$Gson$Types;
import com.x.xjr.constants.CommonResultBean;
import com.x.xjr.constants.Constants;
import com.x.xjr.constants.SharedPreferenceConstant;
import com.x.xjr.dataitems.TokenInfo;
import com.x.xjr.utils.ContextUtils;
import com.x.xjr.utils.DeviceUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp回调
 */

public class BaseCallback<T> {

    /**
     * Type argument of the concrete subclass, set once in the constructor; OkHttpUtils compares it
     * with String.class and otherwise hands it to Gson.
     */
    public Type mType;

    /**
     * Reads the first type argument of the generic superclass, so an anonymous new
     * BaseCallback<CommonResultBean<TokenInfo>>() {} yields CommonResultBean<TokenInfo>,
     * canonicalized for use in Gson.fromJson.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A plain new BaseCallback<X>() with no subclass body has Object as its superclass, which
        // carries no type argument, so construction fails here.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public BaseCallback() {
        mType = getSuperclassTypeParameter(getClass());
    }

    /**
     * 请求前
     */
    public void onRequestBefore() {

    }

    /**
     * 请求失败
     *
     * @param request   请求
     * @param e         异常
     * @param tableType 请求类型
     */
    public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE tableType) {

    }

    /**
     * 请求成功
     *
     * @param response  okhttp response
     * @param t         对象
     * @param tableType 请求类型
     */
    public void onSuccess(Response response, T t, Constants.REQUEST_TYPE tableType) {

    }

    /**
     * 请求错误
     *
     * @param response  okhttp response
     * @param errorCode 错误码
     * @param msg       错误信息 (本字段部分接口存在为空的情况)
     * @param tableType 请求类型
     */
    public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE tableType) {
        // Only an HTTP 401 starts a re-login; a null response, as passed when a request could not
        // be built, skips it.
        if (response != null && response.code() == Constants.UNAUTHORIZED) {
            // Until the login below stores a new token, other requests send an empty Authorization
            // header, because the interceptor's default is an empty string.
            ContextUtils.getInstance().removeSp(SharedPreferenceConstant.TOKEN);
            Map<String, String> params = new HashMap<>();
            // If reading the MAC throws, dev_mac is left out and the login is still sent.
            try {
                params.put("dev_mac", DeviceUtils.getMac());
            } catch (SocketException e) {
                e.printStackTrace();
            }
            params.put("platform", "551");
            params.put("channel", "ch");
            params.put("cver", ContextUtils.getInstance().getVersionCode() + "");
            // Anonymous subclass so the constructor can capture CommonResultBean<TokenInfo> for
            // Gson; failures and errors of this login are ignored.
            OkHttpUtils.getInstance().post(Constants.getLoginUrl(), Constants.REQUEST_TYPE.REQUEST_POST_LOGIN, params, new BaseCallback<CommonResultBean<TokenInfo>>() {
                @Override
                public void onRequestBefore() {

                }

                @Override
                public void onFailure(Request request, Exception e, Constants.REQUEST_TYPE tableType) {

                }

                @Override
                public void onSuccess(Response response, CommonResultBean<TokenInfo> tokenInfo, Constants.REQUEST_TYPE tableType) {
                    // Stores the token only when data and a non-empty token are present; otherwise
                    // the token stays removed.
                    if (tokenInfo != null && tokenInfo.getData() != null) {
                        String token = tokenInfo.getData().getToken();
                        if (token != null && !token.isEmpty()) {
                            ContextUtils.getInstance().setSpString(SharedPreferenceConstant.TOKEN, token);
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, String msg, Constants.REQUEST_TYPE tableType) {

                }
            });
        }

    }

}
