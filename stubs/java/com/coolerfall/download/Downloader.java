/*
 * Stand-in for Android-Http-Download-Manager's Downloader, written from the app's callers (the type
 * DownloadManager.Builder.downloader takes). One instance carries one HTTP exchange; DownloadManager
 * takes a copy() for each attempt and may close() it from another thread to cancel.
 */
package com.coolerfall.download;

import java.io.IOException;
import java.io.InputStream;

public interface Downloader {

    /** Sends a GET for url, asking for the bytes from offset on when offset > 0; returns the HTTP status. */
    int start(String url, long offset) throws IOException;

    /** A response header of the started exchange, or null. */
    String header(String name);

    /** Length of the response body, -1 if unknown. */
    long contentLength();

    InputStream byteStream() throws IOException;

    /** Aborts the exchange from any thread: a blocked start or read then fails with an IOException. */
    void cancel();

    /** Releases the response; called by the thread that started the exchange. */
    void close();

    /** A fresh downloader with the same settings. */
    Downloader copy();
}
