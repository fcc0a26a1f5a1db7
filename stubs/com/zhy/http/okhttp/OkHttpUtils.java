/*
 * Builds a GET for the url and queues it on one shared OkHttpClient, passing the outcome to the
 * FileCallBack.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils, which no registry here serves: just the
 * get().url(url).build().execute(FileCallBack) chain that DownloadMgr calls, handed on to OkHttp.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private String url;

    public static OkHttpUtils get() {
        return new OkHttpUtils();
    }

    public OkHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpUtils build() {
        return this;
    }

    public void execute(final FileCallBack callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.deliverError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.saveFile(call, response);
            }
        });
    }
}
