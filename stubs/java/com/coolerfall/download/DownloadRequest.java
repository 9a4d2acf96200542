/*
 * Stand-in for Android-Http-Download-Manager's DownloadRequest, written from the app's callers: what
 * to download (url, destination file), how (retries, retry interval, progress interval, priority) and
 * whom to tell (DownloadCallback). DownloadManager.add gives it its id; the run state lives here too.
 */
package com.coolerfall.download;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DownloadRequest {

    final String url;
    final String destinationFilePath;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final Priority priority;
    final DownloadCallback downloadCallback;

    /** Set by DownloadManager.add. */
    int downloadId;
    /** Order of add, to keep equal priorities first-in first-out. */
    long sequence;
    /** Set on cancel; read by the worker and by the main-thread callback runnables. */
    volatile boolean canceled;
    /** Counted down on cancel, ending a wait between attempts at once. */
    final CountDownLatch cancelSignal = new CountDownLatch(1);
    /** The exchange of the running attempt, so cancel can abort it; guarded by this. */
    Downloader activeDownloader;

    private DownloadRequest(Builder builder) {
        this.url = builder.url;
        this.destinationFilePath = builder.destinationFilePath;
        this.retryTime = builder.retryTime;
        this.retryIntervalMillis = builder.retryIntervalMillis;
        this.progressIntervalMillis = builder.progressIntervalMillis;
        this.priority = builder.priority;
        this.downloadCallback = builder.downloadCallback != null ? builder.downloadCallback : new DownloadCallback();
    }

    public static final class Builder {

        private String url;
        private String destinationFilePath;
        private int retryTime = 1;
        private long retryIntervalMillis = 1000;
        private long progressIntervalMillis = 1000;
        private Priority priority = Priority.NORMAL;
        private DownloadCallback downloadCallback;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** How many more attempts follow a failed one. */
        public Builder retryTime(int retryTime) {
            this.retryTime = Math.max(0, retryTime);
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = Math.max(0, unit.toMillis(interval));
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = Math.max(0, unit.toMillis(interval));
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority != null ? priority : Priority.NORMAL;
            return this;
        }

        public Builder destinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public DownloadRequest build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            if (destinationFilePath == null) {
                throw new IllegalStateException("destinationFilePath == null");
            }
            return new DownloadRequest(this);
        }
    }
}
