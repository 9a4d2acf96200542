package com.garletor.android.utils;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Bottom-tab navigation: one fragment stack per tab inside a single container. A tab's root is
 * made through RootFragmentListener the first time the tab is shown. Only the top of the selected
 * tab is attached; the other fragments stay in the FragmentManager detached, so they keep their
 * state. Every fragment gets the tag "class name + counter". Transactions are committed allowing
 * state loss and executed at once.
 */
public class FragNavController {

    public enum TransactionType {PUSH, POP, REPLACE}

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    /**
     * These keys are written into saved state; renaming them loses the stacks saved under the old
     * names.
     */
    private static final String EXTRA_TAG_COUNT = "fragnav_tag_count";
    private static final String EXTRA_SELECTED_TAB = "fragnav_selected_tab";
    /**
     * One key per tab index, e.g. "fragnav_stack_0" for tab 0.
     */
    private static final String EXTRA_STACK = "fragnav_stack_";

    // Tags of the fragments controllers have put in each FragmentManager, detached ones included
    // (FragmentManager.getFragments() lists only attached ones), so a new controller can clear them.
    private static final Map<FragmentManager, Set<String>> OWN_TAGS = new WeakHashMap<>();

    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Index is the tab; the bottom element of each stack is that tab's root.
     */
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private final RootFragmentListener rootFragmentListener;
    private final TransactionListener transactionListener;
    // -1 until a tab has been shown.
    private int selectedTab = -1;
    /**
     * Only grows, and is saved and restored, so a new tag never repeats the tag of a restored
     * fragment.
     */
    private int tagCount = 0;

    private FragNavController(Builder builder) {
        fragmentManager = builder.fragmentManager;
        containerId = builder.containerId;
        rootFragmentListener = builder.rootFragmentListener;
        transactionListener = builder.transactionListener;
        for (int i = 0; i < builder.numberOfTabs; i++) {
            stacks.add(new Stack<Fragment>());
        }
        // A fresh start must not find fragments left from an earlier controller in the container.
        if (!restore(builder.savedInstanceState)) {
            clearContainer();
        }
    }

