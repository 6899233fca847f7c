/*
 * Stand-in for the com.tools.httputils OkHttp wrapper, which no registry serves: only the members the app
 * calls, on OkHttp 3.12. post(url) starts a form (or multipart) POST; see PostRequest.
 */
package com.tools.httputils;

import android.os.Handler;
import android.os.Looper;

import com.tools.httputils.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** Callbacks are handed to the main thread, as the callers touch their adapters and views there. */
    public static Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }
}
