/*
 * A builder collects (view, transition name) pairs in call order, and build wraps that list in an
 * options object that FragNavController reads when it begins a push or replace transaction.
 */
package com.garletor.android.utils;

import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Extras for one FragNavController transaction: the shared elements (view, transition name) that
 * move into the new fragment.
 */
public class FragNavTransactionOptions {
    /**
     * This is the builder's own list, not a copy, so pairs added to the builder after build show
     * up here too. An empty list leaves the transaction with no shared elements and no reordering.
     */
    public final List<Pair<View, String>> sharedElements;

    private FragNavTransactionOptions(Builder builder) {
        sharedElements = builder.sharedElements;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Pair<View, String>> sharedElements = new ArrayList<>();

        private Builder() {
        }

        public Builder addSharedElement(Pair<View, String> element) {
            sharedElements.add(element);
            return this;
        }

        public FragNavTransactionOptions build() {
            return new FragNavTransactionOptions(this);
        }
    }
}
