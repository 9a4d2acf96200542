/*
 * Loads the app's remote settings from the middleware URL stored in the session and writes each
 * value into the given SessionManager. doInBackground only builds and queues a Volley GET, then
 * returns null at once. The response lambda runs later, when Volley delivers the reply, and does
 * the storing. Failed requests reach an empty error listener, so previously stored settings stay
 * as they were.
 */
package com.garletor.android.Async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;
import com.garletor.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class getInitialsAsync extends AsyncTask<String, Void, Integer> {

    public SessionManager sessionManager;

    public getInitialsAsync(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public Integer doInBackground(final String[] strings) {
        try {
            // Clearing the queue's cache first keeps this GET from being answered with a stored
            // copy of an earlier response.
            AppController.getInstance().getRequestQueue().getCache().clear();
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    AppController.getInstance().getSessionManager().getKey_middleware_url(), s -> {
                String str = func.fixEncoding(s);
                try {
                    str = Utils.secondTestFun(str);
                    // Parsing happens before any setter runs, so a body that is not a JSON object
                    // changes no setting.
                    JSONObject res = new JSONObject(str);
                    sessionManager.setHttps_trick_active(res.optString("https_trick_active", ""));
                    sessionManager.setKey_should_play_movie_ads(res.optString("should_play_movie_ads", ""));
                    sessionManager.setKey_app_download_url(res.optString("app_download_url", ""));
                    sessionManager.setKey_payment_gateway_url(res.optString("payment_gateway_url", ""));
                    sessionManager.setKey_api_url(res.optString("api_url",""));
                    // Missing keys fall back to the defaults shown: empty strings for the URLs and
                    // flags, and for example 149000 when first_package_price is absent.
                    sessionManager.setFirst_package_price(res.optInt("first_package_price", 149000));
                    sessionManager.setKey_second_package_price(res.optInt("second_package_price", 209000));
                    sessionManager.setKey_third_package_price(res.optInt("third_package_price", 279000));
                    sessionManager.setKey_fourth_package_price(res.optInt("fourth_package_price", 379000));
                    sessionManager.set_auto_subtitle_url(res.optString("auto_subtitle_url", ""));
                    sessionManager.set_blog_url(res.optString("blog_url", ""));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }, e1 -> {
            });

            // A 30 second timeout, and Volley's retry count of -1 leaves no retries, so one
            // timeout ends the request.
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    -1, 1f));
            AppController.getInstance().addToRequestQueue(strReq, "get_initials");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
