/*
 * Decides in the background whether the file at a URL fits in free storage, then reports the
 * answer to a listener on the main thread. doInBackground asks the server for the content length,
 * and onPostExecute passes the resulting boolean on. The storage checked is the session's default
 * storage.
 */
package com.garletor.android.Async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.garletor.android.Interfaces.OnHasEnoughMemoryFinishedListener;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;

import java.net.URL;
import java.net.URLConnection;

@SuppressLint("StaticFieldLeak")
public class checkHasEnoughSpaceAsync extends AsyncTask<String, Void, Boolean> {

    public String url;
    public SessionManager sessionManager;
    public OnHasEnoughMemoryFinishedListener listener;

    public checkHasEnoughSpaceAsync(String loc, OnHasEnoughMemoryFinishedListener listener) {
        this.url = loc;
        sessionManager = AppController.getInstance().getSessionManager();
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(String[] objects) {
        long size = 0;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL u = new URL(this.url);
            URLConnection urlConnection = u.openConnection();
            // Both timeouts are 9999 ms. A timeout or any other failure is caught and leaves size
            // at 0.
            urlConnection.setConnectTimeout(9999);
            urlConnection.setReadTimeout(9999);
            urlConnection.connect();
            size = urlConnection.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // unknown size or unknown free space counts as enough
        return size <= 10 || func.getFreeMemory(sessionManager.getDefaultStorage()) <= 10 || func.getFreeMemory(sessionManager.getDefaultStorage()) > size;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (listener != null) listener.finished(aBoolean);
    }
}
