/*
 * Keeps the app's session, account, playback, display, update and remote-configuration values in
 * one SecurePreferences store, with a setter and getter pair per key. The constructor resolves the
 * store once from a Context, and every accessor then goes through the shared preferences field.
 * Two methods combine several setters: setLoginCookie stores a cookie and then raises the
 * logged-in flag, and logOutUser resets login-related keys with one commit each. Most int getters,
 * and the security-question getter, catch any exception from the read and return their default,
 * while the other string, boolean, long and int getters let exceptions propagate to the caller.
 */
package com.garletor.android.helper;

import android.content.Context;
import android.graphics.Color;

import com.garletor.android.app.AppConfig;

import java.lang.ref.WeakReference;

/**
 * Typed accessors over one SecurePreferences store named "Garletor". Each setter writes one key
 * and commits straight away, so a value survives even if the process dies between calls. Each
 * getter returns a fixed default when the key has never been written.
 */
public class SessionManager {

    /**
     * Every accessor reads and writes through this one store; being public, code outside the class
     * can also reach the same keys directly.
     */
    public SecurePreferences preferences;


    public SessionManager(WeakReference<Context> weakReference) {
        // The weak reference is dereferenced once and not kept; if its Context has already been
        // collected, get() yields null and that null is passed on as is.
        preferences = SecurePreferences.getInstance(weakReference.get(), "Garletor");

    }

    public void setHasAnsweredSecurityQuestion(boolean value) {
        preferences.putBoolean("has_answered_question", value);
        preferences.commit();
    }

