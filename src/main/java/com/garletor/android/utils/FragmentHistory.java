package com.garletor.android.utils;

import java.util.ArrayList;

/**
 * The order in which bottom tabs were visited, so back can walk to the previously used tab. A tab
 * appears at most once: visiting it again moves it to the top.
 */
public class FragmentHistory {
    public final ArrayList<Integer> stack = new ArrayList<>();

    public void push(int tab) {
        // Integer.valueOf selects remove(Object), dropping the tab's earlier entry; remove(int)
        // would remove by position.
        stack.remove(Integer.valueOf(tab));
        stack.add(tab);
    }

    /**
     * Removes and returns the top, or -1 when empty.
     */
    public int pop() {
        return isEmpty() ? -1 : stack.remove(stack.size() - 1);
    }

    /**
     * Drops the top (the tab being left) and returns the one now on top, or -1 when none is left.
     */
    public int popPrevious() {
        // E.g. [0, 2, 1] returns 2 and leaves [0, 2]; with one entry it returns -1.
        pop();
        return peek();
    }

    public int peek() {
        return isEmpty() ? -1 : stack.get(stack.size() - 1);
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public int getStackSize() {
        return stack.size();
    }

    public void emptyStack() {
        stack.clear();
    }
}
