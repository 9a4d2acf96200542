/*
 * Reads the update message and the download addresses from the session settings. It shows the
 * message, with a fixed default when the message is blank, and opens the address in a browser when
 * the button is tapped.
 */
package com.garletor.android.view.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Replaces the app when the server's minimum version is above this build: shows the update
 * message and sends the user to the site to get the new version.
 */
public class ForceUpdateActivity extends AppCompatActivity {
    public static String TAG = ForceUpdateActivity.class.getSimpleName();

    public SessionManager sessionManager;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        sessionManager = AppController.getInstance().getSessionManager();

        String message = sessionManager.getForceUpdateMessage();
        // A null, empty or whitespace-only message is replaced by a fixed default text.
        if (message == null || message.trim().equals(""))
            message = "نسخه جدید برنامه منتشر شده است. برای ادامه استفاده، لطفا برنامه را به روز کنید.";
        ((TextView) findViewById(R.id.force_update_message)).setText(message);

        // Each tap tries again, so the user can retry after a failed attempt.
        findViewById(R.id.force_update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSite();
            }
        });
    }

    /** The site URL, or the app download URL when no site URL was sent. */
    public final void openSite() {
        String url = sessionManager.getSiteUrl();
        // Example: an empty site URL with a download URL set opens the download URL; when both are
        // empty, a toast is shown and nothing opens.
        if (url == null || url.equals("")) url = sessionManager.getKey_app_download_url();
        if (url == null || url.equals("")) {
            Toast.makeText(this, "آدرس دریافت نسخه جدید در دسترس نیست", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // startActivity throws when no app handles the view intent; the catch turns that into
            // a toast instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "مرورگری برای باز کردن آدرس پیدا نشد", Toast.LENGTH_SHORT).show();
        }
    }
}
