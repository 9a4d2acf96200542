package com.garletor.android.view.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garletor.android.R;
import com.garletor.android.view.Activity.MainActivity;

/**
 * Plain text page for the privacy policy, pushed from the showcase toolbar.
 */
public class PrivacyPolicyFragment extends BaseFragment {
    public static String TAG = PrivacyPolicyFragment.class.getSimpleName();

    /** A placeholder for the operator's own policy. */
    public static final String PRIVACY_TEXT = "متن سیاست حریم خصوصی این سرویس در اینجا قرار می گیرد.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy_fragment, container, false);
        view.setTag(TAG);

        ((TextView) view.findViewById(R.id.privacy_text)).setText(PRIVACY_TEXT);

        view.findViewById(R.id.menu_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contextRef.get() instanceof MainActivity) ((MainActivity) contextRef.get()).onBackPressed();
            }
        });
        return view;
    }
}
