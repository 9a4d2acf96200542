package com.garletor.android.utils;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * Shared-element transition of a cover into the detail screen: bounds, transform and image
 * matrix change together. Framework transitions (API 21+), like the Fade used beside them.
 */
public class DetailsTransition extends TransitionSet {
    public DetailsTransition() {
        // All three run at once; ChangeImageTransform animates the ImageView matrix, so a
        // scaleType difference between the two covers doesn't jump.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform())
                .addTransition(new ChangeImageTransform());
    }
}
