/*
 * Stand-in for FlycoTabLayout's CustomTabEntity (not served by any registry here), written from the
 * app's callers: one tab's title and its selected/unselected icon resources (0 = no icon).
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
