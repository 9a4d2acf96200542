/*
 * Drives the profile tab through the running activity the way a user would. The helpers find views
 * in whichever fragment the navigation controller currently shows, type into them, click, and then
 * let the queued work run. Each test then checks the screen, the session and what the test server
 * recorded. A request-finished listener, added before each test, collects every URL the app sends
 * so a test can inspect what the app put into it. Most tests start from a fresh account made with
 * an e-mail that is unique per call, so they share no server state; the login tests use the demo
 * account the server already holds.
 */
package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garletor.android.app.AppController;
import com.garletor.android.helper.func;
import com.garletor.android.view.Fragment.BuyPackageFragment;
import com.garletor.android.view.Fragment.ChangeNameFragment;
import com.garletor.android.view.Fragment.ProfileFragment;
import com.garletor.android.view.Fragment.ResetPasswordFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The account jobs of the profile tab: log in, register, refresh, change name, reset password, log out, buy, share/rate. */
public class ProfileTest extends AppTestBase {

    /**
     * Every lookup goes through the fragment on top, so after a click that navigates, view and
     * text resolve ids in the new screen.
     */
    private Fragment current() {
        return activity.fragNavController.getCurrentFrag();
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Calls idle after the click so work posted by the click handler runs before the caller checks
     * the screen; answers from the server that arrive later still need waitUntil.
     */
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * Sets the text only, with no click or idle, so it takes effect when the next click submits
     * the form.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Clicks the view of the tab at index 3, the profile tab in these tests, so the tab's own
     * click handling runs rather than a bare select.
     */
    private void openProfile() {
        activity.tabLayout.getTabAt(3).view.performClick();
        idle();
    }

    /** The URLs of the requests the app has sent in this test. */
    private final List<String> sentUrls = new CopyOnWriteArrayList<>();

    /**
     * Runs before each test so every finished request lands in sentUrls; the copy-on-write list
     * lets the queue's callbacks append while the test reads.
     */
    @Before
    public void recordSentUrls() {
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> sentUrls.add(request.getUrl()));
    }

    /**
     * Returns the first recorded URL that contains the path; orElseThrow throws when none was
     * sent, which fails the test.
     */
    private String sentUrl(String path) {
        return sentUrls.stream().filter(url -> url.contains(path)).findFirst().orElseThrow();
    }

    private static String newEmail(String what) {
        return what + "-" + System.nanoTime() + "@example.com";
    }

    /** The e-mail step, then the password step: a login for a known e-mail, a registration for a new one. */
    private void enter(String email, String password) {
        // Both steps use the same field: once the e-mail is accepted, the form shows
        // change_email_text and the field takes the password.
        type(R.id.email_et, email);
        click(R.id.submit_card);
        waitUntil("the password step", () -> shown(view(R.id.change_email_text)));
        type(R.id.email_et, password);
        click(R.id.submit_card);
    }

    /**
     * Waits until the profile greets the given name and loading has ended, then checks the marks
     * of a logged-in profile: no login form, a visible refresh button.
     */
    private void waitForProfileOf(String name) {
        waitUntil("the profile of " + name, () -> current() instanceof ProfileFragment
                && name.equals(text(R.id.hello_txt)) && !shown(view(R.id.loading_layout)));
        assertFalse(shown(view(R.id.login_layout)));
        assertTrue(shown(view(R.id.menu_btn_refresh)));
    }

    /** Starts the app and registers a new account through the profile tab. */
    private String startRegistered(String what) {
        String email = newEmail(what);
        // Marked answered before the app starts, as in each test of this class.
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        openProfile();
        enter(email, "secret1");
        waitForProfileOf(email.substring(0, email.indexOf('@')));
        return email;
    }

    @Test
    public void knownUserLogsInUploadsTheTokenAndSeesTheProfileThoughTheGiftIsRefused() {
        // Put into the session before start so the login has a token to upload; the server must
        // then hold it under the demo account.
        session.setFcmId("token-demo");
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        openProfile();
        // Counted after the tab opens, so only the gift request made by the login counts, and
        // exactly one is expected.
        int gifts = server.requestCount("wp-json/v1/gift");

        enter("demo@example.com", "demo1234");
        waitForProfileOf(server.displayNameOf("demo@example.com"));

        assertTrue(session.isLoggedIn());
        // The login URL must not carry the password as typed.
        assertFalse(sentUrl("api/user/generate_auth_cookie").contains("demo1234"));
        assertEquals("token-demo", server.fcmTokenOf("demo@example.com"));
        assertEquals("token-demo", session.getFcmId());
        // The gift request is made but gives no VIP: zero VIP days, and neither the VIP nor the
        // free panel shown.
        assertEquals(gifts + 1, server.requestCount("wp-json/v1/gift"));
        assertEquals(0, session.getVipDays());
        assertFalse(shown(view(R.id.vip_layout)));
        assertFalse(shown(view(R.id.free_layout)));
    }

