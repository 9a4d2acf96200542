/*
 * Stand-in for Fast Android Networking (com.androidnetworking), written from the app's callers:
 * initialize(Context) and post(String). It keeps one OkHttpClient and the main-thread Handler;
 * the requests themselves are made by ANRequest through OkHttp.
 */
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.ANRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;
    private static Handler mainHandler;

    private AndroidNetworking() {
    }

    /**
     * The context is ignored and may be null; the library builds its HTTP cache from it.
     */
    public static synchronized void initialize(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /** The shared client; a request made before initialize gets one set up here. */
    public static synchronized OkHttpClient getClient() {
        if (client == null || mainHandler == null) {
            initialize(null);
        }
        return client;
    }

    /** Handler on the main looper, where every listener is called. */
    public static synchronized Handler getMainHandler() {
        if (client == null || mainHandler == null) {
            initialize(null);
        }
        return mainHandler;
    }
}
