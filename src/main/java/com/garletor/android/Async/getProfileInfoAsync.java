/*
 * Fetches the signed-in user's profile from the API and stores its fields in the SessionManager.
 * doInBackground builds the request URL from the stored API base and the URL-encoded cookie,
 * queues a Volley GET, and returns at once. The response listener does the storing when the reply
 * arrives. Errors are ignored, leaving the stored profile unchanged.
 */
package com.garletor.android.Async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;
import com.garletor.android.helper.func;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class getProfileInfoAsync extends AsyncTask<String, Void, Void> {

    public SessionManager sessionManager;

    public getProfileInfoAsync(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public Void doInBackground(String[] objects) {
        try {
            String req = "";
            try {
                // URL-encoding keeps characters in the cookie such as & or = from splitting the
                // query string. If this line throws, req stays empty and that empty URL is still
                // queued.
                req = sessionManager.getKey_api_url() + "api/user/get_userinfov2/?cookie=" + URLEncoder.encode(sessionManager.getCOOKIE(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    req, new Response.Listener<String>() {

                @Override
                public void onResponse(final String str) {
                    String decodedMessage = func.fixEncoding(str);
                    try {
                        JSONObject res = new JSONObject(decodedMessage);
                        String status = res.optString("status", "");
                        // Only a status of exactly "ok" updates anything. Any other status, or a
                        // missing one, leaves every stored field as it was.
                        if (status.equals("ok")) {
                            // optString without a default gives an empty string when displayname
                            // is absent.
                            sessionManager.setDisplayName(res.optString("displayname"));
                            sessionManager.setUserId(res.optInt("id", 0));
                            sessionManager.setEmail(res.optString("email", ""));
                            sessionManager.setVipDays(res.optInt("vip_days", 0));
                            sessionManager.setIsForeign(res.optInt("is_foreign", 0));
                            // Any vip value other than 1, including a missing key read as 0,
                            // stores false.
                            if (res.optInt("vip", 0) == 1)
                                sessionManager.setVip(true);
                            else
                                sessionManager.setVip(false);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError e) {
                }
            });
            // A 15 second timeout with a retry count of -1, which allows no retries.
            strReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                    -1, 1f));
            AppController.getInstance().addToRequestQueue(strReq, "get_user_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
