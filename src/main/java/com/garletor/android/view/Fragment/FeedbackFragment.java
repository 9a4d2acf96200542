/*
 * Collects a name, email, mobile number and message from a form and sends them as query parameters
 * of a GET request built on the session's API base URL. The submit button calls sendFeedback,
 * which shows a loading overlay and queues a Volley StringRequest, passing the fragment to both
 * its success and error listeners. A login link is shown only when the session is logged out. Any
 * resume while logged in replaces this screen with SupportFragment.
 */
package com.garletor.android.view.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.view.Activity.MainActivity;

import java.net.URLEncoder;

import unnamed.RequestHelper;
import unnamed.FeedbackSuccessListener;
import unnamed.FeedbackErrorListener;

public class FeedbackFragment extends BaseFragment {
    public static String TAG = FeedbackFragment.class.getSimpleName();

    public EditText name_et;
    public EditText email_et;
    public EditText mobile_et;
    public EditText text_et;
    public FrameLayout loading_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.feedback_fragment, container, false);
        v.setTag(TAG);

        RelativeLayout toolbar_layout = v.findViewById(R.id.toolbar_layout);
        loading_layout = v.findViewById(R.id.loading_layout);

        name_et = v.findViewById(R.id.name_et);
        email_et = v.findViewById(R.id.email_et);
        mobile_et = v.findViewById(R.id.mobile_et);
        text_et = v.findViewById(R.id.text_et);

        // The login link's visibility is set from the session state once, when the view is
        // created.
        if (sessionManager.isLoggedIn())
            v.findViewById(R.id.tlogin).setVisibility(View.GONE);
        else
            v.findViewById(R.id.tlogin).setVisibility(View.VISIBLE);

        v.findViewById(R.id.tlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contextRef.get() instanceof MainActivity) {
                    ((MainActivity)contextRef.get()).show_login();
                }
            }
        });


        v.findViewById(R.id.menu_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)contextRef.get()).onBackPressed();
            }
        });

        v.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackFragment.sendFeedback(FeedbackFragment.this);
            }
        });

        return v;
    }

    /**
     * Sends the entered feedback to the server.
     */
    public static void sendFeedback(FeedbackFragment fragment) {

        // The overlay is shown only while isActive() is true, and nothing in this method hides it
        // again.
        if (fragment.isActive())
            fragment.loading_layout.setVisibility(View.VISIBLE);

        String url = "";
        try {
            // Each field is trimmed and URL-encoded as UTF-8, so spaces, ampersands and non-ASCII
            // text keep the query intact. For example, "a b&c" becomes "a+b%26c".
            url = AppController.getInstance().getSessionManager().getKey_api_url() + "bot/feedback.php?name=" + URLEncoder.encode(fragment.name_et.getText().toString().trim(), "utf-8") + "&email=" + URLEncoder.encode(fragment.email_et.getText().toString().trim(), "utf-8") + "&mobile=" + URLEncoder.encode(fragment.mobile_et.getText().toString().trim(), "utf-8") + "&text=" + URLEncoder.encode(fragment.text_et.getText().toString().trim(), "utf-8") + "&platform=" + URLEncoder.encode("android", "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }


        StringRequest strReq = new StringRequest(Request.Method.GET, url, new FeedbackSuccessListener(fragment), new FeedbackErrorListener(fragment));

        // Adding request to request queue
        RequestHelper.applyRetryPolicy(15000, -1, 1.0F, strReq).addToRequestQueue(strReq, "feedback");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check runs on every resume, so returning to this screen after logging in swaps it
        // for SupportFragment.
        if (sessionManager.isLoggedIn())
            ((MainActivity)contextRef.get()).replaceFragment(new SupportFragment());
    }
}
