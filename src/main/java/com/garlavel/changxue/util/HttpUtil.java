/*
 * One shared asynchronous HTTP client for the whole app, behind static get and post methods. Each
 * request gets a child HttpContext of the shared one before it is sent, and results come back
 * through the caller's response handler, not as return values.
 */
package com.garlavel.changxue.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求工具类，所有请求共用一个AsyncHttpClient
 */
public class HttpUtil {

    /**
     * Static and created once, so every request shares this client's settings and thread pool.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // 请求并行执行，每个请求用自己的上下文，免得读到别的请求已释放的连接
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Returns at once; params are sent as the query string, and the response comes back
        // through responseHandler.
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Params are sent in the request body; this also returns at once.
        client.post(url, params, responseHandler);
    }
}