    public static Builder newBuilder(@Nullable Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    /**
     * Shows tab index: detaches the current top and attaches the tab's top, making its root on the
     * first visit. Selecting the tab already shown does nothing.
     */
    public void switchTab(int index) {
        if (index < 0 || index >= stacks.size()) {
            throw new IndexOutOfBoundsException("Can't switch to a tab that hasn't been initialized: " + index);
        }
        // The empty-stack case falls through, so a tab restored with none of its fragments gets
        // its root made again.
        if (index == selectedTab && getCurrentFrag() != null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null) {
            ft.detach(current);
        }
        // Set before the stack is read; getCurrentFrag already gave the old tab's top above.
        selectedTab = index;
        Stack<Fragment> stack = stacks.get(index);
        Fragment next;
        if (stack.isEmpty()) {
            next = rootFragmentListener.getRootFragment(index);
            ft.add(containerId, next, tagFor(next));
            stack.push(next);
        } else {
            next = stack.peek();
            ft.attach(next);
        }
        commit(ft);
        if (transactionListener != null) {
            transactionListener.onTabTransaction(next, index);
        }
    }

    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, null);
    }

    /**
     * Puts fragment on top of the current tab's stack; the fragment under it is detached.
     */
    public void pushFragment(Fragment fragment, @Nullable FragNavTransactionOptions options) {
        if (fragment == null) {
            return;
        }
        // Before any tab is shown there is no stack to push onto, so tab 0 is shown first in its
        // own transaction.
        if (selectedTab < 0) {
            switchTab(0);
        }
        FragmentTransaction ft = beginTransaction(options);
        Fragment current = getCurrentFrag();
        if (current != null) {
            ft.detach(current);
        }
        ft.add(containerId, fragment, tagFor(fragment));
        // The stack changes before the commit: the new fragment may navigate again from its own
        // lifecycle callbacks while the transaction runs.
        stacks.get(selectedTab).push(fragment);
        commit(ft);
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
        }
    }

    /**
     * Removes the top of the current tab and shows the one under it. The root is never popped.
     */
    public void popFragment() {
        // Also true when no tab is shown, so the stack lookup below never gets index -1.
        if (isRootFragment()) {
            return;
        }
        Stack<Fragment> stack = stacks.get(selectedTab);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        remove(ft, stack.pop());
        // Safe to peek: the stack had at least two entries.
        Fragment next = stack.peek();
        ft.attach(next);
        commit(ft);
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(next, TransactionType.POP);
        }
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    /**
     * Swaps the top of the current tab for fragment (the stack keeps its depth).
     */
    public void replaceFragment(Fragment fragment, @Nullable FragNavTransactionOptions options) {
        if (fragment == null) {
            return;
        }
        Fragment current = getCurrentFrag();
        // Nothing shown yet: a push instead, which also shows tab 0 first.
        if (current == null) {
            pushFragment(fragment, options);
            return;
        }
        FragmentTransaction ft = beginTransaction(options);
        remove(ft, current);
        ft.add(containerId, fragment, tagFor(fragment));
        Stack<Fragment> stack = stacks.get(selectedTab);
        // Pop then push keeps the depth, e.g. [root, A] becomes [root, B].
        stack.pop();
        stack.push(fragment);
        commit(ft);
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(fragment, TransactionType.REPLACE);
        }
    }

    /**
     * Pops the current tab down to its root.
     */
    public void clearStack() {
        if (isRootFragment()) {
            return;
        }
        Stack<Fragment> stack = stacks.get(selectedTab);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // All pops share one transaction, so only the root appears; the listener then gets a
        // single POP with the root.
        while (stack.size() > 1) {
            remove(ft, stack.pop());
        }
        Fragment root = stack.peek();
        ft.attach(root);
        commit(ft);
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(root, TransactionType.POP);
        }
    }

    /**
     * The fragment on top of the selected tab, or null before any tab is shown.
     */
    @Nullable
    public Fragment getCurrentFrag() {
        if (selectedTab < 0 || stacks.get(selectedTab).isEmpty()) {
            return null;
        }
        return stacks.get(selectedTab).peek();
    }

    /**
     * The index of the selected tab, or -1 before any tab is shown.
     */
    public int getCurrentTab() {
        return selectedTab;
    }

    /**
     * True when the selected tab shows its root (or nothing), i.e. there is nothing to pop.
     */
    public boolean isRootFragment() {
        return selectedTab < 0 || stacks.get(selectedTab).size() <= 1;
    }

    /**
     * Saves the tags of every tab's stack, the selected tab and the tag counter.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_TAG_COUNT, tagCount);
        outState.putInt(EXTRA_SELECTED_TAB, selectedTab);
        for (int i = 0; i < stacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : stacks.get(i)) {
                // Tags come from tagFor; fragments the FragmentManager restores keep them, which
                // is how restore finds them again.
                tags.add(fragment.getTag());
            }
            outState.putStringArrayList(EXTRA_STACK + i, tags);
        }
    }

    /**
     * Rebuilds the stacks from the fragments the FragmentManager restored, found by their saved
     * tags. Returns false when the bundle holds no saved stacks.
     */
    private boolean restore(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(EXTRA_SELECTED_TAB)) {
            return false;
        }
        // Continue counting past the saved value so new tags don't collide with restored ones.
        tagCount = savedInstanceState.getInt(EXTRA_TAG_COUNT, 0);
        for (int i = 0; i < stacks.size(); i++) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(EXTRA_STACK + i);
            // No saved list for this index (more tabs now than when saved): the tab starts empty.
            if (tags == null) {
                continue;
            }
            for (String tag : tags) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                // A tag with no restored fragment is skipped, so a stack can come back shorter or
                // empty.
                if (fragment != null) {
                    stacks.get(i).push(fragment);
                    ownTags().add(tag);
                }
            }
        }
        int saved = savedInstanceState.getInt(EXTRA_SELECTED_TAB, -1);
        // A saved index past the current tab count becomes -1, meaning nothing is shown until
        // switchTab.
        selectedTab = saved < stacks.size() ? saved : -1;
        return true;
    }

    /**
     * A fresh controller starts from an empty container: fragments of an earlier controller (or
     * restored without our saved stacks) are removed.
     */
    private void clearContainer() {
        Set<Fragment> old = new HashSet<>();
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Catches fragments in this container that no controller tagged.
            if (fragment != null && fragment.getId() == containerId) {
                old.add(fragment);
            }
        }
        // getFragments() leaves out detached fragments, so the recorded tags find those.
        for (String tag : ownTags()) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                old.add(fragment);
            }
        }
        // Cleared before the new controller starts tagging.
        ownTags().clear();
        if (!old.isEmpty()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : old) {
                ft.remove(fragment);
            }
            commit(ft);
        }
    }

    /**
     * Keyed weakly, so a FragmentManager that is gone takes its tag set with it.
     */
    private Set<String> ownTags() {
        Set<String> tags = OWN_TAGS.get(fragmentManager);
        if (tags == null) {
            tags = new HashSet<>();
            OWN_TAGS.put(fragmentManager, tags);
        }
        return tags;
    }

    private void remove(FragmentTransaction ft, Fragment fragment) {
        ft.remove(fragment);
        ownTags().remove(fragment.getTag());
    }

    private FragmentTransaction beginTransaction(@Nullable FragNavTransactionOptions options) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Reordering is only turned on when there are shared elements to animate.
        if (options != null && !options.sharedElements.isEmpty()) {
            ft.setReorderingAllowed(true);
            for (Pair<View, String> element : options.sharedElements) {
                // addSharedElement needs a view with a transition name, so elements without one,
                // or with null parts, are skipped.
                if (element != null && element.first != null && element.second != null
                        && ViewCompat.getTransitionName(element.first) != null) {
                    ft.addSharedElement(element.first, element.second);
                }
            }
        }
        return ft;
    }

    private void commit(FragmentTransaction ft) {
        // Allowing state loss keeps navigation after onSaveInstanceState from throwing; such a
        // change may be missing from the saved state.
        ft.commitAllowingStateLoss();
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Called from inside another transaction (e.g. a fragment's onResume replacing
            // itself): the FragmentManager runs this one right after the current.
        }
    }

    private String tagFor(Fragment fragment) {
        // E.g. the third fragment tagged gives "com.example.HomeFragment3" for a HomeFragment.
        String tag = fragment.getClass().getName() + (++tagCount);
        ownTags().add(tag);
        return tag;
    }

    public static final class Builder {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private RootFragmentListener rootFragmentListener;
        private TransactionListener transactionListener;
        private int numberOfTabs;

        private Builder(@Nullable Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder transactionListener(TransactionListener listener) {
            transactionListener = listener;
            return this;
        }

        public Builder rootFragmentListener(RootFragmentListener listener, int numberOfTabs) {
            rootFragmentListener = listener;
            this.numberOfTabs = numberOfTabs;
            return this;
        }

        public FragNavController build() {
            // At least one tab is needed, because switchTab and pushFragment fall back to tab 0.
            if (rootFragmentListener == null || numberOfTabs < 1) {
                throw new IllegalStateException("A RootFragmentListener and at least one tab are required");
            }
            return new FragNavController(this);
        }
    }
}
