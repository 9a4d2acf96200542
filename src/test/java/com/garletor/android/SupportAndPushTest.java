/*
 * Robolectric tests for the support chat, the feedback form, the notifications list and the FCM
 * push handler that feeds them. `push` builds the messaging service and hands it a RemoteMessage
 * directly, so a test sees the handler's effects on session, storage and posted notifications
 * right after the call or after waiting. `notification` reads a posted notification back by its id
 * from the shadow NotificationManager. `appWithImportance` fakes the running task and process, and
 * the tests pair this with a support push that either updates the open chat or posts a system
 * notification. `registerAndLogIn` fills the session the way a logged-in user's session is
 * expected to look before the app starts.
 */
package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Entities.NotificationTable;
import com.garletor.android.Entities.SupportTable;
import com.garletor.android.Services.MyFireBaseMessagingService;
import com.garletor.android.app.AppController;
import com.garletor.android.view.Activity.MainActivity;
import com.garletor.android.view.Fragment.FeedbackFragment;
import com.garletor.android.view.Fragment.NotificationFragment;
import com.garletor.android.view.Fragment.ProfileFragment;
import com.garletor.android.view.Fragment.SupportFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Support chat, feedback, the notifications list and the push messages (FCM) that feed them. */
public class SupportAndPushTest extends AppTestBase {

    // ------------------------------------------------------------------------------------ helpers

    /**
     * Registers a user (registerUser), logs in (logIn) and stores what the app stores next from the user info it
     * fetches after its own log-in (ProfileFragment): id, display name, no VIP days.
     */
    private void registerAndLogIn(String email) throws Exception {
        // `registerUser` returns the address, `logIn` trades it for a cookie, and the cookie
        // fetches the user info whose fields are copied into the session.
        String cookie = logIn(registerUser(email, ""));
        JSONObject user = new JSONObject(serverGet("api/user/get_userinfov2/?cookie=" + enc(cookie)));
        session.setUserId(user.getInt("user_id"));
        session.setDisplayName(user.getString("display_name"));
        // VIP days are set to zero explicitly, so tests that grant days later can wait for an
        // exact new value.
        session.setVipDays(0);
    }

    private Fragment current() {
        // Returns the fragment on top of the selected tab's stack.
        return activity.fragNavController.getCurrentFrag();
    }

    private MyFireBaseMessagingService push(Map<String, String> data) {
        // The service is created but not started, and `onMessageReceived` runs synchronously on
        // the test thread. Work it only posts still needs idling.
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
        return service;
    }

    private static Map<String, String> data(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Reads arguments as key, value pairs, so `data("status", "gift")` gives {status=gift}. An
        // odd count throws on the missing value, and a repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with this id has been posted.
        return shadowOf(nm).getNotification(id);
    }