    @Test
    public void newEmailGetsANonceRegistersAndSeesTheProfile() {
        // Counted before the app starts; registration must ask for a nonce exactly once.
        int nonces = server.requestCount("api/get_nonce");
        String email = startRegistered("register");

        assertEquals(nonces + 1, server.requestCount("api/get_nonce"));
        // As with login, the registration URL must not carry the password as typed.
        assertFalse(sentUrl("api/user/register").contains("secret1"));
        assertEquals(email.substring(0, email.indexOf('@')), server.displayNameOf(email));
        assertTrue(session.isLoggedIn());
        assertEquals(email, session.getEMAIL());
    }

    @Test
    public void loginRefusesAnInvalidEmailAWrongPasswordAndAMissingServer() throws Exception {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        openProfile();
        // An invalid address is refused in the app itself: a toast, and the count of username
        // checks unchanged.
        int asked = server.requestCount("api/user/username_exists");
        type(R.id.email_et, "not-an-email");
        click(R.id.submit_card);
        assertEquals("ایمیل وارد شده معتبر نیست", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requestCount("api/user/username_exists"));

        // A wrong password shows the forgot-password link in error_txt and the server's message as
        // a toast; the link then opens the reset screen.
        enter("demo@example.com", "wrong-password");
        waitUntil("the forgot-password link", () -> shown(view(R.id.error_txt)));
        assertEquals("فراموشی رمز عبور؟", text(R.id.error_txt));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The password is wrong."));
        assertFalse(session.isLoggedIn());
        click(R.id.error_txt);
        assertTrue(current() instanceof ResetPasswordFragment);

        // Back to the e-mail step; the API base is then pointed at a port that nothing listens on,
        // so the check fails to connect and the no-internet notice must show.
        activity.onBackPressed();
        idle();
        int port;
        // Port 0 lets the system pick a free port; closing the socket at the end of the block
        // leaves it free.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        session.setKey_api_url("http://127.0.0.1:" + port + "/");
        type(R.id.email_et, "demo@example.com");
        click(R.id.submit_card);
        waitUntil("the no-internet notice", () -> ((ProfileFragment) current()).mInternetToast.isShowing());
    }

    @Test
    public void refreshShowsTheVipDaysTheServerNowHolds() {
        String email = startRegistered("refresh");
        // Granted on the server after the profile has loaded, so only the refresh can bring the
        // new value to the screen.
        server.grantVip(email, 30);

        click(R.id.menu_btn_refresh);
        waitUntil("the VIP days", () -> shown(view(R.id.vip_layout)));
        // The count is shown in Farsi digits from func.FarsiNum, followed by a space and a unit
        // word.
        assertEquals(func.FarsiNum("30") + " روز", text(R.id.vip_text));
        assertFalse(shown(view(R.id.free_layout)));
    }

    @Test
    public void changeNameSavesTheNameAndShowsItButNeverSendsAnEmptyOne() {
        String email = startRegistered("rename");
        click(R.id.name_layout);
        assertTrue(current() instanceof ChangeNameFragment);
        // With the field empty, submit must send nothing, so the update count stays the same.
        int sent = server.requestCount("wp-json/v1/updateuser");
        click(R.id.submit);
        assertEquals(sent, server.requestCount("wp-json/v1/updateuser"));

        type(R.id.username_et, "Shirin Banoo");
        click(R.id.submit);
        waitUntil("the saved name", () -> shown(view(R.id.success_layout)));
        // the success panel leaves the toolbar and its back button uncovered
        assertTrue(view(R.id.menu_btn_back).getHeight() > 0 && view(R.id.success_layout).getTop() >= view(R.id.menu_btn_back).getBottom());
        // The server holds the new name, and going back shows it on the profile.
        assertEquals("Shirin Banoo", server.displayNameOf(email));

        click(R.id.menu_btn_back);
        waitForProfileOf("Shirin Banoo");
    }

