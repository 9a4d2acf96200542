/*
 * Receives a boolean checked state when the fabric option changes.
 */
package com.garletor.android.Interfaces;

public interface OnFabricCheckedListener {
    void onFabricChecked(boolean isChecked);
}
