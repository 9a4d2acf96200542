/*
 * Handles Firebase Cloud Messaging events for the app. onMessageReceived reads the data payload's
 * "status" key and picks one branch. Payment and gift messages refresh the user profile through
 * refreshUserInfo, show a notification and record a NotificationTable row. Support messages are
 * stored and broadcast, force_update and update_url messages write settings into the shared
 * SessionManager, and a titled message with a link posts a notification that opens MainActivity.
 * onNewToken saves the new token and, for a logged-in user, reports it to the server.
 */
package com.garletor.android.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garletor.android.Entities.NotificationTable;
import com.garletor.android.Entities.SupportTable;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Currency;

import io.objectbox.Box;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestHelper;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    /**
     * Reassigned at the start of every onMessageReceived call; the branches below only use it
     * after that point.
     */
    public NotificationManager notificationManager;
    /**
     * Rebuilt for each incoming message, so settings from one message's branch never leak into the
     * next notification.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Action of the broadcast sent after a support message has been saved, so any registered
     * receiver can reload the stored messages.
     */
    public static String MY_CUSTOM_INTENT = "com.garletor.android.custom_support_intent";

    /**
     * Loads the current user's profile from the API, using the session cookie, and copies it into
     * SessionManager. Nothing is sent when there is no session or the user id is 0. The request is
     * asynchronous, so callers return before the session is updated, and network errors are
     * ignored.
     */
    public final void refreshUserInfo() {


        final SessionManager sessionManager = AppController.getInstance().getSessionManager();
        if (sessionManager == null || sessionManager.getUserId() == 0)
            return;
        // If encoding the cookie throws, url stays empty and the request is still built and queued
        // with it.
        String url = "";
        try {
            url = AppController.getInstance().getSessionManager().getKey_api_url() + "api/user/get_userinfov2/?cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }


        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response_str) {
                // The raw body goes through func.fixEncoding before JSON parsing.
                String response_fixed_str = func.fixEncoding(response_str);

                JSONObject response;
                try {
                    response = new JSONObject(response_fixed_str);
                    String status = response.optString("status", "");
                    // Fields are written only when status is exactly "ok"; any other status or a
                    // parse failure leaves the session unchanged.
                    if (status.equals("ok")) {

                        sessionManager.setDisplayName(response.optString(
                                "displayname"));

                        // A missing "id" stores 0, and the guard at the top then makes every later
                        // refresh return early.
                        sessionManager.setUserId(response.optInt("id", 0));
                        sessionManager.setEmail(response.optString("email", ""));

                        sessionManager.setVipDays(response.optInt("vip_days", 0));
                        sessionManager.setIsForeign(response.optInt("is_foreign", 0));
                        // Only the value 1 counts as VIP; for example, 0, 2 or a missing key all
                        // store false.
                        if (response.optInt("vip", 0) == 1)
                            sessionManager.setVip(true);
                        else
                            sessionManager.setVip(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        );
        // Applies the retry policy and queues the request under a tag
        RequestHelper.withRetryPolicy(15000, -1, 1, strReq).addToRequestQueue(strReq, "get_user_info");


    }


    /**
     * Branches are tested in order, so a message whose status is "update_url" but that also has a
     * non-empty "title" is handled by the title branch and never reaches the update_url settings.
     * Each status is matched by exact string comparison; unknown statuses without a title do
     * nothing.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);

        // Android O and later require a channel for every notification. The channel is created on
        // each message, and creating one whose id already exists adds no second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            CharSequence name = "my_garletor_channel";
            NotificationChannel mChannel = new NotificationChannel("my_fcm_channel", name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);


            notificationBuilder = new NotificationCompat
                    .Builder(this, "my_fcm_channel");
        } else {
            notificationBuilder = new NotificationCompat
                    .Builder(this);
        }


        if (remoteMessage.getData() != null) {
            // A payment_success message without a "price" key falls through to the later checks.
            if (remoteMessage.getData().containsKey("status") && remoteMessage.getData().get("status").equals("payment_success") && remoteMessage.getData().containsKey("price")) {
                // Pulls the new subscription state from the server so the session reflects the
                // purchase.
                refreshUserInfo();

                // Request code 10 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all
                // payment notifications and replaces its extras each time; "wts" 2 is read by
                // MainActivity.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 10
                        , new Intent(this.getApplicationContext(), MainActivity.class).putExtra("wts", 2)
                        , PendingIntent.FLAG_UPDATE_CURRENT));
                int notification_priority = Notification.PRIORITY_MAX;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    notification_priority = NotificationManager.IMPORTANCE_HIGH;

                notificationBuilder.setContentTitle("خرید شما با موفقیت انجام شد")
                        .setContentText("حساب شما با موفقیت شارژ شد")
                        .setSmallIcon(R.drawable.notif_icon)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setPriority(notification_priority);
                try {
                    // A failed database write is only logged, so the user still sees the
                    // notification below.
                    NotificationTable notification_obj = new NotificationTable("payment", "حساب شما با موفقیت شارژ شد", false);
                    Box<NotificationTable> notificationtableBox = AppController.getInstance().getBoxStore().boxFor(NotificationTable.class);
                    notificationtableBox.put(notification_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Fixed id 1, so a newer payment notification replaces an older one still on
                // screen.
                notificationManager.notify(1, notificationBuilder.build());

                try {
                    // The price string is parsed as a BigDecimal; a non-numeric value throws here
                    // and is caught after the notification has already been shown.
                    Answers.getInstance().logPurchase(new PurchaseEvent()
                            .putCurrency(Currency.getInstance("IRR"))
                            .putItemPrice(new BigDecimal(remoteMessage.getData().get("price")))
                            .putSuccess(true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (remoteMessage.getData().containsKey("status") && remoteMessage.getData().get("status").equals("support")) {
                // The message is saved before the broadcast goes out, so a receiver that reads the
                // box sees the new row.
                Box<SupportTable> supporttableBox = AppController.getInstance().getBoxStore().boxFor(SupportTable.class);
                supporttableBox.put(new SupportTable(remoteMessage.getData().get("content"), 2));

                Intent intent = new Intent();
                intent.setAction(MY_CUSTOM_INTENT);
                sendBroadcast(intent);

                // A system notification is posted only when the app is not in the foreground;
                // otherwise the broadcast alone tells the open UI.
                if (!func.isForeground(this, "com.garletor.android")) {
                    // Request code 2 (the notification id) keeps this intent's extras apart from the
                    // gift one's, which FLAG_UPDATE_CURRENT would otherwise overwrite.
                    notificationBuilder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 2
                            , new Intent(this.getApplicationContext(), MainActivity.class).putExtra("wts", 3)
                            , PendingIntent.FLAG_UPDATE_CURRENT));
                    int notification_priority = Notification.PRIORITY_MAX;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        notification_priority = NotificationManager.IMPORTANCE_HIGH;
                    notificationBuilder
                            .setContentTitle("پیام جدید از سمت پشتیبانی")
                            .setContentText(remoteMessage.getData().get("content"))
                            .setSmallIcon(R.drawable.notif_icon)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                            .setAutoCancel(true)
                            .setPriority(notification_priority);

                    // Id 2 keeps support notifications apart from payment (1) and gift (3), and
                    // each new support message replaces the previous one.
                    notificationManager.notify(2, notificationBuilder.build());
                }


            } else if (remoteMessage.getData().containsKey("status") && remoteMessage.getData().get("status").equals("gift")) {
                // Same flow as a payment: refresh the profile, notify with "wts" 2, then record
                // the event, but with its own request code 3 and notification id 3.
                refreshUserInfo();

                notificationBuilder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 3
                        , new Intent(this.getApplicationContext(), MainActivity.class).putExtra("wts", 2)
                        , PendingIntent.FLAG_UPDATE_CURRENT));
                int notification_priority = Notification.PRIORITY_MAX;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    notification_priority = NotificationManager.IMPORTANCE_HIGH;

                notificationBuilder
                        .setContentTitle("تبریک")
                        .setContentText("یک ماه اشتراک ویژه برای شما فعال شد")
                        .setSmallIcon(R.drawable.notif_icon)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                        .setAutoCancel(true)
                        .setPriority(notification_priority);

                notificationManager.notify(3, notificationBuilder.build());

                try {
                    // The database write comes after notify here, so a storage error cannot stop
                    // the notification.
                    NotificationTable notification_obj = new NotificationTable("gift", "۳۰ روز اشتراک رایگان شما فعال شد.", false);
                    Box<NotificationTable> notificationtableBox = AppController.getInstance().getBoxStore().boxFor(NotificationTable.class);
                    notificationtableBox.put(notification_obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (remoteMessage.getData().containsKey("status") && remoteMessage.getData().get("status").equals("force_update") && remoteMessage.getData().containsKey("min_version")) {
                // min_version must be an integer string.
                int min_version = Integer.parseInt(remoteMessage.getData().get("min_version"));
                SessionManager sessionManager = AppController.getInstance().getSessionManager();
                // Without a session manager the value is dropped.
                if (sessionManager != null) {
                    sessionManager.setMinimumVersion(min_version);
                }
            } else if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("title") && !remoteMessage.getData().get("title").equals("")) {
                int notification_priority = Notification.PRIORITY_MAX;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    notification_priority = NotificationManager.IMPORTANCE_HIGH;

                if (remoteMessage.getData().containsKey("link")) {
                    // MainActivity receives the link as the "link" extra when the notification is
                    // tapped.
                    Intent intent_notification = new Intent(MyFireBaseMessagingService.this, MainActivity.class);

                    // Passing data to the mainActivity
                    intent_notification.putExtra("link", remoteMessage.getData().get("link"));

                    // FLAG_ONE_SHOT makes the intent usable only once.
                    PendingIntent contentIntent = PendingIntent.getActivity(MyFireBaseMessagingService.this, 0, intent_notification,
                            PendingIntent.FLAG_ONE_SHOT);

                    notificationBuilder
                            .setContentTitle(remoteMessage.getData().get("title"))
                            .setContentText(remoteMessage.getData().get("body"))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.drawable.notif_icon)
                            .setPriority(notification_priority);

                    // Fixed id 139543, so each new link notification replaces the one before it.
                    notificationManager.notify(139543, notificationBuilder.build());
                }

            } else if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("status") && remoteMessage.getData().get("status").equals("update_url")) {
                SessionManager sessionManager = AppController.getInstance().getSessionManager();
                sessionManager.setKey_should_play_movie_ads(remoteMessage.getData().get("should_play_movie_ads"));
                sessionManager.setKey_payment_gateway_url(remoteMessage.getData().get("payment_gateway_url"));
                sessionManager.setKey_api_url(remoteMessage.getData().get("url"));

                sessionManager.setFirst_package_price(Integer.parseInt(remoteMessage.getData().get("first_package_price")));
                sessionManager.setKey_second_package_price(Integer.parseInt(remoteMessage.getData().get("second_package_price")));
                sessionManager.setKey_third_package_price(Integer.parseInt(remoteMessage.getData().get("third_package_price")));
                sessionManager.setKey_fourth_package_price(Integer.parseInt(remoteMessage.getData().get("fourth_package_price")));

                sessionManager = AppController.getInstance().getSessionManager();
                sessionManager.setKey_middleware_url(remoteMessage.getData().get("middleware_url"));
            }
        }

    }

    /**
     * Saves the new FCM token locally first, so it is kept even when no user is logged in. Only
     * for a logged-in user is it also sent to the server, as the "fcm_id" user meta value, in a
     * single queued request.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("garletor", "new firebase token received");
        final SessionManager sessionManager = AppController.getInstance().getSessionManager();
        if (sessionManager == null) return;
        sessionManager.setFcmId(s);

        if (sessionManager.isLoggedIn()) {
            String url = "";
            try {
                // The cookie, meta key and token are each URL-encoded, so characters such as '&'
                // or '=' in them cannot break the query string.
                url = AppController.getInstance().getSessionManager().getKey_api_url()
                        + "api/user/update_user_meta/?cookie="
                        + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8")
                        + "&meta_key="
                        + URLEncoder.encode("fcm_id", "utf-8")
                        + "&meta_value="
                        + URLEncoder.encode(s, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }


            StringRequest strReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response_string) {
                    func.fixEncoding(response_string);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }
            );

            // Tagged "update_fcm_id", unlike the "get_user_info" tag used by refreshUserInfo.
            RequestHelper.withRetryPolicy(15000, -1, 1, strReq).addToRequestQueue(strReq, "update_fcm_id");


        }
    }
}