    @Test
    public void resetPasswordAnswersKnownAndUnknownUsersButNeverSendsAnEmptyField() {
        session.setHasAnsweredSecurityQuestion(true);
        startApp();
        openProfile();
        type(R.id.email_et, "demo@example.com");
        click(R.id.submit_card);
        // This wait uses forget_pass_text, the link on the password step, where enter waits for
        // change_email_text.
        waitUntil("the password step", () -> shown(view(R.id.forget_pass_text)));
        click(R.id.forget_pass_text);
        assertTrue(current() instanceof ResetPasswordFragment);

        // An empty field must send no retrieve request.
        int sent = server.requestCount("api/user/retrieve_password");
        click(R.id.submit);
        assertEquals(sent, server.requestCount("api/user/retrieve_password"));

        // A unique unknown address makes the server refuse with its message as a toast, and no
        // success panel shows.
        type(R.id.username_et, "nobody-" + System.nanoTime() + "@example.com");
        click(R.id.submit);
        // The loading panel going away marks that the answer has been handled.
        waitUntil("the server's refusal", () -> !shown(view(R.id.loading_layout)));
        assertEquals("There is no user registered with that email address or username.", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(view(R.id.success_layout)));

        type(R.id.username_et, "demo@example.com");
        click(R.id.submit);
        waitUntil("the success panel", () -> shown(view(R.id.success_layout)));
    }

    @Test
    public void logOutClearsTheServersTokenWithTheRealCookieAndBringsBackTheLoginForm() {
        // Set before registration, so the new account's token is uploaded and can be checked
        // before logging out.
        session.setFcmId("token-out");
        String email = startRegistered("logout");
        assertEquals("token-out", server.fcmTokenOf(email));

        click(R.id.log_out_frame);
        // The log-out button opens a confirmation dialog, and its submit card confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.submit_card).performClick();
        // Logging out has the server replace the token with a single space, which this wait
        // detects; the session is then logged out with an empty cookie.
        waitUntil("the server to drop the token", () -> " ".equals(server.fcmTokenOf(email)));
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getCOOKIE());

        // Reopening the tab shows the login form again and hides the refresh button.
        openProfile();
        assertTrue(shown(view(R.id.login_layout)));
        assertFalse(shown(view(R.id.menu_btn_refresh)));
    }

    @Test
    public void buyPackageShowsFourPricesAndOpensThePaymentPageThatLeavesTheUserWithoutVip() throws Exception {
        String email = startRegistered("buyer");
        click(R.id.buy_package_layout);
        assertTrue(current() instanceof BuyPackageFragment);
        // Each row is a fixed label plus a price in Farsi digits: 7900, 14900, 20900 and 37900.
        assertEquals("اشتراک یک ماه " + func.FarsiNum("7900") + " تومان", text(R.id.price1));
        assertEquals("اشتراک دو ماه " + func.FarsiNum("14900") + " تومان", text(R.id.price2));
        assertEquals("اشتراک سه ماه " + func.FarsiNum("20900") + " تومان", text(R.id.price3));
        assertEquals("اشتراک شش ماه " + func.FarsiNum("37900") + " تومان", text(R.id.price4));

        click(R.id.first_card);
        // The first card opens the payment page in a view intent; amount=79000 is ten times the
        // listed 7900.
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        String url = pay.getData().toString();
        assertEquals(server.apiUrl() + "app_pay/pay.php?amount=79000&email=" + email + "&user_id=" + session.getUserId(), url);
        // Fetched from the test server, the same page reports it unpaid, so the refresh after
        // going back must still show no VIP.
        assertTrue(serverGet(url.substring(server.apiUrl().length())).contains("Status: unpaid"));

        click(R.id.menu_btn_back);
        click(R.id.menu_btn_refresh);
        waitUntil("the refreshed profile", () -> !shown(view(R.id.loading_layout)));
        assertEquals(0, session.getVipDays());
        assertFalse(shown(view(R.id.vip_layout)));
    }

    @Test
    public void shareAndRateStartTheirIntents() {
        startRegistered("share");
        // Set after startup, so the share text must read the download URL when the button is
        // clicked.
        session.setKey_app_download_url("https://garletor.example/app.apk");

        click(R.id.share_app_frame);
        // Share goes through a chooser, and the chooser's wrapped intent is the ACTION_SEND that
        // carries the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://garletor.example/app.apk"));

        click(R.id.rate_app_frame);
        // Rate opens the market details page for the app's package and is pinned to the
        // com.android.vending package.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.garletor.android", rate.getData().toString());
        assertEquals("com.android.vending", rate.getPackage());
    }
}
