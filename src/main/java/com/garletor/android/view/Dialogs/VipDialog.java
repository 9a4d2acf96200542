/*
 * Shows a VIP prompt, records an analytics event when the dialog is created, and routes the submit
 * card to a caller-supplied handler. The close views and the layout itself only dismiss it.
 */
package com.garletor.android.view.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.garletor.android.R;

public class VipDialog extends Dialog {

    public View.OnClickListener submitListener;

    public VipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vip_dialog);
        // Logged from onCreate, so it counts dialog creations rather than submit clicks.
        Answers.getInstance().logCustom(new CustomEvent("vip_dialog_shown"));
        // The handler must be set before the dialog is first shown, because it is attached only
        // here. With none set, the submit card gets no listener from this class.
        if (submitListener != null) {
            findViewById(R.id.submit_card).setOnClickListener(submitListener);
        }

        findViewById(R.id.dismissClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.movie_detail_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        findViewById(R.id.main_dialog_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnSubmitClick(View.OnClickListener submitListener) {
        this.submitListener = submitListener;
    }


}
