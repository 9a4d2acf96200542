package com.garletor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.garletor.android.app.AppController;
import com.garletor.android.helper.SecurePreferences;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.view.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Starts the app as a device would: the manifest's AppController is already created by Robolectric, the app's own
 * settings are pointed at the replacement server, then MainActivity is launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected SessionManager session;

    @Before
    public void pointAppAtServer() {
        // FileProvider caches its roots per authority process-wide; each test's app has its own folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        if (server == null) server = ApiServer.start();
        server.setDown(false);
        server.setVersions(68, 68);
        // Each test is a fresh install: SecurePreferences keeps a process-wide instance, which would otherwise hold the
        // previous test's preferences.
        SecurePreferences.instance = null;
        AppController.getInstance().sessionManager = new SessionManager(new WeakReference<>(AppController.getInstance()));
        session = AppController.getInstance().getSessionManager();
        session.setKey_api_url(server.apiUrl());
        session.set_blog_url(server.blogUrl());
        session.setKey_payment_gateway_url(server.apiUrl());
    }

    @After
    public void closeApp() {
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a test that finished the activity itself
            }
        }
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, letting network threads and AsyncTasks answer. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
