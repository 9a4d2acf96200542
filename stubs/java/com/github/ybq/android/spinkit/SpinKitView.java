/*
 * Stand-in for SpinKit's SpinKitView (not served by any registry here), written from the app's
 * callers, which only show and hide it: an indeterminate (spinning) ProgressBar.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        // SpinKit's own style and colour attributes are not read; the platform spinner is drawn.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
