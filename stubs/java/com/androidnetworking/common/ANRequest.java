/*
 * Stand-in for Fast Android Networking's ANRequest, written from the app's callers: a form-encoded
 * POST built with PostRequestBuilder, sent through OkHttp on its background threads. On a 2xx answer
 * whose body is a JSON array the listener gets onResponse(array); an I/O error, another status or a
 * body that is not a JSON array gives onError(ANError). The listener is always called on the main
 * thread.
 */
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private final String url;
    private final Map<String, String> bodyParameters;

    ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.bodyParameters = new LinkedHashMap<>(builder.bodyParameters);
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (RuntimeException e) {
            // A null or malformed url never reaches the network.
            deliverError(listener, new ANError("bad url: " + url, e));
            return;
        }
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new ANError(String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                String text;
                try {
                    text = body != null ? body.string() : "";
                } catch (IOException e) {
                    deliverError(listener, new ANError(String.valueOf(e.getMessage()), e));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // A non-2xx status and its body end up only in this message. The library's
                    // ANError keeps them apart as an error code and an error body, which callers
                    // read through its getters.
                    deliverError(listener, new ANError("HTTP " + response.code() + ": " + text, null));
                    return;
                }
                final JSONArray array;
                try {
                    array = new JSONArray(text);
                } catch (JSONException e) {
                    deliverError(listener, new ANError("parse error: " + e.getMessage(), e));
                    return;
                }
                AndroidNetworking.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(array);
                    }
                });
            }
        });
    }

    private static void deliverError(final JSONArrayRequestListener listener, final ANError error) {
        AndroidNetworking.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
