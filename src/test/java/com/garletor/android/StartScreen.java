package com.garletor.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The start (run by Launcher, not by Surefire): the app against the replacement server, and a picture of its screen. */
public class StartScreen extends AppTestBase {

    /**
     * Waits for the showcase request and for at least two children, because the banner is child 1.
     */
    @Test
    public void start() throws Exception {
        startApp();
        waitUntil("the home showcase", () -> server.requestCount("wp-json/v1/vitrin") > 0
                && ((android.view.ViewGroup) activity.findViewById(R.id.main_vitrin_layout)).getChildCount() > 1);
        // the banner (the showcase's first row) is drawn once Glide has fetched its picture from the server
        waitUntil("the banner picture", () -> ((android.widget.ImageView) ((android.view.ViewGroup)
                activity.findViewById(R.id.main_vitrin_layout)).getChildAt(1)).getDrawable() != null);
        // The same fixed 1080 x 1920 size the tests use. draw needs a measured and laid-out tree.
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // Creates target/screenshots if absent. The result is ignored because the directory may
        // already exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect. compress returns false on
            // failure, and that fails the run.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("App started against " + server.apiUrl() + "; wrote " + out.getAbsolutePath());
    }
}
