package com.garletor.android.utils;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * Shared-element transition from a category list card into the detail screen; the same set as
 * DetailsTransition (framework transitions, API 21+).
 */
public class CatsTransition extends TransitionSet {
    public CatsTransition() {
        // ORDERING_TOGETHER starts the bounds, transform and image-matrix changes at once, so the
        // image scales along with its card.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform())
                .addTransition(new ChangeImageTransform());
    }
}
