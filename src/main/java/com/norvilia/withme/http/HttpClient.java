/*
 * Wraps one shared OkHttp client, with a 15-second connect timeout, behind a lazily created
 * singleton and offers GET and POST in async and sync forms. GET puts the Params query string
 * after "/?" on the URL, while POST lets Params build the request body before the URL is set.
 * Every method hands its outcome to a ResponseCallback. Before that it sets where the callback
 * runs: posted to the main thread for async calls, the calling thread for sync calls.
 */
package com.norvilia.withme.http;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Http请求客户端（基于OkHttp实现）
 * <p/>
 * 对OkHttp客户端类的封装
 */
public class HttpClient {

    /**
     * Created by the first getInstance call and reused for every later request.
     */
    private static HttpClient instance;
    // OkHttp 基础客户端，维护连接池、保持长连接、GZIP压缩等
    private final OkHttpClient client;

    private HttpClient() {
        client = new OkHttpClient();
        // 15 * 1000 ms gives 15 seconds to establish a connection; reads and writes keep OkHttp's
        // own timeouts.
        client.setConnectTimeout(15 * 1000, TimeUnit.MILLISECONDS);
    }

    public static HttpClient getInstance() {
        // Checked outside the lock so later calls skip synchronizing, and again inside so two
        // threads that both pass the first check still create only one client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) instance = new HttpClient();
            }
        }
        return instance;
    }

    public void getAsync(String url, Params params, ResponseCallback responseCallback) {
        // The query goes after a fixed "/?": a url ending in "/user" with query "id=1" becomes
        // ".../user/?id=1".
        Request request = new Request.Builder().url(url + "/?" + params.toUrlString()).build();
        // 异步回调默认为主线程
        responseCallback.setCallOnMainThread(true);
        // enqueue returns at once; OkHttp calls onResponse or onFailure on its own worker thread,
        // and the callback then posts its results to the main thread.
        client.newCall(request).enqueue(responseCallback);
    }

    public void getSync(String url, Params params, ResponseCallback responseCallback) {
        Request request = new Request.Builder().url(url + "/?" + params.toUrlString()).build();
        try {
            // execute blocks the calling thread until a response arrives or an IOException is
            // thrown.
            Response response = client.newCall(request).execute();
            // 同步回调在当前线程
            responseCallback.setCallOnMainThread(false);
            // onResponse can throw IOException while reading the body; that exception is caught
            // below and reported through onFailure.
            responseCallback.onResponse(response);
        } catch (IOException e) {
            responseCallback.onFailure(request, e);
        }
    }

    public void postAsync(String url, Params params, ResponseCallback responseCallback) {
        // params.build() supplies a Request.Builder that already carries the body, so only the URL
        // is added here.
        Request request = params.build().url(url).build();
        // 异步回调默认为主线程
        responseCallback.setCallOnMainThread(true);
        client.newCall(request).enqueue(responseCallback);
    }

    public void postSync(String url, Params params, ResponseCallback responseCallback) {
        Request request = params.build().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            // 同步回调在当前线程
            responseCallback.setCallOnMainThread(false);
            responseCallback.onResponse(response);
        } catch (IOException e) {
            responseCallback.onFailure(request, e);
        }
    }

}
