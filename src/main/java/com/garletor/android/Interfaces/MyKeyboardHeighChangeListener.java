/*
 * Reports a new keyboard height as an int to the listener.
 */
package com.garletor.android.Interfaces;

public interface MyKeyboardHeighChangeListener {
    void onHeightChanged(int height);
}
