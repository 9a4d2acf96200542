/*
 * Shows a screen where the user types a new display name and sends it to the server. The back
 * button hands control to the hosting MainActivity. The submit button checks the input, hides the
 * keyboard and shows the loading overlay. It then queues a GET request whose result goes to the
 * update-name response and error listeners, which are both given this fragment.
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
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import java.net.URLEncoder;

import unnamed.RequestHelper;
import unnamed.UpdateNameErrorListener;
import unnamed.UpdateNameResponseListener;

public class ChangeNameFragment extends BaseFragment{
    public static String TAG = ChangeNameFragment.class.getSimpleName();
    /// Views
    public EditText usernameEditText;
    public  FrameLayout successLayout;
   public FrameLayout loadingLayout;

    public ChangeNameFragment(){
    }

    /**
     * Static accessor that returns the given fragment's name field; the submit handler reads the
     * typed text through it.
     */
    public static EditText getUsernameEditText(ChangeNameFragment fragment){
        return fragment.usernameEditText;
    }

    public static FrameLayout getLoadingLayout(ChangeNameFragment fragment){
        return fragment.loadingLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the returned view itself; the tag set next marks the view with the class name.
        View rootView = inflater.inflate(R.layout.change_name_fragment, container, false);
        rootView.setTag(TAG);
        successLayout = rootView.findViewById(R.id.success_layout);
        usernameEditText = rootView.findViewById(R.id.username_et);
        loadingLayout = rootView.findViewById(R.id.loading_layout);

        // The context is cast to MainActivity, so pressing back in any other host would throw a
        // ClassCastException.
        View btnBack = rootView.findViewById(R.id.menu_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        rootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on the trimmed text, the value that is sent.
                if(!usernameEditText.getText().toString().trim().equals("")){
                    func.hideKeyboard((MainActivity) contextRef.get());
                    getLoadingLayout(ChangeNameFragment.this).setVisibility(View.VISIBLE);
                    // The URL starts empty and is filled in the try block. Both the name and the
                    // session cookie are URL-encoded as UTF-8 so spaces and non-Latin letters
                    // survive as query values; for example, a name with a space is sent with a
                    // plus sign in its place.
                    String UPDATE_DISPLAY_NAME_URL = "";
                    try{
                        UPDATE_DISPLAY_NAME_URL = AppController.getInstance().getSessionManager().getKey_api_url()+"wp-json/v1/updateuser?display_name="+ URLEncoder.encode(getUsernameEditText(ChangeNameFragment.this).getText().toString().trim(), "utf-8") +"&cookie="+ URLEncoder.encode(sessionManager.getCOOKIE(),"utf-8")+"&action=update_display_name";
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    StringRequest strReq = new StringRequest(Request.Method.GET,  UPDATE_DISPLAY_NAME_URL, new UpdateNameResponseListener(ChangeNameFragment.this), new UpdateNameErrorListener(ChangeNameFragment.this));
                    // The request gets its retry policy from RequestHelper and is queued under the
                    // tag update_display_name, which identifies it in the request queue.
                    RequestHelper.withRetryPolicy(15000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT,strReq).addToRequestQueue(strReq,"update_display_name");
                }else{
                    // Empty or whitespace-only input only shows a short toast and sends nothing.
                    Toast.makeText(contextRef.get(), "نام مستعار نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }
}
