/*
 * Receives a chosen start and end time, both as long values.
 */
package com.garletor.android.Interfaces;

import javax.annotation.Nullable;

public interface OnTimePickedListener {
    void onTimeSet(@Nullable long startTime, @Nullable long endTime);
}
