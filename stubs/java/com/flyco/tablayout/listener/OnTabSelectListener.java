/*
 * Stand-in for FlycoTabLayout's OnTabSelectListener (not served by any registry here), written from
 * the app's callers: told when the user taps a tab (onTabSelect) or the tab already selected
 * (onTabReselect).
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
