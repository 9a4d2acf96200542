/*
 * Application subclass that sets up process-wide services at launch and hands them out through a
 * static instance. onCreate configures crash reporting, locale, Firebase messaging, networking,
 * the ObjectBox store, font injection, the crash screen, the session manager and the download
 * manager. When the session says so, it also installs custom HTTPS defaults. Other code reaches
 * the Volley queue, box store, session and download manager through getInstance() and the lazy
 * getters, which reuse the fields that onCreate fills. Two daily repeating alarms, keyed by
 * AppConfig.DOWNLOAD_START and DOWNLOAD_STOP, broadcast to AlarmReceiver and can be cancelled
 * together.
 */
package com.garletor.android.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.OkHttpDownloader;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.leakcanary.LeakCanary;
import com.garletor.android.Entities.MyObjectBox;
import com.garletor.android.R;
import com.garletor.android.Services.AlarmReceiver;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.objectbox.BoxStore;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    public static final String ALARAM_ACTION = "com.garletor.android.ALARAM_ACTION";

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    public static AppController instance;

    /**
     * Created lazily by getRequestQueue, and cancelPendingRequests does nothing while it is still
     * null.
     */
    public RequestQueue requestQueue;

    public SessionManager sessionManager;

    public DownloadManager downloadManager;

    /**
     * Built once in onCreate; getBoxStore builds another only if this field is still null.
     */
    public BoxStore boxStore;

    /**
     * Replaces the process-wide defaults for every later HttpsURLConnection. Hostnames must pass
     * both the word filter and the previous verifier, and sockets come from a TLS context built on
     * the platform's default trust store. A second call captures the verifier installed by the
     * first, so the checks nest.
     */
    public static void trustAllSsl() {

        // Captured before the replacement so the new verifier can still delegate the
        // certificate-name check to it.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        // Accept only hosts whose name contains one of these words and matches its certificate
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {

                // The word test is a substring match on the lowercased name, so any host
                // containing "dl" or "api" anywhere passes it. Because && short-circuits, the
                // default verifier runs only for hosts that pass.
                return (hostname.toLowerCase().contains("crashlytics") ||
                        hostname.toLowerCase().contains("yek") ||
                        hostname.toLowerCase().contains("dl") ||
                        hostname.toLowerCase().contains("uploadha") ||
                        hostname.toLowerCase().contains("imdb") ||
                        hostname.toLowerCase().contains("google") ||
                        hostname.toLowerCase().contains("cloud") ||
                        hostname.toLowerCase().contains("message") ||
                        hostname.toLowerCase().contains("fire") ||
                        hostname.toLowerCase().contains("fabric") ||
                        hostname.toLowerCase().contains("cpyk") ||
                        hostname.toLowerCase().contains("github") ||
                        hostname.toLowerCase().contains("dropbox") ||
                        hostname.toLowerCase().contains("android") ||
                        hostname.toLowerCase().contains("api")) &&
                        defaultVerifier.verify(hostname, session);
            }
        });

        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            // Create an ssl socket factory with the platform's default trust managers
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
        } catch (Exception e) {
            // On failure the hostname verifier set above stays installed, while the default socket
            // factory is left unchanged.
            e.printStackTrace();
        }
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Null requests are ignored, and an empty or null tag falls back to TAG so that
     * cancelPendingRequests(TAG) still reaches the request.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (req != null) {
            req.setTag(TextUtils.isEmpty(tag) ? AppController.TAG : tag);
            getRequestQueue().add(req);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    /**
     * cancel() matches a PendingIntent by target, action, data and request code; extras are not
     * compared. The intents built here match the AlarmReceiver broadcasts that setDownloadStartTime
     * and setDownloadStopTime schedule. Exceptions are printed and swallowed.
     */
    public void cancelAllAlarms() {
        try {

            PendingIntent stopPendingIntent;

            Intent stopDownloadIntent = new Intent(getApplicationContext(), AlarmReceiver.class)
                    .putExtra("stop", true).setAction(ALARAM_ACTION);

            stopPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    AppConfig.DOWNLOAD_STOP,
                    stopDownloadIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent startPendingIntent;

            Intent startDownloadIntent = new Intent(getApplicationContext(), AlarmReceiver.class)
                    .putExtra("start", true).setAction(ALARAM_ACTION);

            startPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    AppConfig.DOWNLOAD_START,
                    startDownloadIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            // getSystemService can return null, and in that case nothing is cancelled.
            if (am != null) {
                am.cancel(stopPendingIntent);
                am.cancel(startPendingIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every queued request whose tag equals the given tag. Before the queue exists there
     * is nothing to cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public BoxStore getBoxStore() {
        if (boxStore != null) {
            return boxStore;
        } else {
            boxStore = MyObjectBox.builder().androidContext(this).build();
            return boxStore;
        }
    }

    /**
     * Normally returns the manager built in onCreate; the builder here only runs if the field is
     * null.
     */
    public DownloadManager getDownloadManager() {

        if (downloadManager != null) return downloadManager;

        downloadManager = new DownloadManager.Builder().
                context(this).
                downloader(OkHttpDownloader.create()).
                build();

        return downloadManager;
    }

    /**
     * Builds the Volley queue on first use with the application context, so the queue is not tied
     * to any Activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());

            // clear the cache after every finished request
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {

                @Override
                public void onRequestFinished(Request<Object> request) {
                    // Reads the field, which is assigned by the time any request finishes, so each
                    // finished request empties the whole shared cache.
                    requestQueue.getCache().clear();
                }
            });
        }

        return requestQueue;
    }

    /**
     * Same lazy pattern as the other getters; onCreate already sets the field, so this branch is
     * only a fallback.
     */
    public SessionManager getSessionManager() {

        if (sessionManager != null) return sessionManager;

        sessionManager = new SessionManager(new WeakReference<>(this));

        return sessionManager;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Fabric.with(this, new Crashlytics());

        func.setLocale(getBaseContext());

        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        AndroidNetworking.initialize(this);

        // Built eagerly, so the lazy branch of getBoxStore is normally unused.
        boxStore = MyObjectBox.builder().androidContext(this).build();

        LeakCanary.install(this);

        // Set after the box store is built but before the session and download managers are. Their
        // getters, if called in between, would build instances that the assignments below then
        // replace.
        instance = this;

        //change default font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("iranyekan.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        //app crash activity
        CaocConfig.Builder.create().
                backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT).
                showErrorDetails(true).
                showRestartButton(true).
                logErrorOnRestart(true).
                errorDrawable(R.drawable.exception).
                restartActivity(MainActivity.class).
                apply();

        sessionManager = new SessionManager(new WeakReference<>(this));

        // On API 21 and later the download manager uses the OkHttp downloader; older versions get
        // the library's default downloader.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            downloadManager = new DownloadManager.Builder().
                    context(this).
                    downloader(OkHttpDownloader.create()).
                    build();

        } else {
            downloadManager = new DownloadManager.Builder().
                    context(this).
                    build();
        }

        // Needs the session manager created above. Only the exact value "yes" installs the HTTPS
        // defaults from trustAllSsl.
        if(sessionManager.getHttps_trick_active().equals("yes"))
            AppController.trustAllSsl();

    }

    /**
     * Schedules a daily repeating RTC_WAKEUP broadcast with the "start" extra to AlarmReceiver,
     * first firing at millis in wall-clock epoch time. FLAG_CANCEL_CURRENT drops any earlier
     * matching PendingIntent, and cancel removes an alarm still set for it, so each call leaves
     * one start alarm. Example: millis for 02:00 today fires at 02:00 and then every 24 hours.
     */
    public void setDownloadStartTime(long millis) {

        Intent startIntent = new Intent(this, AlarmReceiver.class)
                .putExtra("start", true);

        startIntent.setAction(ALARAM_ACTION);

        // The request code DOWNLOAD_START keeps this PendingIntent apart from the stop one, which
        // uses the same receiver and action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, AppConfig.DOWNLOAD_START, startIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                millis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    /**
     * Mirrors setDownloadStartTime with the "stop" extra and request code DOWNLOAD_STOP, so the
     * start and stop alarms can both be set at once.
     */
    public void setDownloadStopTime(long millis) {

        Intent stopIntent = new Intent(this, AlarmReceiver.class)
                .putExtra("stop", true);

        stopIntent.setAction(ALARAM_ACTION);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, AppConfig.DOWNLOAD_STOP, stopIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                millis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    /**
     * Unlike the two-argument overload, a null req throws here and the tag is always TAG.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

}
