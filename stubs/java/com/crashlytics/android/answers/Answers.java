/*
 * Plain stand-in for Answers (com.crashlytics.android.answers), an analytics reporting service that
 * is not rebuilt here: each log call only writes the event to the debug log and sends nothing.
 * Written from the app's callers.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logShare(ShareEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logPurchase(PurchaseEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logSearch(SearchEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logContentView(ContentViewEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logAddToCart(AddToCartEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.d(TAG, String.valueOf(event));
    }
}
