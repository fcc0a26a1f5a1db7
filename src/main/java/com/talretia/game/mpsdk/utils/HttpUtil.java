/*
 * Sends one asynchronous GET per call through a single shared OkHttpClient and reports the outcome
 * through exactly one of two callbacks. onSuccess gets the body of a 2xx response. onError gets
 * the exception text or "HTTP <code> <body>". Both callbacks run on OkHttp's dispatcher threads,
 * not on the caller's thread.
 */
package com.talretia.game.mpsdk.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步 GET 请求，结果在 OkHttp 的线程回调
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public interface OnRequestCallBack {
        void onSuccess(String resp);

        void onError(String error);
    }

    public static void get(String url, final OnRequestCallBack callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read before the status check so that error responses can carry
                    // their body text into onError; string() also closes the response.
                    body = response.body().string();
                } catch (IOException e) {
                    callBack.onError(e.toString());
                    return;
                }
                if (response.isSuccessful()) {
                    callBack.onSuccess(body);
                } else {
                    callBack.onError("HTTP " + response.code() + " " + body);
                }
            }
        });
    }
}
