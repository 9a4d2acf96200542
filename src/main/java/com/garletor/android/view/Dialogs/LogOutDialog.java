/*
 * Shows a titled confirmation dialog whose submit card reports through the same
 * OnSubtitleDeleteClicked callback used for deletions, passing 0 because no item id is involved.
 * The title is given at construction and written into the layout in onCreate, and every other
 * clickable view only dismisses the dialog. The callback is read at click time, so it can be set
 * before or after the dialog is shown.
 */
package com.garletor.android.view.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garletor.android.Interfaces.OnSubtitleDeleteClicked;
import com.garletor.android.R;

public class LogOutDialog extends Dialog {

    public OnSubtitleDeleteClicked onSubtitleDeleteClicked;
    public String title = "";

    public LogOutDialog(@NonNull Context context, int themeResId, String title) {
        super(context, themeResId);
        this.title = title;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.log_out_dialog);
        findViewById(R.id.submit_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubtitleDeleteClicked != null) {
                    onSubtitleDeleteClicked.onDelete(0);
                }
            }
        });


        // The title is copied into the view only here, so changing the field after the dialog has
        // been created does not change the shown text.
        TextView dialogTitle = findViewById(R.id.dialog_title);
        dialogTitle.setText(title);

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


        findViewById(R.id.main_log_out_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnSubtitleDeleteClicked(OnSubtitleDeleteClicked onSubtitleDeleteClicked) {
        this.onSubtitleDeleteClicked = onSubtitleDeleteClicked;
    }
}
