/*
 * Stand-in for Android-Http-Download-Manager's OkHttpDownloader, written from the app's callers:
 * create() gives a Downloader whose HTTP work is done by OkHttp.
 */
package com.coolerfall.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one HTTP GET through OkHttp, adding a Range header when resuming from a positive offset;
 * create() shares one lazily built client with 20-second connect and 30-second read timeouts. The
 * closed flag, set under the object's lock by cancel or close, makes a start that is pending or
 * called later throw IOException("Canceled").
 */
public final class OkHttpDownloader implements Downloader {

    private static OkHttpClient defaultClient;

    private final OkHttpClient client;
    private Call call;
    private Response response;
    private boolean closed;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create() {
        synchronized (OkHttpDownloader.class) {
            if (defaultClient == null) {
                defaultClient = new OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            return new OkHttpDownloader(defaultClient);
        }
    }

    @Override
    public int start(String url, long offset) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        Call newCall;
        synchronized (this) {
            if (closed) {
                throw new IOException("Canceled");
            }
            newCall = client.newCall(builder.build());
            call = newCall;
        }
        Response newResponse = newCall.execute();
        synchronized (this) {
            response = newResponse;
            if (closed) {
                newResponse.close();
                throw new IOException("Canceled");
            }
        }
        return newResponse.code();
    }

    @Override
    public synchronized String header(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public synchronized long contentLength() {
        ResponseBody body = response == null ? null : response.body();
        return body == null ? -1 : body.contentLength();
    }

    @Override
    public synchronized InputStream byteStream() throws IOException {
        ResponseBody body = response == null ? null : response.body();
        if (body == null) {
            throw new IOException("no response body");
        }
        return body.byteStream();
    }

    @Override
    public void cancel() {
        Call c;
        synchronized (this) {
            closed = true;
            c = call;
        }
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void close() {
        Response r;
        synchronized (this) {
            closed = true;
            r = response;
            response = null;
        }
        if (r != null) {
            r.close();
        }
    }

    @Override
    public Downloader copy() {
        return new OkHttpDownloader(client);
    }
}
