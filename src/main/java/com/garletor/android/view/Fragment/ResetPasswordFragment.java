/*
 * Shows a password-reset screen where a username is typed and, on submit, sent as the user_login
 * query of a GET request to the session's API base URL. Success and failure go to listener objects
 * built with this fragment. The static getLoadingLayout gives code that holds only the fragment
 * the loading overlay that submit makes visible. A blank entry only raises a toast, and both
 * buttons cast contextRef's target to MainActivity.
 */
package com.garletor.android.view.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import java.net.URLEncoder;

import unnamed.RequestHelper;
import unnamed.ResetPasswordErrorListener;
import unnamed.ResetPasswordResponseListener;

public class ResetPasswordFragment extends BaseFragment {

    public static  String TAG =ResetPasswordFragment.class.getSimpleName();


    public EditText usernameEditText;
    public FrameLayout successLayout;
    public FrameLayout loadingLayout;


    /**
     * Returns the field as it stands, so it is null until onCreateView has bound the views.
     */
    public static FrameLayout getLoadingLayout(ResetPasswordFragment fragment) {
        return fragment.loadingLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.reset_password_fragment, container, false);
        rootView.setTag(TAG);

        successLayout = rootView.findViewById(R.id.success_layout);
        usernameEditText = rootView.findViewById(R.id.username_et);
        loadingLayout = rootView.findViewById(R.id.loading_layout);


        rootView.findViewById(R.id.menu_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        rootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The trimmed text is tested here, the value sent as user_login.
                if (!usernameEditText.getText().toString().trim().equals("")){

                    func.hideKeyboard((MainActivity) contextRef.get());
                    // The overlay is made visible before the request is built and queued, so it
                    // covers the whole wait.
                    loadingLayout.setVisibility(View.VISIBLE);

                    Answers.getInstance().logCustom(new CustomEvent("reset_password")
                            .putCustomAttribute("username",usernameEditText.getText().toString().trim()));

                    // Starts empty; if building the URL throws, the stack trace is printed and
                    // this empty value is what the request receives.
                    String reset_url = "";
                    try {
                        // The trimmed name is form-encoded as UTF-8 before joining, so "a b" is
                        // sent as "a+b".
                        reset_url = AppController.getInstance().getSessionManager().getKey_api_url()+"api/user/retrieve_password/?user_login="+ URLEncoder.encode(usernameEditText.getText().toString().trim(),"utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    // Both listeners receive this fragment. The helper applies a 15000 ms timeout,
                    // a retry value of -1 and a 1f multiplier, then queues the request under the
                    // "reset_password" tag.
                    StringRequest ResetPasswordRequest = new StringRequest(Request.Method.GET, reset_url, new ResetPasswordResponseListener(ResetPasswordFragment.this), new ResetPasswordErrorListener(ResetPasswordFragment.this));

                    //کاهش زمان تلاش مجدد پس از ارسال درخواست

                    RequestHelper.applyRetryPolicy(15000,-1,1f,ResetPasswordRequest)
                            .addToRequestQueue(ResetPasswordRequest, "reset_password");
                }
                else{
                    // Only reached when the trimmed text is empty, so a name of spaces alone is
                    // rejected here too.
                    Toast.makeText(contextRef.get(),
                            "نام کاربری نمیتواند خالی باشد" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }
}