    /**
     * The device reports the app's own activity on top (what getRunningTasks gives on API 21+, open or not) and the
     * app's process with this importance.
     */
    private void appWithImportance(int importance) {
        // The running task and the process are both set, so any check of either one sees the app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(AppController.getInstance(), MainActivity.class);
        ActivityManager am = (ActivityManager) AppController.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppController.getInstance().getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    private List<SupportTable> supportRows() {
        // Every stored support message. The tests read index 0 as the first stored and index 1 as
        // the next.
        return AppController.getInstance().getBoxStore().boxFor(SupportTable.class).getAll();
    }

    // -------------------------------------------------------------------------------------- jobs

    @Test
    public void supportChatSendsStoresAndShowsOwnMessageAndReloadsOnSupportPush() throws Exception {
        registerAndLogIn("chat1@example.com");
        int userId = session.getUserId();
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // Tab 3 is the profile, whose support entry opens the chat.
        activity.tabLayout.getTabAt(3).select();
        idle();
        activity.findViewById(R.id.support_frame).performClick();
        idle();
        SupportFragment chat = (SupportFragment) current();
        // Support requests are counted from here, so the empty send below can be shown to send
        // nothing.
        int before = server.requestCount("bot/support.php");

        chat.messageInput.setText("");
        chat.sendButton.performClick();
        idle();
        assertEquals("متن پیام نمیتواند خالی باشد", ShadowToast.getTextOfLatestToast());
        // An empty message only shows a toast. The request count stays unchanged.
        assertEquals(before, server.requestCount("bot/support.php"));

        // A fixed model makes "device_info" predictable. It joins the model and two more fields
        // with '|'.
        ShadowBuild.setModel("HTC Desire 820G+ dual sim");
        chat.messageInput.setText("سلام، فیلم پخش نمی شود & صدا ندارد");
        chat.sendButton.performClick();
        // The own message is stored only after it is sent, so the test waits rather than idling
        // once.
        waitUntil("own message stored", () -> supportRows().size() == 1);
        Map<String, String> sent = server.supportMessages().get(server.supportMessages().size() - 1);
        assertEquals(String.valueOf(userId), sent.get("user_id"));
        assertEquals("سلام، فیلم پخش نمی شود & صدا ندارد", sent.get("message"));
        assertEquals("HTC Desire 820G+ dual sim|35|3.3.8", sent.get("device_info"));
        // Sender 1 marks the user's own message, and sender 2 a reply that came by push.
        assertEquals(1, supportRows().get(0).sender);
        assertEquals("سلام، فیلم پخش نمی شود & صدا ندارد", supportRows().get(0).content);
        assertEquals("", chat.messageInput.getText().toString());
        assertEquals(1, chat.recyclerView.getAdapter().getItemCount());
        assertFalse(shown(chat.noMessageLayout));

        // With the process in the foreground, a support push reloads the open chat instead of
        // posting a notification.
        appWithImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push(data("status", "support", "content", "لطفا برنامه را به روز کنید"));
        idle();
        assertEquals(2, supportRows().size());
        assertEquals(2, supportRows().get(1).sender);
        assertEquals(2, chat.recyclerView.getAdapter().getItemCount());
        // newest first in the list (drawn at the bottom by the reversed layout)
        assertEquals("لطفا برنامه را به روز کنید", chat.messages.get(0).content);
        // The chat stays on screen; the push adds to it without navigating.
        assertSame(chat, current());
        assertNull("no system notification while the app is open", notification(2));
    }

    @Test
    public void loggedOutUserGetsFeedbackFormWhichIsSentAndWhoseLogInLinkOpensProfile() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // a support notification tapped after logging out (wts=3: profile tab, then the support screen)
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("wts", 3));
        // The new intent's handling is posted, so the clock is advanced 400 ms for it to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(current() instanceof FeedbackFragment);
        FeedbackFragment form = (FeedbackFragment) current();
        form.name_et.setText("مینا");
        form.email_et.setText("mina@example.com");
        form.mobile_et.setText("09120000000");
        form.text_et.setText("زیرنویس فیلم ۱۰۱ جابجاست");
        // The count of stored feedbacks is taken now, so the new entry is the one at index
        // `before`.
        int before = server.feedbacks().size();
        activity.findViewById(R.id.submit).performClick();
        waitUntil("feedback stored", () -> server.feedbacks().size() == before + 1);
        Map<String, String> got = server.feedbacks().get(before);
        assertEquals("مینا", got.get("name"));
        assertEquals("mina@example.com", got.get("email"));
        assertEquals("09120000000", got.get("mobile"));
        assertEquals("زیرنویس فیلم ۱۰۱ جابجاست", got.get("text"));
        // The form adds "platform" on its own; the user never types it.
        assertEquals("android", got.get("platform"));
        waitUntil("form emptied", () -> form.text_et.getText().length() == 0);
        assertFalse(shown(form.loading_layout));

