/*
 * Stand-in for DiscreteScrollView's item transformer interface (not served by any registry here),
 * written from the app's callers: applied to every child on layout and scroll, with the child's
 * distance from the centre in items (0 = centred, -1 = one item before, 1 = one item after).
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
