package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Entities.MovieTable;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SecurePreferences;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.view.Activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Starts the app as a device would: the manifest's AppController is already created by Robolectric, the app's own
 * settings are pointed at the replacement server, then MainActivity is launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The password of every user registerUser makes. */
    protected static final String PASSWORD = "secret1";

    protected static ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected SessionManager session;

    @Before
    public void pointAppAtServer() {
        // FileProvider caches its roots per authority process-wide; each test's app has its own folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Started once per JVM and shared by every test. Its switches are reset below because a
        // previous test may have left it down or captive.
        if (server == null) server = ApiServer.start();
        server.setDown(false);
        server.setCaptivePortal(false);
        server.setVersions(68, 68);
        // Each test is a fresh install: SecurePreferences keeps a process-wide instance, which would otherwise hold the
        // previous test's preferences.
        SecurePreferences.instance = null;
        AppController.getInstance().sessionManager = new SessionManager(new WeakReference<>(AppController.getInstance()));
        session = AppController.getInstance().getSessionManager();
        // Set before startApp, so the app's very first requests already go to this server. The
        // payment gateway also points at the API address.
        session.setKey_api_url(server.apiUrl());
        session.set_blog_url(server.blogUrl());
        session.setKey_payment_gateway_url(server.apiUrl());
    }

    @After
    public void closeApp() {
        // Null when the test never called startApp.
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a test that finished the activity itself
            }
        }
    }

    protected MainActivity startApp() {
        // setup() takes the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds, letting network threads and AsyncTasks answer. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // 30 s deadline. The final assert checks once more, so a condition met right at the end
        // still passes, and a failure names what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idling runs work that network threads posted to the main looper. The 10 ms sleep
            // lets those threads progress between polls.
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

    /** Waits until the home has stored and shown its lists, as a tap on one of them would. */
    protected void waitForTheHomeLists() {
        // More than one child in the home layout is taken to mean the lists have been drawn.
        waitUntil("the home's lists stored and shown", () ->
                ((ViewGroup) activity.findViewById(R.id.main_vitrin_layout)).getChildCount() > 1);
    }

    /** Scrolls a list to the row and taps it, as a finger would. */
    protected void clickItem(RecyclerView recycler, int position) {
        // A RecyclerView has holders only for rows it has laid out. Without the scroll and idle,
        // findViewHolderForAdapterPosition can return null.
        recycler.scrollToPosition(position);
        idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The post ids of a list of movies, in order. */
    protected static List<Integer> ids(List<MovieTable> movies) {
        List<Integer> ids = new ArrayList<>();
        for (MovieTable m : movies) ids.add(m.getPost_id());
        return ids;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** A plain GET of a path of the replacement server's API address; returns the body, also for an error status. */
    protected static String serverGet(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + pathAndQuery).openConnection();
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead; error bodies can then be asserted.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user with a unique e-mail through the server's HTTP routes (password PASSWORD); returns its e-mail. */
    protected static String registerUser() {
        // nanoTime keeps e-mails unique across tests, since all of them share one server.
        return registerUser("user" + System.nanoTime() + "@example.com", "");
    }

    /**
     * registerUser() with the given e-mail (its name part is the username) and display name ("" leaves the server's
     * default, the username).
     */
    protected static String registerUser(String email, String displayName) {
        // The register route needs a nonce fetched just before.
        String nonce = field(serverGet("api/get_nonce/?controller=user&method=register"), "nonce");
        // The username is the part before '@'. PASSWORD goes unencoded because it is only letters
        // and digits.
        String answer = serverGet("api/user/register/?username=" + enc(email.substring(0, email.indexOf('@')))
                + "&email=" + enc(email) + "&user_pass=" + PASSWORD + "&display_name=" + enc(displayName) + "&nonce=" + nonce);
        // The whole answer is the failure message, so a refused registration shows why.
        assertEquals(answer, "ok", field(answer, "status"));
        return email;
    }

    /** The cookie the server's log-in route (generate_auth_cookie) hands out for this e-mail and password. */
    protected static String loginCookie(String email, String password) {
        return field(serverGet("api/user/generate_auth_cookie/?email=" + enc(email) + "&password=" + enc(password)), "cookie");
    }

    /**
     * Logs in a user of registerUser as the app does after its own log-in request: the server's cookie, then
     * session.setLoginCookie and session.setEmail. Returns the cookie.
     */
    protected String logIn(String email) {
        String cookie = loginCookie(email, PASSWORD);
        session.setLoginCookie(cookie);
        session.setEmail(email);
        return cookie;
    }

    /** URL-encodes a query value. */
    protected static String enc(String s) {
        try {
            // Form encoding: '@' becomes %40 and a space becomes '+'; "" stays "".
            return URLEncoder.encode(s, "utf-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String field(String body, String key) {
        try {
            // getString throws on a missing key. Any failure becomes an AssertionError carrying
            // the body.
            return new JSONObject(body).getString(key);
        } catch (Exception e) {
            throw new AssertionError(body, e);
        }
    }
}
