/*
 * Plain stand-in for Answers' CustomEvent, a reporting service that is not rebuilt here: a named
 * event with custom attributes. Written from the app's callers.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return "CustomEvent(" + eventName + ")" + attributes;
    }
}
