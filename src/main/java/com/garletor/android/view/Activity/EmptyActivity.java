package com.garletor.android.view.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The bare activity BuyPackageFragment checks for when it closes; nothing in the app starts it.
 */
public class EmptyActivity extends AppCompatActivity {
}
