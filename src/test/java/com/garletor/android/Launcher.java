package com.garletor.android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: `mvn -q test-compile exec:exec` runs StartScreen through JUnitCore, so the app starts under Robolectric
 * (its host here) against the replacement server and a picture of the screen is written to target/screenshots/main.png.
 */
public class Launcher {
    public static void main(String[] args) {
        // Set only when absent, so a value given on the command line with -D still wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        // A non-zero exit on any failed test lets the build see the run as failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
