/*
 * Stand-in for Android-Http-Download-Manager's DownloadCallback, written from the app's callers. A
 * class (not an interface) because the app overrides these methods and calls super; the methods here
 * do nothing. DownloadManager calls them on the main thread.
 */
package com.coolerfall.download;

public class DownloadCallback {

    /** The server answered; totalBytes counts bytes already on disk plus those still to come (-1 if unknown). */
    public void onStart(int downloadId, long totalBytes) {
    }

    /** An attempt failed and another one follows after the retry interval. */
    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    /** statusCode is the HTTP status of the last attempt, or -1 when no answer came. */
    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
