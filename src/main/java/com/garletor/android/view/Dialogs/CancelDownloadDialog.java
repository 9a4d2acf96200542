/*
 * Shows a confirmation dialog tied to one download id. The submit card passes that id to the
 * OnSubtitleDeleteClicked callback, and the other two views only close the dialog. The callback
 * can be set through the setter or the public field at any time, because it is read on each click
 * rather than when the views are built.
 */
package com.garletor.android.view.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.garletor.android.Interfaces.OnSubtitleDeleteClicked;
import com.garletor.android.R;

public class CancelDownloadDialog extends Dialog {

    public OnSubtitleDeleteClicked onSubtitleDeleteClicked;
    public int downloadId;

    public CancelDownloadDialog(@NonNull Context context, int themeResId, int downloadId) {
        super(context, themeResId);
        this.downloadId = downloadId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request must come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cancel_dowload_dialog);
        findViewById(R.id.submit_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submit click does not dismiss the dialog itself, and with no callback set it
                // does nothing.
                if (onSubtitleDeleteClicked != null) {
                    onSubtitleDeleteClicked.onDelete(downloadId);
                }
            }
        });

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
    }

    public void setOnSubtitleDeleteClicked(OnSubtitleDeleteClicked onSubtitleDeleteClicked) {
        this.onSubtitleDeleteClicked = onSubtitleDeleteClicked;
    }


}
