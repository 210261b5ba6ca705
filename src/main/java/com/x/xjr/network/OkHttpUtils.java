/*
 * Singleton that wraps one OkHttpClient. get, post, put and delete build a Request tagged with its
 * REQUEST_TYPE and run it asynchronously, and results reach a BaseCallback on the main thread
 * through a Handler. An interceptor adds the stored token as Authorization to every URL except the
 * login URL. Successful bodies go raw to callbacks typed with String. For other types, a JSON code
 * other than 0 becomes onError, and anything else is parsed by Gson into the callback's type.
 * Non-2xx statuses become onError with a null msg, transport failures become onFailure, and
 * cancelCall cancels calls by tag.
 */
package com.x.xjr.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.x.xjr.constants.Constants;
import com.x.xjr.constants.SharedPreferenceConstant;
import com.x.xjr.utils.ContextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp请求封装类
 */

public class OkHttpUtils {

    /**
     * Created lazily by getInstance.
     */
    private static OkHttpUtils mOkHttpHelperInstance;
    /**
     * Static but assigned in the private constructor, so it exists only after getInstance has run
     * once; cancelCall checks it for null.
     */
    private static OkHttpClient mClientInstance;
    private Gson mGson;
    /**
     * Main-looper Handler that every callback helper posts through. All hooks except
     * onRequestBefore and the build-failure onError therefore run on the UI thread.
     */
    private Handler mHandler;
    private String versionName = null;

