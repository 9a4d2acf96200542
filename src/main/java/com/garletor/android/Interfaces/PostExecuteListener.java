/*
 * Called with no arguments after an execution step completes.
 */
package com.garletor.android.Interfaces;

public interface PostExecuteListener {
    void onPostexecute();
}
