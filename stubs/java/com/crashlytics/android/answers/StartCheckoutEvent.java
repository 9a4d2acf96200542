/*
 * Plain stand-in for Answers' StartCheckoutEvent, a reporting service that is not rebuilt here.
 * Written from the app's callers.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    public StartCheckoutEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public StartCheckoutEvent putItemCount(int itemCount) {
        return put("itemCount", itemCount);
    }

    public StartCheckoutEvent putTotalPrice(BigDecimal totalPrice) {
        return put("totalPrice", totalPrice);
    }
}
