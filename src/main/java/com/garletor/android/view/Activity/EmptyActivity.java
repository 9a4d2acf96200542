package com.garletor.android.view.Activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garletor.android.R;
import com.garletor.android.view.Fragment.BuyPackageFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Bare host for the package purchase page outside the tab shell. Its back button (and the
 * system back) closes this activity.
 */
public class EmptyActivity extends AppCompatActivity {
    public static String TAG = EmptyActivity.class.getSimpleName();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // After a recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.empty_container, new BuyPackageFragment(), BuyPackageFragment.tag)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