    private OkHttpUtils() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response;
                HttpUrl url = chain.request().url();
                // The exact login URL goes out unchanged. Every other request carries the stored
                // token as Authorization, or an empty string when none is stored.
                if (url == null || Constants.getLoginUrl().equals(url.toString())) {
                    Request request = chain.request().newBuilder()
                            .build();
                    response = chain.proceed(request);
                } else {
                    Request request = chain.request().newBuilder().
                            addHeader("Authorization", ContextUtils.getInstance().getSpString(SharedPreferenceConstant.TOKEN, ""))
                            .build();
                    response = chain.proceed(request);
                }
                return response;
            }
        });
        // Read and connect timeouts are 10 seconds each; the write timeout keeps the builder
        // default.
        mClientInstance = builder.readTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        mGson = new Gson();
        mHandler = new Handler(Looper.getMainLooper());

    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * 获取OkHttpUtils实例
     *
     * @return
     */
    public static OkHttpUtils getInstance() {
        // The second check inside the lock keeps a thread that waited on the lock from building
        // another instance.
        if (mOkHttpHelperInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mOkHttpHelperInstance == null) {
                    mOkHttpHelperInstance = new OkHttpUtils();
                }
            }
        }

        return mOkHttpHelperInstance;
    }

    /**
     * 异步以对象方式请求
     *
     * @param request    okhttp请求
     * @param callback   用于回调，最好使用内部类
     * @param table_type 请求类型
     */
    public void request(final Request request, final BaseCallback callback, final Constants.REQUEST_TYPE table_type) {
        // Runs on the caller's thread before the call is queued.
        callback.onRequestBefore();

        // enqueue returns at once; OkHttp calls onFailure or onResponse on a worker thread, which
        // is why each result is posted to mHandler.
        mClientInstance.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackFailure(request, callback, e, table_type);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    // A body can be read only once, so it is kept as a string for both the code
                    // check and Gson.
                    String responseBody = response.body().string();
                    // A callback typed with String gets the raw body with no JSON checks.
                    if (callback.mType == String.class) {
                        callbackSuccess(response, responseBody, callback, table_type);
                    } else {
                        try {
                            try {
                                // A body whose code is not 0 counts as an error. For example,
                                // {"code":3,"msg":"x"} goes to onError with msg "x" and the HTTP
                                // status, such as 200, as errorCode.
                                JSONObject jsonObj = JSON.parseObject(responseBody);
                                if (jsonObj.getInteger("code") != 0) {
                                    callbackError(response, callback, jsonObj.getString("msg"), table_type);
                                    return;
                                }
                            } catch (Exception e) {

                            }
                            // Reached when code is 0, or when the check above threw, which happens
                            // when the body is not a JSON object or has no code field (unboxing
                            // null throws). Gson then parses the body into mType.
                            Object obj = mGson.fromJson(responseBody, callback.mType);
                            callbackSuccess(response, obj, callback, table_type);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            // Gson parse errors go to onError with the exception message as msg.
                            callbackError(response, callback, e.getMessage(), table_type);
                        }
                    }
                } else {
                    // Non-2xx responses go to onError with a null msg; BaseCallback.onError reacts
                    // to 401 here. The unread body is closed, so the connection is freed.
                    response.close();
                    callbackError(response, callback, null, table_type);
                }
            }
        });
    }

    /**
     * 成功回调
     *
     * @param response
     * @param obj
     * @param callback
     * @param table_type
     */
    private void callbackSuccess(final Response response, final Object obj, final BaseCallback callback, final Constants.REQUEST_TYPE table_type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response, obj, table_type);
            }
        });
    }

    /**
     * 错误异常回调
     *
     * @param response
     * @param callback
     * @param table_type
     */
    private void callbackError(final Response response, final BaseCallback callback, final String msg, final Constants.REQUEST_TYPE table_type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // errorCode is the HTTP status of the response, not the JSON code field.
                callback.onError(response, response.code(), msg, table_type);
            }
        });
    }

    /**
     * 网络请求失败回调
     *
     * @param request
     * @param callback
     * @param e
     * @param table_type
     */
    private void callbackFailure(final Request request, final BaseCallback callback, final Exception e, final Constants.REQUEST_TYPE table_type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e, table_type);
            }
        });
    }

    /**
     * get请求
     *
     * @param url        请求地址
     * @param table_type 请求类型
     * @param callback   用于回调，最好使用内部类
     */
    public void get(String url, final Constants.REQUEST_TYPE table_type, BaseCallback callback) {
        // buildRequest returns null if building throws, for example on a malformed URL. onError
        // then runs at once on the caller's thread with a null response, code 0 and an empty msg,
        // and onRequestBefore is never called.
        Request request = buildRequest(url, null, HttpMethodType.GET, table_type);
        if (request != null) {
            request(request, callback, table_type);
        } else {

            callback.onError(null, 0, "", table_type);

        }
    }

    /**
     * post请求
     *
     * @param url        请求地址
     * @param table_type 请求类型
     * @param params     请求参数
     * @param callback   用于回调，最好使用内部类
     */
    public void post(String url, final Constants.REQUEST_TYPE table_type, Map<String, String> params, BaseCallback callback) {
        // Same null-request fallback as get; params become a form body.
        Request request = buildRequest(url, params, HttpMethodType.POST, table_type);
        if (request != null) {
            request(request, callback, table_type);
        } else {
            callback.onError(null, 0, "", table_type);
        }
    }

    /**
     * put请求
     *
     * @param url        请求地址
     * @param table_type 请求类型
     * @param params     请求参数
     * @param callback   用于回调，最好使用内部类
     */
    public void put(String url, final Constants.REQUEST_TYPE table_type, Map<String, String> params, BaseCallback callback) {
        // Same fallback as get and post.
        Request request = buildRequest(url, params, HttpMethodType.PUT, table_type);
        if (request != null) {
            request(request, callback, table_type);
        } else {
            callback.onError(null, 0, "", table_type);
        }
    }

    /**
     * delete请求
     *
     * @param url        请求地址
     * @param table_type 请求类型
     * @param params     请求参数
     * @param callback   用于回调，最好使用内部类
     */
    public void delete(String url, final Constants.REQUEST_TYPE table_type, Map<String, String> params, BaseCallback callback) {
        // Same fallback as get; the body depends on whether params is null.
        Request request = buildRequest(url, params, HttpMethodType.DELETE, table_type);
        if (request != null) {
            request(request, callback, table_type);
        } else {
            callback.onError(null, 0, "", table_type);
        }
    }

    /**
     * 构建请求request
     *
     * @param url
     * @param params
     * @param type       请求方法
     * @param table_type 请求类型
     * @return
     */
    private Request buildRequest(String url, Map<String, String> params, HttpMethodType type, final Constants.REQUEST_TYPE table_type) {
        // Stays null if any step below throws, since every Throwable is caught and dropped.
        Request request = null;
        try {
            // The REQUEST_TYPE becomes the request tag that cancelCall matches against.
            Request.Builder builder = new Request.Builder().tag(table_type);
            builder.url(url);
            if (type == HttpMethodType.GET) {
                builder.get();
            } else if (type == HttpMethodType.POST) {
                // POST and PUT each send a form body, which is empty when params is null.
                builder.post(buildFormData(params));
            } else if (type == HttpMethodType.PUT) {
                builder.put(buildFormData(params));
            } else if (type == HttpMethodType.DELETE) {
                // DELETE carries a form body only when params is non-null; otherwise it is sent
                // without a body.
                if (params != null) {
                    builder.delete(buildFormData(params));
                } else {
                    builder.delete();
                }
            }
            request = builder.build();
        } catch (Throwable throwable) {

        }
        return request;
    }

    /**
     * 构建请求参数
     *
     * @param params
     * @return
     */
    private RequestBody buildFormData(Map<String, String> params) {
        // Each map entry becomes one form field, in the map's iteration order.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 取消网络请求
     *
     * @param tag
     */
    public void cancelCall(Object tag) {
        // Does nothing until the first getInstance call has built the client.
        if (mClientInstance != null) {
            Dispatcher dispatcher = mClientInstance.dispatcher();
            synchronized (dispatcher) {
                //cancel the queued calls with the tag
                for (Call call : dispatcher.queuedCalls()) {
                    // A null tag cancels every call; otherwise only calls whose tag equals it,
                    // such as a REQUEST_TYPE passed to get or post.
                    if (tag == null || tag.equals(call.request().tag())) {
                        // A cancelled call reports to OkHttp's onFailure, which posts
                        // callback.onFailure on the main thread.
                        call.cancel();
                        Log.v("ZY", "cancel call " + tag);
                    }
                }
                //cancel the running calls with the tag
                for (Call call : dispatcher.runningCalls()) {
                    if (tag == null || tag.equals(call.request().tag())) {
                        call.cancel();
                        Log.v("ZY", "cancel call " + tag);
                    }
                }
            }

        }

    }

    /**
     * 请求类型: GET、POST、PUT、DELETE
     */
    enum HttpMethodType {
        GET,
        POST,
        PUT,
        DELETE
    }

}