        View logIn = activity.findViewById(R.id.tlogin);
        // A logged-out user also sees a log-in link, which opens the profile with its login form.
        assertTrue(shown(logIn));
        logIn.performClick();
        idle();
        assertTrue(current() instanceof ProfileFragment);
        assertTrue(shown(activity.findViewById(R.id.login_layout)));
    }

    @Test
    public void paymentAndGiftPushesRefreshProfileNotifyAndFillTheNotificationsList() throws Exception {
        registerAndLogIn("pay1@example.com");
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        // VIP days are granted after start, so the 30 below can only come from the refresh the
        // push triggers.
        server.grantVip("pay1@example.com", 30);

        push(data("status", "payment_success", "price", "149000"));
        waitUntil("profile refreshed after payment", () -> session.getVipDays() == 30);
        assertTrue(session.isVip());
        Notification paid = notification(1);
        assertNotNull(paid);
        assertEquals("حساب شما با موفقیت شارژ شد", shadowOf(paid).getContentText().toString());
        // Tapping the payment notification opens the app with "wts" 2, the profile.
        assertEquals(2, shadowOf(paid.contentIntent).getSavedIntent().getIntExtra("wts", 0));

        // Another 31 days are granted, so the gift's refresh is expected to read the total of 61.
        server.grantVip("pay1@example.com", 31);
        push(data("status", "gift"));
        waitUntil("profile refreshed after gift", () -> session.getVipDays() == 61);
        assertNotNull(notification(3));

        activity.findViewById(R.id.menu_btn_notif).performClick();
        idle();
        NotificationFragment list = (NotificationFragment) current();
        RecyclerView rows = activity.findViewById(R.id.notifs_recycler);
        layout();
        // Both pushes were stored as list entries, with the payment first.
        assertEquals(2, rows.getAdapter().getItemCount());
        View payment = rows.getLayoutManager().findViewByPosition(0);
        View gift = rows.getLayoutManager().findViewByPosition(1);
        assertEquals("حساب شما با موفقیت شارژ شد", ((TextView) payment.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.yek_crown_icon, resOf(((ImageView) payment.findViewById(R.id.icon)).getDrawable()));
        assertEquals(R.drawable.yek_star_icon, resOf(((ImageView) gift.findViewById(R.id.icon)).getDrawable()));
        // Gift rows use the star icon and an orange gradient background, while payment rows use
        // the crown icon.
        assertEquals(R.drawable.genre_gradient_orange, resOf(gift.findViewById(R.id.main_layout).getBackground()));
        assertFalse(shown(list.noResLayout));
        // The entries stay unread while the list is open. Leaving it marks every one read.
        for (NotificationTable n : list.notificationBox.getAll()) assertFalse(n.is_read);

        activity.onBackPressed();
        idle();
        for (NotificationTable n : list.notificationBox.getAll()) assertTrue(n.is_read);
    }

    @Test
    public void titlePushNotifiesWithLinkUpdateUrlStoresSettingsAndNewTokenIsUploaded() throws Exception {
        push(data("title", "فیلم تازه", "body", "تماشا کنید", "link", "movie:101"));
        // Title pushes are posted under this fixed id, whatever link they carry.
        Notification n = notification(139543);
        assertNotNull(n);
        assertEquals("فیلم تازه", shadowOf(n).getContentTitle().toString());
        assertEquals("تماشا کنید", shadowOf(n).getContentText().toString());
        // The tap opens MainActivity with the push's "link" extra, which MainActivity routes as in
        // the launch tests.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("movie:101", open.getStringExtra("link"));

        String newApi = server.apiUrl() + "v2/";
        push(data("status", "update_url", "url", newApi, "payment_gateway_url", server.apiUrl() + "pay/",
                "should_play_movie_ads", "false", "middleware_url", server.apiUrl() + "storage/cfg.txt",
                "first_package_price", "99000", "second_package_price", "199000",
                "third_package_price", "299000", "fourth_package_price", "399000"));
        // The update push stores each of its settings in the session, including the package prices
        // as numbers.
        assertEquals(newApi, session.getKey_api_url());
        assertEquals(server.apiUrl() + "pay/", session.getKey_payment_gateway_url());
        assertEquals(99000, session.getFirstPackagePrice());
        assertEquals(399000, session.getFourthPackagePrice());
        // The API address is put back so later requests in this test still reach the test server.
        session.setKey_api_url(server.apiUrl());

        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        // A logged-out user's token is stored locally, and the later wait shows it is uploaded
        // once a user is logged in.
        session.logOutUser();
        service.onNewToken("token-logged-out");
        assertEquals("token-logged-out", session.getFcmId());
        registerAndLogIn("token1@example.com");
        service.onNewToken("token-of-token1");
        assertEquals("token-of-token1", session.getFcmId());
        // The upload runs asynchronously, so the test waits until the server holds the token for
        // this account.
        waitUntil("token uploaded", () -> "token-of-token1".equals(server.fcmTokenOf("token1@example.com")));
    }

    private static int resOf(Drawable d) {
        // `getCurrent()` unwraps state and level drawables to the one being drawn. The shadow then
        // reports the resource id it was loaded from.
        return shadowOf(d.getCurrent()).getCreatedFromResId();
    }

    @Test
    public void eachPushNotificationKeepsItsOwnTapTarget() {
        // A cached process makes pushes post system notifications, so both of these land in the
        // notification manager.
        appWithImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        push(data("status", "gift"));
        push(data("status", "support", "content", "پاسخ پشتیبانی"));
        assertEquals("پاسخ پشتیبانی", shadowOf(notification(2)).getContentText().toString());
        // Support (id 2) opens "wts" 3 and gift (id 3) opens "wts" 2, so the later post did not
        // replace the earlier one's target.
        assertEquals(3, shadowOf(notification(2).contentIntent).getSavedIntent().getIntExtra("wts", 0));
        assertEquals(2, shadowOf(notification(3).contentIntent).getSavedIntent().getIntExtra("wts", 0));
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Idles after layout so work posted during the pass, such as adapter binding, has run
        // before items are read.
        idle();
    }
}
