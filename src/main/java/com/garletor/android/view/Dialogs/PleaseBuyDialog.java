/*
 * Shows a purchase prompt with two caller-supplied click handlers: one for the submit card, and
 * one that runs before the dialog closes from either dismiss view. The submit handler is attached
 * once in onCreate, while the dismiss handler is looked up on every click.
 */
package com.garletor.android.view.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.garletor.android.R;

public class PleaseBuyDialog extends Dialog {

    public View.OnClickListener submitListener;
    public View.OnClickListener dismissListener;

    public PleaseBuyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.please_buy_dialog);
        // onCreate runs when the dialog is first shown, so a submit handler set afterwards is
        // never attached. Without one, the submit card gets no click handler from this class.
        if (submitListener != null) {
            findViewById(R.id.submit_card).setOnClickListener(submitListener);
        }

        findViewById(R.id.dismissClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's handler runs first, then the dialog closes whether or not a handler
                // is set.
                if (dismissListener != null) {
                    dismissListener.onClick(v);
                }
                dismiss();
            }
        });

        findViewById(R.id.movie_detail_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setOnSubmitClick(View.OnClickListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setOnDismissClicked(View.OnClickListener dismissListener) {
        this.dismissListener = dismissListener;
    }


}
