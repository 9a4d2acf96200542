/*
 * Stand-in for Android-Http-Download-Manager's DownloadManager (com.coolerfall.download), written from
 * the app's callers. Downloads run one at a time on a single worker thread, highest priority first and
 * otherwise in the order they were added; the HTTP work is done by the Downloader (OkHttp). Each file
 * is written to "<destination>.tmp" and renamed to the destination when complete, replacing it. A
 * partial .tmp file of N bytes is resumed with "Range: bytes=N-" and
 * appended to when the server answers 206; a 200 answer starts it over. Callbacks reach the main
 * thread: onStart when the response headers arrive, onProgress at most once per progress interval,
 * onSuccess with the destination path, onRetry before each further attempt (up to retryTime, waiting
 * the retry interval; client errors 4xx other than 408/429 are not retried), onFailure after the last
 * (HTTP status, or -1 without an answer). cancel stops a queued or running download without any
 * further callback and keeps the partial file for a later resume. Ids count up from 1 per process.
 */
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadManager {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** Kept as the library does; downloads need no context here since every request names its file. */
    private final Context context;
    private final Downloader downloader;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Object lock = new Object();
    /** Waiting requests; guarded by lock. */
    private final List<DownloadRequest> queue = new ArrayList<>();
    /** The request the worker is running, or null; guarded by lock. */
    private DownloadRequest running;
    /** The worker, or null while idle; it ends when the queue is empty. Guarded by lock. */
    private Thread worker;
    private long sequence;

    private DownloadManager(Builder builder) {
        this.context = builder.context;
        this.downloader = builder.downloader != null ? builder.downloader : OkHttpDownloader.create();
    }

    /** Queues the request and returns its id; it starts when the downloads before it have ended. */
    public int add(DownloadRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request == null");
        }
        synchronized (lock) {
            if (request == running || queue.contains(request)) {
                return request.downloadId;
            }
            if (request.canceled) {
                throw new IllegalStateException("a cancelled request cannot be added again; build a new one");
            }
            request.downloadId = NEXT_ID.getAndIncrement();
            request.sequence = sequence++;
            queue.add(request);
            // One worker runs all downloads one after another, whereas the library runs several at
            // once in its thread pool.
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, "download-manager");
                worker.setDaemon(true);
                worker.start();
            }
            return request.downloadId;
        }
    }

    /** Stops the download with this id, queued or running; unknown ids are ignored. */
    public void cancel(int downloadId) {
        synchronized (lock) {
            for (int i = 0; i < queue.size(); i++) {
                DownloadRequest request = queue.get(i);
                if (request.downloadId == downloadId) {
                    queue.remove(i);
                    markCanceled(request);
                    return;
                }
            }
            if (running != null && running.downloadId == downloadId) {
                markCanceled(running);
            }
        }
    }

    public void cancelAll() {
        synchronized (lock) {
            for (DownloadRequest request : queue) {
                markCanceled(request);
            }
            queue.clear();
            if (running != null) {
                markCanceled(running);
            }
        }
    }

    /**
     * Cancels everything; the worker then ends. The manager stays usable: a later add starts a new
     * worker (the app keeps one shared manager after calling this).
     */
    public void release() {
        cancelAll();
    }

    private static void markCanceled(DownloadRequest request) {
        Downloader active;
        synchronized (request) {
            request.canceled = true;
            active = request.activeDownloader;
        }
        request.cancelSignal.countDown();
        if (active != null) {
            active.cancel();
        }
    }

    private void work() {
        while (true) {
            DownloadRequest next;
            synchronized (lock) {
                next = null;
                for (DownloadRequest request : queue) {
                    if (next == null || request.priority.ordinal() > next.priority.ordinal()
                            || (request.priority == next.priority && request.sequence < next.sequence)) {
                        next = request;
                    }
                }
                if (next == null) {
                    running = null;
                    worker = null;
                    return;
                }
                queue.remove(next);
                running = next;
            }
            try {
                execute(next);
            } catch (RuntimeException e) {
                postFailure(next, -1, String.valueOf(e));
            } finally {
                synchronized (lock) {
                    running = null;
                }
            }
        }
    }

    /** Outcome of one attempt. */
    private static final class Result {
        static final Result SUCCESS = new Result(0, null, false);

        final int statusCode;
        final String message;
        final boolean retryable;

        Result(int statusCode, String message, boolean retryable) {
            this.statusCode = statusCode;
            this.message = message;
            this.retryable = retryable;
        }
    }

    private void execute(DownloadRequest request) {
        File destination = new File(request.destinationFilePath);
        File temp = new File(request.destinationFilePath + ".tmp");
        int retries = 0;
        while (!request.canceled) {
            Result result = attempt(request, destination, temp);
            if (request.canceled) {
                return;
            }
            if (result == Result.SUCCESS) {
                postSuccess(request, destination.getPath());
                return;
            }
            if (!result.retryable || retries >= request.retryTime) {
                postFailure(request, result.statusCode, result.message);
                return;
            }
            retries++;
            postRetry(request);
            try {
                request.cancelSignal.await(request.retryIntervalMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private Result attempt(DownloadRequest request, File destination, File temp) {
        File parent = destination.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return new Result(-1, "cannot create folder " + parent, false);
        }
        long offset = temp.exists() ? temp.length() : 0;

        Downloader exchange = downloader.copy();
        synchronized (request) {
            if (request.canceled) {
                return new Result(-1, "canceled", false);
            }
            request.activeDownloader = exchange;
        }
        try {
            int status = exchange.start(request.url, offset);
            if (status == 416 && offset > 0) {
                long total = totalFromContentRange(exchange.header("Content-Range"));
                if (total == offset) {
                    // the partial file already holds everything
                    postStart(request, total);
                    return finish(destination, temp);
                }
                exchange.close();
                if (!temp.delete()) {
                    return new Result(-1, "cannot restart " + temp, false);
                }
                synchronized (request) {
                    request.activeDownloader = null;
                }
                return attempt(request, destination, temp);
            }
            if (status < 200 || status >= 300) {
                boolean retryable = status >= 500 || status == 408 || status == 429;
                return new Result(status, "HTTP " + status, retryable);
            }
            boolean append = status == 206 && offset > 0;
            if (!append) {
                offset = 0;
            }
            long length = exchange.contentLength();
            long total = length < 0 ? -1 : offset + length;
            postStart(request, total);

            long written = offset;
            long lastProgress = System.nanoTime();
            long interval = TimeUnit.MILLISECONDS.toNanos(request.progressIntervalMillis);
            InputStream in = exchange.byteStream();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.canceled) {
                        return new Result(-1, "canceled", false);
                    }
                    out.write(buffer, 0, read);
                    written += read;
                    long now = System.nanoTime();
                    if (now - lastProgress >= interval) {
                        lastProgress = now;
                        postProgress(request, written, total);
                    }
                }
            } finally {
                out.close();
            }
            if (length >= 0 && written - offset < length) {
                return new Result(status, "connection closed after " + (written - offset) + " of " + length + " bytes", true);
            }
            return finish(destination, temp);
        } catch (IOException | RuntimeException e) {
            return new Result(-1, String.valueOf(e.getMessage() != null ? e.getMessage() : e), true);
        } finally {
            synchronized (request) {
                request.activeDownloader = null;
            }
            exchange.close();
        }
    }

    private static Result finish(File destination, File temp) {
        if (destination.exists() && !destination.delete()) {
            return new Result(-1, "cannot replace " + destination, false);
        }
        if (!temp.renameTo(destination)) {
            return new Result(-1, "cannot move " + temp + " to " + destination, false);
        }
        return Result.SUCCESS;
    }

    /** The total length in a "bytes a-b/total" or "bytes * /total" header, or -1. */
    private static long totalFromContentRange(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Runs the callback on the main thread unless the request has been cancelled by then. */
    private void deliver(final DownloadRequest request, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.canceled) {
                    callback.run();
                }
            }
        });
    }

    private void postStart(final DownloadRequest request, final long totalBytes) {
        deliver(request, new Runnable() {
            @Override
            public void run() {
                request.downloadCallback.onStart(request.downloadId, totalBytes);
            }
        });
    }

    private void postRetry(final DownloadRequest request) {
        deliver(request, new Runnable() {
            @Override
            public void run() {
                request.downloadCallback.onRetry(request.downloadId);
            }
        });
    }

    private void postProgress(final DownloadRequest request, final long bytesWritten, final long totalBytes) {
        deliver(request, new Runnable() {
            @Override
            public void run() {
                request.downloadCallback.onProgress(request.downloadId, bytesWritten, totalBytes);
            }
        });
    }

    private void postSuccess(final DownloadRequest request, final String filePath) {
        deliver(request, new Runnable() {
            @Override
            public void run() {
                request.downloadCallback.onSuccess(request.downloadId, filePath);
            }
        });
    }

    private void postFailure(final DownloadRequest request, final int statusCode, final String errMsg) {
        deliver(request, new Runnable() {
            @Override
            public void run() {
                request.downloadCallback.onFailure(request.downloadId, statusCode, errMsg);
            }
        });
    }

    public static final class Builder {

        private Context context;
        private Downloader downloader;

        public Builder() {
        }

        public Builder context(Context context) {
            this.context = context != null && context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            return this;
        }

        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
