/*
 * Sends API requests by taking the function code and server address from the ApiCodeEnum carried
 * inside the request params, then handing both to HttpUtil with the caller's response handler.
 * post and the two-argument get add the code as functioncode and log only the address; the
 * video-id get and getPre add it as data_type instead, the former appending the id to the address.
 */
package com.garlavel.changxue.util;

import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;

/**
 * 接口调用工具类
 */

public class ApiUtil {

    public static void post(ApiRequestParams apiRequestParams, JsonHttpResponseHandler jsonResponse) {
        // Adds to the caller's params object itself, so reusing that object for another call
        // carries this entry along.
        apiRequestParams.put("functioncode", apiRequestParams.getApiCodeEnum().getCode());
        // 请求参数可能含密码等敏感信息，不写入日志
        LogUtils.i("ApiUtil--post:" + apiRequestParams.getApiCodeEnum().getServerUrl());
        HttpUtil.post(apiRequestParams.getApiCodeEnum().getServerUrl(), apiRequestParams, jsonResponse);
    }

    public static void get(ApiRequestParams apiRequestParams, JsonHttpResponseHandler jsonResponse) {
        apiRequestParams.put("functioncode", apiRequestParams.getApiCodeEnum().getCode());
        // 请求参数可能含密码等敏感信息，不写入日志
        LogUtils.i("ApiUtil--get:" + apiRequestParams.getApiCodeEnum().getServerUrl());
        HttpUtil.get(apiRequestParams.getApiCodeEnum().getServerUrl(), apiRequestParams, jsonResponse);
    }

    public static void get(ApiRequestParams apiRequestParams, String video_id, JsonHttpResponseHandler jsonResponse) {
        apiRequestParams.put("data_type", apiRequestParams.getApiCodeEnum().getCode());
        // The id is joined onto the base with no separator, relying on the base address ending in
        // a slash as VIDEO_URL's does.
        HttpUtil.get(apiRequestParams.getApiCodeEnum().getServerUrl() + video_id, apiRequestParams, jsonResponse);
    }

    /**
     * 可序列化的RequestParams
     */
    public static class ApiRequestParams extends RequestParams implements Serializable {

        private static final long serialVersionUID = 7658652293660927863L;

        /**
         * The enum chosen here decides both the address and the code for each ApiUtil call made
         * with these params.
         */
        public ApiRequestParams(ApiCodeEnum apiCodeEnum) {
            this.acEnum = apiCodeEnum;
        }

        /**
         * 调用的功能号枚举
         */
        private ApiCodeEnum acEnum;

        public ApiCodeEnum getApiCodeEnum() {
            return acEnum;
        }

        public void setApiCodeEnum(ApiCodeEnum apiCodeEnum) {
            this.acEnum = apiCodeEnum;
        }
    }

    /**
     * 获得preurl
     * @param apiRequestParams 请求参数
     * @param jsonResponse     返回处理函数
     */
    public static void getPre(ApiRequestParams apiRequestParams, TextHttpResponseHandler jsonResponse) {
        // Unlike get, this takes a text handler, so the response body reaches the caller as raw
        // text rather than parsed JSON.
        apiRequestParams.put("data_type", apiRequestParams.getApiCodeEnum().getCode());
        HttpUtil.get(apiRequestParams.getApiCodeEnum().getServerUrl(), apiRequestParams, jsonResponse);

    }
}
