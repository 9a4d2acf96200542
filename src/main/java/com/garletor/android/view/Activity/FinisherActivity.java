package com.garletor.android.view.Activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started with CLEAR_TOP after the exit confirmation: it clears what is above it and finishes at
 * once, so the task ends. It draws nothing (Theme.NoDisplay in the manifest).
 */
public class FinisherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes in onCreate before anything is drawn; the CLEAR_TOP start has already removed
        // the activities above it.
        finish();
    }
}