    public boolean hasAnsweredSecurityQuestion() {
        try {
            // Any exception thrown by the read is printed and turned into false, the same answer
            // as for a key never written.
            return preferences.getBoolean("has_answered_question", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setEmail(String email) {
        preferences.putString("email", email);
        preferences.commit();
    }

    public String getEMAIL() {
        return preferences.getString("email", "");
    }

    public void setDisplayName(String displayName) {
        preferences.putString("display_name", displayName);
        preferences.commit();
    }

    public String getDisplayName() {
        // A fixed label is returned only while the key is absent; after logOutUser stores "", this
        // getter returns "" instead.
        return preferences.getString("display_name", "کاربر مهمان");
    }

    public void setCookie(String cookie) {
        preferences.putString("cookie", cookie);
        preferences.commit();
    }

    public String getCOOKIE() {
        return preferences.getString("cookie", "");
    }

    /**
     * Stores the session cookie of a successful login or registration and marks the user logged
     * in; isLoggedIn() and getCOOKIE() gate every account feature.
     */
    public void setLoginCookie(String cookie) {
        // The cookie is committed before the flag, so if the process dies between the two calls
        // the new cookie is stored while logged_in keeps its previous value.
        setCookie(cookie);
        setLoggedIn(true);
    }

    /**
     * Whether the current FCM token has been sent to the server for this account.
     */
    public void setFCM(boolean sent) {
        // Only the boolean is stored here; the token itself lives under the separate fcm_id key
        // written by setFcmId.
        preferences.putBoolean("fcm_sent", sent);
        preferences.commit();
    }

    public void setSubscriptionType(String type) {
        preferences.putString("subscription_type", type);
        preferences.commit();
    }

    public void setAvatar(String avatar) {
        preferences.putString("avatar", avatar);
        preferences.commit();
    }

    public void setIsForeign(int foreign) {
        preferences.putInt("is_foreign", foreign);
        preferences.commit();
    }

    public int getIsForeign() {
        try {
            // Returns 0 both for an unset key and for a failed read, so callers cannot tell those
            // cases from a stored 0.
            return preferences.getInt("is_foreign", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setUserId(int userId) {
        preferences.putInt("user_id", userId);
        preferences.commit();
    }


    public int getUserId() {
        try {
            return preferences.getInt("user_id", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setFcmId(String id) {
        preferences.putString("fcm_id", id);
        preferences.commit();
    }

    public String getFcmId() {
        return preferences.getString("fcm_id", "");
    }

    public void setVip(boolean isVip) {
        preferences.putBoolean("vip", isVip);
        preferences.commit();
    }

    public boolean isVip() {
        // Unlike the int getters, this read is not wrapped, so an exception from the store reaches
        // the caller.
        return preferences.getBoolean("vip", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        preferences.putBoolean("logged_in", loggedIn);
        preferences.commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("logged_in", false);
    }


    public void setVipDays(int days) {
        preferences.putInt("vip_days", days);
        preferences.commit();
    }


    public int getVipDays() {
        try {
            return preferences.getInt("vip_days", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void logOutUser() {
        // Clearing logged_in first means an interruption partway through still leaves isLoggedIn()
        // false. Each setter below commits on its own, so this costs nine separate commits. Keys
        // such as vip, avatar, subscription_type, fcm_id, fcm_sent and has_answered_question are
        // left as they were.
        setLoggedIn(false);
        setCookie("");
        setEmail("");
        setIsForeign(0);
        setDisplayName("");
        setUserId(0);
        setVipDays(0);
        setMoviesViews(0);
        setCommentsPosted(0);
    }

    public void setVisitedLinks(String visitedLinks) {
        // The whole history is held as one string; any joining or splitting of individual links is
        // up to the caller.
        preferences.putString("visited_links", visitedLinks);
        preferences.commit();
    }

    public String getVisitedLinks() {
        return preferences.getString("visited_links", "");
    }


    public void setStartTime(long startTime) {
        preferences.putLong("start_time", startTime);
        preferences.commit();
    }

    public long getStartTime() {
        // -1 marks a time never written, keeping it apart from a stored 0.
        return preferences.getLong("start_time", -1);
    }

    public void setStopTime(long stopTime) {
        preferences.putLong("stop_time", stopTime);
        preferences.commit();
    }

    public long getStopTime() {
        return preferences.getLong("stop_time", -1);
    }

    public void setForegroundColor(int foreground_color) {
        preferences.putInt("foreground_color", foreground_color);
        preferences.commit();
    }

    public int getForegroundColor() {
        try {
            // Color.WHITE is the ARGB int 0xFFFFFFFF, which reads as -1 when handled as a signed
            // int.
            return preferences.getInt("foreground_color", Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
            return Color.WHITE;
        }
    }

    public void setBackgroundColor(int background_color) {
        preferences.putInt("background_color", background_color);
        preferences.commit();
    }

    public int getBackgroundColor() {
        try {
            // The catch branch returns the same value so both fallbacks agree.
            return preferences.getInt("background_color", Color.BLACK);
        } catch (Exception e) {
            e.printStackTrace();
            return Color.BLACK;
        }
    }

    public void setTextSize(int textSize) {
        preferences.putInt("text_size", textSize);
        preferences.commit();
    }

    public int getTextSize() {
        try {
            // Falls back to 18 both when the key is unset and when the read throws; the unit is
            // whatever callers pass to setTextSize.
            return preferences.getInt("text_size", 18);
        } catch (Exception e) {
            e.printStackTrace();
            return 18;
        }
    }

    public void setCommentsPosted(int commentsPosted) {
        preferences.putInt("comments_posted", commentsPosted);
        preferences.commit();
    }

    public int getCommentsPosted() {
        try {
            return preferences.getInt("comments_posted", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public void setMoviesViews(int moviesViews) {
        // The setter name says views but the key is movies_viewed; both accessors must keep using
        // that exact string to reach the same stored value.
        preferences.putInt("movies_viewed", moviesViews);
        preferences.commit();
    }

    public int getMoviesViews() {
        try {
            return preferences.getInt("movies_viewed", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public void setUserMediaVolume(int volume) {
        preferences.putInt("media_volume", volume);
        preferences.commit();
    }

    public int getUserMediaVolume() {
        try {
            // A default of 0 means an unset volume and a stored zero look the same to the caller.
            return preferences.getInt("media_volume", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public void setBufferedSeconds(int seconds) {
        preferences.putInt("buffered_seconds", seconds);
        preferences.commit();
    }

    public int getBufferedSeconds() {
        try {
            return preferences.getInt("buffered_seconds", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public void setListViewType(int listViewType) {
        preferences.putInt("list_view_type", listViewType);
        preferences.commit();
    }

    public int getListViewType() {
        try {
            // Returns VIEW_TYPE_BIG when the key is unset or cannot be read.
            return preferences.getInt("list_view_type", AppConfig.VIEW_TYPE_BIG);
        } catch (Exception e) {
            e.printStackTrace();
            return AppConfig.VIEW_TYPE_BIG;
        }
    }


    public void setDefaultStorage(String link) {
        preferences.putString("default_storage", link);
        preferences.commit();
    }

    public String getDefaultStorage() {
        return preferences.getString("default_storage", "");
    }


    public void setPendingDlId(long id) {
        // The key string must stay exactly as written, since getPendingDlID reads back by the same
        // string; changing either side alone would make the getter return -1.
        preferences.putLong("pending_downlod_id", id);
        preferences.commit();
    }

    public long getPendingDlID() {
        // -1 means no pending download id has been stored.
        return preferences.getLong("pending_downlod_id", -1);
    }


    public void setLatestVersion(int version) {
        // Together with minimum_version and force_update, these keys hold version numbers that the
        // caller compares against the running build.
        preferences.putInt("latest_version", version);
        preferences.commit();
    }

    public int getLatestVersion() {
        try {
            return preferences.getInt("latest_version", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public void setNewFeatures(String message) {
        preferences.putString("new_features", message);
        preferences.commit();
    }

    public String getNewFeatures() {
        return preferences.getString("new_features", "");
    }


    public void setMinimumVersion(int version) {
        preferences.putInt("minimum_version", version);
        preferences.commit();
    }

    public int getMinimumVersion() {
        try {
            return preferences.getInt("minimum_version", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public void setOptionalUpdateMessage(String m) {
        preferences.putString("optional_update_message", m);
        preferences.commit();
    }

    public String getOptionalUpdateMessage() {
        return preferences.getString("optional_update_message", "");
    }


    public void setForceUpdate(int force) {
        preferences.putInt("force_update", force);
        preferences.commit();
    }

    public int getMinForceUpdateVersion() {
        // Reads the force_update key written by setForceUpdate, despite the different method name;
        // this read has no try/catch.
        return preferences.getInt("force_update", 0);
    }


    public void setForceUpdateMessage(String message) {
        preferences.putString("force_update_message", message);
        preferences.commit();
    }

    public String getForceUpdateMessage() {
        return preferences.getString("force_update_message", "");
    }


    public void setAdInterval(int interval) {
        preferences.putInt("ad_interval", interval);
        preferences.commit();
    }

    public int getAdInterval() {
        try {
            // An unset key yields 30 * 60 = 1800, while a read that throws yields 0.
            return preferences.getInt("ad_interval", 30 * 60);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public void setKey_payment_gateway_url(String url) {
        preferences.putString("key_payment_gateway_url", url);
        preferences.commit();
    }

    public String getKey_payment_gateway_url() {
        return preferences.getString("key_payment_gateway_url", "");
    }


    public void setKey_api_url(String url) {
        preferences.putString("key_api_url", url);
        preferences.commit();
    }

    public String getKey_api_url() {
        // When no address has been stored, a fixed default URL is returned, so this getter never
        // gives "" until an empty string is explicitly set.
        return preferences.getString("key_api_url", "https://www.api-host.example/");
    }

    public void set_blog_url(String value) {
        preferences.putString("key_blog_url", value);
        preferences.commit();
    }

    public String get_blog_url() {
        return preferences.getString("key_blog_url", "https://blog-host.example/");
    }

    public void setKey_app_download_url(String url) {
        preferences.putString("key_app_download_url", url);
        preferences.commit();
    }

    public String getKey_app_download_url() {
        return preferences.getString("key_app_download_url", "");
    }

    public void setSiteUrl(String url) {
        // The key string must match exactly between setter and getter, or previously stored values
        // would no longer be found.
        preferences.putString("site_urll", url);
        preferences.commit();
    }

    public String getSiteUrl() {
        return preferences.getString("site_urll", "");
    }

    public void setSearchHistory(String history) {
        preferences.putString("search_history", history);
        preferences.commit();
    }

    public String getSearchHistory() {
        return preferences.getString("search_history", "");
    }

    public boolean getMovieFirstTime() {
        // A missing key counts as first time, so the flag reads true until
        // setMovieFirstTime(false) is committed; the stored key string must not change, or the
        // flag would reset to true.
        return preferences.getBoolean("movie_first_tiem", true);
    }

    public void setMovieFirstTime(boolean value) {
        preferences.putBoolean("movie_first_tiem", value);
        preferences.commit();
    }

    public boolean getSubtitleFirstTime() {
        return preferences.getBoolean("subtitle_first_tiem", true);
    }

    public void setSubtitleFirstTime(boolean value) {
        preferences.putBoolean("subtitle_first_tiem", value);
        preferences.commit();
    }

    public boolean getTvFirstTime() {
        return preferences.getBoolean("tv_first_tiem", true);
    }

    public void setTvFirstTime(boolean value) {
        preferences.putBoolean("tv_first_tiem", value);
        preferences.commit();
    }

    public boolean getAppFirstTime() {
        return preferences.getBoolean("app_first_tiem", true);
    }

    public void setAppFirstTime(boolean value) {
        preferences.putBoolean("app_first_tiem", value);
        preferences.commit();
    }

    public void setKey_subtitle_url(String url) {
        preferences.putString("key_subtitle_url", url);
        preferences.commit();
    }

    public String getKey_subtitle_url() {
        return preferences.getString("key_subtitle_url", "");
    }

    public void setKey_middleware_url(String url) {
        preferences.putString("key_middleware_url", url);
        preferences.commit();
    }

    public String getKey_middleware_url() {
        // Unset falls back to a fixed default address pointing at a text file rather than to "".
        return preferences.getString("key_middleware_url", "http://middleware-host.example/storage/dadoo.txt");
    }


    public void setKey_should_play_movie_ads(String value) {
        preferences.putString("key_should_play_movie_ads", value);
        preferences.commit();
    }

    public String getKey_should_play_movie_ads() {
        // Stored as a string, not a boolean; the default is the literal "yes" and any other value
        // is left for callers to interpret.
        return preferences.getString("key_should_play_movie_ads", "yes");
    }

    public void setKey_subtitle_search_url(String value) {
        preferences.putString("key_subtitle_search_url", value);
        preferences.commit();
    }

    public String getKey_subtitle_search_url() {
        return preferences.getString("key_subtitle_search_url", "");
    }

    public void set_auto_subtitle_url(String value) {
        preferences.putString("key_auto_subtitle_url", value);
        preferences.commit();
    }

    public String get_auto_subtitle_url() {
        return preferences.getString("key_auto_subtitle_url", "");
    }

    public boolean isTimePickerFirstTime() {
        // Same first-time pattern as the other flags: true until false has been stored under this
        // key.
        return preferences.getBoolean("time_picker_first_time", true);
    }

    public void setTimePickerFirstTime(boolean value) {
        preferences.putBoolean("time_picker_first_time", value);
        preferences.commit();
    }

    public void setKey_third_package_price(int value) {
        preferences.putInt("key_third_package_price", value);
        preferences.commit();
    }

    public int getThirdPackagePrice() {
        // Prices are stored as plain ints; an unset key yields 209000 here, and the setter is
        // named setKey_third_package_price.
        return preferences.getInt("key_third_package_price", 209000);
    }

    public void setKey_fourth_package_price(int value) {
        preferences.putInt("key_fourth_package_price", value);
        preferences.commit();
    }

    public int getFourthPackagePrice() {
        // Unset yields 379000; the read is not wrapped, so a failing store read propagates.
        return preferences.getInt("key_fourth_package_price", 379000);
    }

    public void setHttps_trick_active(String value) {
        preferences.putString("key_https_trick_active", value);
        preferences.commit();
    }

    public String getHttps_trick_active() {
        // Defaults to "", so callers see an empty string rather than null when the value was never
        // fetched.
        return preferences.getString("key_https_trick_active", "");
    }

    public void setKey_second_package_price(int value) {
        preferences.putInt("key_second_package_price", value);
        preferences.commit();
    }

    public int getSecondPackagePrice() {
        // Unset yields 149000, paired with setKey_second_package_price.
        return preferences.getInt("key_second_package_price", 149000);
    }


    public void setFirst_package_price(int first_package_price) {
        preferences.putInt("key_first_package_price", first_package_price);
        preferences.commit();
    }

    public int getFirstPackagePrice() {
        // Unset yields 79000, paired with setFirst_package_price, the lowest of the four default
        // prices.
        return preferences.getInt("key_first_package_price", 79000);
    }

}
