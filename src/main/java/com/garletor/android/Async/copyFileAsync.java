/*
 * Copies one file to another in the background and tells a listener on the main thread when the
 * copy has completed. Any exception while opening, reading or writing sets failed, which
 * onPostExecute checks before notifying.
 */
package com.garletor.android.Async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.garletor.android.Interfaces.OnCopyFinishedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("StaticFieldLeak")
public class copyFileAsync extends AsyncTask<String, Void, Void> {

    public File source;
    public File destination;
    public OnCopyFinishedListener listener;
    public boolean failed;

    public copyFileAsync(File source, File destination, OnCopyFinishedListener listener) {
        this.source = source;
        this.destination = destination;
        this.listener = listener;
    }

    @Override
    public Void doInBackground(String[] objects) {
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(source);
            // FileOutputStream truncates an existing destination file, so a failed copy can leave
            // it partly written.
            out = new FileOutputStream(destination);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, and each pass writes only the bytes read. For
            // example, a 2500-byte file is copied in passes of 1024, 1024 and 452 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the output still lets the input
            // close.
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Not called when the copy failed, so the listener only hears of a complete copy.
        if (listener != null && !failed) listener.copyFinished();
    }
}
