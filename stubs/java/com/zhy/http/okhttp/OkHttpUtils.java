/*
 * Stand-in for com.zhy.http.okhttp (okhttputils), which Maven Central does not serve: the members
 * this app calls, doing real HTTP through OkHttp 3 and posting callbacks on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder(false);
    }

    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder(true);
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Runs r on the main thread, where the callbacks are delivered. */
    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
